/*
 * Declares the operations of a store built on Jena ontology models. It loads facts from an
 * OntModel or from a collection of files, hands out its model (one overload takes a boolean named
 * inferred), and runs SPARQL queries, updates and ASK queries given as strings. It also has a
 * reset operation. Every operation except setPrefixMap can fail with InferenceStoreException.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

import java.io.File;
import java.util.Collection;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.shared.PrefixMapping;

public interface InferenceStore {

	void setPrefixMap(final PrefixMapping prefixMap);

	OntModel getModel() throws InferenceStoreException;

	OntModel getModel(boolean inferred) throws InferenceStoreException;

	void loadFacts(OntModel model) throws InferenceStoreException;

	void loadFacts(Collection<File> files) throws InferenceStoreException;

	void reset() throws InferenceStoreException;

	SparqlQueryResult runQuery(String query) throws InferenceStoreException;

	String runQueryWithoutParsingResults(String query) throws InferenceStoreException;

	void runUpdate(String query) throws InferenceStoreException;

	boolean runAsk(String query) throws InferenceStoreException;

}
