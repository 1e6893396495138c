/*
 * Declares a collection of elements that are grouped into Clump sets, which can be looked up by
 * key or iterated.
 */
package com.beldevel.bvr.util;

import java.util.Iterator;

public interface Multiset<E extends Clump<E, K>, K> extends Iterable<E> {
    int size();

    int numberOfSets();

    int add(E e);

    int remove(E e);

    int update(E e);

    Clump<E, K> getMatches(K k);

    @Override
    Iterator<E> iterator();

    Iterable<Clump<E, K>> sets();

    void display(StringBuilder sb, String indent);
}
