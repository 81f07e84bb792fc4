/*
 * Maps each configuration file selector to an enum constant. JSON accepts either the short
 * lowercase name or the Admin_ schema name, while fromString takes any casing of the constant
 * name.
 */
package net.mimefen.ws.rest.config;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.Nullable;

@Schema(name = "Admin_ConfigurationType", description = """
        Selects the configuration file (from installation folder `conf/`) that shall be processed by the configuration request.
        
        - application = The "application.xml"
        
        - server = The "server.xml"
        
        - user = The "users.xml"
        
        - log = The "log4j2.xml"
        
        - cluster = The "cluster.json"
        
        - provider = The "provider.json\""""
        , enumAsRef = true, defaultValue = "application")
public enum ConfigurationType {

    @JsonProperty("application") @JsonAlias("Admin_ApplicationConfiguration") APPLICATION,
    @JsonProperty("server") @JsonAlias("Admin_ServerConfiguration") SERVER,
    @JsonProperty("user") @JsonAlias("Admin_UserConfiguration") USER,
    @JsonProperty("log") @JsonAlias("Admin_LogConfiguration") LOG,
    @JsonProperty("cluster") @JsonAlias("Admin_ClusterConfiguration") CLUSTER,
    @JsonProperty("provider") @JsonAlias("Admin_ProviderConfiguration") PROVIDER;

    @Nullable
    public static ConfigurationType fromString(@Nullable String configType) throws IllegalArgumentException {
        // Matching ignores case, so "Cluster" gives CLUSTER. Null returns null, and an unknown
        // name such as "users" makes valueOf throw IllegalArgumentException.
        return configType == null ? null : ConfigurationType.valueOf(configType.toUpperCase());
    }

    public String value() {
        // Returns the same string as the @JsonProperty name, so fromString(x.value()) gives back x
        // for each constant.
        return name().toLowerCase();
    }

}
