/*
 * Handles the initialize method by calling reset on the store that all commands share, and ignores
 * params. A successful reset returns an id-only response with a null result; a failed reset
 * returns an error response with the exception message.
 */
package com.beldevel.istore.api;

import com.beldevel.istore.InferenceStoreConfiguration;
import com.beldevel.istore.InferenceStoreException;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializeCommand extends Command {

	InitializeCommand(String id, String paramsJson) {
		super(id, paramsJson);
	}

	@Override
	JsonRpcResponse execute() {
		try {
			if (InferenceStoreConfiguration.TIME_API_OPERATIONS) {
				Instant start = Instant.now();
				kb.reset();
				Instant end = Instant.now();
				logger.debug("Total time to initialize: {} ms", Duration.between(start, end).toMillis());
			} else {
				kb.reset();
			}
		} catch (InferenceStoreException e) {
			logger.error("Failed to initialize the Inference Store: {}", e.getMessage());
			return new JsonRpcErrorResponse(id, e);
		}
		// Reached only when reset threw nothing.
		return new JsonRpcResponse(id);
	}

	private static final Logger logger = LoggerFactory.getLogger(InitializeCommand.class);

}
