/*
 * Supplies a fixed PIN through the JAAS callback mechanism: every PasswordCallback gets the PIN,
 * and any other kind of callback aborts the whole call.
 */
package net.mimefen.system.keystore;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the PIN request of a PKCS#11 token.
 */
public class PKCS11PasswordCallbackHandler implements CallbackHandler {

    private final String pin;

    public PKCS11PasswordCallbackHandler(@NotNull String pin) {
        this.pin = pin;
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof PasswordCallback passwordCallback) {
                // Builds a new char array for each callback, so a consumer that clears one array
                // affects neither the stored pin nor later callbacks.
                passwordCallback.setPassword(pin.toCharArray());
            } else {
                // Callbacks earlier in the array have already been answered when this exception is
                // thrown.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
