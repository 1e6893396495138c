/*
 * Gson fills these fields; params stays an untyped Object so ApiHelper can re-serialize it.
 */
package com.beldevel.istore.api;

class JsonRpcRequest {
    String getJsonrpc() {
		return jsonrpc;
	}
	String getId() {
		return id;
	}
	String getMethod() {
		return method;
	}
	Object getParams() {
		return params;
	}
	String jsonrpc;
    String id;
	String method;
    Object params;
}
