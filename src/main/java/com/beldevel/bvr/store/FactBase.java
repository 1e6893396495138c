package com.beldevel.bvr.store;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.ThingFactory;

/**
 * A store of facts: a working memory, or a result or difference set.
 */
public interface FactBase
{

    /**
     * Adds the fact and returns true if it was new.
     */
    boolean insert(Fact fact);

    /**
     * Returns the facts held, in the order of the fact base.
     */
    Fact[] getFacts();

    /**
     * Returns the facts as the body of an RDF/XML document, one description per fact.
     */
    String toRDFFast(AbbrMap abbreviations, ThingFactory factory);
}
