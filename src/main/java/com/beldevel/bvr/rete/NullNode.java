/*
 * Forwards each token, asserted or retracted, unchanged to every successor in array order; with no
 * successors the token goes nowhere.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * A pass-through node: every token goes on unchanged to the successors, if any.
 */
public class NullNode extends ReteNode {

	public NullNode(ReteNet net, ReteNode[] successors) {
		super(net, successors);
	}

	@Override
	public void operate(Token token) throws BaseException {
		fire(token);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(" Null node");
	}
}
