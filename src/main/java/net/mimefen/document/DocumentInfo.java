/*
 * Holds the data of one stored document revision: its parsed id, the storage id of its content,
 * name, extension, parent, operation, media type, history flag and last-modified time, plus
 * passwords that stay in memory only. Text setters turn null into an empty string so the matching
 * getters never return null, while storage id, parent and media type stay nullable and are left
 * out of JSON when null. createResponse derives a new revision from an existing one.
 */
package net.mimefen.document;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.ws.rs.core.MediaType;

import java.io.Serializable;

import net.mimefen.document.storage.StorageId;
import net.mimefen.password.IPasswordExtended;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.RefDocumentId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data of one revision of a document in the document storage: its id, the file storage id of
 * its content and its properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DocumentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocumentId document;
    private @Nullable StorageId storageId;
    private String fileName = "";
    private String fileExtension = "";
    private @Nullable String parentDocumentId;
    private String operation = "";
    private @Nullable MediaType mimeType;
    /**
     * Being transient and JsonIgnore, the passwords travel neither through Java serialization nor
     * through JSON; a deserialized copy has them null.
     */
    @JsonIgnore
    private transient @Nullable IPasswordExtended passwords;
    private boolean useHistory;
    private String fileLastModified = "";

    /**
     * A new revision of a document, with the properties of the revision it was made from. Its
     * content is stored separately, so it has no storage id yet.
     *
     * @param documentId         the id of the new revision
     * @param parentDocumentInfo the revision it was made from
     * @return the new revision
     */
    @NotNull
    public static DocumentInfo createResponse(@NotNull DocumentId documentId, @NotNull DocumentInfo parentDocumentInfo) {
        // Everything but the storage id and the last-modified time is copied, so the result has a
        // null storage id and an empty last-modified text until its content is stored.
        final DocumentInfo documentInfo = new DocumentInfo();
        documentInfo.document = documentId;
        documentInfo.fileName = parentDocumentInfo.fileName;
        documentInfo.fileExtension = parentDocumentInfo.fileExtension;
        // The parent id is taken over from the source as it stands; it is not set to the source's
        // own id.
        documentInfo.parentDocumentId = parentDocumentInfo.parentDocumentId;
        documentInfo.operation = parentDocumentInfo.operation;
        documentInfo.mimeType = parentDocumentInfo.mimeType;
        documentInfo.passwords = parentDocumentInfo.passwords;
        documentInfo.useHistory = parentDocumentInfo.useHistory;
        return documentInfo;
    }

    @NotNull
    public DocumentId getDocument() {
        return document;
    }

    /**
     * @param id the full id, e.g. "abc" or "abc-2" for revision 2
     */
    public void setFullQualifiedId(@NotNull String id) {
        // Replaces the whole id, revision included, with what RefDocumentId.parse makes of the
        // text.
        this.document = RefDocumentId.parse(id);
    }

    /**
     * @return the revision number; the document under its plain id is revision 1
     */
    public int getHistoryId() {
        // An id without history id yields DocumentId.REV_DEFAULT instead of asking for a history
        // id that is not there.
        return document.hasHistoryId() ? document.getHistoryId().getId() : DocumentId.REV_DEFAULT;
    }

    @Nullable
    public StorageId getStorageId() {
        return storageId;
    }

    public void setStorageId(@Nullable StorageId storageId) {
        this.storageId = storageId;
    }

    @NotNull
    public String getFileName() {
        return fileName;
    }

    public void setFileName(@Nullable String fileName) {
        // Null becomes "" so getFileName keeps its non-null promise; the other text setters do the
        // same.
        this.fileName = fileName == null ? "" : fileName;
    }

    @NotNull
    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(@Nullable String fileExtension) {
        this.fileExtension = fileExtension == null ? "" : fileExtension;
    }

    @Nullable
    public String getParentDocumentId() {
        return parentDocumentId;
    }

    public void setParentDocumentId(@Nullable String parentDocumentId) {
        this.parentDocumentId = parentDocumentId;
    }

    @NotNull
    public String getOperation() {
        return operation;
    }

    public void setOperation(@Nullable String operation) {
        this.operation = operation == null ? "" : operation;
    }

    @Nullable
    public MediaType getMimeType() {
        return mimeType;
    }

    public void setMimeType(@Nullable MediaType mimeType) {
        this.mimeType = mimeType;
    }

    @Nullable
    @JsonIgnore
    public IPasswordExtended getPasswords() {
        return passwords;
    }

    public void setPasswords(@Nullable IPasswordExtended passwords) {
        this.passwords = passwords;
    }

    public boolean isUseHistory() {
        return useHistory;
    }

    public void setUseHistory(boolean useHistory) {
        this.useHistory = useHistory;
    }

    /**
     * @return the time the content was last written, e.g. "2022-05-16T11:30:33+0200"
     */
    @NotNull
    public String getFileLastModified() {
        return fileLastModified;
    }

    public void setFileLastModified(@NotNull String fileLastModified) {
        // Unlike the other text setters there is no null check here, so callers must pass a value.
        this.fileLastModified = fileLastModified;
    }
}
