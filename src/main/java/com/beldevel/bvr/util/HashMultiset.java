/*
 * Groups elements into clumps by feature and keeps them in buckets keyed by the feature code.
 * store finds the bucket, then the clump whose feature matches. attach or update may return a
 * different clump object, so the result replaces the old one, and comparing sizes before and after
 * tells whether an element was added. remove does the reverse and drops clumps and buckets that
 * become empty. getMatches looks up by key code, which works only because Feature requires
 * keyCode(key) to equal featureCode(e) for matching elements.
 */
package com.beldevel.bvr.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Holds elements grouped into clumps, hashed by the feature code of their group.
 * add and update return 5 when the element was stored and 7 when it was already there (or, for
 * update, when an existing element was updated); remove returns 9 when it removed the element
 * and 6 when it was not found.
 * @param E the element type; an element is its own one-element clump
 * @param K the key type
 */
public class HashMultiset<E extends Clump<E, K>, K> implements Multiset<E, K> {
    private final Feature<E, K> feature;

    /**
     * The clumps of each feature code. Clumps of different features may share a code.
     */
    private final HashMap<Integer, List<Clump<E, K>>> buckets = new HashMap<>();

    /**
     * size counts elements and numberOfSets counts clumps. store and remove update both together.
     */
    private int size = 0;

    private int numberOfSets = 0;

    /**
     * Constructs an empty multiset.
     * @param feature how elements are grouped and looked up by key
     */
    public HashMultiset(Feature<E, K> feature) {
        this.feature = feature;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int numberOfSets() {
        return numberOfSets;
    }

    @Override
    public int add(E e) {
        return store(e, false);
    }

    @Override
    public int update(E e) {
        return store(e, true);
    }

    /**
     * Attaches or updates an element in the clump of its feature, or stores it as a new clump.
     * @param e the element
     * @param update true to update an existing element
     * @return 5 if stored, 7 if already there or updated
     */
    private int store(E e, boolean update) {
        // Creates the bucket if it is missing, because store always ends by keeping the element
        // somewhere.
        List<Clump<E, K>> bucket = buckets.computeIfAbsent(feature.featureCode(e), c -> new ArrayList<>(1));
        for (int i = 0; i < bucket.size(); i++) {
            Clump<E, K> c = bucket.get(i);
            if (c.sameFeature(feature, e)) {
                int before = c.size();
                Clump<E, K> n = update ? c.update(e) : c.attach(e);
                // A null result from attach or update is reported as 7, and the bucket is left
                // unchanged.
                if (n == null) return 7;
                // The returned clump replaces the old one, since attaching to a one-element clump
                // may return a new, larger clump object.
                bucket.set(i, n);
                // An unchanged size means the element was already there or was updated in place,
                // so only the size count stays the same.
                if (n.size() == before) return 7;
                size++;
                return 5;
            }
        }
        // No clump has this feature, so the element becomes its own one-element clump. Adding a
        // and then b with the same feature gives size 1 with 1 set, then size 2 with 1 set.
        bucket.add(e);
        size++;
        numberOfSets++;
        return 5;
    }

    @Override
    public int remove(E e) {
        int code = feature.featureCode(e);
        List<Clump<E, K>> bucket = buckets.get(code);
        // Without a bucket for the code, no stored element can have this feature.
        if (bucket == null) return 6;
        for (int i = 0; i < bucket.size(); i++) {
            Clump<E, K> c = bucket.get(i);
            if (c.sameFeature(feature, e)) {
                // A single element gives itself back when it differs, and a list shrinks in
                // place, so the size tells whether anything was removed.
                int before = c.size();
                Clump<E, K> n = c.detach(e);
                if (n == null) return 6;
                // detach signals an emptied clump either with the shared EmptyClump.set or with a
                // zero size, and both remove the clump.
                if (n == EmptyClump.set || n.size() == 0) {
                    bucket.remove(i);
                    // Dropping an empty bucket keeps getMatches and remove from scanning lists
                    // with nothing in them.
                    if (bucket.isEmpty()) buckets.remove(code);
                    numberOfSets--;
                    size--;
                    return 9;
                }
                // A clump that did not shrink means the element was not in it, so nothing is
                // counted as removed.
                if (n.size() >= before) return 6;
                bucket.set(i, n);
                size--;
                return 9;
            }
        }
        return 6;
    }

    @Override
    public Clump<E, K> getMatches(K k) {
        // Uses the key code in the place of a feature code. This depends on the Feature contract
        // to reach the right bucket.
        List<Clump<E, K>> bucket = buckets.get(feature.keyCode(k));
        if (bucket == null) return null;
        for (Clump<E, K> c : bucket)
            if (c.sameKey(feature, k)) return c;
        return null;
    }

    @Override
    public Iterator<E> iterator() {
        // Walks a list copied by sets(), not the bucket map itself.
        final Iterator<Clump<E, K>> clumps = sets().iterator();
        return new Iterator<E>() {
            private Iterator<E> current = null;

            @Override
            public boolean hasNext() {
                // Moves on past clumps whose iterators are empty, until it finds an element or
                // runs out of clumps.
                while (current == null || !current.hasNext()) {
                    if (!clumps.hasNext()) return false;
                    current = clumps.next().iterator();
                }
                return true;
            }

            @Override
            public E next() {
                if (!hasNext()) throw new NoSuchElementException();
                return current.next();
            }
        };
    }

    @Override
    public Iterable<Clump<E, K>> sets() {
        // Sized to numberOfSets, the total number of clumps. Their order follows HashMap iteration
        // and is not specified.
        List<Clump<E, K>> all = new ArrayList<>(numberOfSets);
        for (List<Clump<E, K>> bucket : buckets.values())
            all.addAll(bucket);
        return all;
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Hash multiset of ").append(size).append(" elements in ")
          .append(numberOfSets).append(" sets");
        String inner = indent + "  ";
        for (Clump<E, K> c : sets()) {
            sb.append('\n');
            c.display(sb, inner);
        }
        sb.append('\n');
    }
}
