package net.mimefen.http.url;

/**
 * The match of a URL against the pattern of a {@link UrlMatcher}.
 */
public interface UrlMatch {
}
