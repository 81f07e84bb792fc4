/*
 * Defers reading stored content until the JAX-RS runtime writes the response body, then copies it
 * from the file storage straight into the output stream.
 */
package net.mimefen.document.streaming;

import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.OutputStream;

import net.mimefen.document.storage.FileStorage;
import net.mimefen.document.storage.StorageId;
import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the content of a file storage entry to the output stream of a response.
 */
public class BaseStreamingOutput implements StreamingOutput {

    private final FileStorage fileStorage;
    private final StorageId storageId;

    public BaseStreamingOutput(@NotNull FileStorage fileStorage, @NotNull StorageId storageId) {
        this.fileStorage = fileStorage;
        this.storageId = storageId;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        try {
            fileStorage.retrieve(storageId, output);
        } catch (ResultException ex) {
            // StreamingOutput.write may only throw IOException or WebApplicationException, so
            // storage errors are wrapped in an IOException that keeps the original as cause.
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
