/*
 * Built by ReteNode.retraction from a bind token's left token and value; it differs only in
 * reporting itself as not asserted.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * The retraction twin of a BindToken: it equals the bind token it retracts.
 */
public class UnbindToken extends BindToken {

	public UnbindToken(Token left, Thing value) {
		super(left, value);
	}

	@Override
	public boolean isAsserted() {
		return false;
	}
}
