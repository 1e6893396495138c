package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * Contains a single element which is used as a base class for any classes which do so.
 */
public abstract class SingleElement<E extends Clump<E,K>,K> implements Clump<E,K> {
    /*
     * Implements Clump interface.
     */
    @Override
    public int size() {
        return 1;
    }

    /*
     * Implements Clump interface.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean sameKey(Feature<E,K> feature, K key) {
        // The unchecked cast assumes the subclass is itself an E.
        return feature.sameKey((E) this, key);
    }

    /*
     * Implements Clump interface.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean sameFeature(Feature<E,K> feature, E other) {
        return feature.sameFeature(other, (E) this);
    }

    /*
     * Implements Clump interface.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int featureCode(Feature<E,K> feature) {
        return feature.featureCode((E) this);
    }

    /*
     * Implements Clump interface.
     */
    @Override
    public abstract void display(StringBuilder sb, String indent);

    /*
     * Implements Clump interface.
     *
     * Adds an entry point if it differs from this one. Otherwise NULL is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Clump<E,K> attach(E entryPoint) {
        // An equal element leaves nothing to change and gives null. A different one turns this
        // into a two-element ClumpList with this element first.
        if (equals(entryPoint)) {
            return null;
        }
        return new ClumpList<>((E) this, entryPoint);
    }

    /*
     * Implements Clump interface.
     *
     * Removes the entry point if it equals this one. Otherwise this object is returned.
     */
    @Override
    public Clump<E,K> detach(E entryPoint) {
        if (equals(entryPoint)) {
            // Detaching itself leaves the shared empty clump.
            return EmptyClump.set;
        }
        return this;
    }

    /*
     * Implements Clump interface.
     *
     * Updates the entry point for this object.
     */
    @Override
    public Clump<E,K> update(E entryPoint) {
        // This is the same as attach, so updating with a different object yields a list instead of
        // replacing this one.
        return attach(entryPoint);  // we don't support attaching different objects with the same identifying key
    }

    /*
     * Implements Clump interface.
     *
     * Returns list iterator.
     */
    @Override
    public Iterator<E> iterator() {
        // Yields this element exactly once.
        return (Iterator<E>)new Singleton<SingleElement<E,K>>(this);
    }
}
