package net.mimefen.utils.namespace;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import net.mimefen.system.Constants;
import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Namespace builder settings for S3 key construction. This format of namespace is used:
 * [org:]app[:env][:region][:cluster]:vX
 */
@Schema(name = "Namespace_Settings", description = "Namespace parts used to build prefixes")
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@EnvironmentRoot(prefix = "mimefen.namespace.settings")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NamespaceSettings {

	/**
	 * JSON binds these fields directly; getters and setters are not used. The getter defaults for
	 * app and version therefore do not appear in serialized output, and null fields are omitted.
	 */
	@JsonProperty("org")
	@Schema(description = "Optional organization/vendor identifier", example = "acme",
			requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	@Environment(name = "org")
	private String org;

	@JsonProperty(value = "app", required = true)
	@Schema(description = "Application identifier", example = "mimefen",
			defaultValue = "mimefen",
			requiredMode = Schema.RequiredMode.REQUIRED)
	private String app;

	@JsonProperty("env")
	@Schema(description = "Optional environment name", example = "prod",
			requiredMode = Schema.RequiredMode.NOT_REQUIRED)
	private String env;

	@JsonProperty("region")
	@Schema(description = "Optional region identifier", example = "eu1")
	private String region;

	@JsonProperty("cluster")
	@Schema(description = "Optional cluster discriminator for blue/green or canary", example = "blue")
	private String cluster;

	@JsonProperty("version")
	@Schema(description = "Key schema version", example = "v10.0",
			defaultValue = "v10.0",
			requiredMode = Schema.RequiredMode.REQUIRED)
	private String version;

	@Nullable
	public String getOrg() {
		return org;
	}

	/**
	 * Creates settings with default values
	 */
	@NotNull
	public static NamespaceSettings buildDefault() {
		// All fields start as null. getApp and getVersion supply the defaults when the fields are
		// read.
		return new NamespaceSettings();
	}

	/**
	 * Set namespace prefix to identify the organization
	 *
	 * @param org namespace prefix, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings org(@Nullable String org) {
		// The fluent setters store values as given. Normalization and validation happen only in
		// NamespaceBuilder.
		this.org = org;
		return this;
	}

	@NotNull
	public String getApp() {
		// Falls back only on null or empty. A whitespace-only app is returned as is and makes
		// buildNamespace throw. "mimeFen" normalizes to "mimefen", matching the schema default.
		return StringUtils.isEmpty(app) ? Constants.PRODUCT_NAME : app;
	}

	/**
	 * Set id of application
	 *
	 * @param app id of application, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings app(@Nullable String app) {
		this.app = app;
		return this;
	}

	@Nullable
	public String getEnv() {
		return env;
	}

	/**
	 * Set environment name for this instance
	 *
	 * @param env environment name, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings env(@Nullable String env) {
		this.env = env;
		return this;
	}

	@Nullable
	public String getRegion() {
		return region;
	}

	/**
	 * @param region optional region, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings region(@Nullable String region) {
		this.region = region;
		return this;
	}

	@Nullable
	public String getCluster() {
		return cluster;
	}

	/**
	 * Set cluster id.
	 *
	 * @param cluster id of cluster, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings cluster(@Nullable String cluster) {
		this.cluster = cluster;
		return this;
	}

	@NotNull
	public String getVersion() {
		// Falls back to "v10.0" on null or empty. This value ends the namespace unchanged.
		return StringUtils.isEmpty(version) ? "v10.0" : version;
	}

	/**
	 * Set key schema version of this namespace
	 *
	 * @param version key schema version, null for not set
	 * @return this builder
	 */
	@NotNull
	public NamespaceSettings version(@Nullable String version) {
		this.version = version;
		return this;
	}

}
