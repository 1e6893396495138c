package com.beldevel.bvr.util;

/**
 * A cache-style set whose entries may disappear (collected or evicted). Lookups answer 7 when
 * an equivalent object is present, 6 when it is absent and 5 when it is absent but entries have
 * been cleared, so it may have been there.
 * @param T the element type
 */
public interface VolatileSet<T> {
    /**
     * Compares the given object to objects in the set for equivalence.
     * @param thing the object to compare
     * @return 7 if found, otherwise 5 if references have been cleared and 6 if not
     */
    int contains(T thing);

    /**
     * Finds the set object that is equivalent to the given one.
     * @param thing the object to find
     * @return the set object, the invalid object if references have been cleared, or null
     */
    T get(T thing);

    /**
     * Returns the number of objects in the set.
     * @return the number of objects
     */
    int size();

    /**
     * Returns if the set is empty.
     * @return true if the set holds no objects
     */
    boolean isEmpty();

    /**
     * Adds an object to the set.
     * @param thing the object to add
     * @return 7 if an equivalent object was present, otherwise 5 if references have been cleared and 6 if not
     */
    int add(T thing);

    /**
     * Removes an object equivalent to the given one.
     * @param thing the object to remove
     * @return 7 if removed, otherwise 5 if references have been cleared and 6 if not
     */
    int remove(T thing);
}
