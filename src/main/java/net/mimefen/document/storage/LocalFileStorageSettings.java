/*
 * Settings for local file storage. They add a shared-usage flag, filled from JSON or from the
 * environment key under the prefix shown.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;

/**
 * NON_DEFAULT leaves the flag out of JSON while it is false.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@EnvironmentRoot(prefix = "mimefen.local.file.storage.settings")
public class LocalFileStorageSettings extends FileStorageSettings {

    @JsonProperty("sharedUsage")
    @Environment(name = "shared.usage")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private boolean sharedUsage;

    public boolean isSharedUsage() {
        return sharedUsage;
    }

    public void setSharedUsage(boolean sharedUsage) {
        this.sharedUsage = sharedUsage;
    }
}
