/*
 * Ranks clause kinds for the query planner by declaration order and flags which ranks an atom may
 * take.
 */
package com.beldevel.bvr.query;

/**
 * Rank of a clause or slot expression for the query planner. A constant declared earlier ranks
 * higher, so the planner takes clauses in declaration order of their priorities. FREE must stay
 * last: the planner never picks a clause whose priority does not rank above FREE.
 */
public enum ClausePriority {
    /** A bind whose arguments are bound. */
    BIND(false),
    /** A function call whose arguments are bound. */
    CALL(false),
    /** A subquery with no free variables. */
    BOUNDSUB(false),
    /** A literal or bound variable; an atom with such a slot. */
    BOUND(true),
    /** An unbound existential variable; an atom with such a slot. */
    EXIST(true),
    /** Has free variables. */
    FREE(false);

    private final boolean atomic;

    /**
     * Each constant passes its flag here; the rank itself comes only from the constant's position
     * in the declaration.
     */
    private ClausePriority(boolean atomic) {
        this.atomic = atomic;
    }

    /**
     * Returns true for the priorities that an atom can have other than FREE. Ties among them are
     * broken by index selectivity.
     */
    public boolean isAtomic() {
        return atomic;
    }
}
