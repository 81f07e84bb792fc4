package net.mimefen.http.url;

import java.util.List;

/**
 * Matcher for URLs.
 *
 */
public interface UrlMatcher {

    /**
     * Checks if URL matches.
     *
     * @param url the URL
     *
     * @return true in case of URL match
     */
    boolean matches(String url);

    /**
     * Matches URL against the internal URL.
     *
     * @param url the URL
     *
     * @return the URL match
     *
     */
    UrlMatch match(String url);

    /**
     * Returns the internal URL pattern.
     *
     * @return the pattern
     */
    String getPattern();

    /**
     * Returns the list of parameters of this URL.
     *
     * @return the list of parameters
     */
    List<String> getParameterNames();

}
