/*
 * Gives the name and admin flag of a session's user; implementations must be Serializable.
 */
package net.mimefen.session.credentials;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The user a session belongs to. The login of the web layer provides it.
 */
public interface IUserCredentials extends Serializable {

    @NotNull
    String getUserName();

    boolean isAdmin();
}
