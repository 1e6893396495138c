package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.SingleElement;
import com.beldevel.bvr.util.Visitor;

import java.util.ArrayList;
import java.util.List;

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
        if (parent != null && !parent.childVertices.contains(this)) parent.childVertices.add(this);
    }

    /**
     * Replaces whichever parent is the current one by the new parent.
     */
    public void changeParent(Vertex current, Vertex newParent) {
        if (leftParent == current) leftParent = newParent;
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
     * Computes any cached paths of this vertex, then those of the children.
     */
    public void constructPaths() {
        for (Vertex child : childVertices) child.constructPaths();
    }

    /**
     * Forgets the generated nodes of this vertex and its descendants.
     */
    public void clearNode() {
        node = null;
        for (Vertex child : childVertices) child.clearNode();
    }

    public abstract boolean sameAs(Vertex other);

    public abstract int keyCode();

    /**
     * Follows the left parents up to the root.
     */
    public RootVertex getRoot() {
        Vertex vertex = this;
        while (vertex.getLeftParent() != null) vertex = vertex.getLeftParent();
        return (vertex instanceof RootVertex) ? (RootVertex) vertex : null;
    }
}
