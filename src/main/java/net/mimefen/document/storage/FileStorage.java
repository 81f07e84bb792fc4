package net.mimefen.document.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.mimefen.document.DocumentInfo;
import net.mimefen.document.streaming.BaseStreamingOutput;
import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to manage documents from a certain location
 * <p>
 * Allows opening, saving and deletion of files by id
 */
public interface FileStorage extends Storage {

    /**
     * Retrieve file from a location matching the provided id
     *
     * @param id   id to get document for
     * @param file file to write document to (no dirs)
     * @throws ResultException processing exception
     */
    void retrieve(@NotNull StorageId id, @NotNull File file) throws ResultException;

    /**
     * Writes the document matching the id to the given stream.
     */
    void retrieve(@NotNull StorageId id, @NotNull OutputStream outputStream) throws ResultException;

    /**
     * Retrieve file from a location matching the provided id
     *
     * @param id id to get document for
     * @return streaming output
     * @throws ResultException processing exception
     */
    BaseStreamingOutput retrieve(@NotNull StorageId id) throws ResultException;

    /**
     * Retrieve file from a location matching the provided id
     *
     * @param id id to get document for
     * @return document input stream
     * @throws ResultException processing exception
     */
    InputStream retrieveFile(@NotNull StorageId id) throws ResultException;

    /**
     * Save a document to a location
     *
     * @param id          id to save the document for
     * @param document    document to be saved
     * @param inputStream content of the document
     * @param name        name of the document
     * @throws ResultException processing exception
     */
    void create(@NotNull SessionId id, @NotNull DocumentInfo document, @NotNull InputStream inputStream, @NotNull String name) throws ResultException;

    /**
     * Update a document at a location
     *
     * @param id          id to save the document under
     * @param document    data of the document to be updated
     * @param inputStream content of the document
     * @param name        name of the document
     * @throws ResultException processing exception
     */
    void update(@NotNull StorageId id, @NotNull DocumentInfo document, @NotNull InputStream inputStream, @NotNull String name) throws ResultException;

    /**
     * Update document infos at a location
     *
     * @param id       id to save the document under
     * @param document data of the document to be updated
     * @throws ResultException processing exception
     */
    void updateMetadata(StorageId id, @NotNull DocumentInfo document) throws ResultException;

    /**
     * Remove documents at a location
     *
     * @param ids ids of documents to be deleted
     * @throws ResultException processing exception
     */
    void removeAll(@NotNull List<StorageId> ids) throws ResultException;

    /**
     * Check if storage is also a local cache
     *
     * @return true or false
     */
    default boolean hasLocalCache() {
        // Storages that are not also a local cache keep this default.
        return false;
    }

    /**
     * May be null, so callers must check it before use.
     */
    @Nullable
    FileStorageClient<?, ?, ?> getClient();
}
