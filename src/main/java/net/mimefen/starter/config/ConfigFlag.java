/*
 * Lists the states a configuration can report, serialized in JSON under camel-case names such as
 * readOnly.
 */
package net.mimefen.starter.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.Nullable;

@Schema(
    name = "Admin_ConfigurationFlag",
    enumAsRef = true,
    description = "Signals different configuration states with these flags")
public enum ConfigFlag {
  @Schema(
      name = "readOnly",
      description = "The configuration is not writable")
  @JsonProperty("readOnly")
  READ_ONLY,
  @Schema(
      name = "containsVariables",
      description = "The configuration contains variables")
  @JsonProperty("containsVariables")
  CONTAINS_VARIABLES,
  @Schema(
      name = "changed",
      description = "The configuration has been changed")
  @JsonProperty("changed")
  CHANGED;

  /**
   * The input is upper-cased and matched against constant names, so "read_only" gives READ_ONLY
   * while the JSON form "readOnly" becomes "READONLY" and throws IllegalArgumentException; null
   * yields null.
   */
  @Nullable
  public static ConfigFlag fromString(@Nullable final String configFlag)
      throws IllegalArgumentException {
    return (configFlag == null) ? null : valueOf(configFlag.toUpperCase());
  }

  /**
   * Yields snake case, e.g. "read_only", not the JSON name.
   */
  public String value() {
    return this.name().toLowerCase();
  }

}
