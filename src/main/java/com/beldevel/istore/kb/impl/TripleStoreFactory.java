package com.beldevel.istore.kb.impl;

import com.beldevel.istore.kb.TripleStore;

/**
 * Factory for creating {@link TripleStore} instances.
 */
public class TripleStoreFactory {

    private TripleStoreFactory() {
    }

    /**
     * Creates an in-memory {@link TripleStore} instance.
     */
    public static TripleStore createInstance() {
        // Every call builds a new store; nothing is cached or shared.
        return new InMemoryJenaTripleStore();
    }
}
