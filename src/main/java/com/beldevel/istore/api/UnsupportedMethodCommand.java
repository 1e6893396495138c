/*
 * CommandFactory returns this fallback when no class is named after the method, for example
 * foo_bar with no FooBarCommand; it logs a warning and replies with an error that names the
 * method.
 */
package com.beldevel.istore.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UnsupportedMethodCommand extends Command {
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private String method;

	UnsupportedMethodCommand(String id, String method) {
		super(id, null);
		this.method = method;
	}

	@Override
	JsonRpcResponse execute() {
		logger.warn("Client requested to invoke a method that is not present on the server: {}", method);
		return new JsonRpcErrorResponse(id, "Unsupported method: " + method);
	}
}
