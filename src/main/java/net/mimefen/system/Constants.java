package net.mimefen.system;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class Constants {

    /**
     * The main product version.
     */
    public static final int PRODUCT_VERSION_MAIN = 10; // [0-n]
    /**
     * The minor product version.
     */
    public static final int PRODUCT_VERSION_MINOR = 0; // [0-n]
    /**
     * The patch product version.
     */
    public static final int PRODUCT_VERSION_PATCH = 4; // [0-n]
    /**
     * The revision of the product version.
     */
    public static final int PRODUCT_VERSION_REVISION = 0; // [0-n]
    /**
     * The name of the product.
     */
    public static final String PRODUCT_NAME = "mimeFen";
    /**
     * The website to the product.
     */
    public static final String PRODUCT_WEBSITE = "https://www.vendor-site.example";
    /**
     * The name of the mimeFen console application.
     */
    public static final String CONSOLE_EXECUTABLE = "mimeFen.exe";
    /**
     * The name of the mimeFen service application.
     */
    public static final String SERVICE_EXECUTABLE = "mimeFen.service.exe";
    /**
     * The name of the mimeFen restarter application.
     */
    public static final String RESTARTER_EXECUTABLE = "mimeFen.restarter.exe";
    /**
     * Determines if debug mode context is disabled.
     */
    public static final boolean IS_DEBUG_DISABLE_CONTEXT = "true".equalsIgnoreCase(System.getProperty("mimefen.debug.disableContext"));
    /**
     * Determines if OCR debug boxes should be drawn in the resulting PDF file.
     */
    public static final boolean IS_DEBUG_OCR_DRAW_BOXES = "true".equalsIgnoreCase(System.getProperty("mimefen.debug.ocr.drawBoxes"));
    /**
     * Determines if OCR text should be drawn in the resulting PDF file.
     */
    public static final boolean IS_DEBUG_OCR_DRAW_TEXT = "true".equalsIgnoreCase(System.getProperty("mimefen.debug.ocr.drawText"));
    /**
     * Determines if redact debug mode is enabled.
     */
    public static final boolean IS_DEBUG_REDACT = "true".equalsIgnoreCase(System.getProperty("mimefen.debug.redact"));
    /**
     * The log folder property.
     */
    public static final String PROPERTY_MIMEFEN_FOLDER_LOGS = "mimefen.folder.logs";
    /**
     * The hash-algorithm SHA1.
     */
    public static final String HASH_ALGORITHM_SHA1 = "SHA1";
    /**
     * The hash-algorithm SHA-256.
     */
    public static final String HASH_ALGORITHM_SHA256 = "SHA256";
    /**
     * The key-algorithm RSA.
     */
    public static final String KEY_ALGORITHM_RSA = "RSA";
    /**
     * The key-algorithm DSA.
     */
    public static final String KEY_ALGORITHM_DSA = "DSA";
    /**
     * The key-algorithm EC.
     */
    public static final String KEY_ALGORITHM_EC = "EC";
    /**
     * The signature algorithm SHA-1 with DSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA1_WITH_DSA = "SHA1withDSA";
    /**
     * The signature algorithm SHA-256 with DSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA256_WITH_DSA = "SHA256withDSA";
    /**
     * The signature algorithm SHA-384 with DSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA384_WITH_DSA = "SHA384withDSA";
    /**
     * The signature algorithm SHA-512 with DSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA512_WITH_DSA = "SHA512withDSA";
    /**
     * The signature algorithm SHA-1 with ECDSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA1_WITH_ECDSA = "SHA1withECDSA";
    /**
     * The signature algorithm SHA-256 with ECDSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA256_WITH_ECDSA = "SHA256withECDSA";
    /**
     * The signature algorithm SHA-384 with ECDSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA384_WITH_ECDSA = "SHA384withECDSA";
    /**
     * The signature algorithm SHA-512 with ECDSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA512_WITH_ECDSA = "SHA512withECDSA";
    /**
     * The signature algorithm SHA-1 with RSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA1_WITH_RSA = "SHA1withRSA";
    /**
     * The signature algorithm SHA-256 with RSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA256_WITH_RSA = "SHA256withRSA";
    /**
     * The signature algorithm SHA-384 with RSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA384_WITH_RSA = "SHA384withRSA";
    /**
     * The signature algorithm SHA-512 with RSA.
     */
    public static final String SIGNATURE_ALGORITHM_SHA512_WITH_RSA = "SHA512withRSA";
    /**
     * The signature algorithm Ed25519
     */
    public static final String SIGNATURE_ALGORITHM_ED25519 = "Ed25519";
    /**
     * The signature algorithm Ed448
     */
    public static final String SIGNATURE_ALGORITHM_ED448 = "Ed448";
    /**
     * The signature algorithm default value.
     */
    public static final String SIGNATURE_ALGORITHM_DEFAULT = SIGNATURE_ALGORITHM_SHA256_WITH_RSA;
    /**
     * DEK-Info header is set to AES-256-CBC if the key is encrypted.
     */
    public static final String CERTIFICATE_ENCRYPTION_AES256_CBC = "AES-256-CBC";
    /**
     * DEK-Info header is set to DES-EDE3-CBC if the key is encrypted.
     */
    public static final String CERTIFICATE_ENCRYPTION_DES_ED3_CBC = "DES-EDE3-CBC";
    /**
     * Default Algorithm for {@link Constants#CERTIFICATE_ENCRYPTION_DES_ED3_CBC}
     * instead of {@link Constants#CERTIFICATE_ENCRYPTION_AES256_CBC};
     */
    public static final String CERTIFICATE_ENCRYPTION_DEFAULT = CERTIFICATE_ENCRYPTION_DES_ED3_CBC;
    /**
     * The 1024 key size.
     */
    public static final int CERTIFICATE_ENCRYPTION_KEY_SIZE_1024 = 1024;
    /**
     * The 2048 key size.
     */
    public static final int CERTIFICATE_ENCRYPTION_KEY_SIZE_2048 = 2048;
    /**
     * The 4096 key size.
     */
    public static final int CERTIFICATE_ENCRYPTION_KEY_SIZE_4096 = 4096;
    /**
     * The certificate name for generic certificates.
     */
    public static final String GENERIC_CERTIFICATE_NAME = "Generic self-signed certificate";
    /**
     * The provider identification for the local storage provider.
     */
    public static final String STORAGE_PROVIDER_LOCAL_NAME = "LOCAL";
    /**
     * The provider identification for the redis storage provider.
     */
    public static final String STORAGE_PROVIDER_REDIS_NAME = "REDIS";
    /**
     * The provider identification for the valkey storage provider.
     */
    public static final String STORAGE_PROVIDER_VALKEY_NAME = "VALKEY";
    /**
     * The provider identification for the minio storage provider.
     */
    public static final String STORAGE_PROVIDER_MINIO_NAME = "MINIO";
    /**
     * The provider identification for the azure blob storage provider.
     */
    public static final String STORAGE_PROVIDER_AZURE_BLOB_NAME = "AZURE_BLOB";
    /**
     * The provider identification for the samba storage provider.
     */
    public static final String STORAGE_PROVIDER_SMB_NAME = "SMB";

    /**
     * The maximum latency for file storage.
     */
    public static final int MAX_LATENCY_DEFAULT = 180000;

    /**
     * The maximum office bridge runtime.
     */
    public static final int MAX_OFFICE_BRIDGE_RUNTIME_DEFAULT = 0;

    /**
     * The default instances of office bridges.
     */
    public static final int INSTANCES_DEFAULT = 2;

    /**
     * The default size of the queue for office bridges.
     */
    public static final int QUEUE_SIZE_DEFAULT = 100;

    /**
     * The name of the log4j2 configuration.
     */
    public static final String FILE_NAME_LOG4J_CONFIG = "log4j2.xml";
    /**
     * The name of the start log file.
     */
    public static final String FILE_NAME_START_LOG = "mimefen-start.log";
    /**
     * The name of the web service version file.
     */
    public static final String WEBSERVICE_VERSION_FILE = "version.txt";
    /**
     * The file types config file name.
     */
    public static final String FILE_TYPES_CONFIG_FILE = "filetypes.properties";
    /**
     * The folder name of the keystore for web service.
     */
    public static final String FILE_KEYSTORE = "keystore";
    /**
     * The folder name of the truststore for backend server connections.
     */
    public static final String FILE_TRUSTSTORE = "truststore";
    /**
     * The folder name of the ssl settings for backend server connections.
     */
    public static final String FILE_SSL = "ssl";
    /**
     * The file name of the secrets.
     */
    public static final String FILE_NAME_SECRET_KEY = "secret.key";
    /**
     * The file name prefix of the provider config file.
     */
    public static final String FILE_NAME_PROVIDER_PREFIX = "provider-";
    /**
     * The cluster jgroup config file name.
     */
    public static final String FILE_NAME_CLUSTER_JGROUPS_CONFIG = "cluster-jgroups.xml";
    /**
     * The ocr language settings file name.
     */
    public static final String OCR_LANGUAGE_FILE = "languages.xml";
    /**
     * The pkcs11 configuration file name.
     */
    public static final String FILE_PKCS11_CONFIG = "pkcs11.cfg";
    /**
     * The base font path for linux OS.
     */
    public static final String FONT_BASE_PATH_LINUX = "/usr/share/fonts";
    /**
     * The font path for windows OS.
     */
    public static final String FONT_PATH_WINDOWS = "Fonts";
    /**
     * The home font path for linux OS.
     */
    public static final String FONT_HOME_PATH_LINUX = ".fonts";
    /**
     * The home font path for windows OS.
     */
    public static final String FONT_HOME_PATH_WINDOWS = "Microsoft" + File.separator + "Windows" + File.separator + FONT_PATH_WINDOWS;
    /**
     * The font environment variable delimiter for linux based OS.
     */
    public static final String FONT_PATH_DELIMITER_LINUX = ":";
    /**
     * The font environment variable delimiter for windows OS.
     */
    public static final String FONT_PATH_DELIMITER_WINDOWS = ";";
    /**
     * The max length of the font path.
     */
    public static final int FONT_PATH_MAX_LENGTH = 255;
    /**
     * The font arial unicode ms.
     */
    public static final String FONT_ARIAL_UNICODE_MS = "Arial Unicode MS";
    /**
     * The font arial.
     */
    public static final String FONT_ARIAL = "Arial";
    /**
     * The go noto current font.
     */
    public static final String FONT_GO_NOTO_CURRENT = "Go Noto Current";
    /**
     * The deja vu sans font.
     */
    public static final String FONT_DEJA_VU_SANS = "DejaVu Sans";
    /**
     * The icc default directory name.
     */
    public static final String ICC_SUB_PATH = "Icc";
    /**
     * The default windows icc sub path.
     */
    public static final String ICC_SUB_PATH_WINDOWS_DEFAULT = "system32" + File.separator + "spool" + File.separator + "drivers" + File.separator + "color";
    /**
     * The platform specific line separator.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();
    /**
     * The environment variable for os.name.
     */
    public static final String ENV_OS_NAME = "os.name";
    /**
     * The environment variable for os.arch.
     */
    public static final String ENV_OS_ARCHITECTURE = "os.arch";
    /**
     * The environment variable for java.version.
     */
    public static final String ENV_JAVA_VERSION = "java.version";
    /**
     * The java vendor string.
     */
    public static final String ENV_JAVA_VENDOR = "java.vendor";
    /**
     * The java vm name string.
     */
    public static final String ENV_JAVA_NAME = "java.vm.name";
    /**
     * The java home directory.
     */
    public static final String ENV_JAVA_HOME = "java.home";
    /**
     * The java io temp directory.
     */
    public static final String ENV_JAVA_IO_TEMP = "java.io.tmpdir";
    /**
     * The environment variable for user.dir.
     */
    public static final String ENV_USER_DIR = "user.dir";
    /**
     * The environment variable for user.home.
     */
    public static final String ENV_USER_HOME = "user.home";
    /**
     * The environment variable for local app data.
     */
    public static final String ENV_LOCAL_APP_DATA = "LOCALAPPDATA";
    /**
     * The environment variable for windows directory.
     */
    public static final String ENV_WINDOWS_DIR = "windir";
    /**
     * The environment variable for system root.
     */
    public static final String ENV_SYSTEM_ROOT = "SystemRoot";
    /**
     * The temporary file extension.
     */
    public static final String FILE_EXTENSION_TMP = ".tmp";
    /**
     * The pdf file extension.
     */
    public static final String FILE_EXTENSION_PDF = ".pdf";
    /**
     * The txt file extension.
     */
    public static final String FILE_EXTENSION_TXT = ".txt";
    /**
     * The html file extension.
     */
    public static final String FILE_EXTENSION_HTML = ".html";
    /**
     * The zip file extension.
     */
    public static final String FILE_EXTENSION_ZIP = ".zip";
    /**
     * The icc icc extension.
     */
    public static final String FILE_EXTENSION_ICC = ".icc";
    /**
     * The icm icm extension.
     */
    public static final String FILE_EXTENSION_ICM = ".icm";
    /**
     * The tif tif extension.
     */
    public static final String FILE_EXTENSION_TIF = ".tif";
    /**
     * The hocr hocr extension.
     */
    public static final String FILE_EXTENSION_HOCR = ".hocr";
    /**
     * The xml xsd extension.
     */
    public static final String FILE_EXTENSION_XSD = ".xsd";
    /**
     * The outlook format.
     */
    public static final String FILE_EXTENSION_MSG = ".msg";
    /**
     * The other outlook format.
     */
    public static final String FILE_EXTENSION_EML = ".eml";
    /**
     * The display name for a key-store used as a smart card.
     */
    public static final String KEYSTORE_SMART_CARD_DISPLAY_NAME = "Cryptographic Token";
    /**
     * The display name for a key-store used as the windows certificate store.
     */
    public static final String KEYSTORE_WINDOWS_STORE_DISPLAY_NAME = "Windows Certificate Store";
    /**
     * The log template to print incoming requests with query params.
     */
    public static final String LOG_TEMPLATE_WEBSERVICE_WITH_QUERY = "{} {}{}";
    /**
     * The log template to print incoming requests without query params.
     */
    public static final String LOG_TEMPLATE_WEBSERVICE = "{} {}";
    /**
     * The log template to print session info.
     */
    public static final String LOG_TEMPLATE_SESSION_INFO = "Session info: Id: {}, Valid: {}, User: {}, isAdmin: {}, isUser: {}, Roles: {}";
    /**
     * The theme css file.
     */
    public static final String FILE_THEME_CSS = "theme.css";

    /**
     * The file name of the optional logo for the portal login screen.
     */
    public static final String FILE_LOGO_PORTAL = "logo.png";

    /**
     * The file name of the optional background for the portal login screen.
     */
    public static final String FILE_BACKGROUND_PORTAL = "background.png";
    /**
     * The proto header field.
     */
    public static final String HEADER_FIELD_X_FORWARDED_PROTO = "X-Forwarded-Proto";
    /**
     * The incoming host header field.
     */
    public static final String HEADER_FIELD_X_FORWARDED_HOST = "X-Forwarded-Host";
    /**
     * The incoming port header field.
     */
    public static final String HEADER_FIELD_X_FORWARDED_PORT = "X-Forwarded-Port";
    /**
     * The incoming mimefen api header field.
     */
    public static final String HEADER_FIELD_MIMEFEN_API_VERSION = "mimefen-api-version";

    /**
     * Helper to allow overwriting settings by using a property or environment variable as a setting.
     *
     * @param compareWith A constant string used for comparison.
     * @param key         The setting name used as the key in a property or environment variable.
     * @return The initialized global setting as boolean.
     */
    public static boolean initGlobalSetting(@NotNull final String compareWith, @NotNull final String key) {
        // The system property is checked first and wins on a match, so the environment is only
        // read when the property does not equal compareWith. Either source alone is enough: a
        // property set to some other value cannot override an environment variable that matches.
        // The environment variable name is derived from the key by replacing every dot with an
        // underscore and upper-casing the result. For example, the key mimefen.debug.redact is
        // looked up as MIMEFEN_DEBUG_REDACT. Both comparisons ignore case, so with compareWith
        // "true" the values "TRUE" and "True" also return true, while "1" or "yes" do not. An
        // unset property or variable yields null, which equalsIgnoreCase treats as no match, so a
        // missing setting returns false instead of throwing. Both sources are read on every call,
        // so unlike the IS_DEBUG_ flags, a property set later is seen by the next call.
        return compareWith.equalsIgnoreCase(System.getProperty(key)) || compareWith.equalsIgnoreCase(System.getenv(key.replace(".", "_").toUpperCase()));
    }
}
