/*
 * Checked subtype of TripleHandlerException, built from a message or a wrapped cause; recordRange
 * and recordRest on datatype handlers declare it.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandlerException;

public class VisTripleHandlerException extends TripleHandlerException {

	private static final long serialVersionUID = -5899250142961871167L;

	public VisTripleHandlerException(String message) {
		super(message);
	}

	public VisTripleHandlerException(Exception e) {
		super(e);
	}

}
