/*
 * Holds the outcome of one HTTP exchange: status, protocol version, headers, content type,
 * redirect target, body and any error. It starts from failure defaults (status 500, an
 * octet-stream type and HTTP/1.0), which stay in place until update copies an async client
 * response into it, so a request that failed or was cancelled still reports an error status. From
 * that state it formats messages and error Results, and decodes the body as text, pretty JSON,
 * typed JSON or an inline data URI, using the content type's charset or UTF-8. RequestCallback
 * reads the optional RequestResponseHandler back through getEntity.
 */
package net.mimefen.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mimefen.http.request.RequestResponseHandler;
import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.utils.json.JsonHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.ProtocolVersion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.helpers.MessageFormatter;

public class HTTPResponse {
    private static final String RESOLVED_URI_HEADER = "resolved-uri";

    private final RequestResponseHandler requestResponseHandler;
    private ContentType contentType = ContentType.APPLICATION_OCTET_STREAM;
    /**
     * Because of the 500 default, isSuccess is false for a response that update never touched.
     */
    private Response.StatusType statusType = Response.Status.INTERNAL_SERVER_ERROR;
    /**
     * Null until a body arrives or setData is given non-empty text; every payload getter treats
     * null as empty.
     */
    private byte @Nullable [] data;
    private URI uri;
    private final HTTPMethod httpMethod;
    private ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 0);
    private final String requestId;
    private @Nullable URI redirectUri = null;
    private @Nullable Throwable throwable = null;
    /**
     * Keyed by the header name as received, so a second header with the same name overwrites the
     * first.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Create a new instance
     *
     * @param httpMethod           http-method
     * @param requestUri           requested-uri
     * @param requestResponseHandler optional callback-object
     */
    public HTTPResponse(final @NotNull HTTPMethod httpMethod, final @NotNull URI requestUri, final @Nullable RequestResponseHandler requestResponseHandler) {
        this.requestResponseHandler = requestResponseHandler;
        this.uri = requestUri;
        this.httpMethod = httpMethod;
        this.requestId = "";
    }

    /**
     * Uses an empty URI and GET as placeholders; it differs from the no-argument constructor only
     * in the request id.
     */
    public HTTPResponse(final @NotNull String requestId) {
        this.requestResponseHandler = null;
        this.uri = URI.create("");
        this.httpMethod = HTTPMethod.GET;
        this.requestId = requestId;
    }

    public HTTPResponse() {
        this.requestResponseHandler = null;
        this.uri = URI.create("");
        this.httpMethod = HTTPMethod.GET;
        this.requestId = "";
    }

    /**
     * @return HTTP status
     */
    public @NotNull Response.Status getStatus() {
        return statusType.toEnum();
    }

    /**
     * @return HTTP status-code
     */
    public int getStatusCode() {
        return statusType.getStatusCode();
    }

    /**
     * @return response char-set
     */
    public @NotNull Charset getCharset() {
        // Falls back to UTF-8 when the content type carries no charset, which includes the
        // octet-stream default.
        return contentType.getCharset() == null ? StandardCharsets.UTF_8 : contentType.getCharset();
    }

    public @NotNull String getRequestId() {
        return requestId;
    }

    public @NotNull URI getUri() {
        return uri;
    }

    public @Nullable URI getRedirectUri() {
        return redirectUri;
    }

    public @NotNull String getMimeType() {
        return contentType.getMimeType();
    }

    /**
     * @return true when status is neither a client nor a server error
     */
    private boolean isSuccess() {
        // Only 4xx and 5xx count as failure; the informational, success, redirection and OTHER
        // families pass, so a 302 counts as success and a 404 does not.
        return !statusType.getFamily().equals(Response.Status.Family.CLIENT_ERROR) &&
                !statusType.getFamily().equals(Response.Status.Family.SERVER_ERROR);
    }

    /**
     * @param error error value
     * @return result-object containing formatted error message
     */
    public @NotNull Result buildResult(final @NotNull Error error) {
        return buildResult(error, EnumSet.allOf(FormatElement.class), "\n");
    }

    /**
     * @param error          error value
     * @param formatElements format elements
     * @param delimiter      part delimiter
     * @return result-object containing formatted error message
     */
    public @NotNull Result buildResult(final @NotNull Error error, final @NotNull Set<FormatElement> formatElements, final @NotNull String delimiter) {
        // A successful status yields Result.SUCCESS even when a throwable is set.
        if (isSuccess()) {
            return Result.SUCCESS;
        }

        String message = formatMessage(formatElements, delimiter);

        // The stored throwable, if there is one, becomes the cause of the result.
        Result result = throwable != null ? Result.build(error, throwable) : Result.build(error);

        // If the error's message has a {} placeholder, the formatted text fills it as a parameter;
        // otherwise it is attached as an extra message.
        if (error.getMessage().contains("{}")) {
            result.addParameter(message);
        } else {
            result.addMessage(message);
        }

        return result;
    }

    /**
     * @param formatElements format elements
     * @param delimiter      part delimiter
     * @return formatted message by given elements with logger
     */
    public @NotNull String formatMessage(final @NotNull Set<FormatElement> formatElements, final @NotNull String delimiter) {
        String template = "";
        List<Object> formatContent = new ArrayList<>();
        if (formatElements.contains(FormatElement.URI)) {
            formatContent.add(httpMethod);
            formatContent.add(uri);
            // The URI part is prefixed with the delimiter whenever the delimiter is non-empty,
            // while later parts add it only between parts. With all three elements and "\n", the
            // template becomes "\n{} {}\n{} {} {}\n{}", so the message starts with a line break.
            template += (!delimiter.isEmpty() ? delimiter : "") + "{} {}";
        }
        if (formatElements.contains(FormatElement.STATUS)) {
            formatContent.add(protocolVersion);
            formatContent.add(statusType.getStatusCode());
            formatContent.add(statusType.getReasonPhrase());
            template += (!template.isEmpty() && !delimiter.isEmpty() ? delimiter : "") + "{} {} {}";
        }
        if (formatElements.contains(FormatElement.PAYLOAD)) {
            formatContent.add(getPayloadAsString());
            template += (!template.isEmpty() && !delimiter.isEmpty() ? delimiter : "") + "{}";
        }
        // MessageFormatter fills each {} with the next collected value in order; for example,
        // STATUS alone gives "HTTP/1.1 404 Not Found" for such a response.
        return MessageFormatter.arrayFormat(template, formatContent.toArray()).getMessage();
    }

    /**
     * Parse current payload to json
     *
     * @param tClass type to parse
     * @param <T>    type to parse
     * @return instance with parsed content
     * @throws ResultException result-exception-object
     */
    public <T> T getPayload(final Class<T> tClass) throws ResultException {
        // A missing body is parsed as an empty string, decoded with getCharset.
        return JsonHelper.fromJson(new String(data == null ? "".getBytes() : data, getCharset()), tClass, false);
    }


    /**
     * @return payload as string
     */
    public @NotNull String getPayloadAsString() {
        return data == null ? "" : new String(data, getCharset());
    }

    /**
     * @return payload formatted as json
     */
    public @NotNull String getPayloadAsJson() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            // Re-indents by reading the text into a generic tree of maps and lists and writing it
            // back; invalid or empty text raises a JsonProcessingException and yields "{}".
            return mapper.writeValueAsString(mapper.readValue(getPayloadAsString(), Object.class));
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }

    /**
     * @return binary payload
     */
    public byte @NotNull [] getPayload() {
        // Returns the stored array itself rather than a copy, or a new empty array when there is
        // no body.
        return data == null ? new byte[]{} : data;
    }

    /**
     * @return string that can be used in same-page inline-images
     */
    public @NotNull String getPayloadAsInlineImage() {
        // With no body, the result is an empty string rather than a data URI without content.
        if (data == null || data.length == 0) {
            return "";
        }

        byte[] encodeBase64 = Base64.encodeBase64(this.data);
        // Builds a data URI such as data:image/png;base64,... from the mime type and the Base64
        // text of the body.
        return "data:" + getMimeType() + ";base64," + new String(encodeBase64, getCharset());
    }

    /**
     * Package-private so that RequestCallback can pass this response to the handler.
     */
    @Nullable RequestResponseHandler getEntity() {
        return requestResponseHandler;
    }

    /**
     * @return throwable or null
     */
    public @Nullable Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(@Nullable Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * Parse content-type from given string and sets it
     *
     * @param header header with "Content-Type" as key
     */
    private void parseContentType(final @NotNull String header) {
        try {
            // An unsupported charset parameter makes parse throw UnsupportedCharsetException.
            this.contentType = ContentType.parse(header);
        } catch (UnsupportedCharsetException e) {
            try {
                // Retries with only the text before the first ';', which drops the charset, so
                // "text/html; charset=x-unknown" becomes text/html and getCharset falls back to
                // UTF-8; if parsing still fails, the type reverts to octet stream.
                this.contentType = ContentType.parse(header.substring(0, header.indexOf(';')).trim());
            } catch (UnsupportedCharsetException ex) {
                contentType = ContentType.APPLICATION_OCTET_STREAM;
            }
        }
    }

    /**
     * Parse target-clientUri and sets it
     *
     * @param response response
     */
    private void parseLocationHeader(final @NotNull SimpleHttpResponse response) {
        try {
            URI resolvedUri = null;

            // Location is read first; the resolved-uri header is used only when Location is
            // missing or resolves to nothing.
            Header header = response.getFirstHeader("Location");
            if (header != null) {
                resolvedUri = HTTPHelper.createURI(header.getValue());
            }

            // 'resolved-uri' header is used as fallback to location
            if (resolvedUri == null || StringUtils.isEmpty(resolvedUri.toString())) {
                header = response.getFirstHeader(RESOLVED_URI_HEADER);
                if (header != null) {
                    resolvedUri = HTTPHelper.createURI(header.getValue());
                }
            }

            // Set redirect-url when available and not equals to original url
            if (resolvedUri != null &&
                    !StringUtils.isEmpty(resolvedUri.toString()) &&
                    !this.uri.equals(resolvedUri)) {
                // A target equal to the current URI is ignored, so redirectUri stays unset unless
                // the response points somewhere else.
                this.redirectUri = resolvedUri;
            }
        } catch (URISyntaxException ignore) {
        }
    }

    /**
     * Update current information with new data
     *
     * @param response response-data
     * @throws IOException io-exception
     */
    public void update(final @NotNull SimpleHttpResponse response) throws IOException {
        final int code = response.getCode();
        final String reasonPhrase = response.getReasonPhrase();
        final Response.Status status = Response.Status.fromStatusCode(code);
        // Codes that Response.Status does not list, e.g. 422, keep their code, family and reason.
        statusType = status != null ? status : new Response.StatusType() {
            @Override
            public int getStatusCode() {
                return code;
            }

            @Override
            public Response.Status.Family getFamily() {
                // familyOf derives the family from the hundreds digit, so 422 becomes CLIENT_ERROR
                // and isSuccess reports failure.
                return Response.Status.Family.familyOf(code);
            }

            @Override
            public String getReasonPhrase() {
                return reasonPhrase == null ? "" : reasonPhrase;
            }
        };
        protocolVersion = response.getVersion();
        // Runs before the headers are copied and compares against the current uri, which is still
        // the request URI unless setUri changed it.
        parseLocationHeader(response);

        Header[] responseHeaders = response.getHeaders();
        if (responseHeaders != null) {
            for (Header header : responseHeaders) {
                this.headers.put(header.getName(), header.getValue());

                // Matched case-insensitively, unlike the map keys; a later Content-Type header
                // overrides an earlier one.
                if (header.getName().equalsIgnoreCase("Content-Type")) {
                    parseContentType(header.getValue());
                }
            }
        }

        // The body is read last; without one, data can be null, which the payload getters treat as
        // empty.
        this.data = response.getBodyBytes();
    }

    /**
     * @param statusType status-type
     */
    public void setStatusType(final @NotNull Response.StatusType statusType) {
        this.statusType = statusType;
    }

    /**
     * @param data data to be set as string
     */
    public void setData(final @NotNull String data) {
        // Empty text leaves any existing data untouched; non-empty text is encoded with the
        // platform default charset, not with getCharset.
        if (!StringUtils.isEmpty(data)) {
            this.data = data.getBytes();
        }
    }

    /**
     * @param uri uri to set
     */
    public void setUri(final @NotNull URI uri) {
        this.uri = uri;
    }

    /**
     * Receive header-entries
     *
     * @return headers
     */
    public @NotNull Map<String, String> getHeaders() {
        // Returns the live map, so changes made by callers show in this response.
        return headers;
    }

    /**
     * Selects which parts formatMessage includes.
     */
    public enum FormatElement {
        URI,
        STATUS,
        PAYLOAD
    }
}
