/*
 * Lists configuration text formats, each serialized as its lower-case name; the API schema marks
 * json as the default.
 */
package net.mimefen.starter.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Format definition for configurations
 */
@Schema(
    name = "Admin_ProviderConfigurationFormat",
    enumAsRef = true,
    defaultValue = "json")
public enum ConfigFormat {
  @JsonProperty("plain")
  PLAIN,
  @JsonProperty("json")
  JSON,
  @JsonProperty("yaml")
  YAML,
  @JsonProperty("xml")
  XML
}
