/*
 * Handles the execute_sparql_query method, which CommandFactory maps here by name:
 * execute_sparql_query becomes "Execute Sparql Query", then ExecuteSparqlQueryCommand. execute
 * takes the query from the first element of the params array and runs it on the store that all
 * commands share. The raw result string becomes the response result, and any parse or store
 * failure becomes an error response with the exception message.
 */
package com.beldevel.istore.api;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.beldevel.istore.InferenceStoreException;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExecuteSparqlQueryCommand extends Command {

	ExecuteSparqlQueryCommand(String id, String paramsJson) {
		super(id, paramsJson);
	}

	@Override
	JsonRpcResponse execute() {
		String query;
		try {
			query = getSingleStringParam();
		} catch (Exception e) {
			// A malformed or empty params array ends here, before any logging or store access.
			return new JsonRpcErrorResponse(id, e);
		}
		if (InferenceStoreConfiguration.PRINT_SPARQL) {
			logger.debug("Received a SPARQL query:\n{}\n", query);
		} else {
			logger.debug("Received a SPARQL query.");
		}
		try {
			String result;
			// Only the store call is timed, not the parameter parsing.
			if (InferenceStoreConfiguration.TIME_API_OPERATIONS) {
				Instant start = Instant.now();
				result = kb.runQueryWithoutParsingResults(query);
				Instant end = Instant.now();
				logger.debug("Total time to execute a SPARQL query: {} ms", Duration.between(start, end).toMillis());
			} else {
				result = kb.runQueryWithoutParsingResults(query);
			}
			return new JsonRpcResponse(id, result);
		} catch (InferenceStoreException e) {
			logger.error("An error occurred while executing a SPARQL query: {}", e.getMessage());
			return new JsonRpcErrorResponse(id, e);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ExecuteSparqlQueryCommand.class);

}
