package com.beldevel.istore.kb.impl;

import com.beldevel.istore.kb.InferenceStore;
import com.beldevel.istore.kb.InferenceStoreListener;
import com.beldevel.istore.kb.KBConfiguration;

/**
 * A factory for creating new, stateful Inference Store instances.
 */
public class InferenceStoreFactory {

    /**
     * Creates a new inference store.
     */
    public static InferenceStore createNewInferenceStore(
            KBConfiguration configuration, InferenceStoreListener listener) {
        // Each call builds a new StatefulInferenceStore from the given configuration and listener.
        return new StatefulInferenceStore(configuration, listener);
    }

}
