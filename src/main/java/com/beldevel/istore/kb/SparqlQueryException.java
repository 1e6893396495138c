/*
 * Exception for SPARQL query failures, a subtype of InferenceStoreException built from a message,
 * a cause, or both.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

public class SparqlQueryException extends InferenceStoreException {
	private static final long serialVersionUID = 1L;

	public SparqlQueryException(String msg) {
		super(msg);
	}

	public SparqlQueryException(Throwable cause) {
		super(cause);
	}

	public SparqlQueryException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
