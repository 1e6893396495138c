/*
 * Exception for inference engine failures, extending InferenceStoreException with a message
 * constructor and a message-plus-cause constructor.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

public class InferenceEngineException extends InferenceStoreException {
	private static final long serialVersionUID = 1L;

	public InferenceEngineException(String msg) {
		super(msg);
	}

	public InferenceEngineException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
