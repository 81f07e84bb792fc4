package net.mimefen.password;

/**
 * The passwords of a document, as the document storage keeps them with the document's data.
 */
public interface IPasswordExtended {
}
