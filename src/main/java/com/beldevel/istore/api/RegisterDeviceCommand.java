/*
 * Handles register_device with a fixed success message; params are never read, and the store is
 * untouched.
 */
package com.beldevel.istore.api;

class RegisterDeviceCommand extends Command {
	RegisterDeviceCommand(String id, String paramsJson) {
		super(id, paramsJson);
	}
	@Override
	JsonRpcResponse execute() {
		return new JsonRpcResponse(id, "Device has been successfully registered.");
	}
}
