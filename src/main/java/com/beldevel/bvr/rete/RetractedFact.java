/*
 * A copy of a fact, made by the Fact constructor that takes a fact, whose isAsserted always
 * returns false.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;

/**
 * The retraction twin of a fact: it equals the fact and flows through the net as a removal.
 */
public class RetractedFact extends Fact {

	public RetractedFact(Fact fact) {
		super(fact);
	}

	@Override
	public boolean isAsserted() {
		return false;
	}
}
