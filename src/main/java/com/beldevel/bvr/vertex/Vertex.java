/*
 * Defines the graph vertex that the rule compiler builds, links and turns into rete nodes.
 * Vertices join the graph through setParent and the right link of a JoinVertex, and their left
 * parents must reach the root before they can register with it. changeParent, clear and
 * transferChildren let the optimizer splice vertices out. Generation runs depth first:
 * generateNode caches each node, generateSuccessors asks each child through addInputs, and
 * clearNode drops the cache. sameAs and keyCode act as an equality and hash pair, so vertices that
 * are sameAs must give the same keyCode.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.SingleElement;
import com.beldevel.bvr.util.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A vertex of the compiler's intermediate graph. Each vertex is one test, join or terminal, with
 * one or two parents and any number of children. The graph is optimised and then turned into
 * rete nodes.
 */
public abstract class Vertex extends SingleElement<Vertex, Vertex> {

    /**
     * Negative until the root identifies this vertex.
     */
    protected int identifier = -1;

    // The shape of the token this vertex produces.
    protected ExFacts exFacts = null;

    protected List<Vertex> childVertices = new ArrayList<Vertex>();

    /**
     * False only for a pure pass-through vertex, which the optimizer may remove.
     */
    protected boolean isNecessary = true;

    // The generated node, cached while the net is built.
    protected ReteNode node = null;

    protected Vertex leftParent = null;
    protected Vertex rightParent = null;

    public Vertex getLeftParent() {
        return leftParent;
    }

    public Vertex getRightParent() {
        return rightParent;
    }

    /**
     * Sets the left parent and adds this vertex to its children.
     */
    public void setParent(Vertex parent) {
        this.leftParent = parent;
        // The check keeps a child listed only once, even when its parent is set twice.
        if (parent != null && !parent.childVertices.contains(this)) parent.childVertices.add(this);
    }

    /**
     * Replaces whichever parent is the current one by the new parent.
     */
    public void changeParent(Vertex current, Vertex newParent) {
        if (leftParent == current) leftParent = newParent;
        // Both parents are checked, so a vertex with the same parent on both sides has both
        // replaced.
        if (rightParent == current) rightParent = newParent;
    }

    /**
     * Detaches this vertex from the child lists of its parents.
     */
    public void clear() {
        if (leftParent != null) leftParent.childVertices.remove(this);
        if (rightParent != null) rightParent.childVertices.remove(this);
    }

    /**
     * Moves every child to the target vertex and then takes this vertex out of the graph.
     */
    public void transferChildren(Vertex target) {
        for (Vertex child : childVertices) {
            child.changeParent(this, target);
            // Children are added to target without duplicates, and this vertex's list is emptied
            // before it leaves its own parents.
            if (!target.childVertices.contains(child)) target.childVertices.add(child);
        }
        childVertices.clear();
        clear();
    }

    /**
     * Visits this vertex and, when the visitor says so, each child. The children are walked from
     * a copy, because visitors may change the graph.
     */
    public void traverse(Visitor<Vertex> visitor) {
        if (visitor.visit(this)) {
            for (Vertex child : new ArrayList<Vertex>(childVertices)) child.traverse(visitor);
        }
    }

    /**
     * Returns the node of this vertex, generating it and its children's nodes once.
     */
    public abstract ReteNode generateNode(ReteNet net);

    /**
     * Adds the node or nodes that the given parent sends its tokens to: by default this vertex's
     * own node.
     */
    protected void addInputs(Vertex parent, ReteNet net, List<ReteNode> inputs) {
        inputs.add(generateNode(net));
    }

    /**
     * Generates the nodes of the children, as the successors of this vertex's node.
     */
    protected ReteNode[] generateSuccessors(ReteNet net) {
        List<ReteNode> inputs = new ArrayList<ReteNode>();
        // Each child decides which node takes this vertex's tokens, so a join child gives its
        // right input when this vertex is its right parent.
        for (Vertex child : childVertices) child.addInputs(this, net, inputs);
        return inputs.toArray(new ReteNode[0]);
    }

    /**
     * Copies a call for the net: each variable known to the map is read from its place in the
     * token, nested calls are copied too, and every copy has the net set.
     */
    protected static Call compileCall(Call call, final Map<EntityName, VarVertex> vars, ReteNet net) {
        Substitution substitution = new Substitution() {
            @Override
            public Expression replacement(Var var) {
                VarVertex vertex = vars.get(var.getEntityName());
                // A variable with no place in the map stays as it is.
                return (vertex != null) ? vertex.getExpression(net) : var;
            }
        };
        Expression[] args = call.getArguments();
        for (int i = 0; i < args.length; i++) {
            // Nested calls are compiled recursively rather than through replaceVars, so they too
            // are rebuilt with the net set; null arguments are skipped.
            if (args[i] instanceof Call) args[i] = compileCall((Call) args[i], vars, net);
            else if (args[i] != null) args[i] = args[i].replaceVars(substitution);
        }
        // The copy keeps the function, binding flag, attributes, context and line number of the
        // given call; net may be null, as when TestVertex builds its key.
        return new Call(call.getFunction(), args, call.isBinding(), net, call.getAttrs(), call.getContext(),
                        call.getLineNumber());
    }

    /**
     * Computes any cached paths of this vertex, then those of the children.
     */
    public void constructPaths() {
        // The base vertex has no paths of its own and only passes the call on to its children.
        for (Vertex child : childVertices) child.constructPaths();
    }

    /**
     * Forgets the generated nodes of this vertex and its descendants.
     */
    public void clearNode() {
        node = null;
        // A vertex below two parents is reached once through each parent.
        for (Vertex child : childVertices) child.clearNode();
    }

    /**
     * By default only the very same vertex: a vertex whose result may differ from call to call,
     * such as a bind, a query or a rule, is shared by no other rule.
     */
    public boolean sameAs(Vertex other) {
        return other == this;
    }

    public int keyCode() {
        return identifier;
    }

    /**
     * Follows the left parents up to the root.
     */
    public RootVertex getRoot() {
        Vertex vertex = this;
        while (vertex.getLeftParent() != null) vertex = vertex.getLeftParent();
        // Returns null when the topmost vertex is not a RootVertex, so constructors that call
        // getRoot().identify need a left-parent chain that ends at the root.
        return (vertex instanceof RootVertex) ? (RootVertex) vertex : null;
    }
}
