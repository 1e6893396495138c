/*
 * Unchecked exception, built either from a plain message or by wrapping another exception as its
 * cause.
 */
package com.beldevel.owlapi;

public class VisRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -1332741030954285154L;

	public VisRuntimeException(String message) {
		super(message);
	}

	public VisRuntimeException(Exception e) {
		super(e);
	}
}
