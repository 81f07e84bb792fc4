package net.mimefen.system.keystore;

/**
 * Where the certificates of a keystore come from.
 */
public enum KeyStoreOrigin {
    /**
     * Handed in with the call
     */
    CALL,
    /**
     * The server's global keystore
     */
    GLOBAL,
    /**
     * A keystore file of the server
     */
    LOCAL,
    /**
     * The keystore data of the logged in user
     */
    PRINCIPAL
}
