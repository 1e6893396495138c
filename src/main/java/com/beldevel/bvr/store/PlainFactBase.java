package com.beldevel.bvr.store;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.FactSet;

/**
 * A plain, unindexed set of facts.
 */
public class PlainFactBase implements FactBase {

    protected FactSet facts;
    protected SortOrder factOrder;

    public PlainFactBase() {
        this(new FactSet(), SortOrder.RANDOM);
    }

    public PlainFactBase(FactSet facts, SortOrder factOrder) {
        this.facts = facts;
        this.factOrder = factOrder;
    }

    /** Releases the facts. */
    public void close() {
        facts = null;
    }

    @Override
    public boolean insert(Fact fact) {
        return facts.add(fact);
    }

    /** Inserts the fact of the token, if it has one. */
    public boolean insert(Token token) {
        Fact fact = token.getFact();
        return (fact != null) && facts.add(fact);
    }

    public boolean remove(Fact fact) {
        return facts.remove(fact);
    }

    /** Removes the fact of the token, if it has one. */
    public boolean remove(Token token) {
        Fact fact = token.getFact();
        return (fact != null) && facts.remove(fact);
    }

    @Override
    public Fact[] getFacts() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public String toRDFFast(AbbrMap abbreviations, ThingFactory factory) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public String showInternalStructure() {
        return facts.showInternalStructure();
    }

    @Override
    public String toString() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
