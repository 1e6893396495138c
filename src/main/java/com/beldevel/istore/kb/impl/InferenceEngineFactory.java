package com.beldevel.istore.kb.impl;

import com.beldevel.istore.kb.InferenceEngine;
import com.beldevel.istore.kb.KBConfiguration;

/**
 * A factory for creating instances of the default inference engine.
 */
public class InferenceEngineFactory {

    /**
     * Holds only a static factory method and is never instantiated.
     */
    private InferenceEngineFactory() { }


    /**
     * Creates a new inference engine using the default implementation and the
     * given configuration.
     */
    public static InferenceEngine createInstance(KBConfiguration config) {
        // Each call returns a new engine with its own blank counter and lazy initialization.
        return new BaseVISorInferenceEngine(config);
    }

}
