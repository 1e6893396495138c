package com.beldevel.istore.api;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses requests and returns the Commands that can be executed to produce the responses.
 *
 */
class ApiHelper {

	private String json;

	ApiHelper(String json) {
		this.json = json;
	}

	/**
	 * Based on the JSON passed to the constructor, it will return the appropriate Command object.
	 */
	Command getCommand() {
		JsonRpcRequest request;
		try {
			request = toRequest(json);
		} catch (ApiException e) {
			// The error response has a null id, since the id itself may be what failed validation.
			return new InvalidRequestCommand(e.getLocalizedMessage());
		}
		System.out.println("\n");
		logger.info("Client requests to invoke '{}'", request.getMethod());
		// Params are turned back into a JSON string because each command parses its own params
		// shape.
		String paramsJson = new Gson().toJson(request.getParams());
		try {
			return CommandFactory.create(request.getId(), request.getMethod(), paramsJson);	
		} catch (ApiException e) {
			logger.error("Command handling method '{}' could not be instantiated.", request.getMethod(), e);
			// Null message: the client gets an error without detail; the cause is only logged.
			return new InvalidRequestCommand(null);
		}
	}

	/**
	 * Translates a string to JsonRpcRequest. Validation takes place here.
	 */
	private static JsonRpcRequest toRequest(String json) throws ApiException {
		JsonRpcRequest request;
		try {
			// Any Gson parse failure maps to the same generic message.
			request = new Gson().fromJson(json, JsonRpcRequest.class);
		} catch (Exception e) {
			throw new ApiException("The request is not a well-formed JSON-RPC request message.");
		}
		// Gson returns null for null or empty input, so an empty body ends up here.
		if (request == null) {
			throw new ApiException("The request is not a well-formed JSON-RPC request message.");
		}
		if (StringUtils.isBlank(request.getMethod())) {
			throw new ApiException("Method name is missing in the request.");
		}
		// Requests without an id are rejected, so every accepted request gets a reply carrying its
		// id.
		if (StringUtils.isBlank(request.getId())) {
			throw new ApiException("Request ID is missing.");
		}
		return request;
	}

	private Logger logger = LoggerFactory.getLogger(this.getClass());

}
