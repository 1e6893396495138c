/*
 * Makes the single pass-through vertex under the root, below which RuleForm hangs the alpha tests
 * of every pattern, and generates a node that has its children as successors.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.NullNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;

/**
 * The entry level of the fact patterns: every incoming fact passes through it to the alpha tests
 * below. It adds no test of its own.
 */
public class TripleVertex extends Vertex {

    public TripleVertex(Vertex parent) {
        // Marked unnecessary, so the optimizer may remove it.
        this.isNecessary = false;
        setParent(parent);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        if (node == null) node = new NullNode(net, generateSuccessors(net));
        return node;
    }

    @Override
    public boolean sameAs(Vertex other) {
        return (other instanceof TripleVertex) && other.getLeftParent() == this.getLeftParent()
               && other.getRightParent() == this.getRightParent();
    }

    @Override
    public int keyCode() {
        // Agrees with sameAs, which compares only the parents; a vertex with no left parent uses 0
        // in place of an identifier.
        return 0x3a7c1 ^ ((leftParent != null) ? leftParent.identifier : 0);
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append("Triple");
    }
}
