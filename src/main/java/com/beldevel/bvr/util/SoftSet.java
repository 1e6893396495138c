package com.beldevel.bvr.util;

import java.lang.ref.SoftReference;

/**
 * Maintains a set of softly referenced objects which may be cleared by garbage collection.
 */
public class SoftSet<T extends VolatileType<T>> implements VolatileSet<T> {
    /**
     * Each slot holds a SoftReference. A slot whose referent was collected stays non-null, so it
     * keeps probe chains linked. Probing goes downward and wraps from 0 to the last slot, and the
     * length is a power of two.
     */
    protected SoftReference<T>[] table;
    protected HashFunctor<T> hash;
    protected int size = 0;
    protected int sizeLimit = 0;
    /**
     * Set whenever a collected referent is seen and never reset. Misses then report 5, or the
     * invalid object from get.
     */
    protected boolean hasClearedReferences = false;

    public static final int DEFAULT_LENGTH = 16;
    public static final double SIZE_FACTOR = 0.5;  // minimum free table space must be (1 - SIZE_FACTOR)

    /**
     * Constructs an empty set with external equals.
     */
    @SuppressWarnings("unchecked")
    public SoftSet() {
        hash = new HashFunctor<T>() {
            @Override
            public int code(T key) {
                return key == null ? 0 : key.hashCode();
            }

            @Override
            public boolean equals(T key1, T key2) {
                return key1 == null || key2 == null ? false : key1.equals(key2);
            }
        };
        // The default constructors leave sizeLimit at 0, so the first add doubles the table to 32
        // slots with a limit of 16.
        table = new SoftReference[DEFAULT_LENGTH];
    }

    /**
     * Constructs an empty set.
     * @param hash the hash functor
     */
    @SuppressWarnings("unchecked")
    public SoftSet(HashFunctor<T> hash) {
        this.hash = hash;
        table = new SoftReference[DEFAULT_LENGTH];
    }

    /**
     * Constructs an empty set with a maximum size.
     * @param hash the hash functor
     * @param maxSize the maximum size for the set
     */
    @SuppressWarnings("unchecked")
    public SoftSet(HashFunctor<T> hash, int maxSize) {
        this.hash = hash;
        // maxSize 10 gives limit 22, a 32-slot table and sizeLimit 16, so at least maxSize + 1
        // objects fit before the table doubles.
        int limit = (int) ((maxSize + 1) / SIZE_FACTOR);
        int length = 1;
        while (length < limit)
            length <<= 1;
        table = new SoftReference[length];
        sizeLimit = (int) (length * SIZE_FACTOR);
    }

    /**
     * Compares the given object to objects in the set for equivalent.
     * @param thing the thing to compare
     * @return 7 if an equivalent object is found, otherwise 5 if references have been cleared and 6 if not
     */
    @Override
    public int contains(T thing) {
        if (thing == null) return 6;
        int i = hash.code(thing) & (table.length - 1);
        while (table[i] != null) {
            T t = table[i].get();
            // A collected slot is passed over, not cleared, since it may link entries further
            // down.
            if (t == null) {
                hasClearedReferences = true;
            } else if (hash.equals(t, thing)) {
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
        return hasClearedReferences ? 5 : 6;
    }

    /**
     * Finds the set object that is equivalent to the given one.
     * @param thing the thing to find
     * @return the set object if found, the invalid object if references have been cleared and NULL otherwise
     */
    @Override
    public T get(T thing) {
        if (thing == null) return null;
        int i = hash.code(thing) & (table.length - 1);
        while (table[i] != null) {
            T t = table[i].get();
            if (t == null) hasClearedReferences = true;
            // hash.equals gets null for a collected slot. The default functor treats that as no
            // match, and a custom functor must too.
            if (hash.equals(t, thing)) return t;
            if (i == 0) i = table.length - 1; else i--;
        }
        // The invalid object signals that the wanted object might have been collected.
        return hasClearedReferences ? thing.getInvalidObject() : null;
    }

    /**
     * Returns the number of objects in the table.
     * @return number of entries in the table
     */
    @Override
    public int size() {
        return size;
    }

    /**
     * Returns the length of the table.
     * @return length of the table
     */
    public int capacity() {
        return table.length;
    }

    /**
     * Returns if the table is empty, i.e. it contains no objects.
     * @return true if the table is empty and false otherwise
     */
    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Adds the object in the set.
     * @param thing the thing set in to set
     * @return 7 if an equivalent object is already in the set, otherwise the object is added and 5 is returned if references have been cleared and 6 if not
     */
    @Override
    @SuppressWarnings("unchecked")
    public int add(T thing) {
        if (thing == null) return 6;
        int i = hash.code(thing) & (table.length - 1);
        while (table[i] != null) {
            T t = table[i].get();
            if (t == null) {
                hasClearedReferences = true;
            } else if (hash.equals(t, thing)) {
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
        size++;
        table[i] = new SoftReference<>(thing);
        // Growth doubles the length, which keeps it a power of two, and resets the limit to half
        // of it.
        if (size > sizeLimit) {
            SoftReference<T>[] old = table;
            int n = old.length << 1;
            sizeLimit = (int) (n * SIZE_FACTOR);
            table = new SoftReference[n];
            // Live references are reinserted by the same downward probe. Collected ones are
            // dropped here and no longer counted.
            for (i = old.length - 1; i >= 0; i--) {
                if (old[i] == null) continue;
                T t = old[i].get();
                if (t == null) {
                    hasClearedReferences = true;
                    size--;
                    continue;
                }
                int k = hash.code(t) & (table.length - 1);
                while (table[k] != null) if (k == 0) k = table.length - 1; else k--;
                table[k] = old[i];
            }
        }
        // This is computed after growth, so referents found collected while rehashing already
        // yield 5.
        return hasClearedReferences ? 5 : 6;
    }

    /**
     * Removes an object equivalent to the given object from the side.
     * @param thing the thing to remove
     * @return 7 if an equivalent object was removed, otherwise 5 if references have been cleared and 6 if not
     */
    @Override
    public int remove(T thing) {
        if (thing == null) return 6;
        int i = hash.code(thing) & (table.length - 1);
        while (true) {
            SoftReference<T> reference = table[i];
            if (reference == null) return hasClearedReferences ? 5 : 6;
            T t = reference.get();
            if (t == null) {
                hasClearedReferences = true;
                // Collected slots are stepped over during the search.
                if (i == 0) i = table.length - 1; else i--;
                continue;
            }
            if (hash.equals(t, thing)) {
                do {
                    table[i] = null;
                    int j = i;
                    while (true) {
                        if (i == 0) i = table.length - 1; else i--;
                        if (table[i] == null) break;
                        T tt = table[i].get();
                        // A collected entry's home slot is unknown, so it stays where it is and
                        // the scan goes on past it.
                        if (tt == null) {
                            hasClearedReferences = true;
                            continue;
                        }
                        int k = hash.code(tt) & (table.length - 1);
                        if (!(i <= k && k < j || k < j && j < i || j < i && i <= k)) break;
                    }
                    table[j] = table[i];
                } while (table[i] != null);
                size--;
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
    }

    /**
     * Returns a string representing the set.
     * @return a string representing the set
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Soft set of size ");
        sb.append(size).append(" and limit ").append(sizeLimit);
        int n = Math.min(table.length, 32);
        for (int i = 0; i < n; i++) {
            sb.append("\n ").append(i).append(": ");
            SoftReference<T> reference = table[i];
            if (reference == null) continue;
            T t = reference.get();
            if (t == null) {
                // Even printing records a collected referent in the flag.
                hasClearedReferences = true;
                sb.append("(cleared reference)");
            } else {
                sb.append(t);
            }
        }
        if (n < table.length) sb.append("\n ...");
        return sb.toString();
    }
}
