/*
 * Defines a fixed catalogue of error constants, each pairing an integer code (zero for NONE,
 * negative for all others) with an English message text, grouped by code range for areas such as
 * PDF handling, administration, sessions, conversion, toolbox operations, OCR, barcodes, archives,
 * cluster and storage. Jackson writes each constant as a JSON object whose description, code and
 * name properties come from the three annotated getters, and JsonRootName supplies the wrapper
 * name Error when root wrapping is enabled. The Swagger schema annotation exposes the type as a
 * referenced, read-only component. The static lookup by integer code scans the constants in
 * declaration order and falls back to UNKNOWN_EXCEPTION when nothing matches. Many messages carry
 * {} placeholders that this type returns unfilled, and the OK field is an alias bound to the very
 * same NONE instance.
 */
package net.mimefen.result;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Error codes.
 */
@Schema(name = "Error", enumAsRef = true, accessMode = Schema.AccessMode.READ_ONLY)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@JsonRootName("Error")
public enum Error {
    /**
     * No error.
     */
    NONE(0, "No error"),
    /**
     * General service failures use small codes from -1 down to -27, and -14 has no constant. A
     * lookup of -14 therefore falls through to UNKNOWN_EXCEPTION and reports -1 instead.
     * UNKNOWN_EXCEPTION is also the fallback of getName(int) for every other unmatched code.
     */
    UNKNOWN_EXCEPTION(-1, "Unknown exception"),
    SERVER_NOT_STARTED(-2, "Web service is not initialized"),
    WEBSERVICE_DISABLED(-3, "Web service is disabled"),
    UNABLE_TO_SAVE_SOURCE_FILE(-4, "Unable to save data to temporary file"),
    NOT_ENOUGH_MEMORY_FOR_RETURN_FILE(-5, "Not enough memory to return file content"),
    NO_RETURN_FILE(-6, "No file content to return"),
    READ_ERROR_RETURN_FILE(-7, "Unable to read pdf file content"),
    THREAD_WAS_INTERRUPTED(-8, "The execution of the instance was interrupted"),
    UNABLE_TO_FIND_FREE_THREAD(-9, "No free instance could be found to perform the operation"),
    MAX_LATENCY_OF_THREAD_REACHED(-10, "Maximum execution time of the instance reached"),
    INTERNAL_ERROR(-11, "Internal error"),
    /**
     * The {} here is a placeholder. getMessage returns the template exactly as written, so the URI
     * appears only if a caller substitutes it. Placeholders elsewhere in this enum behave the same
     * way.
     */
    UNABLE_TO_LOAD_CONTENT_FROM_URI(-12, "Unable to load data from URI '{}'"),
    INVALID_URL_FOR_WEBSERVICE(-13, "Invalid URL parameter for Web service"),
    UNHANDLED_EXCEPTION_IN_THREAD(-15, "Unhandled exception in the instance"),
    WRITE_ERROR(-16, "Unable to write data"),
    READ_ERROR(-17, "Unable to read data"),
    INVALID_SOURCE_FORMAT(-18, "Invalid source file format for the operation"),
    UNABLE_TO_FORMAT_XML(-19, "Unable to format XML document"),
    PARAMETER_VALUE_ERROR(-20, "Invalid value for parameter"),
    PARAMETER_VALIDATION_ERROR(-21, "Unable to validate parameter against the schema"),
    PARAMETER_HAS_NO_VALUE(-22, "Parameter '{}' has no value"),
    PARAMETER_TYPE_ERROR(-23, "Invalid data type for parameter"),
    THREAD_WAS_CANCELED(-24, "The execution of the thread was canceled"),
    TEMPORARY_FOLDER_ERROR(-25, "Unable to access temporary folder '{}'"),
    THREAD_IS_DEATH(-26, "The request was terminated because the executing thread seemed to hang and stopped responding to requests"),
    SERVER_NOT_AVAILABLE(-27, "Web service not available: {}"),

    /**
     * PDF library errors occupy -5000 to -5060 and are declared ahead of the -30 admin codes, so
     * declaration order does not follow numeric order. Because these codes are unique, the scan
     * order of getName(int) does not change which constant it returns. Gaps such as -5020 and
     * -5023 have no constant and resolve to UNKNOWN_EXCEPTION.
     */
    PDF_READ(-5000, "PDF is not readable"),
    PDF_READ_ZERO_SIZE(-5001, "PDF is not readable, because file size is zero"),
    PDF_READ_NOT_A_PDF(-5002, "PDF is not readable, because the file structure seems to be invalid or file is not a PDF"),
    PDF_WRITE(-5003, "Unable to write PDF document"),
    PDF_WRITE_ZIP(-5004, "Unable to write PDF document to ZIP file"),
    PDF_READ_ZIP(-5005, "Unable to read PDF document from ZIP file"),
    PDF_METADATA(-5006, "Unable to parse the PDF metadata"),
    /**
     * Owner and user password failures get separate codes, -5007 and -5008. Both are distinct from
     * -5009, which applies when no password was given at all.
     */
    PDF_PASSWORD_OWNER(-5007, "Invalid owner password"),
    PDF_PASSWORD_USER(-5008, "Invalid user password"),
    PDF_PASSWORD_MISSING(-5009, "No password set"),
    PDF_PASSWORD_AES(-5010, "JCE unlimited strength jurisdiction policy files are not installed"),
    PDF_NO_PAGES(-5011, "No pages in the document"),
    PDF_SIGN(-5012, "Unable to sign document"),
    PDF_SIGN_ALREADY_SIGNED(-5013, "Document already signed and append is not allowed"),
    PDF_SIGN_FIELD_CREATION(-5014, "Unable to create a signature field"),
    PDF_SIGN_FIELD_IS_SIGNED(-5015, "The field contains already a signature"),
    PDF_DYNAMIC_XFA(-5016, "PDF is a not supported dynamic XFA document"),
    PDF_PORTFOLIO(-5017, "PDF is a not supported portfolio document"),
    PDF_OBJECT_EXTRACT(-5018, "Unable to extract object from document"),
    PDF_ENCRYPT(-5019, "Unable to encrypt the document"),
    PDF_ATTACHMENT_READ(-5021, "Unable to read attachments from PDF document"),
    PDF_ATTACHMENT_WRITE(-5022, "Unable to alter attachments of PDF document"),
    PDF_ATTACHMENT_ILLEGAL_PAGE(-5024, "Selected page is out of document's page range"),
    PDF_ATTACHMENT_ALREADY_EXISTING_ENTRY(-5025, "A document level attachment of that name is already existing"),
    PDF_SIGN_SIGNATURE_CREATION(-5026, "Unable to create signature"),
    PDF_STATIC_XFA(-5027, "PDF is a not supported static XFA document"),
    PDF_CORRUPTED_DOCUMENT(-5028, "The PDF file does not comply with the PDF standard or appears to contain structural damage."),
    PDF_UNBALANCED_MARKED_CONTENT(-5029, "The PDFs marked content MCIDs and structure entries are not balanced."),
    PDF_STRUCTURE_ENTRY_COLLISION(-5030, "It is attempted to create a new structure entry in place of an existing entry."),
    /**
     * Codes -5038 to -5040 form a separate block for operations refused under the current
     * settings. Codes -5031 to -5037 and -5041 to -5049 are unassigned and resolve to
     * UNKNOWN_EXCEPTION on lookup.
     */
    PDF_CHANGING_SIGNED_DOCUMENT(-5038, "According to the current execution settings, a signed PDF would risk invalidation, if the operation was executed."),
    PDF_COMPRESSION_OF_UNFIT_DOCUMENT(-5039, "Document compression would require rewriting a signed document."),
    PDF_CHANGING_PDFA_DOCUMENT(-5040, "According to the current execution settings, a PDF/A document would risk invalidation, if the operation was executed."),
    /**
     * Certificate-based decryption errors use -5050 to -5060 with no gaps.
     */
    PDF_CERTIFICATE_PROVIDER_NOT_AVAILABLE(-5050, "Provider not available"),
    PDF_CERTIFICATE_PEM_DECODE_ERROR(-5051, "PEM content cannot be decoded and certificates and keys cannot be retrieved."),
    PDF_CERTIFICATE_KEYPAIR_FAILURE(-5052, "One valid recipient with private key and certificate must be selected for decryption."),
    PDF_CERTIFICATE_PRIVATE_KEY_FAILURE(-5053, "One valid private key must be provided and accessible for decryption."),
    PDF_CERTIFICATE_CERTIFICATE_FAILURE(-5054, "One valid certificate must be provided and accessible for decryption."),
    PDF_CERTIFICATE_KEYPAIR_MISSING(-5055, "PDF is certificate encrypted and no decryption keypair has been provided."),
    PDF_CERTIFICATE_RECIPIENT_READ_ERROR(-5056, "Unable to read recipients from the certificate encrypted PDF."),
    PDF_CERTIFICATE_WRONG_PASSWORD(-5057, "Unable to decrypt encrypted private key, please check password and data content."),
    PDF_CERTIFICATE_PRIVATE_KEY_READ_ERROR(-5058, "Unable to read encrypted data (private key)"),
    PDF_CERTIFICATE_KEYSTORE_DECODE_ERROR(-5059, "Unable to read keystore content"),
    PDF_CERTIFICATE_RECIPIENT_NOT_MATCHING(-5060, "The certificate does not match any of the recipients in the PDF document."),

    /**
     * Administration codes start at -30 and stop at -48. Codes -38 and -39 are not assigned, so
     * -37 is followed directly by -40.
     */
    ADMIN_RESTART_NOT_ALLOWED(-30, "Restart not allowed."),
    ADMIN_PORT_ACCESS_DENIED(-31, "Access to restart port denied."),
    ADMIN_INVALID_LICENSE_KEY(-32, "Invalid license key or key information ({})."),
    ADMIN_UNKNOWN_WEBSERVICE(-33, "Unknown Web service."),
    ADMIN_INVALID_TSA_DATA(-34, "Invalid settings for time stamp authority (TSA)."),
    ADMIN_INVALID_KEYSTORE_DATA(-35, "Invalid settings for keystore."),
    ADMIN_INVALID_FILE_DATA(-36, "Invalid settings for data file."),
    ADMIN_INVALID_LICENSE_KEY_LENGTH(-37, "License key not valid for the current version."),
    ADMIN_CONFIG_UPDATE_ERROR(-40, "Unable to update configuration settings."),
    ADMIN_CONFIG_SAVE_ERROR(-41, "Unable to save configuration settings."),
    ADMIN_CONFIG_GET_ERROR(-42, "Unable to get configuration settings"),
    ADMIN_CONFIG_USER_UPDATE_ERROR(-43, "Unable to update user settings."),
    ADMIN_CONFIG_SERVER_UPDATE_ERROR(-44, "Unable to update server settings. {}"),
    ADMIN_LDAP_CONNECT_ERROR(-45, "Unable to connect to LDAP server. {}"),
    /**
     * This template holds two placeholders, to be filled in the order they appear.
     */
    ADMIN_LDAP_NAMING_ERROR(-46, "Unable to validate LDAP settings {}. {}"),
    ADMIN_CONFIG_EXECUTABLE_ERROR(-47, "Unable to validate executable"),
    ADMIN_CONFIG_VALIDATE_ERROR(-48, "Unable to validate configuration settings: {}"),

    /**
     * Web service document and session codes run from -50 to -71, with gaps at -53 to -55 and at
     * -61.
     */
    WEBSERVICE_INVALID_DOCUMENT_ID(-50, "Document ID is not valid"),
    WEBSERVICE_DOCUMENT_IO_ERROR(-51, "Document IO error"),
    WEBSERVICE_OPTIONS_NOT_SET(-52, "No settings for Web service operation available"),
    WEBSERVICE_UNABLE_TO_LOCK_DOCUMENT(-56, "Unable to lock the document"),
    WEBSERVICE_ENCODING_EXCEPTION(-57, "Invalid file data encoding or input contains unmappable characters"),
    WEBSERVICE_INVALID_URL(-58, "Invalid URL syntax"),
    WEBSERVICE_DOCUMENT_SIZE(-59, "Document limit exceeded: {}"),
    WEBSERVICE_SESSION_TOKEN_NOT_FOUND(-60, "Session for provided token not found"),
    WEBSERVICE_SESSION_EXPIRED(-62, "Session has expired"),
    WEBSERVICE_SESSION_UNABLE_TO_CREATE(-63, "Unable to create a new unique session: {}"),
    WEBSERVICE_SESSION_TOKEN_NOT_ALLOWED(-64, "Session token in context not allowed"),
    WEBSERVICE_SESSION_GENERAL_ERROR(-65, "General session error: {}"),
    WEBSERVICE_SESSION_TOKEN_NOT_VALID(-66, "Session token is not valid: {}"),
    WEBSERVICE_SESSION_TOKEN_KEY_CREATION(-67, "Unable to create keys for token signing."),
    WEBSERVICE_SESSION_ID_NOT_VALID(-68, "Session id is not valid: {}"),
    /**
     * The whole text consists of two placeholders separated by a colon. Left unfilled, it reads
     * literally {}: {}, so both parts must be supplied to get a meaningful message.
     */
    WEBSERVICE_SESSION_PROVIDER_ERROR(-69, "{}: {}"),
    WEBSERVICE_INVALID_HISTORY_ID(-70, "History ID is not valid"),
    WEBSERVICE_HISTORY_ID_NOT_SUPPORTED(-71, "History ID as part of the document ID is not supported for this operation"),

    /**
     * Authorization failures take -80 to -89, one code each, with no gaps.
     */
    WEBSERVICE_AUTHORIZATION_UNKNOWN_ERROR(-80, "Unknown authorization error"),
    WEBSERVICE_AUTHORIZATION_NO_INFO_FOUND(-81, "No authorization information found"),
    WEBSERVICE_AUTHORIZATION_SYNTAX_ERROR(-82, "Wrong syntax in the authorization information"),
    WEBSERVICE_AUTHORIZATION_WRONG_SCHEME(-83, "Invalid authorization schema information"),
    WEBSERVICE_AUTHORIZATION_EMPTY_CREDENTIALS(-84, "No authorization credentials specified"),
    WEBSERVICE_AUTHORIZATION_INVALID_LOGIN(-85, "Invalid authorization credentials"),
    WEBSERVICE_AUTHORIZATION_NO_USER_ROLE(-86, "Authorization credentials do not include the 'user' role."),
    WEBSERVICE_AUTHORIZATION_ANONYMOUS_NOT_ALLOWED(-87, "Anonymous user authorization not allowed."),
    WEBSERVICE_AUTHORIZATION_LOCAL_PROVIDER_NO_AVAILABLE(-88, "Authorization not possible because the local authorization provider is not available."),
    WEBSERVICE_AUTHORIZATION_API_DISABLED(-89, "Authorization for the API is disabled in the local authorization provider."),

    /**
     * Converter codes start at -101 and reach -160 with gaps, for example -103 to -105, -110 and
     * -113. Each gap resolves to UNKNOWN_EXCEPTION on lookup.
     */
    CONVERTER_UNABLE_TO_START_EXPORTER(-101, "Unable to start external converter"),
    CONVERTER_OUT_OF_MEMORY(-102, "Out of memory"),
    CONVERTER_UNABLE_TO_LOAD_FILE(-106, "Unable to load the file, because format is not supported"),
    CONVERTER_FONT_ALIAS_USED(-107, "A font replacement was used to convert the document, as the font used in the document is not available"),
    CONVERTER_FONT_IS_MISSING(-108, "A required font is not available for the conversion of the document and a replacement font could not be found, so the default font is used"),
    CONVERTER_CONTENT_PROBLEMS(-109, "Some contents of the document may cause conversion problems because they are unknown or not currently supported"),
    CONVERTER_UNSUPPORTED_FORMAT(-111, "An unsupported file format was detected"),
    CONVERTER_UNABLE_TO_LOAD_FILE_PROTECTED_DOCUMENT(-112, "Unable to open the protected document"),
    CONVERTER_PAGE_RANGE_ERROR(-114, "Invalid page range specified"),
    CONVERTER_PARAMETER_ERROR(-115, "Unknown parameter or invalid parameter value"),
    CONVERTER_UNABLE_TO_LOAD_EXPORT_FILTER(-116, "Unable to load the export filter for the file format"),
    CONVERTER_EMPTY_FILE(-117, "Empty file content"),
    /**
     * External process messages quote the process name through '{}'.
     * CONVERTER_EXTERNAL_PROCESS_IO_ERROR below adds a second quoted placeholder after it.
     */
    CONVERTER_EXTERNAL_ACCESS_VIOLATION(-118, "Access violation in external process '{}'"),
    CONVERTER_EXTERNAL_PROCESS_ABORTED(-119, "External process '{}' aborted"),
    CONVERTER_EXTERNAL_PROCESS_IO_ERROR(-124, "IO error in external '{}' process: '{}'"),
    CONVERTER_EXTERNAL_PROCESS_EXCEPTION(-125, "Exception in external process '{}'"),
    CONVERTER_NO_FONTS_OR_INVALID_FOLDER(-126, "No fonts files available or font folder is invalid"),
    CONVERTER_INVALID_BASE_URL(-127, "Invalid base URL for the document"),
    CONVERTER_UNABLE_TO_PARSE_MESSAGE(-130, "Unable to parse the mail document"),
    CONVERTER_NO_VALID_MESSAGE_FILE(-131, "Not a mail message (message class '{}')"),
    CONVERTER_UNABLE_TO_COPY_PDF_FILE(-135, "Unable to copy created PDF document"),
    CONVERTER_UNABLE_TO_DETECT_FILE_FORMAT(-136, "Unable to detect file format"),
    CONVERTER_NOT_SUPPORTED_SMIME_MESSAGE_FILE(-137, "Unsupported S/MIME mail message type '{}'"),
    CONVERTER_EXTERNAL_TEMPLATE_ERROR(-138, "Template format error"),
    CONVERTER_EXTERNAL_TEMPLATE_IO_ERROR(-139, "Template IO error"),
    CONVERTER_UNABLE_TO_SAVE_HTML(-140, "Unable to save HTML document"),
    CONVERTER_UNABLE_TO_PARSE_MAIL_CONTENT(-141, "Unable to parse the content of the mail message"),
    CONVERTER_UNABLE_TO_PARSE_MAIL_HEADER(-142, "Unable to parse the header of the mail message"),
    CONVERTER_UNABLE_TO_GET_HTML_CONTENT(-143, "Unable to extract the HTML content"),
    CONVERTER_UNABLE_TO_PARSE_HTML_CONTENT(-144, "Unable to parse the HTML content"),
    CONVERTER_INVALID_VCARD_TEMPLATE(-145, "The selected template file is not compatible with vCard or iCalendar elements"),
    CONVERTER_UNABLE_TO_PROCESS_MAIL_ATTACHMENT(-146, "Unable to process attachment of the mail message"),
    CONVERTER_UNABLE_TO_READ_SVG_IMAGE(-147, "Unable to read SVG image"),
    CONVERTER_EXTERNAL_TEMPLATE_DATA_ERROR(-148, "Template data error"),
    CONVERTER_CHROMIUM_INSTANCE_NOT_AVAILABLE(-149, "Chromium instance is not available"),
    CONVERTER_TRANSFORMATION_RESOURCE_ERROR(-150, "Unable to prepare transformation resources"),
    CONVERTER_TRANSFORMATION_FAILURE(-151, "Unable to apply transformation"),
    CONVERTER_TRANSFORMATION_RESOURCES_INCOMPLETE(-152, "Unable to apply transformation, because the provided resources are incomplete"),
    CONVERTER_TRANSFORMATION_UNKNOWN(-153, "Unknown type of transformation"),
    CONVERTER_TRANSFORMATION_XSLT_NOT_VALID(-154, "XSLT transformation file is not valid"),
    CONVERTER_TRANSFORMATION_XRECHNUNG_VISUALIZATION(-155, "Unable to apply XRechnung visualization"),
    CONVERTER_TRANSFORMATION_XRECHNUNG_UNKNOWN_FORMAT(-156, "Unable to detect XRechnung data file type"),
    CONVERTER_UNABLE_TO_READ_METADATA(-157, "Unable to read metadata information for the file"),
    CONVERTER_UNABLE_TO_LOAD_IMAGE(-158, "Unable to read the image, because no image reader is available for the file format"),
    CONVERTER_EXCEPTION(-159, "Unexpected exception: {}"),
    /**
     * Same two-placeholder layout as the -124 IO error, but with its own code, -160.
     */
    CONVERTER_CHROMIUM_PROCESS_ERROR(-160, "Execution error in external '{}' process: '{}'"),

    /**
     * URL converter codes lie between -205 and -227, and only eight codes in that span are
     * assigned.
     */
    URLCONVERTER_INVALID_SOURCE_URL(-205, "Invalid source URL: {}"),
    URLCONVERTER_NOT_AN_ABSOLUTE_URL(-207, "Not a absolute URL"),
    URLCONVERTER_UNABLE_TO_CREATE_PDF_FILE(-212, "Unable to convert HTML content into a PDF document"),
    URLCONVERTER_PARAMETER_ERROR(-215, "Invalid parameter"),
    URLCONVERTER_EXTERNAL_PROCESS_IO_ERROR(-224, "External IO error"),
    URLCONVERTER_EXTERNAL_PROCESS_EXCEPTION(-225, "External process exception"),
    URLCONVERTER_EXTERNAL_PROCESS_UNKNOWN_EXITCODE(-226, "Unknown exit code of external application"),
    URLCONVERTER_EXTERNAL_PROCESS_PRINT_ERROR(-227, "Unable to convert HTML content"),

    /**
     * Signature codes use -300 to -334. Code -300 is the generic case, and the specific ones start
     * at -311.
     */
    SIGNATURE_UNEXPECTED_SIGN_EXCEPTION(-300, "Unexpected sign exception"),
    SIGNATURE_KEY_NOT_FOUND(-311, "Unable to sign file: key not found"),
    SIGNATURE_PEM_PARSE_ERROR(-312, "Unable to get certificates and keys from PEM content"),
    SIGNATURE_NO_CERTIFICATE_AVAILABLE(-313, "Unable to sign file: no certificate available"),
    SIGNATURE_NOT_A_X509_CERTIFICATE(-314, "Unable to sign file: not a X509 certificate"),
    SIGNATURE_TOO_MANY_X509_CERTIFICATES(-315, "Too many certificates: exactly one certificate with public and private key is required"),
    SIGNATURE_NOT_A_PDF_FILE(-321, "Unable to sign file: not a pdf file"),
    SIGNATURE_NO_PRIVATE_KEY_AVAILABLE(-322, "Unable to sign file: no private key available"),
    SIGNATURE_TSA_ACCESS_SERVER(-323, "Unable to use the TSA server: {}"),
    SIGNATURE_CERTIFICATE_NOT_VALID(-327, "Certificate is not valid (not in validity period)"),
    SIGNATURE_INVALID_PAGE_NUMBER(-328, "Invalid page number"),
    SIGNATURE_INVALID_OPERATION(-329, "Invalid signature operation"),
    SIGNATURE_PRIVATE_KEY_ACCESS_ERROR(-330, "Private key access error ({})"),
    SIGNATURE_PKCS11_ACCESS_ERROR(-331, "PKCS#11 keystore access error ({})"),
    SIGNATURE_REMOVE_WRITE_ERROR(-332, "An error occurred, when writing a document, after removing it\u00b4s signatures."),
    SIGNATURE_NOT_FOUND_FOR_REMOVAL(-333, "The signature that should have been removed, could not be found."),
    SIGNATURE_RECERTIFICATION_NOT_ALLOWED(-334, "A certifying signature must be unique in the document, adding another certifying signature is forbidden."),

    /**
     * PDF/A and ZUGFeRD codes occupy -400 to -415. Codes -401, -403 and -407 are unassigned.
     */
    PDFA_UNABLE_TO_CONVERT(-400, "Unable to convert document into requested PDF/A format"),
    PDFA_COMMAND_LINE(-402, "Invalid argument on the PDF/A converter command line"),
    PDFA_UNKNOWN_ERROR(-404, "Unknown error from external converter application"),
    PDFA_LICENSE_NOT_VALID(-405, "Invalid license for PDF/A converter"),
    PDFA_FILE_COULD_NOT_BE_OPENED(-406, "Unable to read source PDF document for PDF/A conversion"),
    PDFA_FILE_COULD_NOT_BE_SAVED(-408, "Unable to save converted PDF/A document"),
    PDFA_INVALID_LEVEL_FOR_ZUGFERD(-409, "Not a valid PDF/A level for ZUGFeRD"),
    PDFA_ZUGFERD_SCHEMA_VALIDATION_ERROR(-410, "XML document cannot be validated using the selected ZUGFeRD schema: {}"),
    PDFA_ZUGFERD_INVALID_XML_FILE(-411, "Invalid XML syntax in ZUGFeRD file"),
    PDFA_ZUGFERD_UNABLE_TO_STORE_XML_FILE(-412, "Unable to store ZUGFeRD XML file inside the PDF document"),
    PDFA_REPORT_ACCESS_ERROR(-413, "Unable to read the PDF/A report file"),
    PDFA_UNKNOWN_OPERATION(-414, "Unknown PDF/A operation"),
    PDFA_REPORT_SAVE_ERROR(-415, "Unable to save the PDF/A report file"),

    /**
     * Toolbox codes start at -500. Each toolbox operation below gets its own block, such as
     * security at -52x, split at -58x and merge at -62x.
     */
    TOOLBOX_NO_OPERATION_SELECTED(-500, "No Web service operation selected"),

    /**
     * Security codes run from -523 to -527. TOOLBOX_SECURITY_CERTIFICATE_NOT_VALID repeats the
     * message text of SIGNATURE_CERTIFICATE_NOT_VALID, so only the code or the name tells the two
     * apart.
     */
    TOOLBOX_SECURITY_UNABLE_TO_ENCRYPT_DOCUMENT(-523, "Unable to encrypt the document"),
    TOOLBOX_SECURITY_CERTIFICATE_FAILURE(-524, "Unable to encrypt the document using the given certificate"),
    TOOLBOX_SECURITY_ACCESS_RECIPIENT_UNCLEAR(-525, "One valid recipient certificate must be selected"),
    TOOLBOX_SECURITY_ACCESS_RECIPIENT_INVALID(-526, "The set recipient certificate seems to be invalid"),
    TOOLBOX_SECURITY_CERTIFICATE_NOT_VALID(-527, "Certificate is not valid (not in validity period)"),

    /**
     * Split codes run from -585 to -587 without gaps.
     */
    TOOLBOX_SPLIT_UNABLE_TO_CREATE_ZIP(-585, "Unable to add PDF document to ZIP file"),
    TOOLBOX_SPLIT_NO_PAGES_TO_SPLIT(-586, "Selection returns empty content"),
    TOOLBOX_SPLIT_IO_ERROR(-587, "Document's content could not be read"),

    /**
     * Merge codes run from -621 to -633. Codes -628, -630 and -631 are unassigned.
     */
    TOOLBOX_MERGE_UNABLE_TO_INSERT_PAGES(-621, "Unable to insert pages into PDF document"),
    TOOLBOX_MERGE_NO_FILE_TO_MERGE(-622, "No file to merge"),
    TOOLBOX_MERGE_UNABLE_TO_ACCESS_DOCUMENT(-623, "Unable to access the source PDF document"),
    TOOLBOX_MERGE_UNABLE_TO_ACCESS_SOURCE_ZIP(-624, "Unable to access the source ZIP file"),
    TOOLBOX_MERGE_UNABLE_TO_READ_INPUT_ZIP(-625, "Unable to read the source ZIP file"),
    TOOLBOX_MERGE_NO_PAGES_TO_MERGE(-626, "No pages to merge"),
    TOOLBOX_MERGE_NOT_A_PDF(-627, "Document is not a PDF document"),
    TOOLBOX_MERGE_NO_FILES_IN_ZIP(-629, "ZIP file contains no files to merge"),
    TOOLBOX_MERGE_PDF_SYNTAX_ERROR(-632, "A syntax error has been found in one of the given documents"),
    TOOLBOX_MERGE_ZIP_REQUIRED(-633, "This mode requires a ZIP archive as it's source file"),

    /**
     * Image export codes run from -641 to -651, and -645 is unassigned.
     */
    TOOLBOX_IMAGE_UNABLE_TO_CREATE_ZIP_STREAM(-641, "Unable to create ZIP file"),
    TOOLBOX_IMAGE_UNABLE_TO_SAVE(-642, "Unable to save image file"),
    TOOLBOX_IMAGE_UNABLE_TO_SAVE_IO_ERROR(-643, "Image export IO error"),
    TOOLBOX_IMAGE_UNABLE_TO_SAVE_ZIP_IO_ERROR(-644, "ZIP file IO error"),
    TOOLBOX_IMAGE_NO_PAGES_TO_EXPORT(-646, "No pages to export"),
    TOOLBOX_IMAGE_METADATA_UPDATE(-647, "Unable to update metadata of the image"),
    TOOLBOX_IMAGE_NO_IMAGE_WRITER(-648, "No export filter for the image format"),
    TOOLBOX_IMAGE_UNKNOWN_TYPE(-649, "Unknown image type"),
    TOOLBOX_IMAGE_MAX_SIZE_EXCEEDED(-650, "The image dimensions exceed the maximum image size"),
    TOOLBOX_IMAGE_REDUCE_FILE_SIZE(-651, "Unable to reduce the file size to the requested maximum"),

    /**
     * Print codes run from -660 to -666, and -663 is unassigned.
     */
    TOOLBOX_PRINT_UNABLE_TO_PRINT_DOCUMENT(-660, "Unable to print the PDF document"),
    TOOLBOX_PRINT_INVALID_PAGE_RANGE(-661, "No pages selected"),
    TOOLBOX_PRINT_INVALID_NUMBER_OF_COPIES(-662, "Invalid number of copies"),
    TOOLBOX_PRINT_PRINTER_NOT_FOUND(-664, "Printer not found"),
    TOOLBOX_PRINT_SECURITY_EXCEPTION(-665, "Print operation with PDF document not allowed"),
    TOOLBOX_PRINT_ILLEGAL_ARGUMENT(-666, "Illegal argument for print operation"),

    /**
     * Page option codes run from -670 to -678 without gaps.
     */
    TOOLBOX_OPTIONS_INVALID_DURATION(-670, "A selected duration is invalid"),
    TOOLBOX_OPTIONS_XOBJECT_CREATION_FAILURE(-671, "A valid XObject could not be created"),
    TOOLBOX_OPTIONS_METADATA_UPDATE(-672, "The XObject's metadata could not be created"),
    TOOLBOX_OPTIONS_UNABLE_TO_REMOVE_XOBJECT(-673, "A XObject could not be removed"),
    TOOLBOX_OPTIONS_DOCUMENT_XOBJECT_COLLISION(-674, "The document does already contain a unique XObject"),
    TOOLBOX_OPTIONS_PAGE_INTERVAL_ERROR(-675, "Invalid page interval specified"),
    TOOLBOX_OPTIONS_LOADING_FONT_FAILED(-676, "A required font could not be loaded"),
    TOOLBOX_OPTIONS_UNKNOWN_BOX_TYPE(-677, "Invalid box type specified"),
    TOOLBOX_OPTIONS_FONT_ENCODING_FAILED(-678, "The text contains unencodable content - possibly a missing glyph."),

    /**
     * Watermark codes run from -680 to -690, and -684 is unassigned.
     */
    TOOLBOX_WATERMARK_UNABLE_TO_DRAW_WATERMARK(-680, "Unable to draw watermark"),
    TOOLBOX_WATERMARK_UNABLE_TO_GET_FONT(-681, "Unable to load font file"),
    TOOLBOX_WATERMARK_INVALID_IMAGE_DATA(-682, "Image data is not valid"),
    TOOLBOX_WATERMARK_NO_IMAGE_AVAILABLE(-683, "No image for watermark specified"),
    TOOLBOX_WATERMARK_UNABLE_TO_GET_FONT_METRICS(-685, "Unable to get font metrics"),
    TOOLBOX_WATERMARK_UNABLE_TO_FIND_FONT(-686, "Unable to find the font by it's font family name"),
    TOOLBOX_WATERMARK_FONT_FORMAT_NOT_ALLOWED(-687, "Font format is not supported"),
    TOOLBOX_WATERMARK_INVALID_CHAR_IN_TEXT(-688, "The text contains a character which isn't supported by the font"),
    TOOLBOX_WATERMARK_UNKNOWN_TYPE(-689, "Unknown watermark type"),
    TOOLBOX_WATERMARK_UNABLE_TO_USE_HELVETICA_FONT(-690, "Unable to use default font 'Helvetica'"),

    /**
     * OCR codes run from -701 to -720, with gaps at -704 to -706 and at -711.
     */
    OCR_INVALID_LANGUAGE_PARAMETER(-701, "Unsupported language for the external OCR engine"),
    OCR_EXTERNAL_PROCESS_UNKNOWN_EXITCODE(-702, "Unknown exit code of the external OCR engine"),
    OCR_EXTERNAL_PROCESS_INIT_ERROR(-703, "Invalid command line parameter for the external OCR engine"),
    OCR_UNABLE_TO_FIND_IMAGE(-707, "Unable to access or read the source image file"),
    OCR_UNABLE_TO_ADD_PAGE_AS_IMAGE(-708, "Unable to add image as new page into the PDF document"),
    OCR_UNKNOWN_IMAGE_FORMAT(-709, "Unknown image format of the source image file"),
    OCR_UNABLE_TO_ADD_LAYER(-710, "Unable to add a new text layer to the PDF document"),
    OCR_IMAGE_FORMAT_NOT_SUPPORTED(-712, "File format of the source document is not supported"),
    OCR_IMAGE_DPI_TO_LOW(-713, "DPI resolution of the source image is to low"),
    OCR_PDF_CONTAINS_TEXT(-714, "PDF document contains only pages with text"),
    OCR_UNSUPPORTED_CHARACTER(-715, "Unsupported character in the text detected"),
    OCR_ADD_TEXT(-716, "Unable to add text to the PDF layer"),
    OCR_NO_IMAGE_WRITER(-717, "No valid image writer found"),
    OCR_IMAGE_EXTRACT(-718, "Unable to extract images for the pages from the PDF document"),
    OCR_NON_BALANCED_PAGES(-719, "The number of pages in the PDF document differs from the image pages"),
    OCR_HOCR_PARSER(-720, "Unable to parse the HOCR output of the external OCR engine"),

    /**
     * Codes -721 and -722 continue the OCR numbering directly after -720 but sit in their own
     * block. Their names carry a WARNING prefix, yet nothing in this enum treats them differently
     * from the other constants.
     */
    OCR_WARNING_TOO_FEW_CHARACTERS(-721, "The number of characters is insufficient for OCR"),
    OCR_WARNING_INVALID_RESOLUTION(-722, "The resolution claimed by the image is either invalid or could not be confirmed"),

    /**
     * Extraction codes run from -800 to -804.
     */
    TOOLBOX_EXTRACTION_UNABLE_TO_GET_CONTENT(-800, "Unable to extract content from the PDF document"),
    TOOLBOX_EXTRACTION_UNKNOWN_MODE(-801, "Unknown extraction mode"),
    TOOLBOX_EXTRACTION_UNABLE_TO_BUILD_XML_CONTENT(-802, "Unable to build XML content"),
    TOOLBOX_EXTRACTION_UNABLE_TO_WRITE_XML(-803, "Unable to write XML content"),
    TOOLBOX_EXTRACTION_UNSUPPORTED_FILE_FORMAT(-804, "The given file format is not supported in this context."),

    /**
     * XMP metadata codes run from -900 to -907, then -911. Codes -908 to -910 are unassigned.
     */
    TOOLBOX_XMP_INVALID_JSON_STRUCTURE(-900, "Data structure (JSON data) is not valid"),
    TOOLBOX_XMP_NOT_A_JSON_ARRAY(-901, "Data structure has no JSON data array"),
    TOOLBOX_XMP_INVALID_JSON_PROPERTY_VALUE(-902, "Invalid JSON data type"),
    TOOLBOX_XMP_INVALID_JSON_PROPERTY_STRUCTURE(-903, "Invalid JSON structure"),
    TOOLBOX_XMP_INVALID_PROPERTY_STRUCTURE(-904, "Invalid data structure"),
    TOOLBOX_XMP_UNABLE_TO_GET_PDF_METADATA(-905, "Unable to extract the PDF metadata from the document"),
    TOOLBOX_XMP_UNABLE_TO_GET_PDFA_METADATA(-906, "Unable to get the PDF/A metadata from the document"),
    TOOLBOX_XMP_UNABLE_TO_UPDATE_METADATA(-907, "Unable to update the metadata of the document"),
    TOOLBOX_XMP_INCOMPLETE_SETTINGS(-911, "Incomplete settings"),

    /**
     * Forms codes run from -1000 to -1018 with no gaps.
     */
    TOOLBOX_FORMS_UNKNOWN_MODE(-1000, "Unknown mode form mode"),
    TOOLBOX_FORMS_NOT_A_FORM(-1001, "PDF document is not a form"),
    TOOLBOX_FORMS_NO_XFA(-1002, "PDF is not a XFA form"),
    TOOLBOX_FORMS_UNABLE_TO_EXTRACT_CONTENT(-1003, "Unable to extract form content"),
    TOOLBOX_FORMS_UNABLE_TO_IMPORT_CONTENT(-1004, "Unable to import data into form"),
    TOOLBOX_FORMS_RENDER_PROBLEM(-1005, "Unable to flatten the PDF document"),
    TOOLBOX_FORMS_UNABLE_TO_EXTRACT_XFA_CONTENT(-1006, "Document has no XFA content"),
    TOOLBOX_FORMS_INVALID_XFA_STRUCTURE(-1007, "XFA content has invalid structure."),
    TOOLBOX_FORMS_INVALID_FIELD(-1008, "Unknown or unsupported field type"),
    TOOLBOX_FORMS_NO_ACROFORM(-1009, "This is not an AcroForm"),
    TOOLBOX_FORMS_INVALID_STRUCTURE(-1010, "XML data content has invalid structure."),
    TOOLBOX_FORMS_UNABLE_TO_FIND_XML_DATA(-1011, "Unable to find data node in XML content"),
    TOOLBOX_FORMS_UNABLE_TO_FIND_XFA_DATA(-1012, "Unable to find data node in XFA content"),
    TOOLBOX_FORMS_UNABLE_TO_UPDATE_XFA(-1013, "Unable to update XFA content in the PDF document"),
    TOOLBOX_FORMS_FLATTEN_NOT_POSSIBLE(-1014, "Flatten for a 'dynamic XFA' form is not supported"),
    TOOLBOX_FORMS_NAMESPACE_NOT_DEFINED(-1015, "XML data file does not contain a valid namespace definition"),
    TOOLBOX_FORMS_INVALID_FIELD_VALUE(-1016, "Not allowed value for a field"),
    TOOLBOX_FORMS_UNKNOWN_TYPE(-1017, "Unknown forms operation"),
    TOOLBOX_FORMS_NO_DATA_FOR_IMPORT(-1018, "No data for import"),

    /**
     * These are attachment operation codes. The PDF-level attachment codes -5021 to -5025 form a
     * separate block above.
     */
    TOOLBOX_ATTACHMENT_UNKNOWN_MODE(-1100, "Unknown mode for attachment operation"),
    TOOLBOX_ATTACHMENT_SOURCE_FILE_ACCESS_FAILURE(-1101, "Unable to access the PDF document"),

    /**
     * Annotation codes run from -1200 to -1212 without gaps.
     */
    TOOLBOX_ANNOTATION_INVALID_OPTION_VALUE(-1200, "Unknown mode for the annotation operation"),
    TOOLBOX_ANNOTATION_SOURCE_FILE_ACCESS_FAILURE(-1201, "Unable to access the PDF document"),
    TOOLBOX_ANNOTATION_INVALID_FONT_SELECTION(-1202, "Unable to find the selected font."),
    TOOLBOX_ANNOTATION_UNSUPPORTED_FONT_FORMAT(-1203, "The selected font format is not supported."),
    TOOLBOX_ANNOTATION_FONT_LOAD_ERROR(-1204, "The selected font could not be loaded."),
    TOOLBOX_ANNOTATION_CONTENT_CREATION_ERROR(-1205, "Creating the annotations content failed."),
    TOOLBOX_ANNOTATION_INVALID_DATA(-1206, "Appearance data is not valid"),
    TOOLBOX_ANNOTATION_RUBBER_STAMP_NO_DATA_AVAILABLE(-1207, "No data for rubber stamp specified"),
    TOOLBOX_ANNOTATION_REPLY_PAGE_INVALID(-1208, "Either the page selection is invalid, or the page does not match the annotation, that shall be replied to."),
    TOOLBOX_ANNOTATION_REPLY_ANNOTATION_SELECTION_FAILURE(-1209, "The annotation to reply to, could not be found."),
    TOOLBOX_ANNOTATION_INVALID_REPLY_TARGET(-1210, "The selected annotation can not be replied to."),
    TOOLBOX_ANNOTATION_MISSING_APPEARANCE(-1211, "When creating an 'unnamed' annotation, you should provide an appearance for that annotation."),
    TOOLBOX_ANNOTATION_SVG_INITIALIZATION_FAILURE(-1212, "The SVG conversion could not be initialized."),

    /**
     * Move codes are -1300 and -1301. Outline codes at -1400 follow directly below.
     */
    TOOLBOX_MOVE_INVALID_TARGET_PAGE(-1300, "The target page is not within the bounds of the document."),
    TOOLBOX_MOVE_UNSTABLE_TARGET_PAGE(-1301, "The target page must not be contained in the selection of moved pages."),

    TOOLBOX_OUTLINE_UNSUPPORTED_MEDIA_FORMAT(-1400, "A media object has an unsupported format."),
    TOOLBOX_OUTLINE_INVALID_OUTLINE_DATA(-1401, "The outline data is erroneous."),

    /**
     * Each remaining toolbox operation takes its own hundred block: redaction at -1500, scaling at
     * -1600, compression at -1700 and transcription at -1800.
     */
    TOOLBOX_REDACT_UNKNOWN_FONT(-1500, "Font determination failed for a redacted page."),
    TOOLBOX_REDACT_READ_ERROR(-1501, "Redaction failed, unprocessable document content."),
    TOOLBOX_REDACT_WRITE_ERROR(-1502, "Document translation failed."),

    TOOLBOX_SCALE_INVALID_MODE(-1600, "Unknown mode for the scale operation."),
    TOOLBOX_SCALE_WRITE_ERROR(-1601, "Failed to adapt page content stream."),

    TOOLBOX_COMPRESS_INVALID_MODE(-1700, "Unknown mode for the compress operation"),

    TOOLBOX_TRANSCRIBE_INVALID_MODE(-1800, "Unknown mode for the transcribe operation."),
    TOOLBOX_TRANSCRIBE_ERROR(-1801, "Failed to transcribe the document."),
    TOOLBOX_TRANSCRIBE_REPORT_ERROR(-1802, "Failed to write operation report."),

    /**
     * Barcode codes run from -2000 to -2014. Codes -2002, -2004, -2005 and -2007 are unassigned.
     */
    BARCODE_UNKNOWN_MODE(-2000, "Unknown mode for the barcode operation"),
    BARCODE_UNKNOWN_FORMAT(-2001, "Unknown barcode format"),
    BARCODE_ILLEGAL_ARGUMENT(-2003, "Illegal argument for the barcode operation: {}"),
    BARCODE_OUTPUT_CREATION_FAILED(-2006, "Unable to create barcode detection content file"),
    BARCODE_FILE_UNREADABLE(-2008, "Unable to read PDF document"),
    BARCODE_ILLEGAL_HEIGHT(-2009, "Illegal height value for the barcode"),
    BARCODE_ILLEGAL_WIDTH(-2010, "Illegal width value for the barcode"),
    BARCODE_INVALID_SCAN_AREA(-2011, "Invalid area for barcode detection"),
    /**
     * The placeholder follows the word structure with no space. Any inserted text must therefore
     * bring its own separator, such as a leading colon and space.
     */
    BARCODE_INVALID_CONTENT(-2012, "Invalid data structure{}"),
    BARCODE_INVALID_PAGE_NUMBER(-2013, "Invalid page number"),
    BARCODE_UNSUPPORTED_IMAGE_FORMAT(-2014, "Not supported image format"),

    /**
     * SharePoint Online bridge codes mostly lie at -2200 to -2204.
     */
    CONVERTER_SHAREPOINT_ONLINE_PARAMETER_ERROR(-2200, "Wrong configuration parameters ({})"),
    CONVERTER_SHAREPOINT_ONLINE_TOKEN_ERROR(-2201, "Access token for authorization cannot be retrieved: {}"),
    CONVERTER_SHAREPOINT_ONLINE_SITE_ERROR(-2202, "Unable to find the site '{}'"),
    CONVERTER_SHAREPOINT_ONLINE_REMOTE_ERROR(-2203, "Remote error when using the site: {}"),
    CONVERTER_SHAREPOINT_ONLINE_WRITE_ERROR(-2204, "Unable to write conversion result"),
    /**
     * This code, -2131, lies outside the -2200 block it is declared in, and -2234 below does the
     * same. Both are unique, so getName(-2131) still returns this constant.
     */
    CONVERTER_SHAREPOINT_ONLINE_READ_ERROR(-2131, "Unable to read source file"),
    CONVERTER_SHAREPOINT_ONLINE_NOT_AVAILABLE(-2234, "SharePoint bridge is not available"),

    /**
     * Office bridge codes run from -2500 to -2508 without gaps.
     */
    CONVERTER_OFFICE_UNKNOWN_FORMAT(-2500, "Unknown file format"),
    CONVERTER_OFFICE_OLE_EXCEPTION(-2501, "Exception during OLE communication"),
    CONVERTER_OFFICE_PARAMETER_ERROR(-2502, "Invalid parameter for Office Bridge"),
    CONVERTER_OFFICE_PARAMETER_WRONG_FILE_FORMAT(-2503, "Wrong file format"),
    CONVERTER_OFFICE_UNABLE_TO_INITIALIZE_OLE_SERVER(-2504, "Unable to initialize the OLE server"),
    CONVERTER_OFFICE_UNABLE_TO_GET_THREAD_LOCK(-2505, "Unable to get a free thread lock for the OLE server"),
    CONVERTER_OFFICE_UNABLE_TO_GET_THREAD(-2506, "Unable to get a free thread"),
    CONVERTER_OFFICE_NOT_AVAILABLE(-2507, "Office Bridge is not available."),
    CONVERTER_OFFICE_NOT_ENOUGH_EXECUTION_TIME(-2508, "Office Bridge cannot be executed because the remaining execution time is too short."),

    /**
     * Token codes use -9000 to -9008, apart from the -60 session block, even though the names
     * share the WEBSERVICE_SESSION prefix.
     */
    WEBSERVICE_SESSION_TOKEN_INVALID_SIGNATURE(-9000, "The token signature is invalid and does not match the locally calculated signature. The validity of the token cannot be confirmed and therefore is not trusted."),
    WEBSERVICE_SESSION_TOKEN_WRONG_FORMAT(-9001, "Token has wrong format: {}"),
    WEBSERVICE_SESSION_TOKEN_INCORRECT_CLAIM(-9002, "Token with incorrect claim: {}"),
    WEBSERVICE_SESSION_TOKEN_NOT_PROVIDED(-9003, "Token not provided"),
    WEBSERVICE_SESSION_TOKEN_NOT_PRIVATE_KEYS(-9004, "No private keys available to sign the token."),
    WEBSERVICE_SESSION_TOKEN_NOT_REFRESH(-9005, "Token is not a refresh token."),
    WEBSERVICE_SESSION_TOKEN_UNKNOWN_FLOW(-9006, "The OAuth flow has not been defined in the provider configuration."),
    WEBSERVICE_SESSION_TOKEN_PROVIDER_NOT_FOUND(-9007, "Token provider not found."),
    WEBSERVICE_SESSION_TOKEN_SIGN_ERROR(-9008, "Unable to sign the token."),

    /**
     * Archive codes run from -10000 to -10007 without gaps.
     */
    ARCHIVE_INIT(-10000, "Unable to initialize archive"),
    ARCHIVE_IO(-10001, "Archive read/write error"),
    ARCHIVE_UNABLE_TO_EXTRACT_CONTENT(-10002, "Unable to extract file content from archive"),
    ARCHIVE_PASSWORD(-10003, "Unable to extract file content from archive, because a valid password is required"),
    ARCHIVE_COMPRESSION_NOT_SUPPORTED(-10004, "Archive compression not supported"),
    ARCHIVE_ENCRYPTION_NOT_SUPPORTED(-10005, "Archive encryption not supported"),
    ARCHIVE_MARK_IS_NOT_SUPPORTED(-10006, "Mark is not supported by the archive stream"),
    ARCHIVE_IS_NOT_AN_ARCHIVE(-10007, "The referenced document is not an archive or has an unsupported archive format"),

    /**
     * Cluster codes run from -20000 to -20003.
     */
    CLUSTER_INIT_ERROR(-20000, "Unable to initialize the cluster"),
    CLUSTER_JOIN_ERROR(-20001, "The cluster join was canceled because an error occurred: {}"),
    CLUSTER_COORDINATOR_NOT_FOUND(-20002, "Coordinator not found: {}"),
    CLUSTER_COORDINATOR_METHOD_ERROR(-20003, "Coordinator remote procedure call response"),

    /**
     * FILE_STORAGE_GENERAL_ACCESS_ERROR and FILE_STORAGE_PATH_ACCESS_ERROR share code -21000.
     * getName(-21000) scans in declaration order and so always returns this constant, never the
     * next one. Storage messages begin with a {} placeholder that forms a prefix before the colon.
     */
    FILE_STORAGE_GENERAL_ACCESS_ERROR(-21000, "{}: Unable to access the file storage: {}"),
    /**
     * Because it shares code -21000, this constant can be reached by name or by direct reference
     * but never through getName(int). Only identity or name comparison can distinguish it from the
     * constant above.
     */
    FILE_STORAGE_PATH_ACCESS_ERROR(-21000, "{}: Path access error of the file storage: {}"),
    FILE_STORAGE_RETRIEVE_CONTENT(-21001, "{}: Unable to retrieve content '{}' from file storage"),
    FILE_STORAGE_REMOVE_CONTENT(-21002, "{}: Unable to remove content '{}' from file storage"),
    FILE_STORAGE_STORE_CONTENT(-21003, "{}: Unable to write content '{}' into file storage"),
    FILE_STORAGE_WRITE_CONTENT_INTO_STREAM(-21004, "{}: Unable to write file storage content '{}' into output stream"),
    FILE_STORAGE_COPY_CONTENT_INTO_FILE(-21005, "{}: Unable to write file storage content '{}' into output file"),
    FILE_STORAGE_CREATE_CONTENT_STREAM(-21006, "{}: Unable to create input stream for file storage content '{}'"),
    /**
     * This message has a single placeholder, the prefix before the colon.
     */
    FILE_STORAGE_EMPTY_STORAGE_ID(-21007, "{}: File storage id is empty"),
    /**
     * This message has three placeholders, filled in the order they appear.
     */
    FILE_STORAGE_FILE_NAME(-21008, "{}: Unable to use file name '{}' for file storage content: {}"),

    /**
     * Document storage codes are -22000 and -22001, again with a leading {} prefix.
     */
    DOCUMENT_STORAGE_GENERAL_ACCESS_ERROR(-22000, "{}: Error accessing document storage: {}"),
    /**
     * The semicolon ends the constant list. Java requires it before the fields, constructor and
     * methods that follow in an enum body.
     */
    DOCUMENT_STORAGE_REMOTE_CONNECTION_ERROR(-22001, "{}: Error accessing the document storage remotely: {}");

    /**
     * Numeric code passed to the constructor. It is zero for NONE and negative for every other
     * constant shown, and it is not unique, as the -21000 pair shows.
     */
    private final int code;
    /**
     * Message text or template, handed out through getMessage.
     */
    private final String message;

    /**
     * Enum constructors are implicitly private, so only the constants above ever create instances.
     * Both arguments are stored as given, without any checks.
     */
    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Maps an integer code back to a constant by a linear scan over values(), which builds a fresh
     * array on each call, so the cost grows with the number of constants. For example,
     * getName(-5011) returns PDF_NO_PAGES, getName(0) returns NONE, and getName(-14) or
     * getName(42) returns UNKNOWN_EXCEPTION. Being static and taking an argument, it never becomes
     * a JSON property, unlike the no-argument getName below.
     */
    public static Error getName(int errorCode) {
        // Declaration order decides which constant wins when codes repeat: the first match returns
        // immediately.
        for (Error error : Error.values()) {
            if (error.getCode() == errorCode) {
                return error;
            }
        }
        // Fallback for unmatched codes, so null is never returned. The caller does lose the
        // original code, because the result reports -1.
        return Error.UNKNOWN_EXCEPTION;
    }

    @JsonProperty("description")
    public String getMessage() {
        // Maps a null message to an empty string, so the description property is never null. Every
        // constant here passes a literal, so the stored text itself comes back.
        return message == null ? "" : message;
    }

    /**
     * Exposed as the code property in JSON, carrying the raw integer, including the shared -21000.
     */
    @JsonProperty("code")
    public int getCode() {
        return code;
    }

    /**
     * Exposes the constant identifier in JSON, for example PDF_NO_PAGES. For the OK alias it
     * yields NONE, because both refer to one instance.
     */
    @JsonProperty("name")
    public String getName() {
        // name() is final in Enum and returns the declared identifier, independent of the code and
        // the message.
        return name();
    }

    /**
     * Error code for OK result.
     */
    public static final Error OK = NONE;
}
