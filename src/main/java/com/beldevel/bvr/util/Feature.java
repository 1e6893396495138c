package com.beldevel.bvr.util;

/**
 * Tells clumps and multisets how to group elements and how to look them up by key.
 * keyCode(key) must equal featureCode(e) whenever sameKey(e, key) holds.
 * @param E the element type
 * @param K the key type
 */
public interface Feature<E, K> {
    /**
     * Returns if two elements belong to the same group.
     * @param a an element
     * @param b another element
     * @return true if they share the feature
     */
    boolean sameFeature(E a, E b);

    /**
     * Returns if an element matches a key.
     * @param element the element
     * @param key the key
     * @return true if the element matches the key
     */
    boolean sameKey(E element, K key);

    /**
     * Returns the hash code of an element's feature.
     * @param element the element
     * @return the feature code
     */
    int featureCode(E element);

    /**
     * Returns the hash code of a key.
     * @param key the key
     * @return the key code
     */
    int keyCode(K key);
}
