/*
 * Defines the checked exception a triple handler throws to stop handling, carrying either a text
 * message or a wrapped cause.
 */
package com.beldevel;

/**
 * Checked failure of triple handling, built from either a message or an underlying exception.
 */
public class TripleHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public TripleHandlerException(String message) {
        super(message);
    }

    public TripleHandlerException(Throwable cause) {
        super(cause);
    }
}
