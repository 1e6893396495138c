/*
 * Subclass of InferenceStoreException thrown by the in-memory Jena store and declared on the
 * inference engine's load and run path; its constructors forward a message, a cause or both
 * unchanged.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

public class TripleStoreException extends InferenceStoreException {

    private static final long serialVersionUID = 1L;


    public TripleStoreException(String msg) {
        super(msg);
    }


    public TripleStoreException(String msg, Throwable cause) {
        super(msg, cause);
    }


    public TripleStoreException(Throwable cause) {
        super(cause);
    }

}
