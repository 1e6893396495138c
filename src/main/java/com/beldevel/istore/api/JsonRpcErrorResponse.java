/*
 * Error reply whose nested error object keeps code and data null unless the four-argument
 * constructor is used.
 */
package com.beldevel.istore.api;

class JsonRpcErrorResponse extends JsonRpcResponse {

	JsonRpcErrorResponse(String id, String code, String message, String data) {
		super(id);
		error.code = code;
		error.message = message;
		error.data = data;
	}

	JsonRpcErrorResponse(String id, String message) {
		super(id);
		error.message = message;
	}
	
	public JsonRpcErrorResponse(String id, Throwable cause) {
		// cause must be non-null, and its getMessage result, which may be null, becomes the error
		// message.
		this(id, cause.getMessage());
	}

	static class ErrorInfo {
		String code;
		String message;
		String data;
		
	}
	
	ErrorInfo error = new ErrorInfo();

	static final String jsonrpc = "2.0";

}
