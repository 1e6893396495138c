/*
 * Checks two helper classes. SparqlUtils must flag a DELETE update and pass an INSERT one.
 * DatasetUtils must write an ontology model as Turtle and as RDF/XML that both read back to the
 * same graph, and must prune the model down to a single statement.
 */
package com.beldevel.istore.kb.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.istore.util.DatasetUtils;

import java.io.StringReader;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.Test;

public class LibraryHelpersTest {

	/**
	 * Two triples: the ontology header and one literal statement, so the prune at the end keeps
	 * one of the two.
	 */
	private static final String TURTLE = "@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
			+ "<http://ex.org/ont> a owl:Ontology .\n"
			+ "<http://ex.org/a> <http://ex.org/p> \"v\" .\n";

	@Test
	public void deleteOperationsAreDetected() {
		assertTrue(SparqlUtils.containsDeleteOperation("DELETE { ?s ?p ?o } WHERE { ?s ?p ?o }"));
		assertFalse(SparqlUtils.containsDeleteOperation("INSERT { ?s ?p 1 } WHERE { ?s ?p ?o }"));
	}

	@Test
	public void modelsAreWrittenAndPruned() {
		OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		model.read(new StringReader(TURTLE), null, "TTL");
		Model fromTurtle = ModelFactory.createDefaultModel().read(new StringReader(DatasetUtils.toTurtlePretty(model)), null, "TTL");
		Model fromXml = ModelFactory.createDefaultModel().read(new StringReader(DatasetUtils.toRdfXmlPretty(model)), null, "RDF/XML");
		// Compared with the base model, which holds just the two parsed triples, so any triple a
		// writer loses or adds fails the test.
		assertTrue(fromTurtle.isIsomorphicWith(model.getBaseModel()));
		assertTrue(fromXml.isIsomorphicWith(model.getBaseModel()));
		assertEquals(1, DatasetUtils.prune(model).size());
	}
}
