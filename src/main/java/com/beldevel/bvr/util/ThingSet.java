package com.beldevel.bvr.util;

import com.beldevel.bvr.thing.Thing;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Maintains a set of things hashed by their equivalence codes.
 */
public class ThingSet implements Iterable<Thing> {
    /**
     * Things are placed by equivalentCode and matched by equivalent, not by hashCode and equals.
     * Probing goes downward over a power-of-two table, wrapping from 0 to the last slot.
     */
    protected Thing[] table;
    protected int size = 0;
    protected int sizeLimit = 0;

    public static final int DEFAULT_LENGTH = 16;
    public static final double SIZE_FACTOR = 0.5;  // minimum free table space must be (1 - SIZE_FACTOR)

    /**
     * Constructs an empty set.
     */
    public ThingSet() {
        // sizeLimit stays 0, so the first add grows the table to 32 slots with a limit of 16.
        table = new Thing[DEFAULT_LENGTH];
    }

    /**
     * Constructs an empty set with a maximum size.
     * @param maxSize the maximum size for the set
     */
    public ThingSet(int maxSize) {
        int limit = (int) ((maxSize + 1) / SIZE_FACTOR);
        int length = 1;
        while (length < limit)
            length <<= 1;
        table = new Thing[length];
        // The limit is derived from limit, not from the length: maxSize 10 gives limit 22, 32
        // slots and sizeLimit 11, so the table doubles when the 12th thing is added. Later growth
        // uses half the new length.
        sizeLimit = (int) (limit * SIZE_FACTOR);
    }

    /**
     * Checks if the object is in the table.
     * @param thing the thing to compare
     * @return true if the object in the table and false otherwise
     */
    public boolean contains(Thing thing) {
        if (thing == null) return false;
        int i = thing.equivalentCode() & (table.length - 1);
        while (table[i] != null) {
            if (table[i].equivalent(thing)) {
                return true;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
        return false;
    }

    /**
     * Finds the set object that is equivalent to the given one.
     * @param thing the thing to find
     * @return the thing in the set if found and NULL otherwise
     */
    public Thing get(Thing thing) {
        if (thing == null) return null;
        int i = thing.equivalentCode() & (table.length - 1);
        while (table[i] != null) {
            Thing t = table[i];
            if (t.equivalent(thing)) return t;
            if (i == 0) i = table.length - 1; else i--;
        }
        return null;
    }

    /**
     * Finds the set object with the given identifier.
     * @param id the identifier of the thing to find
     * @return the thing in the set if found and NULL otherwise
     */
    public Thing get(int id) {
        // Identifiers are not hashed, so this scans every slot.
        for (int i = table.length - 1; i >= 0; i--) {
            Thing thing = table[i];
            if (thing == null) continue;
            if (thing.getIdentifier() == id) return thing;
        }
        return null;
    }

    /**
     * Returns the number of objects in the table.
     * @return number of entries in the table
     */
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
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Adds the object in the set.
     * @param thing the thing set in to set
     * @return 7 if an equivalent thing is already in the set, otherwise 5
     */
    public int add(Thing thing) {
        // A null thing is not added but still gives 5.
        if (thing == null) return 5;
        int i = thing.equivalentCode() & (table.length - 1);
        while (table[i] != null) {
            if (table[i].equivalent(thing)) {
                return 7;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
        size++;
        table[i] = thing;
        // Growth doubles the length and sets the limit to half of it. Every thing is reinserted by
        // the same downward probe, which always finds a free slot in the larger table.
        if (size > sizeLimit) {
            Thing[] old = table;
            int n = old.length << 1;
            sizeLimit = (int) (n * SIZE_FACTOR);
            table = new Thing[n];
            for (i = old.length - 1; i >= 0; i--) {
                if (old[i] == null) continue;
                Thing t = old[i];
                int k = t.equivalentCode() & (table.length - 1);
                while (table[k] != null) if (k == 0) k = table.length - 1; else k--;
                table[k] = old[i];
            }
        }
        return 5;
    }

    /**
     * Removes an object equivalent to the given object from the side.
     * @param thing the thing to remove
     * @return 9 if an equivalent thing was removed and 6 if it is not found
     */
    public int remove(Thing thing) {
        // Unlike add, null is not checked here, so equivalentCode on null throws
        // NullPointerException.
        int i = thing.equivalentCode() & (table.length - 1);
        while (true) {
            Thing t = table[i];
            if (t == null) return 6;
            if (t.equivalent(thing)) {
                do {
                    table[i] = null;
                    int j = i;
                    while (true) {
                        if (i == 0) i = table.length - 1; else i--;
                        if (table[i] == null) break;
                        Thing tt = table[i];
                        int k = tt.equivalentCode() & (table.length - 1);
                        // Backward-shift deletion: an entry at i whose home k lies cyclically in
                        // [i, j) stays put, since moving it would cut it off from k. Any other
                        // entry fills the hole j.
                        if (!(i <= k && k < j || k < j && j < i || j < i && i <= k)) break;
                    }
                    table[j] = table[i];
                } while (table[i] != null);
                size--;
                if (size == 0) return 9;
                if (size == 1) {
                    for (int n = table.length - 1; n >= 0; n--)
                        if (table[n] != null) return 9;
                }
                return 9;
            }
            if (i == 0) i = table.length - 1; else i--;
        }
    }

    /**
     * Returns an iterator over the set.
     * <p>Iterator with remove is not supported.
     * @return an iterator over the set
     */
    @Override
    public ThingIterator iterator() {
        return new ThingIterator();
    }

    /**
     * Returns a string representing the set.
     * @return a string representing the set
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Thing set of size ");
        sb.append(size).append(" and limit ").append(sizeLimit);
        // Only the first 100 slots are listed.
        int n = Math.min(table.length, 100);
        for (int i = 0; i < n; i++) {
            sb.append('\n').append(i).append(": ");
            Thing t = table[i];
            if (t == null) continue;
            sb.append(t);
        }
        if (n < table.length) sb.append(" ...");
        return sb.toString();
    }

    /**
     * An iterator for the set.
     */
    public class ThingIterator implements Iterator<Thing> {
        /**
         * Index of the next occupied slot, or table.length when exhausted. The constructor and
         * next both skip empty slots to keep this true.
         */
        private int position = 0;

        /**
         * Constructs an iterator over the set.
         */
        public ThingIterator() {
            while (position < table.length && table[position] == null) position++;
        }

        /**
         * Returns if there is another thing in the table.
         * @return true if there is another thing and false otherwise
         */
        public boolean hasNext() {
            return position < table.length;
        }

        /**
         * Returns the next object in the table.
         * @return the next object
         * @throws NoSuchElementException if there aren't any more elements in the table
         */
        public Thing next() throws NoSuchElementException {
            if (position >= table.length) throw new NoSuchElementException();
            Thing thing = table[position];
            // Moves to the next occupied slot before returning.
            for (position++; position < table.length && table[position] == null; position++);
            return thing;
        }

        /**
         * Throws an UnsupportedOperationException exception.
         * @throws UnsupportedOperationException
         */
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException();
        }
    }
}
