package com.beldevel.bvr.query;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

/**
 * The executable plan of one query or subquery, and its interpreter. The clauses are planned by
 * {@link OptimizeQuery} into a list of steps on each evaluation; each step that binds a value
 * is identified by its sequence number.
 */
public class QueryStrategy {
    /**
     * The fact base being queried. It is null when the strategy is not being evaluated.
     */
    WeakReference<QueryFactBase> factBaseRef = null;

    protected String name;
    protected Clause[] clauses;
    protected ReteNet rete;
    protected boolean isSubquery;
    protected Consequent consequent;
    /**
     * Output variables, used for the default consequent when none is given.
     */
    protected EntityName[] outputVars;

    public QueryStrategy(String name, Clause[] clauses, ReteNet rete, boolean isSubquery,
            Consequent consequent, EntityName[] outputVars) {
        this.name = name;
        this.clauses = clauses;
        this.rete = rete;
        this.isSubquery = isSubquery;
        this.consequent = consequent;
        this.outputVars = outputVars;
    }

    /**
     * Returns the net given in the constructor or set at evaluation; it may be null.
     */
    public ReteNet getReteNet() {
        return rete;
    }

    /**
     * Plans and runs the query against a fact base.
     *
     * @param fb fact base to query
     * @param findAll false to stop after the first result row
     * @return the result rows
     */
    public Collection<Thing[]> evaluate(QueryFactBase fb, boolean findAll) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Returns whether the subquery holds, with its polarity applied.
     */
    public boolean evalSubQuery(QueryFactBase fb, boolean isPositive, boolean noAtomClause) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Returns the binding made by the step with the given sequence number.
     */
    public Expression getBinding(int seq) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds one operand of a triple existence check: the value bound at a sequence number.
     */
    public void addCheck(int seq) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds one operand of a triple existence check: a constant.
     */
    public void addCheck(Thing value) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a loop over the facts whose slot holds the value bound at a sequence number.
     */
    public void addIteration(SlotPosition pos, int seq) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a loop over the facts whose slot holds a constant.
     */
    public void addIteration(SlotPosition pos, Thing value) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a test of the current fact's slot against the value bound at a sequence number.
     */
    public void addCompare(SlotPosition pos, int seq) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a test of the current fact's slot against a constant.
     */
    public void addCompare(SlotPosition pos, Thing value) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a step binding the current fact's slot.
     *
     * @return sequence number of the binding
     */
    public int addBind(SlotPosition pos) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a loop over every fact of the fact base.
     */
    public void addAll() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a function call step.
     *
     * @param call the call
     * @param varToSeq sequence numbers of the bound variables
     * @param nullFails whether a null result fails
     * @return sequence number of the call's result
     */
    public int addCall(Call call, Map<Var, Integer> varToSeq, boolean nullFails) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a test step that evaluates a nested subquery.
     */
    public void addSubquery(Subquery sq, Map<Var, Integer> varToSeq) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a step copying the value of a variable into the current result row.
     */
    public void addEmit(Var v) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Adds a step committing the current result row.
     */
    public void addEnd() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
