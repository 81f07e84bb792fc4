/*
 * Settings for MinIO storage. They add a bucket name to the common file storage fields, filled
 * from JSON or from environment keys.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnvironmentRoot(prefix = "mimefen.minio.file.storage.settings")
@JsonPropertyOrder({"url", "username", "password", "domain", "bucketName"})
public class MinIOFileStorageSettings extends FileStorageSettings {

    @JsonProperty("bucketName")
    @Environment(name = "bucket.name")
    private String bucketName;

    @NotNull
    public String getBucketName() {
        // Returns "" when nothing was set.
        return bucketName == null ? "" : bucketName;
    }

    public void setBucketName(@Nullable String bucketName) {
        // A null argument is stored as "".
        this.bucketName = bucketName != null ? bucketName : "";
    }
}
