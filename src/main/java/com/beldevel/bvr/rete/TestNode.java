/*
 * Filters tokens with a call, which is invoked only on assertions. The passed set remembers which
 * tokens went through. A retraction is forwarded only for those tokens, even if the call would now
 * answer differently. A repeated equal assertion is forwarded only once.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.function.Call;

import java.util.HashSet;
import java.util.Set;

/**
 * A function test in a rule body: a token passes when the call gives a value. A retraction
 * passes when its token passed.
 */
public class TestNode extends ReteNode {

	private final Call call;
	private final Set<Token> passed = new HashSet<Token>();

	public TestNode(ReteNet net, ReteNode[] successors, Call call) {
		super(net, successors);
		this.call = call;
	}

	@Override
	public void operate(Token token) throws BaseException {
		if (token.isAsserted()) {
			if (call.invoke(rete, token) != null && passed.add(token)) fire(token);
		} else if (passed.remove(token)) {
			fire(token);
		}
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		call.display(builder, " Test ");
	}
}
