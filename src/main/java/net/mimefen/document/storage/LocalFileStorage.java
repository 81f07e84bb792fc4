/*
 * Stores document content as files below one folder on this machine, each at the relative path
 * held by its storage id. create builds a LocalStorageId from session and document, writes the
 * stream and only then records the id on the document, while update overwrites the same file.
 * Content can be read into a file, an output stream, a lazy response body or an input stream.
 * Removal deletes files and then their emptied session folder, and every failure becomes a
 * ResultException whose parameters are the provider name and the storage id.
 */
package net.mimefen.document.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.mimefen.document.DocumentInfo;
import net.mimefen.document.streaming.BaseStreamingOutput;
import net.mimefen.id.SessionId;
import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.server.status.HealthStatus;
import net.mimefen.system.Constants;
import net.mimefen.utils.stream.MarkableFileInputStream;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File storage in a local folder: the content of a document lies at the path of its
 * {@link LocalStorageId}, "session/document".
 */
public class LocalFileStorage implements FileStorage {

    /**
     * The Z pattern prints the time in the server's zone with a numeric offset such as +0200.
     */
    private static final DateTimeFormatter LAST_MODIFIED_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneId.systemDefault());

    private final File folder;

    /**
     * @param settings      the settings; a non-empty URL names the storage folder
     * @param defaultFolder the storage folder when the settings name none
     */
    public LocalFileStorage(@NotNull LocalFileStorageSettings settings, @NotNull File defaultFolder) {
        this.folder = settings.getUrl().isEmpty() ? defaultFolder : new File(settings.getUrl());
        // Creates the folder and any missing parents; the outcome is not checked here, and probe
        // reports a folder that is missing or not writable.
        this.folder.mkdirs();
    }

    @NotNull
    private Result buildResult(@NotNull Error error, @Nullable Throwable throwable, @NotNull StorageId id) {
        // The parameters go in this order, provider name then storage id, to fill the Error's
        // text.
        return Result.build(error, throwable).addParameter(getProviderName()).addParameter(id.getId());
    }

    @NotNull
    private File contentFile(@Nullable StorageId id) throws ResultException {
        // A null or empty id is rejected before any file access; any other id is resolved relative
        // to the storage folder.
        if (id == null || id.isEmpty()) {
            throw new ResultException(Result.build(Error.FILE_STORAGE_EMPTY_STORAGE_ID).addParameter(getProviderName()));
        }
        return new File(folder, id.getId());
    }

    @Override
    public void retrieve(@NotNull StorageId id, @NotNull File file) throws ResultException {
        try {
            // copyFile throws an IOException when the stored file is missing, and that is reported
            // as a copy failure.
            FileUtils.copyFile(contentFile(id), file);
        } catch (IOException ex) {
            throw new ResultException(buildResult(Error.FILE_STORAGE_COPY_CONTENT_INTO_FILE, ex, id));
        }
    }

    @Override
    public void retrieve(@NotNull StorageId id, @NotNull OutputStream outputStream) throws ResultException {
        try {
            Files.copy(contentFile(id).toPath(), outputStream);
        } catch (IOException ex) {
            throw new ResultException(buildResult(Error.FILE_STORAGE_WRITE_CONTENT_INTO_STREAM, ex, id));
        }
    }

    @Override
    public BaseStreamingOutput retrieve(@NotNull StorageId id) throws ResultException {
        final File file = contentFile(id);
        // The check happens now because the returned object reads nothing until the response body
        // is written; a file lost after this point surfaces later as an IOException from
        // BaseStreamingOutput.
        if (!file.isFile()) {
            throw new ResultException(buildResult(Error.FILE_STORAGE_RETRIEVE_CONTENT, null, id));
        }
        return new BaseStreamingOutput(this, id);
    }

    @Override
    public InputStream retrieveFile(@NotNull StorageId id) throws ResultException {
        try {
            // The returned stream keeps the file open, so the caller must close it.
            return new MarkableFileInputStream(contentFile(id));
        } catch (IOException ex) {
            throw new ResultException(buildResult(Error.FILE_STORAGE_CREATE_CONTENT_STREAM, ex, id));
        }
    }

    @Override
    public void create(@NotNull SessionId id, @NotNull DocumentInfo document, @NotNull InputStream inputStream, @NotNull String name) throws ResultException {
        // The storage id is set on the document only after store succeeds, so a failed write
        // leaves the document without one.
        final StorageId storageId = LocalStorageId.create(id, document.getDocument());
        store(storageId, document, inputStream, name);
        document.setStorageId(storageId);
    }

    @Override
    public void update(@NotNull StorageId id, @NotNull DocumentInfo document, @NotNull InputStream inputStream, @NotNull String name) throws ResultException {
        store(id, document, inputStream, name);
    }

    private void store(@NotNull StorageId id, @NotNull DocumentInfo document, @NotNull InputStream inputStream, @NotNull String name) throws ResultException {
        final File file = contentFile(id);
        try {
            // Creates the session folder the first time a document of that session is stored.
            FileUtils.forceMkdirParent(file);
            // REPLACE_EXISTING lets update overwrite the previous content in place; without it an
            // existing file would make the copy fail.
            Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new ResultException(buildResult(Error.FILE_STORAGE_STORE_CONTENT, ex, id));
        }
        document.setFileName(name);
        // The timestamp is read from the file system after the write and has second precision
        // through the formatter.
        document.setFileLastModified(LAST_MODIFIED_FORMATTER.format(Instant.ofEpochMilli(file.lastModified())));
    }

    @Override
    public void updateMetadata(StorageId id, @NotNull DocumentInfo document) {
        // The metadata lives in the document storage; the local content files have none.
    }

    /**
     * Removes the content of each id; an id without document removes the whole session.
     */
    @Override
    public void removeAll(@NotNull List<StorageId> ids) throws ResultException {
        for (final StorageId id : ids) {
            final File file = contentFile(id);
            // deleteQuietly never throws, so the error is raised only when the file is still there
            // afterwards; an id whose file is already gone counts as removed.
            if (!FileUtils.deleteQuietly(file) && file.exists()) {
                throw new ResultException(buildResult(Error.FILE_STORAGE_REMOVE_CONTENT, null, id));
            }
            // Removes the session folder once its last document is gone.
            if (!file.getParentFile().equals(folder)) {
                // File.delete refuses a folder that still holds files, so the session folder stays
                // while other documents of the session remain.
                file.getParentFile().delete();
            }
        }
    }

    @Override
    @Nullable
    public FileStorageClient<?, ?, ?> getClient() {
        return null;
    }

    @Override
    public void shutdown(boolean force) {
        // Nothing to close: the content stays in the folder.
    }

    @Override
    @NotNull
    public String getProviderName() {
        return Constants.STORAGE_PROVIDER_LOCAL_NAME;
    }

    /**
     * UP while the storage folder is a writable folder.
     */
    @Override
    @NotNull
    public HealthStatus probe(@NotNull StorageProviderCheck probeConfig) {
        if (folder.isDirectory() && folder.canWrite()) {
            return HealthStatus.createUp();
        }
        // The message names the provider and the absolute folder path.
        return HealthStatus.createDown(Result.build(Error.FILE_STORAGE_PATH_ACCESS_ERROR)
                .addParameter(getProviderName()).addParameter(folder.getAbsolutePath()).getMessage());
    }
}
