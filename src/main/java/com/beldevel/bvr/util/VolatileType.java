package com.beldevel.bvr.util;

/**
 * A type whose instances may be held by a volatile set.
 * @param T the type itself
 */
public interface VolatileType<T> {
    /**
     * Returns the object that stands for "maybe collected" in a volatile set lookup.
     * @return the invalid object
     */
    T getInvalidObject();
}
