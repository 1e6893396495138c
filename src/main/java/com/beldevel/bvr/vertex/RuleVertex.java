package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;

/**
 * The rule terminal of the graph. Its node puts activations of the rule on the agenda.
 */
public class RuleVertex extends Vertex {

    protected RuleForm form;

    public RuleVertex(Vertex parent, RuleForm form) {
        this.form = form;
        setParent(parent);
    }

    public RuleForm getForm() {
        return form;
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public boolean sameAs(Vertex other) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public int keyCode() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent).append("Rule ").append(form);
    }
}
