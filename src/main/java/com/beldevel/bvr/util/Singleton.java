package com.beldevel.bvr.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over at most one element. A null element gives an empty iteration.
 */
public class Singleton<E> implements Iterator<E> {
    private E element;

    /**
     * Initializes the iterator with the given object.
     * @param element the object to iterate over
     */
    public Singleton(E element) {
        this.element = element;
    }

    /**
     * Returns if there is another object to get.
     * @return true if there is another object to get and false otherwise
     */
    @Override
    public boolean hasNext() {
        return element != null;
    }

    /**
     * Returns the next object.
     * @return the next object
     * @throws NoSuchElementException iff there aren't any more elements
     */
    @Override
    public E next() throws NoSuchElementException {
        if (element == null) {
            throw new NoSuchElementException();
        }
        E ret = element;
        // The element is cleared so hasNext turns false and a second next throws.
        element = null;
        return ret;
    }

    /**
     * Throws an UnsupportedOperationException exception.
     * @throws UnsupportedOperationException
     */
    @Override
    public void remove() throws UnsupportedOperationException {
        // Removal is never supported.
        throw new UnsupportedOperationException();
    }
}
