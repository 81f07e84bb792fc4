package net.mimefen.utils.namespace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds namespaces and S3 object prefixes. Format: [org:]app[:env][:region][:cluster]:vX
 */
public final class NamespaceBuilder {

	private NamespaceBuilder() {
	}

	/**
	 * Builds namespace by using naming schema
	 *
	 * @param namespaceSettings basic settings
	 * @return namespace as {@link String}
	 */
	@NotNull
	public static String buildNamespace(@NotNull NamespaceSettings namespaceSettings) {
		// E.g. org "Acme Corp", env "prod" and defaults elsewhere give
		// "acme-corp:mimefen:prod:v10.0". The version is appended without normalization, so it
		// keeps its dots and case.
		List<String> parts = new ArrayList<>(6);
		addIfPresent(parts, namespaceSettings.getOrg());
		// The app is always present. A whitespace-only app makes normSeg throw
		// IllegalArgumentException.
		parts.add(normSeg(namespaceSettings.getApp()));
		addIfPresent(parts, namespaceSettings.getEnv());
		addIfPresent(parts, namespaceSettings.getRegion());
		addIfPresent(parts, namespaceSettings.getCluster());
		parts.add(namespaceSettings.getVersion());

		return String.join(":", parts);
	}

	/**
	 * Returns an S3-safe prefix for objects (hierarchical path).
	 *
	 * @param namespaceSettings basic settings
	 * @return slash-joined prefix
	 */
	@NotNull
	public static String buildS3Prefix(@NotNull NamespaceSettings namespaceSettings) {
		// E.g. "acme-corp/mimefen/prod/v10.0". A ':' inside the unnormalized version also becomes
		// '/'.
		return buildNamespace(namespaceSettings).replace(':', '/');
	}

	/**
	 * Build a valid S3 bucket name from namespace settings.
	 *
	 * <p>S3 bucket naming rules enforced:
	 * <ul>
	 *   <li>3–63 characters</li>
	 *   <li>lowercase letters, digits, dots, and hyphens only</li>
	 *   <li>must begin and end with a letter or digit</li>
	 *   <li>must not contain consecutive dots</li>
	 *   <li>must not be formatted like an IPv4 address</li>
	 * </ul>
	 */
	@NotNull
	public static String buildS3BucketName(@NotNull NamespaceSettings ns) {
		// The bucket name omits the version, and its parts are joined with '-', e.g.
		// "acme-corp-mimefen-prod".
		List<String> parts = new ArrayList<>(5);
		addIfPresentBucket(parts, ns.getOrg());
		parts.add(normBucket(ns.getApp()));
		addIfPresentBucket(parts, ns.getEnv());
		addIfPresentBucket(parts, ns.getRegion());
		addIfPresentBucket(parts, ns.getCluster());

		String raw = String.join("-", parts);
		// Order matters: the leading and trailing trim runs last, after the collapsing, so that it
		// sees the final separators.
		String s = raw.toLowerCase()
				.replaceAll("[^a-z0-9.-]", "-")      // keep valid chars
				.replaceAll("[.]{2,}", ".")       // collapse consecutive dots
				.replaceAll("-{2,}", "-")
				.replaceAll("(^[.-]+)|([.-]+$)", ""); // trim leading/trailing . or -

		// enforce minimum length by padding if needed
		if (s.length() < 3) {
			// E.g. "ab" becomes "ab0", and an empty name becomes "x00".
			s = padBucketName(s);
		}
		// enforce 63 max length
		if (s.length() > 63) {
			// After the cut, trailing dots or hyphens are dropped again, so the name can end up
			// shorter than 63.
			s = s.substring(0, 63).replaceAll("([.-]+$)", "");
		}
		// must begin/end with letter or digit
		s = s.replaceAll("^[^a-z0-9]+", "").replaceAll("[^a-z0-9]+$", "");
		if (s.isEmpty()) {
			// The fallback includes the current time in milliseconds, so it differs between calls.
			s = "bucket-" + System.currentTimeMillis();
		}
		// avoid IP-like by swapping dots for hyphens
		if (s.matches("^[0-9]+(\\.[0-9]+){3}$")) {
			s = "b-" + s.replace('.', '-');
		}
		return s;
	}

	/**
	 * Build a valid Azure Blob container name from namespace settings.
	 *
	 * <p>Azure container naming rules enforced:
	 * <ul>
	 *   <li>3–63 characters</li>
	 *   <li>lowercase letters, digits, and hyphens only</li>
	 *   <li>must begin and end with a letter or digit</li>
	 *   <li>must not contain consecutive hyphens</li>
	 * </ul>
	 */
	@NotNull
	public static String buildAzureBlobContainerName(@NotNull NamespaceSettings ns) {
		// Same scheme as the bucket name, but dots are also replaced by hyphens. The version is
		// omitted here too.
		List<String> parts = new ArrayList<>(5);
		addIfPresentContainer(parts, ns.getOrg());
		parts.add(normContainer(ns.getApp()));
		addIfPresentContainer(parts, ns.getEnv());
		addIfPresentContainer(parts, ns.getRegion());
		addIfPresentContainer(parts, ns.getCluster());

		String raw = String.join("-", parts);
		String s = raw.toLowerCase()
				.replaceAll("[^a-z0-9-]", "-")   // only lowercase+digit+hyphen
				.replaceAll("-{2,}", "-")
				.replaceAll("(^-+)|(-+$)", ""); // trim leading/trailing hyphens

		// enforce minimum length by padding if needed
		if (s.length() < 3) {
			s = padContainerName(s);
		}
		// enforce 63 max length
		if (s.length() > 63) {
			s = s.substring(0, 63).replaceAll("-+$", "");
		}
		// must begin/end with letter or digit
		s = s.replaceAll("^[^a-z0-9]+", "").replaceAll("[^a-z0-9]+$", "");
		if (s.isEmpty()) {
			s = "container-" + System.currentTimeMillis();
		}
		return s;
	}

	private static void addIfPresent(List<String> parts, @Nullable String value) {
		// Null or blank optional parts are skipped entirely, so no empty segment appears between
		// separators.
		if (value != null && !value.isBlank()) {
			parts.add(normSeg(value));
		}
	}

	private static void addIfPresentBucket(List<String> parts, @Nullable String value) {
		if (value != null && !value.isBlank()) {
			parts.add(normBucket(value));
		}
	}

	private static void addIfPresentContainer(List<String> parts, @Nullable String value) {
		if (value != null && !value.isBlank()) {
			parts.add(normContainer(value));
		}
	}

	@NotNull
	private static String normSeg(@NotNull String segment) {
		// E.g. " Acme Corp! " becomes "acme-corp-". Leading and trailing hyphens are kept, and
		// segments are cut to 64 characters.
		String out = segment.trim().toLowerCase().replaceAll("[^a-z0-9-]", "-").replaceAll("-{2,}",
				"-");
		if (out.isEmpty()) {
			// Only the app can get here, because optional parts are filtered for blankness first.
			throw new IllegalArgumentException("Namespace segment resolved to empty");
		}

		if (out.length() > 64) {
			out = out.substring(0, 64);
		}

		return out;
	}

	@NotNull
	private static String normBucket(@NotNull String segment) {
		String out =
				segment.trim().toLowerCase().replaceAll("[^a-z0-9.-]", "-").replaceAll("-{2,}", "-")
						.replaceAll("[.]{2,}", ".");

		// An empty segment becomes "x" instead of raising an error, unlike normSeg.
		return out.isEmpty() ? "x" : out;
	}

	/**
	 * Normalization: Azure container segment rules
	 */
	@NotNull
	private static String normContainer(@NotNull String segment) {
		String out = segment.trim()
				.toLowerCase()
				.replaceAll("[^a-z0-9-]", "-")
				.replaceAll("-{2,}", "-");
		return out.isEmpty() ? "x" : out;
	}

	/**
	 * Pads short bucket names to meet S3 length (min 3)
	 */
	@NotNull
	private static String padBucketName(@NotNull String s) {
		// An empty input becomes "x00", and a short one is filled with '0', e.g. "a" becomes
		// "a00".
		StringBuilder base = new StringBuilder(s.isEmpty() ? "x" : s);
		while (base.length() < 3) {
			base.append("0");
		}
		return base.toString();
	}

	/**
	 * Pads short container names to meet Azure length (min 3)
	 */
	@NotNull
	private static String padContainerName(@NotNull String s) {
		StringBuilder base = new StringBuilder(s.isEmpty() ? "x" : s);
		while (base.length() < 3) {
			base.append("0");
		}
		return base.toString();
	}
}
