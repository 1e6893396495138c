package com.beldevel.bvr.util;

/**
 * Pluggable hashing and equality for hash sets.
 * @param T the key type
 */
public interface HashFunctor<T> {
    /**
     * Returns the hash code of a key.
     * @param key the key
     * @return the hash code
     */
    int code(T key);

    /**
     * Returns if two keys are equal.
     * @param key1 a key
     * @param key2 another key
     * @return true if equal
     */
    boolean equals(T key1, T key2);
}
