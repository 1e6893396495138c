/*
 * Handles the execute_sparql_update method, which CommandFactory maps by name to this class. The
 * single string parameter goes to runUpdate on the store that all commands share. Success returns
 * a response with only the id and a null result, and failure returns an error response carrying
 * the message.
 */
package com.beldevel.istore.api;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.beldevel.istore.InferenceStoreException;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteSparqlUpdateCommand extends Command {

	ExecuteSparqlUpdateCommand(String id, String paramsJson) {
		super(id, paramsJson);
	}

	@Override
	JsonRpcResponse execute() {
		String sparqlUpdate;
		try {
			sparqlUpdate = getSingleStringParam();
		} catch (Exception e) {
			// The localized message is used here, while the store-failure branch below goes
			// through the Throwable constructor, which uses getMessage.
			return new JsonRpcErrorResponse(id, e.getLocalizedMessage());
		}
		if (InferenceStoreConfiguration.PRINT_SPARQL) {
			logger.debug("Received a SPARQL update:\n{}\n", sparqlUpdate);
		} else {
			logger.debug("Received a SPARQL update.");
		}
		try {
			// Only the runUpdate call is timed, not the parameter parsing.
			if (InferenceStoreConfiguration.TIME_API_OPERATIONS) {
				Instant start = Instant.now();
				kb.runUpdate(sparqlUpdate);
				Instant end = Instant.now();
				logger.debug("Total time to execute a SPARQL Update: {} ms", Duration.between(start, end).toMillis());
			} else {
				kb.runUpdate(sparqlUpdate);
			}
			return new JsonRpcResponse(id);
		} catch (InferenceStoreException e) {
			logger.error("An error occurred while executing a SPARQL Update request: {}", e.getMessage());
			e.printStackTrace();
			return new JsonRpcErrorResponse(id, e);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ExecuteSparqlUpdateCommand.class);

}
