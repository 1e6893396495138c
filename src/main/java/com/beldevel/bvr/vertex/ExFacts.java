/*
 * Holds a token shape as an array whose only entry is the given ExFact.
 */
package com.beldevel.bvr.vertex;

/**
 * The shape of the token a vertex produces.
 */
public class ExFacts {

    protected ExFact[] facts;

    public ExFacts(ExFact fact) {
        this.facts = new ExFact[] { fact };
    }
}
