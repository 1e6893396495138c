/*
 * Starts one JsonRpcServer for the whole class on a background thread and drives it with raw HTTP
 * POSTs. The port and the body size limit are static fields of InferenceStoreConfiguration. They
 * are set before the server starts and put back after the tests, so the shared configuration is
 * left as it was for other test classes.
 */
package com.beldevel.istore.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldevel.istore.InferenceStoreConfiguration;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsonRpcServerTest {

  private static int port;
  private static int savedPort;
  private static int savedMaxSize;
  private static Thread serving;

  @BeforeClass
  public static void startServer() throws Exception {
    // Saved before load, which runs before the overrides below so that values it reads cannot
    // replace them.
    savedPort = InferenceStoreConfiguration.ISTORE_PORT;
    savedMaxSize = InferenceStoreConfiguration.MAX_HTTP_CONTENT_SIZE;
    InferenceStoreConfiguration.load();
    // Port 0 makes the system pick a free port; the socket is closed at once so the server can
    // bind it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    InferenceStoreConfiguration.ISTORE_PORT = port;
    InferenceStoreConfiguration.MAX_HTTP_CONTENT_SIZE = 1000;
    // An interrupt counts as a normal stop. Any other failure ends only the serving thread, so the
    // tests see it as failing requests, not as this exception.
    serving = new Thread(() -> {
      try {
        new JsonRpcServer().run();
      } catch (InterruptedException e) {
        // stopped by stopServer
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    serving.start();
    // Polls up to 100 times, 50 ms apart (about five seconds), until a TCP connect succeeds; if
    // none does, setup still returns and the tests fail when they connect.
    for (int i = 0; i < 100; i++) {
      try (java.net.Socket probe = new java.net.Socket("localhost", port)) {
        return;
      } catch (java.io.IOException e) {
        Thread.sleep(50);
      }
    }
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // join waits until run returns, so teardown finishes only if the server stops when its thread
    // is interrupted.
    serving.interrupt();
    serving.join();
    InferenceStoreConfiguration.ISTORE_PORT = savedPort;
    InferenceStoreConfiguration.MAX_HTTP_CONTENT_SIZE = savedMaxSize;
  }

  private static HttpURLConnection post(String body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    return connection;
  }

  @Test
  public void postedRequestGetsTheJsonReply() throws Exception {
    HttpURLConnection connection = post("{\"method\":\"register_device\",\"params\":[],\"id\":5}");
    assertEquals(200, connection.getResponseCode());
    assertTrue(connection.getContentType().startsWith("application/json"));
    String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The numeric id 5 comes back as the string "5".
    assertEquals("{\"id\":\"5\",\"result\":\"Device has been successfully registered.\"}", reply);
  }

  @Test
  public void bodyOverTheLimitIsRefused() throws Exception {
    // 1001 bytes is one over the limit of 1000 set in startServer, which the server answers with
    // 413.
    assertEquals(413, post("x".repeat(1001)).getResponseCode());
  }
}
