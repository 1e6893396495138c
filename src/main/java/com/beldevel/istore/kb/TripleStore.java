package com.beldevel.istore.kb;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.shared.PrefixMapping;

public interface TripleStore {
	/**
	 * @param query SPARQL query. Can be a SELECT
	 * @return String representation of the result. If it's a SELECT, accurate JSON
	 *         format is expected.
	 * @throws TripleStoreException
	 */
	public String executeQuery(String query) throws TripleStoreException;

	public void executeUpdate(String update) throws TripleStoreException;

	public boolean executeAsk(String ask) throws TripleStoreException;

	/**
	 * Returns the constructed graph as a string. KBConfiguration.getAllTriplesQuery produces a
	 * CONSTRUCT query of this kind.
	 */
	public String executeConstruct(String construct) throws TripleStoreException;

	public OntModel getModel();

	public void loadModel(OntModel model);

	public void setPrefixMapping(PrefixMapping p);
}
