/*
 * Turns a query's clauses into a list of steps and runs them by backtracking recursion. While
 * evaluate plans, the planner calls the add methods, and each completed add appends one step whose
 * index is also its sequence number and register slot; the consequent then appends emit and end
 * steps. Running step i runs step i+1 once for each way step i succeeds, so loops nest through
 * proceed and proceedForEach. A step returns true only to stop the whole run, which happens at the
 * first complete solution when findAll is false. The add methods and getBinding read evaluation
 * state, so they belong inside evaluate.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.EntityName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
    protected Consequent consequent;
    /**
     * Output variables, used for the default consequent when none is given.
     */
    protected EntityName[] outputVars;

    // Evaluation state: the plan, the registers holding each step's binding and the fact each
    // loop is at, and the rows found.
    private QueryFactBase factBase;
    /**
     * Set only while evaluate runs; addEmit asks it for sequence numbers, so emit steps can only
     * be added during planning.
     */
    private OptimizeQuery planner;
    private List<Step> steps;
    /**
     * Operands of an existence check still waiting for the rest of their triple.
     */
    private List<Object> pendingChecks;
    /**
     * Index of the last loop step added; the next compare and bind steps capture it as the loop
     * whose fact they read. It is -1 before any loop.
     */
    private int lastIteration;
    private int emitCount;
    /**
     * One slot per step: step i writes slot i when it binds, and the other slots stay null. The
     * array is null during planning.
     */
    private Thing[] registers;
    /**
     * The fact each loop is at, stored at that loop step's own index.
     */
    private Token[] currentFacts;
    private Thing[] row;
    private List<Thing[]> rows;
    private boolean findAll;
    /**
     * Set whenever any run gets past the last step, even in a plan that emits nothing.
     */
    private boolean reachedEnd;

    public QueryStrategy(String name, Clause[] clauses, ReteNet rete, boolean isSubquery,
            Consequent consequent, EntityName[] outputVars) {
        this.name = name;
        this.clauses = clauses;
        this.rete = rete;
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
     * Plans and runs the query against a fact base. The clauses are planned anew on each call,
     * since the plan depends on the fact base and on the values of enclosing queries.
     *
     * @param fb fact base to query
     * @param findAll false to stop after the first result row
     * @return the result rows
     */
    public List<Thing[]> evaluate(QueryFactBase fb, boolean findAll) {
        factBaseRef = new WeakReference<QueryFactBase>( fb );
        try {
            factBase = fb;
            this.findAll = findAll;
            steps = new ArrayList<Step>();
            // Cleared before planning so that getBinding gives the placeholder instead of a value
            // left over from an earlier evaluation.
            registers = null;
            lastIteration = -1;
            pendingChecks = new ArrayList<Object>();
            emitCount = 0;
            planner = new OptimizeQuery( this, clauses, fb );
            while (!planner.isComplete())
                planner.findAndCompileBestClause();
            // This must come after every clause is compiled, because emit steps read the planner's
            // final sequence numbers; the returned width sizes the row.
            int width = (consequent != null ? consequent : defaultConsequent()).defineActions();

            // Sized only now, once the plan is complete, with one slot per step.
            registers = new Thing[steps.size()];
            currentFacts = new Token[steps.size()];
            row = new Thing[width];
            rows = new ArrayList<Thing[]>();
            reachedEnd = false;
            // For example, with the steps iterate, bind, emit and end, this loops over the
            // matches, binds a slot for each one and commits one row per match.
            proceed( 0 );
            return rows;
        }
        finally {
            // Only the fact base and the planner are released; steps and rows stay, so toString
            // still shows the last plan.
            factBaseRef = null;
            factBase = null;
            planner = null;
        }
    }

    /**
     * Returns whether the subquery holds, with its polarity applied. A subquery without atoms
     * emits nothing, so it is found when its steps run to the end once.
     */
    public boolean evalSubQuery(QueryFactBase fb, boolean isPositive, boolean noAtomClause) {
        // With findAll false the run stops at the first solution, so at most one row is made;
        // reachedEnd covers plans that emit nothing.
        boolean found = evaluate( fb, false ).size() > 0 || (noAtomClause && reachedEnd);
        return isPositive ? found : !found;
    }

    /**
     * Returns the binding made by the step with the given sequence number. While the query is
     * planned, a step that has not run yet gives Thing.invalid as a placeholder, so the planner
     * treats its variable as bound.
     */
    public Expression getBinding(int seq) {
        // A sequence number past the end of the registers also gives the placeholder.
        Thing value = (registers == null || seq >= registers.length) ? null : registers[seq];
        return value == null ? Thing.invalid : value;
    }

    /**
     * Adds one operand of a triple existence check: the value bound at a sequence number. The
     * operands come in subject, predicate, object order; the third one completes the step.
     */
    public void addCheck(int seq) {
        pendingChecks.add( seq );
        addCheckStep();
    }

    /**
     * Adds one operand of a triple existence check: a constant.
     */
    public void addCheck(Thing value) {
        pendingChecks.add( value );
        addCheckStep();
    }

    private void addCheckStep() {
        // The first two operands add no step; the third one builds it.
        if (pendingChecks.size() < 3)
            return;
        // The operands are snapshotted here because the list is cleared for the next check.
        final Object[] operands = pendingChecks.toArray();
        pendingChecks.clear();
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                Thing s = operand( operands[0] ), p = operand( operands[1] ), o = operand( operands[2] );
                // Facts are looked up by subject only, and the predicate and object are filtered
                // below; any operand still null at run time fails the step.
                Clump<Token, Token> matches = (s == null) ? null : factBase.getMatches( SlotPosition.SUBJECT, s );
                if (matches == null || p == null || o == null)
                    return false;
                // The step continues once, for the first matching fact, and then returns, so a
                // triple found several times still yields one solution.
                for (Token fact : matches) {
                    if (fact.slotEquals( SlotPosition.PREDICATE, p ) && fact.slotEquals( SlotPosition.OBJECT, o ))
                        return proceed( i + 1 );
                }
                return false;
            }

            @Override
            public String toString() {
                return "check " + Arrays.toString( operands );
            }
        } );
    }

    /** An operand is a sequence number or a constant. */
    private Thing operand(Object operand) {
        // A sequence number is resolved from the registers when the step runs, not when it is
        // added.
        return (operand instanceof Integer) ? registers[(Integer)operand] : (Thing)operand;
    }

    /**
     * Adds a loop over the facts whose slot holds the value bound at a sequence number.
     */
    public void addIteration(SlotPosition pos, int seq) {
        addIterationStep( pos, seq );
    }

    /**
     * Adds a loop over the facts whose slot holds a constant.
     */
    public void addIteration(SlotPosition pos, Thing value) {
        addIterationStep( pos, value );
    }

    private void addIterationStep(final SlotPosition pos, final Object value) {
        // Recorded before the add, so it equals this step's index, which is also where
        // proceedForEach stores the current fact.
        lastIteration = steps.size();
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                Thing v = operand( value );
                Clump<Token, Token> matches = (v == null) ? null : factBase.getMatches( pos, v );
                // Returning false lets the enclosing loop try its next fact; only true stops the
                // run.
                return matches != null && proceedForEach( matches, i );
            }

            @Override
            public String toString() {
                return "iterate " + pos + " = " + value;
            }
        } );
    }

    /**
     * Adds a test of the current fact's slot against the value bound at a sequence number.
     */
    public void addCompare(SlotPosition pos, int seq) {
        addCompareStep( pos, seq );
    }

    /**
     * Adds a test of the current fact's slot against a constant.
     */
    public void addCompare(SlotPosition pos, Thing value) {
        addCompareStep( pos, value );
    }

    private void addCompareStep(final SlotPosition pos, final Object value) {
        // Captured at planning time: the compare reads whichever loop was added last before it.
        final int source = lastIteration;
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                Thing v = operand( value );
                return v != null && currentFacts[source].slotEquals( pos, v ) && proceed( i + 1 );
            }

            @Override
            public String toString() {
                return "compare " + pos + " of " + source + " = " + value;
            }
        } );
    }

    /**
     * Adds a step binding the current fact's slot.
     *
     * @return sequence number of the binding
     */
    public int addBind(final SlotPosition pos) {
        final int source = lastIteration;
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                // This step's register gets the chosen slot of the fact that the captured loop is
                // currently at.
                registers[i] = currentFacts[source].getSlot( pos );
                return proceed( i + 1 );
            }

            @Override
            public String toString() {
                return "bind " + pos + " of " + source;
            }
        } );
        // The step's index is its sequence number.
        return steps.size() - 1;
    }

    /**
     * Adds a loop over every fact of the fact base.
     */
    public void addAll() {
        lastIteration = steps.size();
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                return proceedForEach( Arrays.asList( factBase.getFacts() ), i );
            }

            @Override
            public String toString() {
                return "all facts";
            }
        } );
    }

    /**
     * Runs the steps after step i once for each fact, with the fact as step i's current fact.
     *
     * @return true to stop the evaluation
     */
    private boolean proceedForEach(Iterable<? extends Token> facts, int i) {
        for (Token fact : facts) {
            // Overwritten on each pass; later steps read it through the loop index they captured.
            currentFacts[i] = fact;
            if (proceed( i + 1 ))
                return true;
        }
        return false;
    }

    /**
     * Adds a function call step. The call sees the variables bound before it, through a copy of
     * the map, so a bind of a variable already bound is an equality test.
     *
     * @param call the call
     * @param varToSeq sequence numbers of the bound variables
     * @param nullFails whether a null result fails
     * @return sequence number of the call's result
     */
    public int addCall(final Call call, Map<Var, Integer> varToSeq, final boolean nullFails) {
        // Copied so that later changes to the caller's map do not change what this call sees.
        final Map<Var, Integer> visible = new HashMap<Var, Integer>( varToSeq );
        final Binding view = new Binding() {
            @Override
            public Expression getBinding(Var v) {
                Integer seq = visible.get( v );
                // Read when the call runs, so the call sees the values of the current solution.
                return seq == null ? null : registers[seq];
            }
        };
        setRete( call );
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                // Cleared first, so the register holds no result from an earlier solution while
                // the call runs or after it fails.
                registers[i] = null;
                Thing result = call.getValue( view );
                if (result == null && nullFails)
                    return false;
                registers[i] = result;
                return proceed( i + 1 );
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder( "call " );
                call.display( sb, "" );
                return sb.toString();
            }
        } );
        return steps.size() - 1;
    }

    /**
     * Gives the net to a call that has none, and so to its nested calls, for builtins that need it.
     */
    private void setRete(Call call) {
        if (rete == null || call.getReteNet() != null)
            return;
        call.setRete( rete );
    }

    /**
     * Adds a test step that evaluates a nested subquery.
     */
    public void addSubquery(Subquery sq, Map<Var, Integer> varToSeq) {
        final SubqueryCall sc = sq.constructCall( this, varToSeq );
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                // Evaluated anew each time this step is reached, with the enclosing registers as
                // they stand at that moment.
                return sc.eval( factBase ) && proceed( i + 1 );
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sc.display( sb, "" );
                return sb.toString();
            }
        } );
    }

    /**
     * Adds a step copying the value of a variable into the current result row. A variable that
     * no clause binds gives null.
     */
    public void addEmit(final Var v) {
        // Looked up once, at planning time; a negative number yields null in the row.
        final int seq = planner.getSeq( v );
        // Columns follow the order in which addEmit is called, and emitCount is reset on each
        // evaluation.
        final int column = emitCount++;
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                row[column] = seq < 0 ? null : registers[seq];
                return proceed( i + 1 );
            }

            @Override
            public String toString() {
                return "emit " + v + " from " + seq;
            }
        } );
    }

    /**
     * Adds a step committing the current result row.
     */
    public void addEnd() {
        steps.add( new Step() {
            @Override
            boolean run(int i) {
                // Cloned because the same row array is refilled for every solution.
                rows.add( row.clone() );
                return proceed( i + 1 );
            }

            @Override
            public String toString() {
                return "end";
            }
        } );
    }

    /**
     * Emits the output variables, found by name among the clauses, then ends the row.
     */
    private Consequent defaultConsequent() {
        return new Consequent() {
            @Override
            public int defineActions() {
                Map<EntityName, Expression> vars = new HashMap<EntityName, Expression>();
                for (Clause c : clauses)
                    c.mapVariableNames( vars );
                for (EntityName name : outputVars) {
                    Expression e = vars.get( name );
                    // A name not found as a variable gets a fresh Var, so its column still exists.
                    addEmit( e instanceof Var ? (Var)e : new Var( name, false, false ) );
                }
                addEnd();
                // The width equals the number of emits added above.
                return outputVars.length;
            }
        };
    }

    /**
     * Runs the steps from the given one; past the last step, one solution is complete.
     *
     * @return true to stop the evaluation
     */
    private boolean proceed(int i) {
        // Past the last step, one solution is done. With findAll this returns false so the outer
        // loops go on; otherwise it returns true to stop them all.
        if (i == steps.size()) {
            reachedEnd = true;
            return !findAll;
        }
        return steps.get( i ).run( i );
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder( "QueryStrategy" );
        if (name != null)
            sb.append( ' ' ).append( name );
        // Null before the first evaluation.
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++)
                sb.append( "\n  " ).append( i ).append( ": " ).append( steps.get( i ) );
        }
        return sb.toString();
    }

    /**
     * One step of the plan. Running a step runs the steps after it for each way it succeeds.
     */
    private abstract static class Step {
        /**
         * @return true to stop the evaluation
         */
        abstract boolean run(int i);
    }
}
