/*
 * Signals API-layer failures; its constructors pass a message, a cause or both to
 * InferenceStoreException, and ApiHelper turns thrown ones into error commands.
 */
package com.beldevel.istore.api;

import com.beldevel.istore.InferenceStoreException;

public class ApiException extends InferenceStoreException {
	private static final long serialVersionUID = 1L;

	public ApiException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	public ApiException(final String msg) {
		super(msg);
	}

	public ApiException(final Throwable cause) {
		super(cause);
	}

}
