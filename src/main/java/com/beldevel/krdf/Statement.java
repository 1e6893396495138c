/*
 * Holds one subject-predicate-object triple of nodes interned by a World, with accessors and an
 * N-Triples rendering.
 */
package com.beldevel.krdf;

/**
 * An immutable triple of interned nodes.
 */
public class Statement {
    private final Resource subject;
    private final Resource predicate;
    private final Resource object;

    /**
     * Creates a statement.
     * @param subject the subject node
     * @param predicate the predicate node
     * @param object the object node
     */
    public Statement(Resource subject, Resource predicate, Resource object) {
        // No null checks are made; World always passes interned nodes, so a predicate can be
        // compared with World's own nodes using ==.
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

    public Resource subject() {
        return subject;
    }

    public Resource predicate() {
        return predicate;
    }

    public Resource object() {
        return object;
    }

    /**
     * Returns the statement as an N-Triples line, without the line end.
     * @return the N-Triples text of the statement
     */
    @Override
    public String toString() {
        // Each part uses Resource.toString, e.g. <#a> <#p> "x"@en .
        return subject + " " + predicate + " " + object + " .";
    }
}
