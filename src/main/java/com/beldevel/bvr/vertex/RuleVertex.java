/*
 * Compiles a rule's head calls against the variable places of the body match and makes the rule
 * node, which carries them with the rule's name and salience and has no successors.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.RuleNode;
import com.beldevel.bvr.util.EntityName;

import java.util.HashMap;
import java.util.Map;

/**
 * The rule terminal of the graph. Its node puts activations of the rule on the agenda.
 */
public class RuleVertex extends Vertex {

    protected RuleForm form;
    // The places of the body variables in the token that matches the body.
    private final Map<EntityName, VarVertex> vars;

    public RuleVertex(Vertex parent, RuleForm form, Map<EntityName, VarVertex> vars) {
        this.form = form;
        // The map is copied, so later changes to the caller's map cannot move these places.
        this.vars = new HashMap<EntityName, VarVertex>(vars);
        setParent(parent);
        getRoot().identify(this);
    }

    /**
     * The head calls read the variables from the token; a bind in the head extends the token for
     * the calls after it.
     */
    @Override
    public ReteNode generateNode(ReteNet net) {
        if (node != null) return node;
        Call[] head = form.getHead();
        Call[] actions = new Call[head.length];
        Map<EntityName, VarVertex> places = vars;
        for (int i = 0; i < head.length; i++) {
            actions[i] = compileCall(head[i], places, net);
            // Take a head that binds ?t = f(?x) and then calls g(?t). f reads ?x at its body
            // place. Afterwards ?t is read at BOUND and ?x one LEFT step deeper, as in a body
            // bind.
            if (head[i].isBinding()) places = RuleForm.bind(places, head[i]);
        }
        node = new RuleNode(net, form.getName(), form.getSalience(), actions);
        return node;
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append("Rule ").append(form);
    }
}
