/*
 * An unchecked exception carrying only a message, which TopQuery rewraps as a BaseException.
 */
package com.beldevel.bvr.query;

/**
 * Reports a query that cannot be planned or uses its variables improperly.
 */
public class QueryEvalException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public QueryEvalException(String message) {
        super(message);
    }
}
