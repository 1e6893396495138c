/*
 * Extends each asserted token with a computed value. On retraction it withdraws exactly the
 * extension it made, using a map from token to value.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.thing.Thing;

import java.util.HashMap;
import java.util.Map;

/**
 * A bind in a rule body: the token is extended with the value of the call, when there is one.
 * The value is kept, so a retraction unbinds the very value that was bound.
 */
public class BindNode extends ReteNode {

	private final Call call;
	private final Map<Token, Thing> bound = new HashMap<Token, Thing>();

	public BindNode(ReteNet net, ReteNode[] successors, Call call) {
		super(net, successors);
		this.call = call;
	}

	@Override
	public void operate(Token token) throws BaseException {
		if (token.isAsserted()) {
			// A token that is already bound is not bound again, so a repeated assertion fires only
			// once.
			if (bound.containsKey(token)) return;
			Thing value = call.invoke(rete, token);
			// No value means no output and no record, so the later retraction stops at the null
			// check below.
			if (value == null) return;
			bound.put(token, value);
			Token out = new BindToken(token, value);
			rete.observe(64, out);
			fire(out);
		} else {
			// The removed value is the one bound earlier, so the unbind token equals the stored
			// bind token.
			Thing value = bound.remove(token);
			if (value == null) return;
			Token out = new UnbindToken(token, value);
			rete.observe(128, out);
			fire(out);
		}
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		call.display(builder, " ");
	}
}
