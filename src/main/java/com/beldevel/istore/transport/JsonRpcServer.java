/*
 * Serves the JSON-RPC API over the JDK's HTTP server. run binds the configured port and waits.
 * handle checks each request's method and size, then passes the body text to
 * ApiFrontController.respond. send writes every reply with a JSON content type, and handle always
 * closes the exchange.
 */
package com.beldevel.istore.transport;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.beldevel.istore.api.ApiFrontController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP transport of the JSON-RPC API. Every POST body, on any path, goes to
 * {@link ApiFrontController#respond(String)}, and its answer goes back as application/json.
 */
public class JsonRpcServer {

  private static final Logger logger = LoggerFactory.getLogger(JsonRpcServer.class);

  /**
   * Starts serving on InferenceStoreConfiguration.ISTORE_PORT and blocks while the server runs.
   * Requests are handled one at a time, since all commands share one store.
   */
  public void run() throws Exception {
    // A backlog of 0 leaves the queue length to the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InferenceStoreConfiguration.ISTORE_PORT), 0);
    server.createContext("/", this::handle);
    // No executor: the requests run one after another on the server's dispatcher thread.
    server.setExecutor(null);
    server.start();
    logger.info("JSON-RPC server listening on port {}", server.getAddress().getPort());
    // The server's own thread serves; this one waits until it is interrupted, which stops the server.
    try {
      // The latch is never counted down, so only an interrupt ends the wait; the finally block
      // then stops the server with no delay.
      new CountDownLatch(1).await();
    } finally {
      server.stop(0);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
        send(exchange, 405, "");
        return;
      }
      byte[] body = readBody(exchange.getRequestBody(), InferenceStoreConfiguration.MAX_HTTP_CONTENT_SIZE);
      if (body == null) {
        send(exchange, 413, "");
        return;
      }
      String response;
      try {
        // The body is decoded as UTF-8. Any throwable from respond, errors included, is logged and
        // gives an empty 500 reply.
        response = ApiFrontController.respond(new String(body, StandardCharsets.UTF_8));
      } catch (Throwable t) {
        logger.error("Failed to handle a request", t);
        send(exchange, 500, "");
        return;
      }
      send(exchange, 200, response);
    } finally {
      exchange.close();
    }
  }

  /**
   * Reads the whole body, or gives null when it is longer than max bytes.
   */
  private static byte[] readBody(InputStream in, int max) throws IOException {
    byte[] body = in.readNBytes(max);
    // One more read tells an exact fit from an overflow. With max 1024, a 1024-byte body reads -1
    // next and is kept, while a 1025-byte body reads one more byte and gives null.
    return in.read() < 0 ? body : null;
  }

  private static void send(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    // A length of -1 tells HttpExchange that no body follows, so an empty reply never opens the
    // body stream.
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
  }
}
