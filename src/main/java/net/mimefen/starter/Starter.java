/*
 * Boots the server in a fixed order: it logs the environment, registers the Bouncy Castle
 * provider, checks the folders, switches logging to the configured file and loads the settings. It
 * then builds the file, document and session storages and wires a ready check fed by one probe per
 * storage. A single-thread executor sweeps expired sessions, removing each ended session's
 * documents and their stored files. The built instance is published in a static field; stop tears
 * everything down, clears that field and releases the latch that main waits on.
 */
package net.mimefen.starter;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.mimefen.cluster.settings.ClusterSettings;
import net.mimefen.directories.Directories;
import net.mimefen.directories.DirectoryName;
import net.mimefen.document.DocumentInfo;
import net.mimefen.document.DocumentStorage;
import net.mimefen.document.LocalDocumentStorage;
import net.mimefen.document.storage.FileStorage;
import net.mimefen.document.storage.LocalFileStorage;
import net.mimefen.document.storage.StorageId;
import net.mimefen.health.DocumentStorageProviderHealthCheck;
import net.mimefen.health.FileStorageProviderHealthCheck;
import net.mimefen.health.HealthCheck;
import net.mimefen.health.HealthCheckHolder;
import net.mimefen.health.HealthCheckType;
import net.mimefen.health.ReadyHealthCheck;
import net.mimefen.health.SessionStorageProviderHealthCheck;
import net.mimefen.health.probe.HealthProbeHolder;
import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.result.ResultException;
import net.mimefen.session.IntfSessionData;
import net.mimefen.session.storage.LocalSessionStorageProvider;
import net.mimefen.session.storage.SessionStorage;
import net.mimefen.starter.config.ClusterConfig;
import net.mimefen.starter.config.Config;
import net.mimefen.starter.config.ConfigFile;
import net.mimefen.starter.config.LocalFileProviderConfig;
import net.mimefen.starter.config.Settings;
import net.mimefen.system.Constants;
import net.mimefen.system.configuration.Configuration;
import net.mimefen.system.configuration.IConfiguration;
import net.mimefen.utils.threads.ExecutorRegistry;
import net.mimefen.utils.threads.GenericScheduler;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.core.config.Configurator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the server: checks its folders, loads the configuration files, creates the storages and
 * the health checks, and keeps them until the server is stopped. The running instance stays
 * reachable through {@link #getInstance()} for the code that runs beside it in the same JVM.
 */
public final class Starter {

  private static final Logger LOGGER = LoggerFactory.getLogger(Starter.class);
  /**
   * The sweep executor is registered and scheduled under this name, so both calls must use the
   * same string.
   */
  private static final String SESSION_EXPIRATION_EXECUTOR = "Session Expiration";
  /**
   * Seconds between two sweeps of the expired sessions.
   */
  private static final long SESSION_EXPIRATION_INTERVAL = 60;

  /**
   * Volatile, so a thread calling getInstance sees the Starter published by start and the null
   * written by stop.
   */
  private static volatile @Nullable Starter instance;

  private final Directories directories;
  private final IConfiguration configuration;
  private final ClusterSettings clusterSettings;
  private final FileStorage fileStorage;
  private final DocumentStorage documentStorage;
  private final SessionStorage sessionStorage;
  private final HealthCheckHolder healthCheckHolder;
  private final HealthProbeHolder healthProbeHolder = new HealthProbeHolder();
  /**
   * Counted down once, by stop; it both marks the server as stopped and releases awaitStop.
   */
  private final CountDownLatch stopped = new CountDownLatch(1);

  /**
   * Starts the server and waits until the process is stopped.
   *
   * @param args the server folder and the data folder; both default to the working folder
   */
  public static void main(String[] args) {
    // With one argument, both folders are that argument; with none, both are the empty path, which
    // getAbsoluteFile later resolves to the working folder. Example: args {"x"} gives server and
    // data folder x, while {"x","y"} gives server x and data y.
    final File serverFolder = new File(args.length > 0 ? args[0] : "");
    final File dataFolder = new File(args.length > 1 ? args[1] : args.length > 0 ? args[0] : "");
    final Starter starter;
    try {
      starter = start(serverFolder, dataFolder);
    } catch (Exception ex) {
      // Only the message is logged, not the stack trace, and exit status 1 marks the failed start.
      LOGGER.error("Unable to start the server: {}", ex.getMessage());
      System.exit(1);
      return;
    }
    // On JVM shutdown the hook runs stop, which counts down the latch and lets awaitStop return;
    // stop ignores repeat calls, so an earlier explicit stop does no harm.
    Runtime.getRuntime().addShutdownHook(new Thread(starter::stop, "Shutdown"));
    starter.awaitStop();
  }

  /**
   * Starts the server on the given folders.
   *
   * @throws IOException if a folder check fails or a configuration file cannot be loaded
   */
  @NotNull
  public static Starter start(@NotNull File serverFolder, @NotNull File dataFolder) throws IOException {
    // The instance is published only after the constructor completes, so a failed start never
    // exposes a half-built server. A second start replaces the published instance without stopping
    // the first.
    final Starter starter = new Starter(serverFolder, dataFolder);
    instance = starter;
    return starter;
  }

  /**
   * @return the running server, or null when none runs
   */
  @Nullable
  public static Starter getInstance() {
    return instance;
  }

  private Starter(@NotNull File serverFolder, @NotNull File dataFolder) throws IOException {
    logStartInformation();
    // Registered before any configuration or storage is built; Security.addProvider does nothing
    // when a provider of that name is already installed.
    Security.addProvider(new BouncyCastleProvider());

    // Absolute files, so the empty-path defaults from main resolve against the working folder
    // right now.
    directories = new Directories(serverFolder.getAbsoluteFile(), dataFolder.getAbsoluteFile());
    LOGGER.info(Messages.USING_SERVER_BASE_PATH, directories.getDirectoryFile(DirectoryName.BASE));
    LOGGER.info(Messages.USING_SERVER_DATA_PATH, directories.getDirectoryFile(DirectoryName.DATA));
    LOGGER.info(Messages.USING_TEMP_PATH, directories.getDirectoryFile(DirectoryName.TEMP));
    // A failed check aborts the start with the directories' own message, which main turns into
    // exit status 1.
    if (!directories.checkDirectories()) {
      throw new IOException(directories.getErrorMessage());
    }
    // Runs only after the folder check because it reads from the config folder; anything logged
    // before this uses the default logging setup.
    configureLogging();

    final Settings settings = loadSettings();
    configuration = new Configuration(directories, settings);
    // Kept as a field of its own because stop needs the cluster mode flag.
    clusterSettings = settings.get(ConfigFile.CLUSTER, ClusterConfig.class).getData();

    // Stored files go to a storage folder inside the temp folder, using the local provider
    // settings.
    fileStorage = new LocalFileStorage(
        settings.get(ConfigFile.PROVIDER_FILE_LOCAL, LocalFileProviderConfig.class).getData(),
        new File(directories.getDirectoryFile(DirectoryName.TEMP), "storage"));
    // Takes the file storage, so it has to be built after it.
    documentStorage = new LocalDocumentStorage(fileStorage);
    sessionStorage = new LocalSessionStorageProvider().create(configuration);

    final HealthCheck fileStorageCheck = new FileStorageProviderHealthCheck();
    final HealthCheck documentStorageCheck = new DocumentStorageProviderHealthCheck();
    final HealthCheck sessionStorageCheck = new SessionStorageProviderHealthCheck();
    // The ready check is built from the three storage checks; each check is then handed to a probe
    // together with its storage.
    healthCheckHolder = new HealthCheckHolder(
        new ReadyHealthCheck(fileStorageCheck, documentStorageCheck, sessionStorageCheck));
    healthProbeHolder.addProbe(fileStorage, fileStorageCheck, new StorageProviderCheck());
    healthProbeHolder.addProbe(documentStorage, documentStorageCheck, new StorageProviderCheck());
    healthProbeHolder.addProbe(sessionStorage, sessionStorageCheck, new StorageProviderCheck());
    // READY is enabled only once all three probes are registered.
    healthCheckHolder.enable(HealthCheckType.READY);

    final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Registered so that ExecutorRegistry.shutdownAll in stop also ends this executor.
    ExecutorRegistry.register(SESSION_EXPIRATION_EXECUTOR, executor, 0, 1L, TimeUnit.SECONDS);
    // The interval is passed as both the initial delay and the period, so the first sweep runs 60
    // seconds after start and then every 60 seconds.
    GenericScheduler.scheduleAtFixedRate(SESSION_EXPIRATION_EXECUTOR, executor, () -> {
      processSessionExpiration();
      // The task must return a value for the scheduler; null carries nothing.
      return null;
    }, SESSION_EXPIRATION_INTERVAL, SESSION_EXPIRATION_INTERVAL, TimeUnit.SECONDS);
  }

  private void logStartInformation() {
    final Runtime runtime = Runtime.getRuntime();
    final ProcessHandle process = ProcessHandle.current();
    LOGGER.info(Messages.SERVER_START, Configuration.SERVER_NAME_AND_VERSION);
    LOGGER.info(Messages.JVM_INFORMATION, System.getProperty(Constants.ENV_JAVA_VERSION),
        System.getProperty(Constants.ENV_JAVA_NAME), System.getProperty(Constants.ENV_JAVA_VENDOR),
        System.getProperty(Constants.ENV_JAVA_HOME));
    // The command falls back to an empty string when the operating system does not report it.
    LOGGER.info(Messages.PROCESS_INFORMATION, process.info().command().orElse(""), process.pid(),
        System.getProperty("user.name"), "");
    // Free memory is logged as a whole percentage of the current heap, multiplied before dividing
    // so integer division does not give 0: 128 MB free of 512 MB total gives 12800 / 512 = 25.
    LOGGER.info(Messages.PLATFORM_INFORMATION, System.getProperty(Constants.ENV_OS_NAME),
        System.getProperty("os.version"), System.getProperty(Constants.ENV_OS_ARCHITECTURE),
        FileUtils.byteCountToDisplaySize(runtime.totalMemory()),
        FileUtils.byteCountToDisplaySize(runtime.freeMemory()),
        runtime.freeMemory() * 100 / runtime.totalMemory());
    LOGGER.info(Messages.INIT_ENVIRONMENT, System.getProperty(Constants.ENV_USER_DIR));
  }

  private void configureLogging() {
    final File configFolder = directories.getDirectoryFile(DirectoryName.CONFIG);
    final File logConfiguration = new File(configFolder, Constants.FILE_NAME_LOG4J_CONFIG);
    // Without a log4j file in the config folder, the default logging setup stays and only a note
    // is logged.
    if (logConfiguration.isFile()) {
      Configurator.reconfigure(logConfiguration.toURI());
      LOGGER.info(Messages.USING_LOG_CONFIGURATION, logConfiguration);
    } else {
      LOGGER.info(Messages.USING_DEFAULT_LOG_CONFIGURATION, Constants.FILE_NAME_LOG4J_CONFIG, configFolder);
    }
  }

  @NotNull
  private Settings loadSettings() throws IOException {
    final Settings settings = new Settings();
    for (ConfigFile configFile : ConfigFile.values()) {
      // Only files marked for loading at start that also have a configuration object in Settings
      // are read.
      if (!configFile.isLoadInStarter() || !settings.contains(configFile)) {
        continue;
      }
      final Config<?> config = settings.get(configFile);
      final File file = new File(directories.getDirectoryFile(configFile.getDirectoryName()),
          configFile.getFileName());
      // The log line marks a missing file as using defaults; only an IOException from load stops
      // the start.
      config.load(file, null);
      LOGGER.info(Messages.USING_CONFIGURATION, configFile.getLogMessageName(), file,
          file.isFile() ? "" : " (not available, using defaults)");
    }
    return settings;
  }

  /**
   * Ends the expired sessions and removes their documents and content.
   */
  public void processSessionExpiration() {
    // For each session the storage reports as expired, its documents are removed from the document
    // storage, then their stored files are removed in one call.
    for (IntfSessionData sessionData : sessionStorage.processExpiration()) {
      try {
        final List<StorageId> storageIds = new ArrayList<>();
        for (DocumentInfo documentInfo : documentStorage.removeSession(sessionData.getSessionId())) {
          // Documents without a storage id are skipped, so removeAll receives only real ids.
          if (documentInfo.getStorageId() != null) {
            storageIds.add(documentInfo.getStorageId());
          }
        }
        fileStorage.removeAll(storageIds);
      } catch (ResultException ex) {
        LOGGER.error("Unable to remove the documents of session '{}': {}",
            sessionData.getSessionId(), ex.getResult().getMessage());
      }
    }
  }

  /**
   * Shuts down all that the server created; later calls do nothing.
   */
  public synchronized void stop() {
    // Because the method is synchronized, the shutdown hook and an explicit call cannot both run
    // the teardown; the count reaches zero only at the end of a full stop.
    if (stopped.getCount() == 0) {
      return;
    }
    LOGGER.info(Messages.SERVER_STARTING_SHUTDOWN);
    // Health goes down first and the probes and executors are stopped before any storage; the
    // storages then shut down in reverse order of creation.
    healthCheckHolder.allDown();
    healthProbeHolder.shutdown();
    ExecutorRegistry.shutdownAll();
    // Only the session storage is told whether the node runs in cluster mode; the other two always
    // get false.
    sessionStorage.shutdown(clusterSettings.isClusterMode());
    documentStorage.shutdown(false);
    fileStorage.shutdown(false);
    configuration.shutdown();
    // Working folders are removed after all storages and the configuration have been shut down.
    directories.removeAllWorkingDirs();
    // Clears the static field only if it still points here, so stopping an older server does not
    // hide a newer one.
    if (instance == this) {
      instance = null;
    }
    LOGGER.info(Messages.SERVER_SHUTDOWN_FINISHED);
    // Counted down last, so awaitStop returns only after the whole teardown.
    stopped.countDown();
  }

  private void awaitStop() {
    try {
      stopped.await();
    } catch (InterruptedException ex) {
      // Restores the interrupt flag; main then returns without waiting for stop.
      Thread.currentThread().interrupt();
    }
  }

  @NotNull
  public IConfiguration getConfiguration() {
    return configuration;
  }

  @NotNull
  public FileStorage getFileStorage() {
    return fileStorage;
  }

  @NotNull
  public DocumentStorage getDocumentStorage() {
    return documentStorage;
  }

  @NotNull
  public SessionStorage getSessionStorage() {
    return sessionStorage;
  }

  @NotNull
  public HealthCheckHolder getHealthCheckHolder() {
    return healthCheckHolder;
  }
}
