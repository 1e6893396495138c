/*
 * Wraps a non-binding call in a rule body as a test vertex, and later as a test node that reads
 * its variables from their token places. Two tests under the same left parent whose compiled calls
 * print the same text count as one, because sameAs and keyCode both use key.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.TestNode;
import com.beldevel.bvr.util.EntityName;

import java.util.HashMap;
import java.util.Map;

/**
 * A function test in a rule body, on the variables of the partial match.
 */
public class TestVertex extends Vertex {

    private final Call call;
    private final Map<EntityName, VarVertex> vars;
    // The call as the net reads it, to compare tests.
    private final String key;

    public TestVertex(Vertex parent, Call call, Map<EntityName, VarVertex> vars) {
        this.call = call;
        this.vars = new HashMap<EntityName, VarVertex>(vars);
        StringBuilder sb = new StringBuilder();
        // The call is compiled with no net only so that it can be printed; variables unknown to
        // vars appear in the key as plain variables.
        compileCall(call, vars, null).display(sb, "");
        this.key = sb.toString();
        setParent(parent);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        if (node == null) node = new TestNode(net, generateSuccessors(net), compileCall(call, vars, net));
        return node;
    }

    @Override
    public boolean sameAs(Vertex vertex) {
        return (vertex instanceof TestVertex) && vertex.leftParent == leftParent
               && ((TestVertex) vertex).key.equals(key);
    }

    @Override
    public int keyCode() {
        return leftParent.identifier * 31 + key.hashCode();
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append("Test ").append(key);
    }
}
