/*
 * Holds the application's log, error and API description texts as string constants, plus one
 * helper that fills in their placeholders. Many constants are SLF4J patterns whose '{}' markers
 * are filled left to right, either by a logger call or by format at the end of the class. The
 * package-private license lines use java.util.Formatter codes such as %s and %06d instead, so they
 * must go through String.format. Every field is a final String initialised from a literal, and
 * format keeps no state between calls.
 */
package net.mimefen.system;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Central Class for Message Constants
 */
@SuppressWarnings({"java:S1192", "java:S1444"})
public final class Messages {
    // Basic Application Messages

    public static final String APPLICATION_SHUTDOWN_START =
            "Starting application shutdown";

    public static final String APPLICATION_SHUTDOWN_FINISHED =
            "Application shutdown finished";

    // Takes two arguments, the service name and then an unquoted word or phrase that ends the
    // sentence, so format(SERVER_INSTANCE_STOPPED, "ocr", "stopped") yields "Web service 'ocr'
    // stopped".
    public static final String SERVER_INSTANCE_STOPPED =
            "Web service '{}' {}";

    // Takes three arguments in this order: service name, instance count and queue size. For
    // example, format(this, "convert", 4, 10) gives "Web service 'convert' with '4' instance(s)
    // and queue size '10' started".
    public static final String SERVER_INSTANCE_STARTED =
            "Web service '{}' with '{}' instance(s) and queue size '{}' started";

    // The first placeholder is the service and the second is the number of instances still
    // running.
    public static final String SERVER_INSTANCE_WAITING =
            "Waiting for '{}' remaining '{}' instance(s)";

    // The third placeholder is not quoted and follows "because", so the caller passes a reason
    // clause such as "the service is stopping" rather than a single value.
    public static final String SERVER_INSTANCE_CANCELING =
            "Canceling instance '{}' for job '{}', because {}";

    public static final String SERVER_INSTANCE_INTERRUPTED =
            "Aborting instance '{}' for job '{}', because the execution was interrupted";

    // Takes the instance, the job and then the time limit. The text treats that limit as a number
    // of seconds, so a value held in another unit must be converted before it is passed.
    public static final String SERVER_INSTANCE_LATENCY_REACHED =
            "Stopping instance '{}' for job '{}' because the maximum execution time of '{}' second(s) was reached";

    public static final String SERVER_INSTANCE_UNHANDLED_EXCEPTION =
            "Stopping instance '{}' for job '{}', because an unhandled exception was detected";

    public static final String SERVER_INSTANCE_UNKNOWN_EXCEPTION =
            "Stopping instance '{}' for job '{}', because an unknown exception was detected";

    // Takes four arguments in this order: job, number of running requests, number of waiting
    // requests, then instance name. The two counts are the limits that were reached, not the
    // current totals of some other queue.
    public static final String SERVER_INSTANCE_JOB_EXECUTION_QUEUE_FULL =
            "Execution of job '{}' was rejected because the maximum number of executed ({}) and waiting ({}) requests in the '{}' instance was reached";

    // Takes the same values as the job variant but without the leading job id, so it has three
    // placeholders: running limit, waiting limit, instance name.
    public static final String SERVER_INSTANCE_WEBSERVICE_REQUEST_QUEUE_FULL =
            "The execution of the web service request was rejected because the maximum number of executed ({}) and waiting ({}) requests in the '{}' instance was reached";

    public static final String SERVER_PLATFORM =
            "Application runs on '{}' and '{}' architecture of the JVM";

    // The single placeholder is the restart delay, which the text reads as seconds.
    public static final String SERVER_RESTART =
            "Server restart via Web service requested. Server will restart in {} second(s)";

    // Basic Web service Messages

    public static final String WEBSERVICE_STARTING =
            "Starting web service '{}'";

    public static final String WEBSERVICE_ENDING =
            "Stopping web service '{}'";

    public static final String WEBSERVICE_TERMINATING =
            "Aborting web service '{}'";

    public static final String WEBSERVICE_DISABLED =
            "Web service '{}' is disabled in the configuration";

    // Has no placeholders and can be logged as it stands; it states that HTML conversion is
    // unavailable when the Chromium bridge is switched off.
    public static final String WEBSERVICE_CHROMIUM_DISABLED =
            "Chromium bridge is disabled in the configuration. The conversion of HTML content is not possible.";

    public static final String WEBSERVICE_NOT_LICENSED =
            "Web service '{}' is not allowed for this license";

    public static final String WEBSERVICE_SECURITY_CONSTRAINT =
            "Security constraint '{}' for Web services found";

    public static final String WEBSERVICE_FONT_PATH =
            "Using TrueType fonts in folder '{}'";

    // License Messages

    public static final String LICENSE_PRODUCT =
            "mimeFen";

    // From here down to LICENSE_DEMO_MODE the constants are package-private, so only code in
    // net.mimefen.system can use them. They are meant for a license banner and not for the
    // SLF4J-style formatting used elsewhere.
    static final String LICENSE_COPYRIGHT =
            "(C) 2008-2025 Example Corp";

    static final String LICENSE_LICENSEE =
            "Licensee       : %s";

    // %06d pads the serial number with zeros to six digits, so String.format(LICENSE_SERIAL_NR,
    // 42) gives "Serial nr.     : 000042". A larger number is printed in full and is not
    // truncated. The padded labels keep the colons of the banner lines aligned.
    static final String LICENSE_SERIAL_NR =
            "Serial nr.     : %06d";

    // Needs two integer arguments, major then minor, so String.format(LICENSE_VERSION_NR, 3, 1)
    // gives "Version        : 3.1". A non-integer argument makes String.format throw
    // IllegalFormatConversionException.
    static final String LICENSE_VERSION_NR =
            "Version        : %d.%d";

    // The first argument is the date already rendered as text and the second is an integer day
    // count; a count of 30 appears as "[30 day(s)]".
    static final String LICENSE_EXPIRATION_DATE =
            "Expiration date: %s [%d day(s)]";

    // Uses %s rather than %d so that either a number or the LICENSE_SERVER_COUNT_UNLIMITED text
    // can be passed.
    static final String LICENSE_SERVER_COUNT =
            "Max. instances : %s";

    static final String LICENSE_ALLOWED_MODULES =
            "Modules        : %s";

    static final String LICENSE_CLUSTER =
            "Cluster        : %s";

    static final String LICENSE_NOTICE =
            "License notice : %s";

    static final String LICENSE_SERVER_COUNT_UNLIMITED =
            "unlimited";

    // This constant and the next two contain no format codes and are printed as they are. Their
    // upper case makes them stand out among the banner lines.
    static final String LICENSE_HAS_EXPIRED =
            "LICENSE HAS EXPIRED!";

    static final String LICENSE_NOT_VALID_FOR_VERSION =
            "LICENSE NOT VALID FOR CURRENT VERSION!";

    static final String LICENSE_DEMO_MODE =
            "RUNNING IN DEMO-MODE!";

    // Server Sign Messages

    public static final String SERVER_SIGN_KEYSTORE_FILE =
            "Using global keystore '{}' (type: '{}', entries: '{}', use filter: {})";

    public static final String SERVER_SIGN_KEY_CERTIFICATE =
            "Keystore contains certificate '{}' with alias name '{}'";

    // The third placeholder reports whether the private key was actually loaded, separately from
    // the presence of the key pair named in the first two.
    public static final String SERVER_SIGN_KEY_PAIR =
            "Keystore contains key pair '{}' with alias name '{}' (private key loaded: {})";

    public static final String SERVER_SIGN_KEY_DEFAULT =
            "Using alias '{}' as the default certificate";

    public static final String SERVER_SIGN_KEY_LOADED =
            "Using key '{}' (alias '{}'; private key loaded: {})";

    public static final String SERVER_SIGN_NO_KEYSTORE_DEFINED =
            "No keystore file defined. Creating a generic self signed certificate.";

    public static final String SERVER_SIGN_CREATE_GENERIC_CERTIFICATE =
            "Using generic self signed certificate. This certificate is for test purposes only.";

    public static final String SERVER_SIGN_USING_TIMESTAMP_SERVER =
            "Using the TSA at '{}' which uses certificate '{}'";

    public static final String SERVER_SIGN_AVAILABLE_PROVIDER =
            "Installed security provider: {} ({}, Version {})";

    public static final String SERVER_AVAILABLE_CARD_TERMINAL =
            "Installed card terminal: '{}' (card available: {})";

    // Servlet PDF/A Messages

    public static final String WEBSERVICE_PDFA_PATH =
            "Using PDF/A converter installation in '{}'";

    // Job messages in this group start with "Job {} - " so that every line can be traced back to
    // its job. The job id always fills the first placeholder.
    public static final String THREAD_PDFA_CONVERTER_ERROR_CODE =
            "Job {} - PDF/A converter returned with exit code {}";

    public static final String WEBSERVICE_PDFA_ICC_PATH =
            "Using ICC profiles in folder '{}'";

    public static final String WEBSERVICE_PDFA_FONT_PATH =
            "Using fonts in folder '{}'";

    // Servlet Toolbox Messages

    public static final String THREAD_TOOLBOX_ENCRYPTING_DOCUMENT =
            "Job {} - changing encryption of the PDF document";

    public static final String THREAD_TOOLBOX_UPDATING_DOCUMENT_INFO =
            "Job {} - updating PDF information";

    public static final String THREAD_TOOLBOX_SPLITTING_DOCUMENT =
            "Job {} - splitting PDF document";

    public static final String THREAD_TOOLBOX_REDACTING_DOCUMENT =
            "Job {} - redacting PDF document";

    public static final String THREAD_TOOLBOX_IMAGING_DOCUMENT =
            "Job {} - converting PDF document into image file(s)";

    public static final String THREAD_TOOLBOX_DELETING_DOCUMENT =
            "Job {} - deleting page(s) in PDF document";

    public static final String THREAD_TOOLBOX_ROTATING_DOCUMENT =
            "Job {} - rotating page(s) in PDF document";

    public static final String THREAD_TOOLBOX_ANNOTATING_DOCUMENT =
            "Job {} - operating on annotations of PDF document";

    public static final String THREAD_TOOLBOX_MERGING_DOCUMENT =
            "Job {} - merging PDF documents";

    public static final String THREAD_TOOLBOX_OPTIONS_DOCUMENT =
            "Job {} - changing options in PDF document";

    public static final String THREAD_TOOLBOX_PRINT_DOCUMENT =
            "Job {} - printing PDF document";

    public static final String THREAD_TOOLBOX_OPTIONS_FORMS =
            "Job {} - processing PDF form document";

    public static final String THREAD_TOOLBOX_OPTIONS_WATERMARK =
            "Job {} - adding watermark to PDF document";

    public static final String THREAD_TOOLBOX_OPTIONS_EXTRACTION =
            "Job {} - extracting content from PDF document";

    public static final String THREAD_TOOLBOX_ADDING_XMP =
            "Job {} - adding XMP data to the PDF document";

    public static final String THREAD_TOOLBOX_OPTIONS_ATTACHMENT =
            "Job {} - working on attachments from PDF document";

    public static final String THREAD_TOOLBOX_PORTFOLIO =
            "Job {} - processing PDF portfolio document";

    public static final String THREAD_TOOLBOX_OUTLINE =
            "Job {} - changing outline of PDF document";

    public static final String THREAD_TOOLBOX_SCALE_DOCUMENT =
            "Job {} - scaling pages of a PDF document";

    public static final String THREAD_TOOLBOX_COMPRESS_DOCUMENT =
            "Job {} - compressing content of the document";

    // Servlet Converter Messages

    public static final String WEBSERVICE_OUTSIDEIN_PATH =
            "Using OutsideIn installation in '{}'";

    public static final String WEBSERVICE_CHROMIUM_PATH =
            "Using Chromium installation in '{}'";

    // The start, using, remove, switch and missing Chromium messages share one argument order:
    // instance, process id, port. Callers can therefore pass the same three values to each of
    // them.
    public static final String WEBSERVICE_CHROMIUM_START =
            "Chromium instance '{}' with process id '{}' is started on port '{}'";

    public static final String WEBSERVICE_CHROMIUM_USING =
            "Using Chromium instance '{}' with process id '{}' on port '{}'";

    public static final String WEBSERVICE_CHROMIUM_STOP =
            "Stopping Chromium instance";

    public static final String WEBSERVICE_CHROMIUM_REMOVE =
            "Chromium instance '{}' with process ID '{}' on port '{}' has been removed and is being shut down";

    public static final String WEBSERVICE_CHROMIUM_SWITCH =
            "Switching to Chromium instance '{}' with process id '{}' on port '{}'";

    public static final String WEBSERVICE_CHROMIUM_MISSING =
            "Chromium instance '{}' with process ID '{}' on port '{}' no longer exists";

    public static final String WEBSERVICE_CHROMIUM_START_ERROR =
            "Unable to initialize Chromium instance";

    // Servlet Converter Messages

    public static final String THREAD_CONVERTER_ERROR_CODE =
            "Job {} - OutsideIn returned with exit code {} ({})";

    public static final String THREAD_CONVERTER_FI_ERROR_CODE =
            "Job {} - OutsideIn FI returned with exit code {}";

    // The first placeholder is the font name and the second is the location it was loaded from.
    public static final String WEBSERVICE_CONVERTER_DEFAULT_FONT =
        "Using the '{}' font from '{}' as the default fallback font";

    public static final String WEBSERVICE_CONVERTER_SHAREPOINT_ONLINE_SITE =
            "Using SharePoint Online with site '{}' (id: {})";

    public static final String WEBSERVICE_CONVERTER_OFFICE_BRIDGE_PATH =
            "Using Office Bridge installation in '{}'";

    // The exit code is the only placeholder; the text reports that the configuration worked here
    // even though it may fail elsewhere.
    public static final String WEBSERVICE_CONVERTER_OFFICE_BRIDGE_WARNING =
            "Configuration of the OfficeBridge seems to work in the current execution context, but may cause problems in some other situations (exit code: {})";

    // Servlet URL Converter Messages

    public static final String THREAD_URLCONVERTER_ERROR_CODE =
            "Job {} - Chromium returned with exit code {}";

    // Servlet OCR Messages

    public static final String WEBSERVICE_TESSERACT_PATH =
            "Using Tesseract installation in '{}'";

    public static final String WEBSERVICE_IMAGEMAGICK_PATH =
            "Using ImageMagick installation in '{}'";

    public static final String THREAD_OCR_ERROR_CODE =
            "Job {} - Tesseract returned with exit code {}";

    // Debug Messages

    public static final String DEBUG_APP_CONTROL_START =
            "Application control started";

    public static final String DEBUG_APP_CONTROL_STOP =
            "Application control stopped";

    public static final String DEBUG_APP_CONTEXT_START =
            "Application context initialized";

    public static final String DEBUG_APP_CONTEXT_STOP =
            "Application context destroyed";

    // Swagger Messages

    public static final String SWAGGER_HTTP_STATUS_401 =
            "Unauthorized access: Token not found (wrong header or format) or token is invalid (e.g. expired, wrong format or type).";

    public static final String SWAGGER_HTTP_STATUS_400 =
            "Invalid data: The specified data has incorrect content, structure or invalid value.Check the specified exception for more information.";

    public static final String SWAGGER_HTTP_STATUS_429 =
            "Too many requests: The web service request was rejected because the server is overloaded or no server instance is free or no entry is available in the waiting queue.";

    // Used with SWAGGER_HTTP_STATUS_303_LOCATION_DESCRIPTION, which describes the location header
    // that this response text refers to.
    public static final String SWAGGER_HTTP_STATUS_303 =
            "See Other: The operation was successful, but the result of the call is provided by another endpoint. See the `location` header to get the endpoint that provides the information.";

    public static final String SWAGGER_HTTP_STATUS_303_LOCATION_DESCRIPTION =
            "The URI of the server that provides the information. In the endpoint description, specified by `location`, you can find the type of data returned by the URI.";

    // Template Manager Messages

    public static final String SCHEMA_LOAD_XSD =
            "Loading XML schema definitions from '{}'";

    public static final String SCHEMA_LOAD_XSL =
            "Loading XML style definitions from '{}'";

    public static final String TEMPLATE_START =
            "Loading templates from '{}'";

    public static final String TEMPLATE_NOT_FOUND =
            "Unable to find template '{}'";

    // File Type Manager Messages

    public static final String FILE_TYPE_MANAGER_START =
            "Loading file type mappings from '{}'";

    // Exceptions and errors

    public static final String UNEXPECTED_EXCEPTION =
            "Unexpected exception";

    public static final String UNABLE_TO_START_WEBSERVICE =
            "Unable to start web service '{}'";

    public static final String UNABLE_TO_FIND_EXECUTABLE =
            "Unable to find '{}' in '{}'";

    public static final String UNABLE_TO_START_EXECUTABLE_MISSING_RIGHTS =
            "Unable to execute '{}' (missing execution rights)";

    public static final String UNABLE_TO_START_EXECUTABLE_MISSING_LIBRARIES =
            "Unable to execute '{}' (process exit code '{}')";

    // Takes three arguments: the service name, the configured instance count and the count the
    // license allows.
    public static final String TO_MANY_INSTANCES_CONFIGURED =
            "Web service '{}': Configured value ({}) for the number of maximum instances is to high for the current license (allowed: {})";

    public static final String KEYSTORE_ACCESS_ERROR =
            "Unable to access the '{}' keystore: {}";

    public static final String KEYSTORE_PKCS11_PROVIDER_ERROR =
            "Unable to initialize the PKCS#11 provider with the configuration ({})";

    public static final String KEYSTORE_USE_ERROR =
            "Unable to use '{}' keystore ({})";

    public static final String KEYSTORE_ALGORITHM_ERROR =
            "Unable to use the requested cryptographic algorithm ({})";

    public static final String KEYSTORE_CERTIFICATE_ACCESS_ERROR =
            "Unable to access the certificates in keystore ({})";

    public static final String KEYSTORE_ALIAS_NOT_FOUND =
            "Unable to find key '{}' (Alias '{}') in keystore";

    public static final String KEYSTORE_KEY_ACCESS_ERROR =
            "Unable to access key '{}' (Alias '{}') in the keystore ('{}')";

    public static final String KEYSTORE_KEY_LIST_IS_EMPTY =
            "Unable to read at least one key from the keystore";

    public static final String KEYSTORE_GENERIC_CERTIFICATE =
            "Unable to create a generic certificate ({})";

    public static final String ICC_PROFILES_PATH_DOES_NOT_EXISTS =
            "ICC profile path '{}' does not exists";

    public static final String ICC_PROFILES_PATH_CANT_READ =
            "Unable to read from ICC profile path '{}'";

    public static final String ICC_PROFILES_PATH_NO_FILES =
            "The ICC profile path '{}' does not contain any profile files";

    public static final String FONT_PATH_DOES_NOT_EXISTS =
            "Font path '{}' does not exists";

    public static final String FONT_PATH_CANT_READ =
            "Unable to read from font path '{}'";

    public static final String FONT_PATH_NO_FILES_WINDOWS =
            "The font path '{}' does not contain any font files";

    public static final String FONT_PATH_NO_FILES_LINUX =
            "The font path '{}' and all sub folders does not contain any font files";

    // Takes the combined length of all font paths, the maximum allowed length and the current base
    // path.
    public static final String FONT_PATH_ENTRY_TO_LONG =
            "The sum ({} characters) of all font paths exceeds the maximum of {} characters. Please configure a base font path (current base path: {}) with less sub paths";

    public static final String FONT_DEFAULT_FONT_NOT_AVAILABLE =
            "No default fallback font available";

    public static final String FILE_TYPES_IO_ERROR =
            "Unable to read file type mappings from '{}'";

    // Neither placeholder is quoted: the first is the TSA address and the second is a short cause,
    // often an exception message, shown in parentheses.
    public static final String TSA_ACCESS_ERROR =
            "Unable to access TSA or to get a valid timestamp at {} ({})";

    public static final String UNABLE_TO_ADD_SECURITY_PROVIDER =
            "Unable to get the '{}' security provider";

    public static final String TEMPLATE_MANAGER_FAILED_TO_START =
            "Unable to initialize the template manager";

    public static final String WEBSERVICE_SHAREPOINT_URL_INVALID =
            "SharePoint Bridge URL is not valid";

    // Ends with a colon and has no placeholder, so the cause is expected to follow, for example as
    // text appended after it or as a logged exception.
    public static final String WEBSERVICE_OFFICE_ERROR =
            "Unable to convert document via Office Bridge:";

    public static final String WEBSERVICE_CHROMIUM_ERROR =
            "Unable to initialize Chromium instance due to a previous error";

    public static final String WEBSERVICE_CHROMIUM_ERROR_NO_INSTANCE =
            "Chromium instance cannot be used because no instance has been created";

    public static final String SCHEMA_FOLDER_ERROR =
            "Unable to access schema folder '{}'";

    public static final String SCHEMA_UNABLE_TO_LOAD =
            "Unable to find all XSD files for schema '{}'";

    public static final String SCHEMA_UNABLE_TO_PARSE =
            "Unable to parse the XSD files for schema '{}'";

    public static final String SCHEMA_UNABLE_TO_LOAD_XSL =
            "Unable to find all XSL files for the stylesheet language '{}'";

    public static final String SCHEMA_UNABLE_TO_PARSE_XSL =
            "Unable to parse the XSL files for the stylesheet language '{}'";

    // Fills the '{}' markers of message from argArray, left to right, using SLF4J's
    // MessageFormatter, and returns only the text part of the result. If there are fewer arguments
    // than markers, the remaining markers stay as literal '{}'. Extra arguments are ignored, and a
    // null argument is written as "null". For example, format(SERVER_INSTANCE_WAITING, "ocr", 2)
    // yields "Waiting for 'ocr' remaining '2' instance(s)". The %-style license constants are not
    // handled here: their format codes would remain in the returned text.
    public static String format(String message, Object... argArray) {
        FormattingTuple formattingTuple = MessageFormatter.arrayFormat(message, argArray);
        // The tuple may also carry a throwable found among the arguments. Only the formatted text
        // is returned, so any stack trace has to be logged separately by the caller.
        return formattingTuple.getMessage();
    }
}
