package com.beldevel.istore.api;

import com.google.gson.Gson;
import com.beldevel.istore.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the class that acts as a front controller to the entire set of the customer-facing APIs. All of
 * the requests come in as JSON-RPC requests and every response is returned as a JSON-RPC response.
 *
 */
public class ApiFrontController {
	private static final Logger logger = LoggerFactory.getLogger(ApiFrontController.class);

	/**
	 * The major entry point of the API layer. Accepts a well-formed JSON-RPC request string, and returns a JSON string in response.
	 * @param json	JSON RPC request.
	 * @return		JSON RPC response.
	 */
	public static String respond(String json){
		logger.trace("Received a request: {}", JsonUtils.beautify(json));
		ApiHelper helper = new ApiHelper(json);
		Command command = helper.getCommand();
		// Parse and dispatch failures come back as error commands, so malformed input still yields
		// a JSON-RPC response here.
		JsonRpcResponse response = command.execute();
		// Gson leaves out null and static fields by default, so replies without a result or error
		// code omit those members, and jsonrpc is not written.
		String responseString = new Gson().toJson(response);
		logger.trace("Returning response: {}", JsonUtils.beautify(responseString));
		return responseString;
	}

}
