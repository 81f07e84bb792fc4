package net.mimefen.system.keystore;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supported key store types
 */
@Schema(name = "Admin_KeystoreType", enumAsRef = true)
public enum KeyStoreType {

	/**
	 * No keystore
	 */
	@JsonProperty("none")
	NONE("NONE", "", ""),
	/**
	 * The keytool utility's default file--based keystore implementation. The keystore type for files implementing the
	 * proprietary keystore implementation provided by the JDK built-in SUN security provider.
	 */
	@JsonProperty("jks")
	JKS("JKS", "SUN", "jks"),
	/**
	 * A hardware keystore implementation that accesses keys stored on tokens such as smart cards. Keys in a "PKCS11"
	 * keystore are protected by a password.
	 */
	@JsonProperty("pcks11")
	PKCS11("PKCS11", "SunPKCS11", ""),
	/**
	 * A keystore implementation for the PKCS #12 standard.
	 */
	@JsonProperty("pkcs12")
	PKCS12("PKCS12", "BC", "pfx"),
	/**
	 * A keystore that stores certificates, and optionally the corresponding private keys, as Base64 encoded text with
	 * a header and a footer.
	 */
	@JsonProperty("pem")
	PEM("PEM", "", "pem"),
	/**
	 * Microsoft Windows Certificate Store use the Windows-MY Windows key store which is located in Current User /
	 * Personal
	 */
	@JsonProperty("windowsUser")
	WINDOWS_USER("Windows-MY", "SunMSCAPI", ""),
	/**
	 * Microsoft Windows Certificate Store use the Windows-MY Windows key store which is located in Local Computer /
	 * Personal
	 */
	@JsonProperty("windowsMachine")
	WINDOWS_MACHINE("Windows-MY-LOCALMACHINE", "SunMSCAPI", ""),
	/**
	 * Microsoft Windows Certificate Store use the Windows-ROOT Windows key store which is located in Current User / Root
	 * Certificate Authorities
	 */
	@JsonProperty("windowsRootUser")
	WINDOWS_ROOT_USER("Windows-ROOT", "SunMSCAPI", ""),
	/**
	 * Microsoft Windows Certificate Store use the Windows-ROOT Windows key store which is located in Local Computer /
	 * Root Certificate Authorities
	 */
	@JsonProperty("windowsRootMachine")
	WINDOWS_ROOT_MACHINE("Windows-ROOT-LOCALMACHINE", "SunMSCAPI", "");

	/**
	 * name is the JDK keystore type string, provider is a registered security provider name, and
	 * an empty extension marks a store that is not file based.
	 */
	private final String name;
	private final String provider;
	private final String extension;

	KeyStoreType(String name, String provider, String extension) {
		this.name = name;
		this.provider = provider;

		this.extension = extension;

	}

	/**
	 * Returns key store type
	 *
	 * @param name string representation
	 * @return type or NONE
	 */
	@NotNull
	public static KeyStoreType fromName(@Nullable String name) {
		// Matches the enum constant name exactly and case-sensitively, so "JKS" resolves but "jks"
		// or "Windows-MY" do not. Null, empty or unknown input yields NONE instead of an
		// exception.
		try {
			if (StringUtils.isEmpty(name)) {
				return NONE;
			}

			return valueOf(name);
		} catch (IllegalArgumentException ex) {
			return NONE;
		}

	}

	/**
	 * Returns key store type
	 *
	 * @param name string representation
	 * @return type or NONE
	 */
	@NotNull
	public static KeyStoreType fromJdkName(@Nullable String name) {
		try {
			if (StringUtils.isEmpty(name)) {
				return NONE;
			}

			// Compares case-insensitively against the JDK type name, so "windows-my" resolves to
			// WINDOWS_USER. The empty check above keeps name non-null here.
			for (KeyStoreType type : values()) {
				if (name.equalsIgnoreCase(type.getName())) {
					return type;
				}
			}

			return NONE;
		} catch (IllegalArgumentException ex) {
			return NONE;
		}

	}

	private static Provider searchProvider(@NotNull KeyStoreType keyStoreType) throws NoSuchProviderException {
		// Security.getProvider returns null for a provider that is not installed. This turns that
		// into a checked NoSuchProviderException.
		Provider provider = Security.getProvider(keyStoreType.getProviderName());
		if (provider == null) {
			throw new NoSuchProviderException("No provider for '" + keyStoreType.getProviderName() + "' available");
		}

		return provider;
	}

	/**
	 * Return a keystore instance of the given keystore type
	 *
	 * @param keyStoreType type to use
	 * @return a keystore instance of the given keystore type
	 * @throws KeyStoreException        error creating keystore instance
	 * @throws NoSuchProviderException provider not found
	 */
	@NotNull
	public static KeyStore getKeyStoreInstance(@NotNull KeyStoreType keyStoreType)
		throws KeyStoreException, NoSuchProviderException {
		// The default protection is a password protection with a null password.
		return getKeyStoreInstance(
			keyStoreType, searchProvider(keyStoreType), new KeyStore.PasswordProtection(null));
	}

	/**
	 * Return a keystore instance of the given keystore type
	 *
	 * @param keyStoreType        type to use
	 * @param protectionParameter protection parameter e.g PasswordProtection
	 * @return a keystore instance of the given keystore type
	 * @throws KeyStoreException        error creating keystore instance
	 * @throws NoSuchProviderException provider not found
	 */
	@NotNull
	public static KeyStore getKeyStoreInstance(@NotNull KeyStoreType keyStoreType,
											   @NotNull KeyStore.ProtectionParameter protectionParameter)
		throws KeyStoreException, NoSuchProviderException {
		return getKeyStoreInstance(keyStoreType, searchProvider(keyStoreType), protectionParameter);
	}

	/**
	 * Return a keystore instance of the given keystore type
	 *
	 * @param keyStoreType        type to use
	 * @param provider            provider instance
	 * @param protectionParameter protection parameter e.g PasswordProtection
	 * @return a keystore instance of the given keystore type
	 * @throws KeyStoreException        error creating keystore instance
	 * @throws NoSuchProviderException provider not found
	 */
	@NotNull
	public static KeyStore getKeyStoreInstance(@NotNull KeyStoreType keyStoreType, @NotNull Provider provider,
											   @NotNull KeyStore.ProtectionParameter protectionParameter)
		throws KeyStoreException, NoSuchProviderException {

		KeyStore keyStore;
		switch (keyStoreType) {
			// JKS and PKCS11 go through KeyStore.Builder, which loads the store with the
			// protection parameter. The other supported types are returned unloaded, and the
			// caller must load them before use.
			case JKS, PKCS11:
				KeyStore.Builder builder =
					KeyStore.Builder.newInstance(keyStoreType.getName(), provider, protectionParameter);
				keyStore = builder.getKeyStore();
				break;
			case PKCS12:
			case WINDOWS_USER:
			case WINDOWS_MACHINE:
			case WINDOWS_ROOT_USER:
			case WINDOWS_ROOT_MACHINE:
				keyStore = KeyStore.getInstance(keyStoreType.getName(), provider);
				break;
			// NONE and PEM have no JDK keystore here. They are reported as
			// NoSuchProviderException.
			default:
				throw new NoSuchProviderException("Keystore type '" + keyStoreType + "' not supported");
		}

		// The callback handler is installed only when the given provider is an AuthProvider and
		// the parameter carries a handler. It is set on the keystore's own provider, so that
		// provider can obtain login data through it.
		if (provider instanceof AuthProvider &&
			protectionParameter instanceof KeyStore.CallbackHandlerProtection callbackHandlerProtection) {
			((AuthProvider) keyStore.getProvider())
				.setCallbackHandler(callbackHandlerProtection.getCallbackHandler());
		}

		return keyStore;
	}

	/**
	 * Key store type
	 *
	 * @return key store type
	 */
	@NotNull
	public String getName() {
		return name;
	}

	/**
	 * Key store provider corresponding to this type
	 *
	 * @return provider name
	 */
	@NotNull
	public String getProviderName() {
		return provider;
	}

	/**
	 * Key store provider corresponding to this type
	 *
	 * @return provider or null
	 */
	@Nullable
	public Provider getProvider() {
		// Returns null when no provider of this name is installed.
		return Security.getProvider(this.provider);
	}

	/**
	 * File extension to use for serialization of this key store
	 *
	 * @return file extension
	 */
	@NotNull
	public String getDefaultExtension() {
		return extension;
	}

	/**
	 * Is implemented by reading from a binary file
	 *
	 * @return true if file based, false otherwise
	 */
	public boolean isFileBased() {
		// True only for JKS, PKCS12 and PEM. These are the types with a non-empty default
		// extension.
		return !StringUtils.isEmpty(extension);
	}

	/**
	 * Is implemented by reading from a certificate store
	 *
	 * @return true if certificate store, false otherwise
	 */
	public boolean isWindowsCertStore() {
		return this.equals(WINDOWS_MACHINE) || this.equals(WINDOWS_USER) || this.equals(WINDOWS_ROOT_USER) ||
			this.equals(WINDOWS_ROOT_MACHINE);
	}

}
