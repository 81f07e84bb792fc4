package net.mimefen.http;

/**
 * Supported HTTP methods.
 *
 * Maps GET if the method is unknown.
 */
public enum HTTPMethod {

    GET,
    POST,
    PUT,
    DELETE,

    PATCH,
    HEAD,
    OPTIONS;

    /**
     * Lookup is case-sensitive, so "post" falls back to GET just like an unknown name.
     */
    public static HTTPMethod fromName(String name) {
        try {
            return HTTPMethod.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return GET;
        }
    }
}
