/*
 * Runs inference end to end through ApiFrontController. Each test empties the store with
 * initialize and inserts triples by a SPARQL update, then runs SELECT queries whose ?x values must
 * match sets that include inferred answers. The expected sets follow RDFS and OWL rules applied to
 * the inserted schema and data. An inconsistent store must make a query fail with an error reply.
 */
package com.beldevel.istore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class InferenceApiTest {

	private static final String PREFIXES = "PREFIX ex: <http://ex.org/#> "
			+ "PREFIX owl: <http://www.w3.org/2002/07/owl#> "
			+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> ";

	@BeforeClass
	public static void loadConfiguration() throws Exception {
		InferenceStoreConfiguration.load();
	}

	private static JsonObject call(String method, String param) {
		// The SPARQL text is encoded as a JSON string through JsonPrimitive so its quotes are
		// escaped. A null param gives an empty params array, and the id is always 1.
		String request = "{\"jsonrpc\":\"2.0\",\"method\":\"" + method + "\",\"params\":["
				+ (param == null ? "" : new com.google.gson.JsonPrimitive(param).toString()) + "],\"id\":1}";
		return JsonParser.parseString(ApiFrontController.respond(request)).getAsJsonObject();
	}

	/** Starts from an empty store: initialize, then an update with the given triples. */
	private static void insert(String triples) {
		call("initialize", null);
		JsonObject reply = call("execute_sparql_update", PREFIXES + "INSERT DATA { " + triples + " }");
		assertFalse(reply.toString(), reply.has("error"));
	}

	/** The values of ?x in the answer of a SELECT query. */
	private static Set<String> select(String where) {
		JsonObject reply = call("execute_sparql_query", PREFIXES + "SELECT ?x WHERE { " + where + " }");
		assertFalse(reply.toString(), reply.has("error"));
		// The result member is itself a string of SPARQL JSON results, so it is parsed a second
		// time.
		JsonObject results = JsonParser.parseString(reply.get("result").getAsString()).getAsJsonObject();
		Set<String> values = new HashSet<>();
		for (JsonElement b : results.getAsJsonObject("results").getAsJsonArray("bindings"))
			values.add(b.getAsJsonObject().getAsJsonObject("x").get("value").getAsString());
		return values;
	}

	private static Set<String> ex(String... names) {
		Set<String> set = new HashSet<>();
		for (String n : names)
			set.add("http://ex.org/#" + n);
		return set;
	}

	@Test
	public void queriesAnswerWithInferredTriples() {
		insert("ex:Student rdfs:subClassOf ex:Person . ex:Person rdfs:subClassOf ex:Agent . "
				+ "ex:teaches rdfs:domain ex:Teacher ; rdfs:range ex:Student . "
				+ "ex:ancestorOf a owl:TransitiveProperty . ex:knows a owl:SymmetricProperty . "
				+ "ex:hasChild owl:inverseOf ex:hasParent . ex:Human owl:equivalentClass ex:Person . "
				+ "ex:Parent owl:onProperty ex:hasChild ; owl:someValuesFrom ex:Person . "
				+ "ex:TeachingStudent owl:intersectionOf ex:l1 . ex:l1 rdf:first ex:Teacher ; rdf:rest ex:l2 . "
				+ "ex:l2 rdf:first ex:Student ; rdf:rest rdf:nil . "
				+ "ex:ann ex:teaches ex:bob . ex:bob ex:teaches ex:cid . "
				+ "ex:ann ex:ancestorOf ex:bob . ex:bob ex:ancestorOf ex:cid . "
				+ "ex:ann ex:knows ex:dan . ex:dan ex:hasChild ex:eve . ex:eve a ex:Student . "
				+ "ex:eve owl:sameAs ex:eva . ");
		// eve is a Student, so she is a Person and an Agent, and eva shares her types by sameAs.
		// bob and cid are Students as ranges of teaches. ann is missing because nobody teaches
		// her.
		assertEquals(ex("bob", "cid", "eve", "eva"), select("?x a ex:Agent"));
		assertEquals(ex("bob", "cid", "eve", "eva"), select("?x a ex:Human"));
		assertEquals(ex("ann", "bob"), select("?x a ex:Teacher"));
		assertEquals(ex("bob", "cid"), select("ex:ann ex:ancestorOf ?x"));
		assertEquals(ex("ann"), select("ex:dan ex:knows ?x"));
		// dan hasChild eve gives eve hasParent dan through the inverse, and sameAs carries it to
		// eva.
		assertEquals(ex("dan"), select("ex:eva ex:hasParent ?x"));
		assertEquals(ex("dan"), select("?x a ex:Parent"));
		// bob teaches cid, so he is a Teacher, and ann teaches him, so he is a Student: he meets
		// both members of the intersection list.
		assertEquals(ex("bob"), select("?x a ex:TeachingStudent"));
		// Filtered out by the default reasoner.skip.* flags: types owl:Thing, reflexive sameAs, helper triples.
		assertTrue(select("?x a owl:Thing").isEmpty());
		assertTrue(select("?x owl:sameAs ?x").isEmpty());
		assertTrue(select("?x ?p ?o FILTER(!STRSTARTS(STR(?p), \"http\"))").isEmpty());
	}

	@Test
	public void anInconsistentStoreGivesAnErrorReply() {
		// tom is typed with two disjoint classes, so any query, even one without the prefixes, is
		// answered with the inconsistency error.
		insert("ex:Cat owl:disjointWith ex:Dog . ex:tom a ex:Cat , ex:Dog .");
		JsonObject reply = call("execute_sparql_query", "SELECT * WHERE { ?s ?p ?o }");
		assertEquals("The KB is inconsistent, cannot procede with inference.",
				reply.getAsJsonObject("error").get("message").getAsString());
	}
}
