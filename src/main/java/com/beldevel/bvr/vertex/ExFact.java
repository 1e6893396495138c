/*
 * An empty entry of a token shape, with no fields yet.
 */
package com.beldevel.bvr.vertex;

/**
 * One entry of a token shape: a fact or bound value in the token produced by a vertex.
 */
public class ExFact {

    public ExFact() {
    }
}
