/*
 * Builds an InferenceStore straight from a KBConfiguration read from a temporary working
 * directory, then runs updates, queries and the InferenceStoreUtils helpers against it. Each
 * test's setup copies the project's bvrconfig.xml and configuration.xsd, writes an
 * istore.properties and places the ontology in onts/. newStore then creates the store and spends
 * its first reset. The tests check inference driven by that ontology, how updates and resets
 * restart it, and what the skip flags let through.
 */
package com.beldevel.istore.kb.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldevel.istore.kb.InferenceStore;
import com.beldevel.istore.kb.KBConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.jena.iri.IRI;
import org.apache.jena.iri.IRIFactory;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.vocabulary.RDF;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The store over a working copy of conf/ whose onts/ holds a small ontology. The dump keeps blank
 * nodes, so that the ontology's RDF lists reach the reasoner.
 */
public class InferenceStoreTest {

	private static final String S = "http://ex.org/school#";
	private static final String PREFIXES = "PREFIX s: <" + S + "> ";

	private static final String ONTOLOGY = "<?xml version=\"1.0\"?>\n"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
			+ "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\"\n"
			+ "    xml:base=\"http://ex.org/school\">\n"
			+ "  <owl:Ontology rdf:about=\"\"/>\n"
			+ "  <owl:Class rdf:about=\"#Student\"><rdfs:subClassOf rdf:resource=\"#Person\"/></owl:Class>\n"
			+ "  <owl:Class rdf:about=\"#TeachingStudent\"><owl:intersectionOf rdf:parseType=\"Collection\">\n"
			+ "    <owl:Class rdf:about=\"#Teacher\"/><owl:Class rdf:about=\"#Student\"/></owl:intersectionOf></owl:Class>\n"
			+ "  <owl:DatatypeProperty rdf:about=\"#age\"/>\n"
			+ "  <owl:DatatypeProperty rdf:about=\"#ageInYears\"><rdfs:subPropertyOf rdf:resource=\"#age\"/></owl:DatatypeProperty>\n"
			+ "  <owl:ObjectProperty rdf:about=\"#hasParent\"/>\n"
			+ "  <owl:ObjectProperty rdf:about=\"#hasChild\"><owl:inverseOf rdf:resource=\"#hasParent\"/></owl:ObjectProperty>\n"
			+ "</rdf:RDF>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private KBConfiguration config;

	@Before
	public void makeWorkingCopy() throws Exception {
		File root = folder.getRoot();
		File conf = new File(root, "conf");
		// The copies go into the per-test TemporaryFolder, which JUnit deletes after each test, so
		// every test starts from fresh files.
		FileUtils.copyFileToDirectory(new File("conf/bvrconfig.xml"), conf);
		FileUtils.copyFileToDirectory(new File("conf/configuration.xsd"), conf);
		FileUtils.writeStringToFile(new File(conf, "istore.properties"), "triple.store.skip.blank.subjects = false\n"
				+ "triple.store.skip.blank.predicates = false\ntriple.store.skip.blank.objects = false\n",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(root, "onts/school.owl"), ONTOLOGY, StandardCharsets.UTF_8);
		config = new KBConfiguration("istore", root.getPath(), conf.getPath(), root.getPath()) {
			@Override
			public void componentSpecificHandler(File configFile, PropertiesConfiguration properties) {
			}
		};
		// The files must be loaded before newStore reads this configuration. Tests change skip
		// fields on this object before creating the store.
		config.loadFromFile();
	}

	private InferenceStore newStore() throws Exception {
		InferenceStore kb = InferenceStoreFactory.createNewInferenceStore(config, null);
		kb.reset(); // the first reset is ignored, as the server's first initialize
		return kb;
	}

	private static Set<String> select(InferenceStore kb, String where) throws Exception {
		return kb.runQuery(PREFIXES + "SELECT ?x WHERE { " + where + " }").getDistinctBindingsFor("x");
	}

	@Test
	public void theOntologyInOntsDrivesInferenceAcrossUpdatesAndResets() throws Exception {
		InferenceStore kb = newStore();
		kb.runUpdate(PREFIXES + "INSERT DATA { s:ann a s:Student }");
		// ann is only asserted to be a Student; the answer comes from the ontology's subClassOf
		// axiom.
		assertEquals(Collections.singleton(S + "ann"), select(kb, "?x a s:Person"));
		// The second query reuses the inference: the inferred triple is in the store itself.
		assertTrue(kb.getModel(false).contains(ResourceFactory.createResource(S + "ann"), RDF.type,
				ResourceFactory.createResource(S + "Person")));
		// The store's model turns imports off for itself alone, not in Jena's shared OWL_MEM spec.
		assertTrue(OntModelSpec.OWL_MEM.getDocumentManager().getProcessImports());
		assertEquals(Collections.singleton(S + "ann"), select(kb, "?x a s:Person"));

		// An update after a query starts again from the ontologies.
		kb.runUpdate(PREFIXES + "INSERT DATA { s:bob a s:Student }");
		// Only bob is answered: ann, inserted before the earlier queries, no longer appears once
		// an update follows a query.
		assertEquals(Collections.singleton(S + "bob"), select(kb, "?x a s:Person"));

		kb.reset();
		kb.runUpdate(PREFIXES + "INSERT DATA { s:cid a s:Student , s:Teacher }");
		// cid is both Teacher and Student, so the intersection read from the collection makes him
		// a TeachingStudent.
		assertEquals(Collections.singleton(S + "cid"), select(kb, "?x a s:TeachingStudent"));
	}

	@Test
	public void theSkipFlagsHoldBackWhatTheyNameAndBlanksAreRenamed() throws Exception {
		// These are set on the configuration before newStore, so the store built from it reads
		// them.
		config.SKIP_TYPE_THING = false;
		config.SKIP_BLANK_SUBJECTS = false;
		InferenceStore kb = newStore();
		kb.runUpdate(PREFIXES + "INSERT DATA { s:ann a s:Student . [] a s:Student }");
		Set<String> people = select(kb, "?x a s:Person");
		// Two Persons are found: ann and the blank node written [], which is kept now that blank
		// subjects are no longer skipped.
		assertEquals(2, people.size());
		assertTrue(people.remove(S + "ann"));
		assertTrue(people.toString(), people.iterator().next().startsWith("http://inferred-blank/id-"));
		// With SKIP_TYPE_THING off, owl:Thing types are now answered.
		assertTrue(select(kb, "?x a <http://www.w3.org/2002/07/owl#Thing>").contains(S + "ann"));
		// Still held back: reflexive subclass axioms and inferred domains.
		assertTrue(select(kb, "?x <http://www.w3.org/2000/01/rdf-schema#subClassOf> ?x").isEmpty());
		assertTrue(select(kb, "?x <http://www.w3.org/2000/01/rdf-schema#domain> ?c").isEmpty());
	}

	@Test
	public void libraryCallsAnswerWithInferredFacts() throws Exception {
		InferenceStore kb = newStore();
		// ageInYears is a subproperty of age, and hasChild is the inverse of hasParent. So the
		// helpers below find ann's age 41 and bob's parent only through inference.
		kb.runUpdate(PREFIXES + "INSERT DATA { s:ann s:ageInYears 41 ; s:hasChild s:bob . s:bob a s:Student }");
		IRIFactory iris = new IRIFactory();
		IRI ann = iris.construct(S + "ann");
		IRI bob = iris.construct(S + "bob");

		// ann has no type of her own, so bob, a Student, is the only Person.
		assertEquals(Collections.singleton(S + "bob"), kb.runQuery(PREFIXES + "SELECT ?x WHERE { ?x a s:Person }")
				.getDistinctBindingsFor("x"));
		assertTrue(kb.runAsk(PREFIXES + "ASK { s:bob s:hasParent s:ann }"));
		assertTrue(kb.getModel(true).contains(ResourceFactory.createResource(S + "bob"), RDF.type,
				ResourceFactory.createResource(S + "Person")));
		assertEquals(Collections.singleton(bob), InferenceStoreUtils.getIndividuals(kb, PREFIXES, "s:Person"));
		// The first value of ann's inferred age assertions reads back as the int 41.
		assertEquals(41, InferenceStoreUtils.getDataPropertyAssertions(kb, PREFIXES, ann, "s:age").get(0).getInt());
		assertTrue(InferenceStoreUtils.getAllDataPropertyAssertions(kb, ann).containsKey(iris.construct(S + "age")));
		assertEquals(Collections.singletonList(ann),
				InferenceStoreUtils.getAllObjectPropertyAssertions(kb, bob).get(iris.construct(S + "hasParent")));
		assertEquals(Collections.singleton(bob),
				InferenceStoreUtils.runCustomQuery(kb, PREFIXES, "SELECT ?x WHERE { ?x s:hasParent ?y }"));
	}
}
