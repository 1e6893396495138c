/*
 * An iterator that is always exhausted; remove is the Iterator default, which throws
 * UnsupportedOperationException.
 */
package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public class EmptyIterator<E> implements Iterator<E> {
    /**
     * Returns false.
     * @return false
     */
    @Override
    public boolean hasNext() {
        return false;
    }

    /**
     * Always throws.
     * @throws NoSuchElementException always
     */
    @Override
    public E next() throws NoSuchElementException {
        // Throws on every call, because hasNext is always false.
        throw new NoSuchElementException();
    }
}
