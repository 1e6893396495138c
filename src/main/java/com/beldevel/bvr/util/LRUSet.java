package com.beldevel.bvr.util;

/**
 * Maintains a set using the least recently used strategy to keep used objects at the front.
 */
public class LRUSet<T extends VolatileType<T>> implements VolatileSet<T> {
    /**
     * Open-addressed table probed downward: a miss at slot i tries i-1, and slot 0 wraps to the
     * last slot. Its length is always a power of two, so a hash code can be masked to an index.
     */
    protected DLink<T>[] table;

    /**
     * Sentinel of the usage queue. New links are made against it and use moves a link to it.
     * removeLRU evicts whatever queue.removeNext returns.
     */
    protected DLink<T> queue = new DLink<>(null, null);

    protected HashFunctor<T> hash;

    protected int size = 0;

    protected int sizeLimit = 0;

    protected boolean hasClearedReferences = false;

    public static final int DEFAULT_BITS = 4;

    public static final int DEFAULT_LENGTH = 1 << DEFAULT_BITS;

    public static final double SIZE_FACTOR = 0.5;  // minimum free table space must be (1 - SIZE_FACTOR)

    /**
     * Constructs an empty set with external equals.
     */
    @SuppressWarnings("unchecked")
    public LRUSet() {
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
        table = new DLink[DEFAULT_LENGTH];
        // 16 slots with a limit of 8, so at least half the table stays free and every probe
        // reaches an empty slot.
        sizeLimit = (int) (DEFAULT_LENGTH * SIZE_FACTOR);
    }

    /**
     * Constructs an empty set.
     * @param hash the hash functor
     */
    @SuppressWarnings("unchecked")
    public LRUSet(HashFunctor<T> hash) {
        this.hash = hash;
        table = new DLink[DEFAULT_LENGTH];
        sizeLimit = (int) (DEFAULT_LENGTH * SIZE_FACTOR);
    }

    /**
     * Constructs an empty set with a maximum size.
     * @param hash the hash functor
     * @param maxSize the maximum size for the set
     */
    @SuppressWarnings("unchecked")
    public LRUSet(HashFunctor<T> hash, int maxSize) {
        this.hash = hash;
        // The table gets at least twice maxSize slots, rounded up to a power of two and never
        // fewer than 4: maxSize 10 gives limit 20 and 32 slots.
        int limit = (int) (maxSize / SIZE_FACTOR);
        int length = 4;
        while (length < limit)
            length <<= 1;
        table = new DLink[length];
        sizeLimit = maxSize;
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
        while (true) {
            DLink<T> link = table[i];
            // An empty slot ends the probe chain. remove keeps chains free of gaps, so nothing
            // further along can match.
            if (link == null) return hasClearedReferences ? 5 : 6;
            if (hash.equals(link.get(), thing)) {
                // A hit refreshes the entry's recency.
                use(link);
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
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
        while (true) {
            DLink<T> link = table[i];
            if (link == null) return hasClearedReferences ? thing.getInvalidObject() : null;
            T t = link.get();
            if (hash.equals(t, thing)) {
                use(link);
                return t;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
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
     * Returns the maximum number of objects in the table.
     * @return maximum size for the table
     */
    public int capacity() {
        return sizeLimit;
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
    public int add(T thing) {
        if (thing == null) return 6;
        int i = hash.code(thing) & (table.length - 1);
        while (table[i] != null) {
            // An existing equal entry is reported without refreshing its recency.
            if (hash.equals(table[i].get(), thing)) return 7;
            if (i == 0) i = table.length - 1; else i--;
        }
        size++;
        table[i] = new DLink<>(queue, thing);
        // This is computed before eviction, so the add that first overflows the limit still
        // returns 6.
        int ret = hasClearedReferences ? 5 : 6;
        // The new entry goes in first, so the table briefly holds sizeLimit + 1 entries. The
        // free-space margin leaves room for that.
        if (size > sizeLimit) {
            hasClearedReferences = true;
            removeLRU();
        }
        return ret;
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
            DLink<T> link = table[i];
            if (link == null) return hasClearedReferences ? 5 : 6;
            if (hash.equals(link.get(), thing)) {
                // The link leaves the usage queue as well as the table.
                link.remove();
                // Backward-shift deletion refills the cleared slot j from further down the chain,
                // so later lookups meet no gap. The scan stops at an empty slot.
                do {
                    table[i] = null;
                    int j = i;
                    while (true) {
                        if (i == 0) i = table.length - 1; else i--;
                        if (table[i] == null) break;
                        DLink<T> n = table[i];
                        if (n == null) continue;
                        int k = hash.code(n.get()) & (table.length - 1);
                        // An entry at i whose home slot k lies cyclically in [i, j) would become
                        // unreachable from k if moved up to j, so it stays. Any other entry fills
                        // j, and its slot becomes the next hole.
                        if (!(i <= k && k < j || k < j && j < i || j < i && i <= k)) break;
                    }
                    // When the scan ended on an empty slot, this copies null and ends the loop.
                    table[j] = table[i];
                } while (table[i] != null);
                size--;
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
    }

    /**
     * Moves the link to the back (head) of the queue.
     * @param link the link to move
     */
    private void use(DLink<T> link) {
        link.move(queue);
    }

    /**
     * Removes objects until at or below size limit.
     */
    private void removeLRU() {
        while (size > sizeLimit) {
            // The flag is never reset. After the first eviction every miss reports 5 and get
            // returns the invalid object.
            hasClearedReferences = true;
            // remove finds the evicted object again by key and decrements size, which ends the
            // loop.
            remove(queue.removeNext().get());
        }
    }

    /**
     * Returns a string representing the set.
     * @return a string representing the set
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LRU set of size ");
        sb.append(size).append(" and limit ").append(sizeLimit);
        if (hasClearedReferences) sb.append(" which has cleared references");
        // Only the first 32 slots are listed.
        int n = Math.min(table.length, 32);
        for (int i = 0; i < n; i++) {
            sb.append("\n ").append(i).append(": ");
            DLink<T> link = table[i];
            if (link == null) continue;
            int code = hash.code(link.get());
            sb.append(link.get()).append(" hash code = ").append(code).append(" masked hash code = ").append(code & (table.length - 1));
        }
        if (n < table.length) sb.append("\n ...");
        sb.append('\n').append(queue.toString());
        return sb.toString();
    }
}
