/*
 * Compiles a rule body into a chain of vertices under the root and caps it with a rule terminal.
 * construct starts build with no vertex and no variables. build joins each pattern through
 * addPattern and holds other clauses until their variables are bound, then places them through
 * addClause. addClause sends not and exists groups to addGroup, which may call build again. A map
 * from each variable to its place in the current token is replaced whenever a join, bind or query
 * wraps the token. The final map goes to the RuleVertex, so the head can read the variables.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.Embedded;
import com.beldevel.bvr.query.Subquery;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A compiled rule: its name, salience, body clauses and head actions.
 */
public class RuleForm {

    protected String name;
    protected int salience;
    protected Clause[] body;
    protected Call[] head;
    // The not groups of the body that are withdrawn again when a match arrives.
    protected Set<Subquery> dynamicNegations;

    public RuleForm(String name, int salience, Clause[] body, Call[] head, Set<Subquery> dynamicNegations) {
        this.name = name;
        this.salience = salience;
        this.body = body;
        this.head = head;
        this.dynamicNegations = dynamicNegations;
    }

    public String getName() {
        return name;
    }

    public int getSalience() {
        return salience;
    }

    public Call[] getHead() {
        return head;
    }

    /**
     * Builds the rule's vertex chain under the root and returns its terminal, or null when the
     * body has no pattern to match.
     */
    public RuleVertex construct(RootVertex root) {
        Chain chain = build(root, null, new LinkedHashMap<EntityName, VarVertex>(), body);
        // A body with no pattern leaves chain.vertex null, because waiting clauses are placed only
        // under an existing vertex, so no terminal is made.
        return (chain.vertex != null) ? new RuleVertex(chain.vertex, this, chain.vars) : null;
    }

    /** The last vertex of a chain and the places of its variables in the token it produces. */
    private static final class Chain {
        Vertex vertex;
        Map<EntityName, VarVertex> vars;

        Chain(Vertex vertex, Map<EntityName, VarVertex> vars) {
            this.vertex = vertex;
            this.vars = vars;
        }
    }

    /**
     * Extends the chain by the clauses. The patterns are joined in order; any other clause waits
     * until the chain has a vertex and every variable it shares with a later pattern is bound.
     */
    private Chain build(RootVertex root, Vertex start, Map<EntityName, VarVertex> vars, Clause[] clauses) {
        Chain chain = new Chain(start, vars);
        List<Clause> waiting = new ArrayList<Clause>();
        for (int i = 0; i < clauses.length; i++) {
            if (clauses[i] instanceof Atom) addPattern(root, chain, (Atom) clauses[i]);
            else waiting.add(clauses[i]);
            // later holds the variables read by the patterns still to come. Take the clauses ?x p
            // ?y, then a test on ?y and ?z, then ?y q ?z. At the test, later is {y, z} but the
            // chain binds only x and y, so the test waits. After the last pattern, later is empty,
            // so needed is empty and the test goes below the join.
            Set<EntityName> later = new HashSet<EntityName>();
            for (int j = i + 1; j < clauses.length; j++)
                if (clauses[j] instanceof Atom) later.addAll(references(clauses[j]));
            // After the last clause later is empty, so every waiting clause is placed then,
            // provided the chain has a vertex.
            for (int k = 0; k < waiting.size() && chain.vertex != null; k++) {
                Set<EntityName> needed = references(waiting.get(k));
                needed.retainAll(later);
                if (chain.vars.keySet().containsAll(needed)) {
                    addClause(root, chain, waiting.remove(k));
                    // A clause just placed may bind a variable that frees another waiting clause,
                    // so the scan restarts; -1 makes the increment land on 0.
                    k = -1;
                }
            }
        }
        return chain;
    }

    /**
     * The variables a clause reads; a bind does not read the variable it binds.
     */
    private static Set<EntityName> references(Clause clause) {
        final Set<EntityName> names = new HashSet<EntityName>();
        if (clause instanceof Embedded) {
            names.addAll(((Embedded) clause).getInputs());
        } else {
            clause.queryEvalTraversal(name -> names.add(name));
        }
        // A binding call whose target is a Var drops that name, even if the same call also reads
        // it.
        if (clause instanceof Call && ((Call) clause).isBinding() && ((Call) clause).getBoundVariable() instanceof Var)
            names.remove(((Var) ((Call) clause).getBoundVariable()).getEntityName());
        return names;
    }

    /**
     * Adds the tests of one pattern below the triple vertex and, when the chain already has a
     * vertex, joins the chain with them on the variables they share.
     */
    private void addPattern(RootVertex root, Chain chain, Atom atom) {
        Vertex alpha = null;
        // The last TripleVertex among the root's children is reused, so all patterns share one
        // entry vertex; a new one is made only when the root has none.
        for (Vertex child : root.childVertices)
            if (child instanceof TripleVertex) alpha = child;
        if (alpha == null) alpha = new TripleVertex(root);

        Map<EntityName, VarVertex> local = new LinkedHashMap<EntityName, VarVertex>();
        Map<EntityName, SlotPosition> firstSlot = new LinkedHashMap<EntityName, SlotPosition>();
        for (SlotPosition slot : SlotPosition.values()) {
            Expression expression = atom.getSlot(slot);
            if (expression instanceof Var && !((Var) expression).isAnonymous()) {
                Var var = (Var) expression;
                EntityName name = var.getEntityName();
                // A variable repeated within the pattern gets an alpha vertex built from its first
                // slot and this slot; the variable is then read from its first slot only.
                if (firstSlot.containsKey(name)) {
                    alpha = new AlphaVertex(alpha, firstSlot.get(name), null, slot);
                } else {
                    firstSlot.put(name, slot);
                    local.put(name, new VarVertex(name, step(slot), var.isExistential()));
                }
            } else if (expression instanceof Thing) {
                // A constant slot gets an alpha vertex with that slot and value. Anonymous
                // variables and other expressions add no test.
                alpha = new AlphaVertex(alpha, slot, (Thing) expression, null);
            }
        }
        // A pattern with no constant and no repeated variable still gets an alpha vertex with no
        // arguments, so its vertex is never the shared triple vertex itself.
        if (alpha instanceof TripleVertex) alpha = new AlphaVertex(alpha, null, null, null);

        if (chain.vertex == null) {
            chain.vertex = alpha;
            chain.vars = local;
            return;
        }
        List<VarVertex> leftVars = new ArrayList<VarVertex>();
        List<VarVertex> rightVars = new ArrayList<VarVertex>();
        // The join wraps the left token once, so every known variable moves one LEFT step deeper,
        // while the join compares the unwrapped places. For example, after ?x p ?y, x is at
        // SUBJECT and y at OBJECT. For ?y q ?z, the join pairs y with y, and the result maps x and
        // y to LEFT of their old places and z to RIGHT of OBJECT.
        Map<EntityName, VarVertex> joined = shift(chain.vars, 1);
        for (Map.Entry<EntityName, VarVertex> entry : local.entrySet()) {
            VarVertex known = chain.vars.get(entry.getKey());
            if (known != null) {
                leftVars.add(known);
                rightVars.add(entry.getValue());
            } else {
                joined.put(entry.getKey(), new VarVertex(entry.getValue(), VarVertex.Step.RIGHT));
            }
        }
        chain.vertex = new JoinVertex(chain.vertex, alpha, leftVars.toArray(new VarVertex[0]),
                                      rightVars.toArray(new VarVertex[0]), JoinVertex.Kind.JOIN, false);
        chain.vars = joined;
    }

    private static VarVertex.Step step(SlotPosition slot) {
        switch (slot) {
            case SUBJECT: return VarVertex.Step.SUBJECT;
            case PREDICATE: return VarVertex.Step.PREDICATE;
            default: return VarVertex.Step.OBJECT;
        }
    }

    /**
     * The places of the variables once the token is wrapped as the left part of another token,
     * the given number of times.
     */
    static Map<EntityName, VarVertex> shift(Map<EntityName, VarVertex> vars, int count) {
        Map<EntityName, VarVertex> shifted = new LinkedHashMap<EntityName, VarVertex>();
        for (Map.Entry<EntityName, VarVertex> entry : vars.entrySet())
            shifted.put(entry.getKey(), new VarVertex(entry.getValue(), VarVertex.Step.LEFT, count));
        return shifted;
    }

    /**
     * The places of the variables once a bind has wrapped the token; the bound variable takes the
     * value of the bind.
     */
    static Map<EntityName, VarVertex> bind(Map<EntityName, VarVertex> vars, Call call) {
        Map<EntityName, VarVertex> bound = shift(vars, 1);
        if (call.getBoundVariable() instanceof Var) {
            EntityName name = ((Var) call.getBoundVariable()).getEntityName();
            // put replaces any earlier place of the same name, so from here on a rebound variable
            // is read from the bind.
            bound.put(name, new VarVertex(name, VarVertex.Step.BOUND, false));
        }
        return bound;
    }

    /**
     * Adds a test, bind, not or exists group, or embedded query to the chain.
     */
    private void addClause(RootVertex root, Chain chain, Clause clause) {
        if (clause instanceof Call) {
            Call call = (Call) clause;
            if (!call.isBinding()) {
                chain.vertex = new TestVertex(chain.vertex, call, chain.vars);
                return;
            }
            chain.vertex = new BindVertex(chain.vertex, call, chain.vars);
            chain.vars = bind(chain.vars, call);
        } else if (clause instanceof Subquery) {
            addGroup(root, chain, (Subquery) clause);
        } else if (clause instanceof Embedded) {
            Embedded query = (Embedded) clause;
            // A negated query adds no variables, so it gets no outputs and the variable places
            // stay unchanged.
            EntityName[] outputs = query.isPositive() ? query.getOutputs().toArray(new EntityName[0]) : new EntityName[0];
            chain.vertex = new QueryVertex(chain.vertex, query, outputs, chain.vars);
            if (outputs.length == 0) return;
            chain.vars = shift(chain.vars, outputs.length);
            for (int i = 0; i < outputs.length; i++) {
                VarVertex bound = new VarVertex(outputs[i], VarVertex.Step.BOUND, false);
                // The query wraps the token once per output, with the last output outermost. With
                // outputs a and b, older variables move two LEFT steps, a sits at BOUND under one
                // LEFT step, and b sits at BOUND directly.
                chain.vars.put(outputs[i], new VarVertex(bound, VarVertex.Step.LEFT, outputs.length - 1 - i));
            }
        }
    }

    /**
     * A not or exists group. Its clauses form a chain of their own, joined with the partial match
     * on the variables they share. When the group has no pattern, or a clause other than a
     * pattern reads a variable of the partial match, the group's chain extends the partial match
     * instead.
     */
    private void addGroup(RootVertex root, Chain chain, Subquery group) {
        Clause[] clauses = group.getClauses();
        Set<EntityName> shared = new HashSet<EntityName>();
        boolean hasPattern = false;
        boolean extend = false;
        for (Clause clause : clauses) {
            // shared gathers the chain variables the group reads; a clause other than a pattern
            // that reads one forces the group to extend the partial match.
            Set<EntityName> names = references(clause);
            names.retainAll(chain.vars.keySet());
            shared.addAll(names);
            if (clause instanceof Atom) hasPattern = true;
            else if (!names.isEmpty()) extend = true;
        }
        if (!hasPattern) extend = true;
        // When extending, the group's chain starts from the partial match and its variables;
        // otherwise it starts empty, as a separate chain that the join compares with the match.
        Chain inner = extend ? build(root, chain.vertex, chain.vars, clauses)
                             : build(root, null, new LinkedHashMap<EntityName, VarVertex>(), clauses);
        // If the group added no vertex, there is nothing to join with, and the partial match is
        // left as it is.
        if (inner.vertex == null || inner.vertex == chain.vertex) return;

        List<VarVertex> leftVars = new ArrayList<VarVertex>();
        List<VarVertex> rightVars = new ArrayList<VarVertex>();
        for (EntityName name : shared) {
            // Only shared variables that the group's chain binds are compared. When extending,
            // every chain variable is present there, at its wrapped place.
            if (inner.vars.containsKey(name)) {
                leftVars.add(chain.vars.get(name));
                rightVars.add(inner.vars.get(name));
            }
        }
        // A positive group becomes EXISTS and a negative one NOT; the dynamic flag is set only for
        // groups listed in dynamicNegations.
        chain.vertex = new JoinVertex(chain.vertex, inner.vertex, leftVars.toArray(new VarVertex[0]),
                                      rightVars.toArray(new VarVertex[0]),
                                      group.isPositive() ? JoinVertex.Kind.EXISTS : JoinVertex.Kind.NOT,
                                      dynamicNegations.contains(group));
    }

    @Override
    public String toString() {
        return name;
    }
}
