/*
 * Handles request_service by returning the text of json/exec-script.json as the result string,
 * with the path resolved against the process working directory.
 */
package com.beldevel.istore.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command returns the contents of a fixed JSON file as its result.
 *
 */
class RequestServiceCommand extends Command {

	RequestServiceCommand(String id, String paramsJson) {
		super(id, paramsJson);
	}

	@Override
	JsonRpcResponse execute() {
		File path = new File(EXEC_SCRIPT);
		try {
			// The file is read again on every call, in the platform default charset, and params
			// are ignored.
			return new JsonRpcResponse(id, FileUtils.readFileToString(path, Charset.defaultCharset()));
		} catch (IOException e) {
			String msg = "Failed to load the hardcoded response";
			logger.error(msg, e);
			// The IOException detail is logged but left out of the client's error message.
			return new JsonRpcErrorResponse(id, msg);
		}
	}

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final String EXEC_SCRIPT = "json/exec-script.json";
}
