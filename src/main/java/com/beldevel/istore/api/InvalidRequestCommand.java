package com.beldevel.istore.api;

/**
 * A special type of command that will generate JSON RPC response with the specific error message.
 * The generated response will still have a proper JSON RPC format.
 *
 */
class InvalidRequestCommand extends Command {

	private String message;

	InvalidRequestCommand(String message) {
		// No id and no params are known here, so the error response goes out with a null id.
		super(null, null);
		this.message = message;
	}

	@Override
	JsonRpcResponse execute() {
		return new JsonRpcErrorResponse(id, message);
	}
}
