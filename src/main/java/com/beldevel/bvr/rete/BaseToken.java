/*
 * Gives token subclasses defaults in which every fact, thing, slot and child accessor answers null
 * and both slotEquals forms answer false, so a subclass overrides only what it really carries.
 * Subclasses must still supply the asserted flag, depth, fact containment, equality, hashing and
 * both display forms, and toString is built on display.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.SingleElement;

/**
 * BaseToken implements a number of reasonable or empty default responses
 * to messages which should be implemented in subclasses. 
 * 
 */
public abstract class BaseToken extends SingleElement<Token,Token> implements Token {
	
	@Override
	public abstract boolean isAsserted();

	@Override
	public Fact getFact() {
		return null;
	}

	@Override
	public boolean slotEquals(SlotPosition location, Thing thing) {
		return false;
	}

	@Override
	public boolean slotEquals(SlotPosition left, SlotPosition right) {
		return false;
	}

	@Override
	public Thing getThing() {
		return null;
	}

	@Override
	public Thing getSubject() {
		return null;
	}

	@Override
	public Thing getPredicate() {
		return null;
	}

	@Override
	public Thing getObject() {
		return null;
	}

	@Override
	public Thing getSlot(SlotPosition sp) {
		return null;
	}

	/**
	 * With no left or right child by default, path walks such as ArrayTokenFeature.find and
	 * NestedFeature.find end at such a token with null.
	 */
	@Override
	public Token getLeft() {
		return null;
	}

	@Override
	public Token getRight() {
		return null;
	}

	@Override
	public abstract int getDepth();

	@Override
	public abstract boolean contains(Fact fact);
	
	@Override
	public abstract boolean equals( Object obj );
	
	@Override
	public abstract int hashCode();
	
	@Override
	public abstract void  documentDisplay( StringBuilder builder, final String indent );
	
	@Override
	public abstract void display( StringBuilder builder, final String indent );
	
	@Override
	public String toString() 
	{
		StringBuilder mt = new StringBuilder();
		// An empty indent starts the text at column zero; the string is exactly what the
		// subclass's display writes.
		display( mt, "" );
		return mt.toString();
	}
}
