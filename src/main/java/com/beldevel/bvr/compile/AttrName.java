/*
 * Gives the exact document spelling of each reserved attribute. A function then reads its call's
 * attribute map with, for example, PRINT_FACTS.getName(), which is the key "printFacts", and not
 * with the constant's own name.
 */
package com.beldevel.bvr.compile;

/**
 * The reserved attribute names of the rule document language. The parser copies the attributes of
 * a function element into the attribute map of its call, and functions read them back through
 * these names.
 */
public enum AttrName {

    /** The position to bind, on a bind element. */
    INDEX("index"),
    /** Whether a debug element prints the initial rete. */
    PRINT_INITIAL_RETE("printInitialRete"),
    /** Whether a debug element prints the fact base. */
    PRINT_FACTS("printFacts");

    private final String name;

    AttrName(String name) {
        this.name = name;
    }

    /**
     * The attribute name as written in documents.
     */
    public String getName() {
        return name;
    }
}
