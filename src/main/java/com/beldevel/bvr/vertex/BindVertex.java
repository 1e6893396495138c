/*
 * A rule-body vertex that binds the value of a call. It keeps the call and a copy of the variable
 * map, and compiles both into a BindNode the first time generateNode is called.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.BindNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.EntityName;

import java.util.HashMap;
import java.util.Map;

/**
 * A bind in a rule body: the partial match is extended with the value of the call.
 */
public class BindVertex extends Vertex {

    private final Call call;
    private final Map<EntityName, VarVertex> vars;

    public BindVertex(Vertex parent, Call call, Map<EntityName, VarVertex> vars) {
        this.call = call;
        // Copying the map means later changes to the caller's map do not reach this vertex. The
        // VarVertex values are shared, not copied.
        this.vars = new HashMap<EntityName, VarVertex>(vars);
        setParent(parent);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        // The call is compiled against the variable map only when the node is first generated, and
        // the node is cached after that.
        if (node == null) node = new BindNode(net, generateSuccessors(net), compileCall(call, vars, net));
        return node;
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        call.display(buffer, indent);
    }
}
