/*
 * Reads the Inference Store settings from a properties file and publishes them as static fields
 * plus one shared configuration instance. A static initializer fixes the root, conf and data
 * directories once, when the class loads. load() builds an instance over those paths, loads the
 * file, logs the summary and stores the instance for get(). componentSpecificHandler reads each
 * key in turn and falls back to its default, with a warning, when the key is absent. Until it
 * runs, the non-final settings hold zero or false.
 */
package com.beldevel.istore;

import com.beldevel.istore.kb.KBConfiguration;
import com.beldevel.istore.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.slf4j.LoggerFactory;

/**
 * Inference Store configuration and property loading.
 */
public class InferenceStoreConfiguration extends KBConfiguration {

  /**
   * Protected, so outside subclasses instances come from load(); the logger is the one named by
   * LOGGER_NAME, not by this class.
   */
  protected InferenceStoreConfiguration(String name, String rootPath, String confPath, String dataPath) {
    super(name, rootPath, confPath, dataPath);
    this.setLogger(LoggerFactory.getLogger(LOGGER_NAME));
  }

  /**
   * Set by load() and returned by get(); null until a load has completed, and replaced by each
   * later successful call.
   */
  private static InferenceStoreConfiguration staticConfiguration;
  private static final String LOGGER_NAME = "com.beldevel.istore";

  private static final String ISTORE_PORT_KEY = "istore.port";
  /**
   * Each setting has a key, a default used when the key is missing, and a live value assigned in
   * componentSpecificHandler; the defaults are public and non-final.
   */
  public static int ISTORE_PORT_DEFAULT = 8999;
  public static int ISTORE_PORT;

  private static final String MAKE_FILE_SNAPSHOTS_KEY = "make.file.snapshots";
  public static boolean MAKE_FILE_SNAPSHOTS_DEFAULT = false;
  public static boolean MAKE_FILE_SNAPSHOTS;

  private static final String MAX_HTTP_CONTENT_SIZE_KEY = "http.content.size.max";
  /**
   * 10240 * 1024 = 10,485,760, the number of bytes in 10 MiB.
   */
  public static int MAX_HTTP_CONTENT_SIZE_DEFAULT = 10240 * 1024;// 10MB
  public static int MAX_HTTP_CONTENT_SIZE;

  private static final String PRINT_SPARQL_KEY = "print.sparql";
  public static boolean PRINT_SPARQL_DEFAULT = false;
  public static boolean PRINT_SPARQL;

  private static final String TIME_ATOMIC_OPERATIONS_KEY = "time.atomic.operations";
  public static boolean TIME_ATOMIC_OPERATIONS_DEFAULT = false;
  public static boolean TIME_ATOMIC_OPERATIONS;

  private static final String TIME_API_OPERATIONS_KEY = "time.api.operations";
  public static boolean TIME_API_OPERATIONS_DEFAULT = false;
  public static boolean TIME_API_OPERATIONS;

  private static final String COUNT_FACTS_KEY = "count.facts";
  /**
   * Unlike the other settings these two are package-private, and this default is true.
   */
  static boolean COUNT_FACTS;
  static boolean COUNT_FACTS_DEFAULT = true;


  /**
   * Only keys listed here appear in getSummary, so a new setting must be added here as well.
   */
  private static final List<String> KEYS = Arrays.asList(
      ISTORE_PORT_KEY,
      MAKE_FILE_SNAPSHOTS_KEY,
      MAX_HTTP_CONTENT_SIZE_KEY,
      PRINT_SPARQL_KEY,
      TIME_ATOMIC_OPERATIONS_KEY,
      TIME_API_OPERATIONS_KEY,
      COUNT_FACTS_KEY
  );

  private static final String CONFIG_NAME_DEFAULT = "istore";
  private static final String ABSOLUTE_PATH_ROOT = "";
  private static final String CONFIG_PATH_DEFAULT = "conf";
  private static final String DATA_PATH_DEFAULT = "/";
  protected static final String rootPath;
  protected static final String confPath;
  protected static final String dataPath;

  static {
    // Resolved once at class load; an exception here aborts class initialization, so every later
    // use of the class fails instead of running without a root.
    try {
      rootPath = IOUtils.pathToFile(ABSOLUTE_PATH_ROOT, InferenceStoreConfiguration.class).getAbsolutePath() + File.separator;
    } catch (IOException | URISyntaxException e) {
      throw new IllegalStateException("Failed to locate the configuration " +
          "direXctory.", e);
    }

    // rootPath already ends in a separator, so a rootPath of /srv/istore/ gives a confPath of
    // /srv/istore/conf/.
    confPath = rootPath + CONFIG_PATH_DEFAULT + File.separator;
    dataPath = rootPath + DATA_PATH_DEFAULT + File.separator;
  }

  /**
   * Loads the InferenceStore configuration from file and returns the configuration object.
   *
   * @return the loaded configuration
   * @throws InferenceStoreException
   */
  public static InferenceStoreConfiguration load() throws InferenceStoreException {
    InferenceStoreConfiguration config = new InferenceStoreConfiguration(CONFIG_NAME_DEFAULT, rootPath, confPath, dataPath);
    config.loadFromFile();
    config.logger.trace(config.getSummary());
    // Stored only after loading and logging finish without throwing, so a failed load leaves get()
    // returning the earlier instance or null.
    staticConfiguration = config;
    return config;
  }

  public static InferenceStoreConfiguration get() {
    return staticConfiguration;
  }

  @Override
  public String getSummary() {

    StringBuffer sb = new StringBuffer();
    sb.append("Configuration settings:");
    // Lists the keys in KEYS order, then appends the superclass summary after them.
    KEYS.forEach(k -> sb.append("\n\t" + k + " = " + config.getProperty(k)));
    sb.append(super.getSummary());
    return sb.toString();

  }

  @Override
  public void componentSpecificHandler(File configFile, PropertiesConfiguration config) {
    // The generic configuration
    Parameters params = new Parameters();
    // Comma-separated values become lists, and setThrowExceptionOnMissing(true) makes the typed
    // getters below throw NoSuchElementException for an absent key, which each fallback relies on.
    FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
        new FileBasedConfigurationBuilder<>(PropertiesConfiguration.class).configure(
            params.fileBased().setFile(configFile).setListDelimiterHandler(new DefaultListDelimiterHandler(',')).setThrowExceptionOnMissing(true));
    // A file that can't be read or parsed is logged and rethrown unchecked, before any setting
    // below is assigned.
    try {
      config = builder.getConfiguration();
    } catch (ConfigurationException e) {
      String msg = "Failed to load Inference Store configuration from file "
          + configFile;
      logger.error(msg, e);
      throw new IllegalArgumentException(msg, e);
    }

    // Only absence is caught; a value that is present but can't be converted to an int or boolean
    // propagates out of this method.
    try {
      ISTORE_PORT = config.getInt(ISTORE_PORT_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("InferenceStore Port was not specified in the configuration," +
          " using the default '{}'", ISTORE_PORT_DEFAULT);
      ISTORE_PORT = ISTORE_PORT_DEFAULT;
    }

    try {
      MAX_HTTP_CONTENT_SIZE = config.getInt(MAX_HTTP_CONTENT_SIZE_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Max HTTP content size was not specified in the configuration," +
          " using the default '{}'", MAX_HTTP_CONTENT_SIZE_DEFAULT);
      MAX_HTTP_CONTENT_SIZE = MAX_HTTP_CONTENT_SIZE_DEFAULT;
    }

    try {
      PRINT_SPARQL = config.getBoolean(PRINT_SPARQL_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Print SPARQL was not specified in the configuration," +
          " using the default '{}'", PRINT_SPARQL_DEFAULT);
      PRINT_SPARQL = PRINT_SPARQL_DEFAULT;
    }

    try {
      TIME_API_OPERATIONS = config.getBoolean(TIME_API_OPERATIONS_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Time API operations was not specified in the configuration," +
          " using the default '{}'", TIME_API_OPERATIONS_DEFAULT);
      TIME_API_OPERATIONS = TIME_API_OPERATIONS_DEFAULT;
    }

    try {
      TIME_ATOMIC_OPERATIONS = config.getBoolean(TIME_ATOMIC_OPERATIONS_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Time atomic operations was not specified in the " +
          "configuration, using the default '{}'", TIME_ATOMIC_OPERATIONS_DEFAULT);
      TIME_ATOMIC_OPERATIONS = TIME_ATOMIC_OPERATIONS_DEFAULT;
    }

    try {
      COUNT_FACTS = config.getBoolean(COUNT_FACTS_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Count facts was not specified in the " +
          "configuration, using the default '{}'", COUNT_FACTS_DEFAULT);
      COUNT_FACTS = COUNT_FACTS_DEFAULT;
    }

    try {
      MAKE_FILE_SNAPSHOTS = config.getBoolean(MAKE_FILE_SNAPSHOTS_KEY);
    } catch (NoSuchElementException e) {
      logger.warn("Make file snapshots was not specified in the " +
          "configuration, using the default '{}'", MAKE_FILE_SNAPSHOTS_DEFAULT);
      MAKE_FILE_SNAPSHOTS = MAKE_FILE_SNAPSHOTS_DEFAULT;
    }

  }

}
