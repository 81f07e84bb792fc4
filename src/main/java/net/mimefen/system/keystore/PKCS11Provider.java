package net.mimefen.system.keystore;

import java.io.File;
import java.io.IOException;
import java.security.Provider;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a PKCS11 provider configured from a config file
 */
public class PKCS11Provider {

	@NotNull
	private Provider provider;

	/**
	 * CTOR
	 *
	 * @param pkcsConfigFile pkcs pkcsConfigFile
	 * @throws Exception error initializing provider
	 */
	public PKCS11Provider(@NotNull File pkcsConfigFile) throws Exception {
		// Fails with IOException when the SunPKCS11 provider is not registered.
		Provider provider = KeyStoreType.PKCS11.getProvider();
		if (provider == null) {
			throw new IOException(
				String.format("Unable to get '%s' provider", KeyStoreType.PKCS11.getProviderName()));
		}

		this.provider = provider;
		// configure returns a new provider instance bound to the config file and leaves the
		// registered one untouched. The field must therefore be reassigned with its result.
		this.provider = this.provider.configure(pkcsConfigFile.getAbsolutePath());
	}

	/**
	 * Name of this provider
	 *
	 * @return provider name
	 */
	@NotNull
	public String getName() {
		return provider.getName() == null ? "" : provider.getName();
	}

	@NotNull
	public Provider getProvider() {
		return provider;
	}

}
