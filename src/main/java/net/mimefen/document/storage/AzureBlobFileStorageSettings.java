/*
 * Settings for Azure Blob storage. They add a container name and an authentication type to the
 * common file storage fields, and are filled from JSON or from environment keys under the prefix
 * shown.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The property order also lists the inherited url, username, password and domain fields, so
 * serialized output starts with them.
 */
@EnvironmentRoot(prefix = "mimefen.azure.blob.file.storage.settings")
@JsonPropertyOrder({"url", "username", "password", "domain", "containerName", "authenticationType"})
public class AzureBlobFileStorageSettings extends FileStorageSettings {

    @JsonProperty("containerName")
    @Environment(name = "container.name")
    private String containerName;

    @JsonProperty("authenticationType")
    @Environment(name = "authentication.type")
    private AuthenticationType authenticationType;

    public enum AuthenticationType {
        SHARED_KEY,
        SAS_TOKEN,
        CONNECTION_STRING,
        DEFAULT_AZURE_CREDENTIAL;

        // Upper-casing lets "sas_token" and "SAS_TOKEN" both match; an unknown name throws
        // IllegalArgumentException and a null name gives null.
        @Nullable
        public static AuthenticationType fromString(@Nullable String type) throws IllegalArgumentException {
            return type == null ? null : AuthenticationType.valueOf(type.toUpperCase());
        }
    }

    @NotNull
    public String getContainerName() {
        // Returns "" when nothing was set.
        return containerName == null ? "" : containerName;
    }

    public void setContainerName(@Nullable String containerName) {
        // A null argument is stored as "", so later reads never see null.
        this.containerName = containerName != null ? containerName : "";
    }

    @NotNull
    public AuthenticationType getAuthenticationType() {
        // An unset type falls back to SHARED_KEY.
        return authenticationType == null ? AuthenticationType.SHARED_KEY : authenticationType;
    }

    public void setAuthenticationType(@Nullable AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }
}
