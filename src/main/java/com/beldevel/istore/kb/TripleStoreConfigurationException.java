/*
 * Subclass of InferenceStoreException whose three constructors hand a message, a message with a
 * cause, or a cause alone straight to the superclass.
 */
package com.beldevel.istore.kb;

import com.beldevel.istore.InferenceStoreException;

public class TripleStoreConfigurationException extends InferenceStoreException {

    private static final long serialVersionUID = 1L;


    public TripleStoreConfigurationException(String msg) {
        super(msg);
    }


    public TripleStoreConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }


    public TripleStoreConfigurationException(Throwable cause) {
        super(cause);
    }

}
