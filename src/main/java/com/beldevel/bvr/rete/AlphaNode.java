/*
 * Filters single tokens by comparing slots by identity and forwards a token to its successors only
 * when the test holds.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * A test on one fact: a slot holds a constant, or two slots hold the same thing. With no slot it
 * passes every fact.
 */
public class AlphaNode extends ReteNode {

	private final SlotPosition slot;
	private final Thing value;
	private final SlotPosition other;

	/**
	 * Tests the slot against the value, or, when the value is null, against the other slot.
	 */
	public AlphaNode(ReteNet net, ReteNode[] successors, SlotPosition slot, Thing value, SlotPosition other) {
		super(net, successors);
		this.slot = slot;
		this.value = value;
		this.other = other;
	}

	@Override
	public void operate(Token token) throws BaseException {
		// Uses ==, so only the very same Thing passes. With no value, for example slot SUBJECT and
		// other OBJECT, a fact passes when its subject and object are one thing. Retractions face
		// the same test, so each one follows its assertion.
		if (slot == null
			|| (value != null ? token.getSlot(slot) == value : token.getSlot(slot) == token.getSlot(other)))
			fire(token);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		if (slot == null) builder.append(" Any fact");
		else if (value != null) builder.append(" Test ").append(slot).append(" = ").append(value);
		else builder.append(" Test ").append(slot).append(" = ").append(other);
	}
}
