/*
 * Maps a JSON SPARQL result string onto SparqlQueryResult with Gson reflection, wrapping any
 * failure, including malformed JSON, in SparqlQueryException.
 */
package com.beldevel.istore.kb.impl;

import com.google.gson.Gson;
import com.beldevel.istore.kb.SparqlQueryException;
import com.beldevel.istore.kb.SparqlQueryResult;

class SparqlQueryResultParser {
	
	public static SparqlQueryResult parse(String sparqlResultInJson) throws SparqlQueryException {
		try {
			Gson gson = new Gson();
			return gson.fromJson(sparqlResultInJson, SparqlQueryResult.class);
		} catch(Exception e) {
			throw new SparqlQueryException("Failed to parse a SPARQL query response.", e);
		}
	}
}
