/*
 * Builds a join, negation or existence vertex over a left partial match and a right parent, then
 * turns it once into the matching rete node. The constructor links the vertex under both parents
 * and registers it with the root, so the left parent must already lead to the root. When the net
 * is generated, the left parent's tokens go to the node itself and the right parent's to its right
 * input, through addInputs. Two such vertices count as the same when their parents, kind, dynamic
 * flag and join paths all agree.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ExistsNode;
import com.beldevel.bvr.rete.JoinNode;
import com.beldevel.bvr.rete.NotJoinNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;

import java.util.Arrays;
import java.util.List;

/**
 * A join of the partial match on the left with the tokens of the right parent, on the shared
 * variables: a plain join, a negation (not) or an existence test (exists).
 */
public class JoinVertex extends Vertex {

    public enum Kind { JOIN, NOT, EXISTS }

    private final Kind kind;
    private final boolean dynamic;
    private final VarVertex[] leftVars;
    private final VarVertex[] rightVars;

    /**
     * The shared variables are given by their places in the left and in the right tokens.
     * Dynamic matters only for a negation.
     */
    public JoinVertex(Vertex left, Vertex right, VarVertex[] leftVars, VarVertex[] rightVars,
                      Kind kind, boolean dynamic) {
        this.kind = kind;
        this.dynamic = dynamic;
        this.leftVars = leftVars;
        this.rightVars = rightVars;
        setParent(left);
        this.rightParent = right;
        // setParent links only the left parent, so the right parent's child list is updated here;
        // the check keeps the entry from being added twice.
        if (!right.childVertices.contains(this)) right.childVertices.add(this);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        if (node != null) return node;
        // The children's nodes are made first, because the node takes them as successors; the
        // cache check above makes later calls return this same node.
        ReteNode[] successors = generateSuccessors(net);
        String[] leftPaths = paths(leftVars);
        String[] rightPaths = paths(rightVars);
        switch (kind) {
            case NOT:
                node = new NotJoinNode(net, successors, leftPaths, rightPaths, dynamic);
                break;
            case EXISTS:
                node = new ExistsNode(net, successors, leftPaths, rightPaths);
                break;
            default:
                node = new JoinNode(net, successors, leftPaths, rightPaths);
        }
        return node;
    }

    /**
     * The left parent feeds the join itself and the right parent its right input; a parent on
     * both sides feeds both.
     */
    @Override
    protected void addInputs(Vertex parent, ReteNet net, List<ReteNode> inputs) {
        if (parent == leftParent) inputs.add(generateNode(net));
        if (parent == rightParent) inputs.add(((JoinNode) generateNode(net)).getRightInput());
    }

    private static String[] paths(VarVertex[] vars) {
        String[] paths = new String[vars.length];
        for (int i = 0; i < vars.length; i++) paths[i] = vars[i].getPath();
        return paths;
    }

    @Override
    public boolean sameAs(Vertex vertex) {
        if (!(vertex instanceof JoinVertex)) return false;
        JoinVertex that = (JoinVertex) vertex;
        return that.leftParent == leftParent && that.rightParent == rightParent && that.kind == kind
               && that.dynamic == dynamic && Arrays.equals(paths(that.leftVars), paths(leftVars))
               && Arrays.equals(paths(that.rightVars), paths(rightVars));
    }

    @Override
    public int keyCode() {
        // Agrees with sameAs, which requires the same parents and kind. For example, left 2, right
        // 5 and NOT (ordinal 1) give (2*31+5)*31+1 = 2078.
        return (leftParent.identifier * 31 + rightParent.identifier) * 31 + kind.ordinal();
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append(kind == Kind.JOIN ? "Join" : kind == Kind.NOT ? "Not" : "Exists");
        if (kind == Kind.NOT && dynamic) buffer.append(" (dynamic)");
        // leftVars and rightVars are read in pairs, so they must have the same length; a join on
        // no variables prints no on clause.
        for (int i = 0; i < leftVars.length; i++)
            buffer.append(i == 0 ? " on " : ", ").append(leftVars[i].getPath()).append(" = ").append(rightVars[i].getPath());
    }
}
