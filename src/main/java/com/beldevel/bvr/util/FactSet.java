/*
 * Wraps a LinkedHashSet of facts, so duplicates are detected through Fact's equals and hashCode,
 * and iteration follows insertion order.
 */
package com.beldevel.bvr.util;

import com.beldevel.bvr.Fact;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of facts without duplicates. Facts are equal when their slots are the same.
 */
public class FactSet implements Iterable<Fact> {

    /**
     * Insertion order is kept. Re-adding a fact already held does not move it.
     */
    private final LinkedHashSet<Fact> facts = new LinkedHashSet<Fact>();

    public FactSet() {
    }

    /** Returns true if the fact was new. */
    public boolean add(Fact fact) {
        return facts.add(fact);
    }

    /** Returns true if the fact was held. */
    public boolean remove(Fact fact) {
        return facts.remove(fact);
    }

    public int size() {
        return facts.size();
    }

    @Override
    public Iterator<Fact> iterator() {
        return facts.iterator();
    }

    /**
     * Reports only the count, with a trailing newline.
     */
    public String showInternalStructure() {
        return "Fact set of " + facts.size() + " facts\n";
    }
}
