/*
 * A vertex that tests one fact: a slot against a constant, or one slot against another. With no
 * slot it passes every fact. generateNode builds the AlphaNode for the vertex and caches it.
 * sameAs and keyCode compare the parent and the slot, value and other references.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.rete.AlphaNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.thing.Thing;

import java.util.Objects;

/**
 * A test on one fact of a pattern: a slot holds a constant, or two slots hold the same thing (a
 * variable repeated in the pattern). With no slot it passes every fact.
 */
public class AlphaVertex extends Vertex {

    private final SlotPosition slot;
    private final Thing value;
    private final SlotPosition other;

    /**
     * Tests the slot against the value, or, when the value is null, against the other slot.
     */
    public AlphaVertex(Vertex parent, SlotPosition slot, Thing value, SlotPosition other) {
        this.slot = slot;
        this.value = value;
        this.other = other;
        // setParent comes before identify, because keyCode and sameAs read leftParent.
        setParent(parent);
        getRoot().identify(this);
    }

    @Override
    public ReteNode generateNode(ReteNet net) {
        // The node is built once and reused. Its successor nodes are generated first and handed to
        // the constructor.
        if (node == null) node = new AlphaNode(net, generateSuccessors(net), slot, value, other);
        return node;
    }

    @Override
    public boolean sameAs(Vertex vertex) {
        if (!(vertex instanceof AlphaVertex)) return false;
        AlphaVertex that = (AlphaVertex) vertex;
        // Slots and value are compared by reference, so equal but distinct Thing objects count as
        // different tests.
        return that.leftParent == leftParent && that.slot == slot && that.value == value && that.other == other;
    }

    @Override
    public int keyCode() {
        // Identical references give equal Objects.hash values, so two vertices that are sameAs
        // always get the same keyCode.
        return leftParent.identifier * 31 + Objects.hash(slot, value, other);
    }

    @Override
    public void display(StringBuilder buffer, String indent) {
        buffer.append(indent);
        if (slot == null) buffer.append("Any fact");
        else buffer.append("Test ").append(slot).append(" = ").append(value != null ? value : other);
    }
}
