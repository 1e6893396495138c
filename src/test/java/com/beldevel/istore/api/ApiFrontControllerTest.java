/*
 * Sends JSON-RPC request strings straight to ApiFrontController.respond and parses each reply with
 * Gson. It checks the request_service result against json/exec-script.json, that an update reaches
 * the shared Command.kb store and that initialize empties it. It also checks the error messages
 * for malformed requests and for bad parameters.
 */
package com.beldevel.istore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ResourceFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class ApiFrontControllerTest {

	@BeforeClass
	public static void loadConfiguration() throws Exception {
		InferenceStoreConfiguration.load();
	}

	private static JsonObject call(String method, String params, String id) {
		// The id is spliced in as raw JSON, so callers pass a quoted string for a string id and
		// bare digits for a number. A null params leaves the member out.
		String request = "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\""
				+ (params == null ? "" : ",\"params\":" + params) + ",\"id\":" + id + "}";
		return JsonParser.parseString(ApiFrontController.respond(request)).getAsJsonObject();
	}

	private static String errorOf(JsonObject reply) {
		// Assumes the reply has an error object with a message member. A reply without one fails
		// with an exception rather than an assertion.
		return reply.getAsJsonObject("error").get("message").getAsString();
	}

	@Test
	public void requestServiceReturnsTheExecScript() throws Exception {
		String script = FileUtils.readFileToString(new File("json/exec-script.json"), StandardCharsets.UTF_8);
		assertEquals(script, call("request_service", "[]", "\"s\"").get("result").getAsString());
	}

	@Test
	public void updateThenInitializeEmptiesTheStore() throws Exception {
		// Initialize runs before the update so that the later initialize is not the server's first
		// one, which InferenceStoreTest notes is ignored.
		call("initialize", "[]", "0");
		JsonObject reply = call("execute_sparql_update",
				"[\"INSERT DATA { <http://ex.org/a> <http://ex.org/p> <http://ex.org/b> }\"]", "2");
		// The numeric id 2 comes back and reads as the string 2.
		assertEquals("2", reply.get("id").getAsString());
		assertTrue(!reply.has("error"));
		Model model = Command.kb.getModel(false);
		assertTrue(model.contains(ResourceFactory.createResource("http://ex.org/a"),
				ResourceFactory.createProperty("http://ex.org/p"), ResourceFactory.createResource("http://ex.org/b")));

		assertEquals("3", call("initialize", "[]", "3").get("id").getAsString());
		assertTrue(Command.kb.getModel(false).isEmpty());
	}

	@Test
	public void malformedRequestsGetErrorReplies() {
		// These malformed requests are sent raw rather than through call, because call always adds
		// both a method and an id.
		assertEquals("The request is not a well-formed JSON-RPC request message.",
				errorOf(JsonParser.parseString(ApiFrontController.respond("not json")).getAsJsonObject()));
		assertEquals("Method name is missing in the request.",
				errorOf(JsonParser.parseString(ApiFrontController.respond("{\"id\":1}")).getAsJsonObject()));
		assertEquals("Request ID is missing.",
				errorOf(JsonParser.parseString(ApiFrontController.respond("{\"method\":\"initialize\"}")).getAsJsonObject()));
		JsonObject unknown = call("frobnicate", "[]", "6");
		assertEquals("Unsupported method: frobnicate", errorOf(unknown));
		assertEquals("6", unknown.get("id").getAsString());
	}

	@Test
	public void badParamsGetErrorReplies() {
		assertEquals("The method parameters are not properly structured. An array with a single string element is expected.",
				errorOf(call("execute_sparql_update", "{\"a\":1}", "7")));
		assertEquals("The paratmeters array is empty.", errorOf(call("execute_sparql_update", "[]", "8")));
		// A parameter holding only a space counts as an empty request string.
		assertEquals("The request string is empty.", errorOf(call("execute_sparql_query", "[\" \"]", "9")));
	}
}
