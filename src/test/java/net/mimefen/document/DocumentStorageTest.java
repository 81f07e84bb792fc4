/*
 * Starts a test server on a JUnit temporary root and checks its document storage together with the
 * file storage it provides. Each test gets a fresh server in start, and stop shuts it down. A
 * document is registered in DocumentStorage first, and its content is then written through
 * FileStorage. The tests cover revisions kept under one id, property updates, reading content back
 * in several forms, removal by document or by session, and parsing of ids with revision suffixes.
 */
package net.mimefen.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.mimefen.document.property.DocumentProperty;
import net.mimefen.document.storage.FileStorage;
import net.mimefen.document.storage.LocalStorageId;
import net.mimefen.document.storage.StorageId;
import net.mimefen.id.SessionId;
import net.mimefen.password.IPasswordExtended;
import net.mimefen.result.ResultException;
import net.mimefen.starter.Starter;
import net.mimefen.starter.TestServer;
import net.mimefen.utils.json.JsonHelper;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.RefDocumentId;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentStorageTest {

    @TempDir
    Path root;

    private Starter starter;
    private DocumentStorage documents;
    private FileStorage files;
    /**
     * Every document in the tests belongs to this session unless a test makes another one on
     * purpose.
     */
    private final SessionId session = SessionId.create("s1");

    @BeforeEach
    void start() throws Exception {
        starter = TestServer.start(root);
        documents = starter.getDocumentStorage();
        files = starter.getFileStorage();
    }

    @AfterEach
    void stop() {
        starter.stop();
    }

    private static InputStream content(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parses text such as "abc" or "abc-2", so a test can address either the plain id or a chosen
     * revision.
     */
    private DocumentKey key(String id) {
        return DocumentKey.create(session, RefDocumentId.parse(id));
    }

    @Test
    void keepsRevisionsOfADocument() throws Exception {
        // true turns history on, which is why this first document is revision 1 rather than unset.
        final DocumentInfo original = documents.createDocument(session, true);
        files.create(session, original, content("v1"), "a.txt");
        final String id = original.getDocument().getId();
        assertEquals(1, original.getHistoryId());

        // Each response document made from the newest revision adds the next revision under the
        // same id, first 2 and then 3, so the third one's full id is the id followed by "-3".
        final DocumentInfo second = documents.createResponseDocument(key(id), original);
        files.create(session, second, content("v2"), "a.txt");
        final DocumentInfo third = documents.createResponseDocument(key(id), second);
        files.create(session, third, content("v3"), "a.txt");
        assertEquals(id + "-3", third.getDocument().getFullId());

        // The plain id resolves to the active revision, and the newest revision is active until a
        // switch.
        assertSame(third, documents.fetchDocument(key(id)), "the newest revision is active");
        assertSame(original, documents.fetchDocument(key(id + "-1")));
        // false lists only active revisions, one per document; true lists all three revisions.
        assertEquals(1, documents.fetchDocuments(session, false).size());
        assertEquals(3, documents.fetchDocuments(session, true).size());
        final List<DocumentHistoryEntry> history = documents.fetchHistory(key(id));
        // History entries come ordered from the oldest revision upward.
        assertEquals(List.of(1, 2, 3), history.stream().map(DocumentHistoryEntry::getId).toList());
        assertTrue(history.get(2).isActive());
        assertFalse(history.get(0).getDateTime().isEmpty());

        // After the switch, revision 2 is active, so the plain id returns it and its history entry
        // reports active.
        assertSame(second, documents.switchActiveHistory(key(id + "-2")));
        assertSame(second, documents.fetchDocument(key(id)));
        assertTrue(documents.fetchHistoryEntry(key(id)).isActive());
        // switchActiveHistory treats a plain id as revision 1.
        assertSame(original, documents.switchActiveHistory(key(id)), "the plain id is revision 1");

        // Revision 7 does not exist: fetching it fails with the invalid history id message,
        // switching to it fails too, and so does an unknown id.
        final ResultException wrongRevision = assertThrows(ResultException.class, () -> documents.fetchDocument(key(id + "-7")));
        assertEquals("History ID is not valid", wrongRevision.getResult().getMessage());
        assertThrows(ResultException.class, () -> documents.switchActiveHistory(key(id + "-7")));
        assertThrows(ResultException.class, () -> documents.fetchDocument(key("unknown")));
    }

    @Test
    void updatesPropertiesAndFindsChildren() throws Exception {
        final DocumentInfo parent = documents.createDocument(session, false);
        final DocumentInfo child = documents.createDocument(session, false);
        final DocumentKey childKey = DocumentKey.create(session, child.getDocument());
        // Uses only the interface defaults; later only its identity is checked, with assertSame.
        final IPasswordExtended passwords = new IPasswordExtended() { };
        // One updateDocument call sets every listed property. PARENT_ID takes the parent's full
        // id, and HISTORY true turns revisions on for the child.
        documents.updateDocument(childKey, List.of(
                new DocumentProperty<>(DocumentProperty.Type.FILENAME, "b.pdf"),
                new DocumentProperty<>(DocumentProperty.Type.PARENT_ID, parent.getDocument().getFullId()),
                new DocumentProperty<>(DocumentProperty.Type.OPERATION, "TOOLBOX:ROTATE"),
                new DocumentProperty<>(DocumentProperty.Type.EXTENSION, "pdf"),
                new DocumentProperty<>(DocumentProperty.Type.PASSWORD, passwords),
                new DocumentProperty<>(DocumentProperty.Type.HISTORY, true),
                new DocumentProperty<>(DocumentProperty.Type.MIME_TYPE, MediaType.valueOf("application/pdf"))));

        final DocumentInfo updated = documents.fetchDocument(childKey);
        assertEquals("b.pdf", updated.getFileName());
        assertEquals("TOOLBOX:ROTATE", updated.getOperation());
        assertEquals("pdf", updated.getFileExtension());
        assertSame(passwords, updated.getPasswords());
        assertTrue(updated.isUseHistory());
        assertEquals("application/pdf", updated.getMimeType().toString());
        // Asked with the parent's key, fetchParentDocuments returns the documents whose PARENT_ID
        // names that parent, which here is only the child.
        assertEquals(List.of(updated), documents.fetchParentDocuments(DocumentKey.create(session, parent.getDocument())));

        // The parent was made without history, so createResponseDocument returns the same instance
        // instead of a new revision.
        assertSame(parent, documents.createResponseDocument(DocumentKey.create(session, parent.getDocument()), parent),
                "without history no revision is made");
        // The child gained history through the HISTORY property and lists one entry, while the
        // parent lists none.
        assertEquals(1, documents.fetchHistory(DocumentKey.create(session, child.getDocument())).size());
        assertEquals(0, documents.fetchHistory(DocumentKey.create(session, parent.getDocument())).size());
    }

    @Test
    void storesRetrievesAndRemovesContent() throws Exception {
        final DocumentInfo document = documents.createDocument(session, false);
        files.create(session, document, content("first"), "c.txt");
        final StorageId storageId = document.getStorageId();
        // The storage id is the session id and the document id joined by a slash.
        assertEquals("s1/" + document.getDocument().getId(), storageId.getId());
        // update replaces the content and also changes the file name stored on the document.
        files.update(storageId, document, content("second"), "d.txt");
        assertEquals("d.txt", document.getFileName());

        final File copy = root.resolve("copy.txt").toFile();
        // The same content can be read into a file, into a stream, through the writable object
        // that retrieve returns, and as an input stream that supports mark.
        files.retrieve(storageId, copy);
        assertEquals("second", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        files.retrieve(storageId, stream);
        assertEquals("second", stream.toString(StandardCharsets.UTF_8));
        final ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        files.retrieve(storageId).write(streamed);
        assertEquals("second", streamed.toString(StandardCharsets.UTF_8));
        try (InputStream in = files.retrieveFile(storageId)) {
            assertTrue(in.markSupported());
            assertEquals("second", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A JSON round trip must give back an equal storage id.
        final StorageId parsed = JsonHelper.fromJson(JsonHelper.toJson(storageId), StorageId.class, false);
        assertEquals(storageId, parsed);

        // Removing a document only returns its infos; the stored content is deleted in a separate
        // removeAll call on their storage ids.
        final List<DocumentInfo> removed = documents.removeDocument(DocumentKey.create(session, document.getDocument()));
        files.removeAll(removed.stream().map(DocumentInfo::getStorageId).toList());
        assertThrows(ResultException.class, () -> files.retrieve(storageId));
        // A newly created local storage id with no content behind it also fails.
        assertThrows(ResultException.class, () -> files.retrieve(LocalStorageId.create(), copy));
        assertEquals(0, documents.getDocumentCount());
    }

    @Test
    void removesASession() throws Exception {
        final DocumentInfo own = documents.createDocument(session, true);
        final DocumentInfo other = documents.createDocument(SessionId.create("s2"), true);
        // removeSession returns only that session's documents and leaves the other session's
        // documents in place.
        assertEquals(List.of(own), documents.removeSession(session));
        assertEquals(List.of(other), documents.fetchDocuments(SessionId.create("s2"), false));
        assertTrue(documents.fetchDocuments(session, true).isEmpty());
    }

    @Test
    void parsesDocumentIds() throws ResultException {
        // create joins the id and the revision with a dash.
        final DocumentId id = RefDocumentId.create("abc", 3);
        assertEquals("abc-3", id.getFullId());
        assertEquals(3, id.getHistoryId().getId());
        assertFalse(RefDocumentId.parse("abc").hasHistoryId());
        // More than one dash, a revision that is not a number, and "abc-2" passed with false as
        // the second argument all throw.
        assertThrows(RuntimeException.class, () -> RefDocumentId.parse("a-b-c"));
        assertThrows(RuntimeException.class, () -> RefDocumentId.parse("abc-x"));
        assertThrows(RuntimeException.class, () -> RefDocumentId.parse("abc-2", false));
        final DocumentKey key = DocumentKey.create(SessionId.create("s"), id);
        // A DocumentKey must come back unchanged from a JSON round trip.
        assertEquals(key, JsonHelper.fromJson(JsonHelper.toJson(key), DocumentKey.class, false));
        // Revision 0 is the unset value, so no suffix is added.
        assertEquals("abc", RefDocumentId.create("abc", 0).getFullId());
    }
}
