/*
 * Reply that Gson turns into JSON; the one-argument constructor leaves result null for data-less
 * commands.
 */
package com.beldevel.istore.api;

class JsonRpcResponse {
	JsonRpcResponse(String id, String result) {
		this.id = id;
		this.result = result;
	}
	protected JsonRpcResponse(String id) {
		this.id = id;
		this.result = null;
	}
	String id;
	String result;
	/*
	 * JSON-RPC protocol version.
	 */
	static final String jsonrpc = "2.0";

}
