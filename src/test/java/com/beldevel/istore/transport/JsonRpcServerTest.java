package com.beldevel.istore.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.istore.InferenceStoreConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server runs in a JVM of its own: its port and body limit are set there, and ending that JVM
 * stops it, since the server has no stop of its own.
 */
public class JsonRpcServerTest {

  private static int port;
  private static Process server;

  /** Serves on the port given, with a limit of 1000 bytes. */
  public static class Serve {
    public static void main(String[] args) throws Exception {
      InferenceStoreConfiguration.load();
      InferenceStoreConfiguration.ISTORE_PORT = Integer.parseInt(args[0]);
      InferenceStoreConfiguration.MAX_HTTP_CONTENT_SIZE = 1000;
      new JsonRpcServer().run();
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    File log = File.createTempFile("jsonrpc", ".log");
    log.deleteOnExit();
    server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), Serve.class.getName(), String.valueOf(port))
        .redirectErrorStream(true).redirectOutput(log).start();
    for (int i = 0; i < 400; i++) {
      try (Socket probe = new Socket("localhost", port)) {
        return;
      } catch (IOException e) {
        assertTrue(Files.readString(log.toPath()), server.isAlive());
        Thread.sleep(50);
      }
    }
    fail("no server on port " + port + ":\n" + Files.readString(log.toPath()));
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.destroy();
    server.waitFor();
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
    assertEquals("{\"id\":\"5\",\"result\":\"Device has been successfully registered.\"}", reply);
  }

  @Test
  public void bodyOverTheLimitIsRefused() throws Exception {
    assertEquals(413, post("x".repeat(1001)).getResponseCode());
  }
}
