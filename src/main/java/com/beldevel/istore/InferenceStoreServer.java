/*
 * Loads the configuration, logs its summary and then runs a JSON-RPC server.
 */
package com.beldevel.istore;

import com.beldevel.istore.transport.JsonRpcServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inference Store (InferenceStore) server.
 */
public class InferenceStoreServer {

  private static final Logger logger = LoggerFactory.getLogger(
      InferenceStoreServer.class);

  private InferenceStoreServer() {
  }

  public void run() throws Exception {
    JsonRpcServer server = new JsonRpcServer();
    server.run();
  }

  /**
   * Loading comes first, so the static settings and the shared instance are filled before the
   * server is built; a failed load ends main with the exception.
   */
  public static void main(String[] args) throws Exception {
    final InferenceStoreConfiguration config = InferenceStoreConfiguration.load();
    logger.info("{}", config.getSummary());
    logger.info("Starting up InferenceStore Yanji.3");
    final InferenceStoreServer server = new InferenceStoreServer();
    server.run();
  }
}
