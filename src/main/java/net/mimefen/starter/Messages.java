/*
 * Collects the log texts the server starter writes during startup, connector setup, configuration
 * loading and shutdown, each filled in by SLF4J from its arguments in order. Public constants can
 * be used from any package, while the ones without a modifier serve only classes in this package.
 */
package net.mimefen.starter;

/**
 * Log message templates with SLF4J "{}" placeholders. Each template needs exactly as many
 * arguments as it has placeholders. The package-private constants are only visible inside
 * net.mimefen.starter.
 */
public final class Messages {
  public static final String SERVER_STARTING_SHUTDOWN = "Starting server shutdown";
  public static final String SERVER_SHUTDOWN_FINISHED = "Server shutdown finished";
  public static final String SERVER_HOSTNAME =
      "Starting server with host name '{}' and context path '{}'";
  public static final String USING_APPLICATION_BASE_FOLDER =
      "Using web application base folder '{}'";
  public static final String CONNECTOR_START = "Starting connector '{}'";
  public static final String CONNECTOR_START_SSL = "Starting SSL connector '{}'";
  public static final String CONNECTOR_BINDING = "Binding '{}' to IP address '{}'";
  public static final String CONNECTOR_SSL = "Using SSL protocols '{}' for '{}'";
  /**
   * The first placeholder sits directly after "ciphers" with no space, so its argument must bring
   * its own leading space or be empty; three arguments in all.
   */
  public static final String CONNECTOR_SSL_DEFAULT_CIPHER =
      "Using SSL ciphers{} '{}' for '{}'";
  public static final String CONNECTOR_KEY_STORE =
      "Using '{}' keystore '{}' for '{}'";
  public static final String CONNECTOR_TRUST_STORE =
      "Using '{}' trust store ('{}') for '{}'";
  public static final String CONNECTOR_PROXY =
      "Using proxy for '{}' connector: scheme '{}' for name '{}' on port '{}'";
  /**
   * Three arguments: the first fills the slot before "configuration" and the last is appended
   * right after the closing quote, so it needs its own spacing or can be empty.
   */
  public static final String USING_CONFIGURATION =
      "Using {} configuration file '{}'{}";
  public static final String USING_SHUTDOWN =
      "Using port '{}' for server control";
  static final String SERVER_START = "Starting server {}";
  static final String JVM_INFORMATION = "Application runs on 'JVM {}' ({}, {}) in folder '{}'";
  static final String PROCESS_INFORMATION = "Process '{}' started with process id '{}' "
      + "and user '{}'{}";
  /**
   * Takes six arguments, the last being the free memory percentage, which lands just before the
   * literal % sign; the text ends with a trailing space.
   */
  static final String PLATFORM_INFORMATION = "Platform is '{}' (version '{}'; architecture '{}') "
      + "with a total memory of {} and {} ({}%) free memory ";
  static final String INIT_ENVIRONMENT =
      "Initializing server environment {}";
  static final String USING_SERVER_BASE_PATH = "Using server base folder '{}'";
  static final String USING_TEMP_PATH = "Using temporary work folder '{}'";
  static final String USING_SERVER_DATA_PATH = "Using server data folder '{}'";
  static final String USING_LOG_CONFIGURATION = "Using logging configuration file '{}'";
  static final String USING_DEFAULT_LOG_CONFIGURATION = "Using default logging configuration "
      + "('{}' is not available in '{}')";
}
