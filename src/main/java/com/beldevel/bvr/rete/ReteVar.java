/*
 * An expression that reads a variable from a token by path, through ArrayTokenFeature.find. The
 * two getValue forms without a token give null, so the variable only has a value while a token is
 * being processed. toString and display print the path after a question mark.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * A compiled variable reference inside the rete: the value sits at a path in the token, with the
 * same path grammar as the join memories (ArrayTokenFeature).
 */
public class ReteVar implements Expression {

	private final String path;

	private ReteVar(String path) {
		this.path = path;
	}

	/**
	 * Returns the reference to the value at the given token path.
	 */
	public static ReteVar constructVar(String path) {
		// Returns a new object on every call. equals is not overridden, so two variables over the
		// same path are not equal.
		return new ReteVar(path);
	}

	/** A rete variable has no value outside a token. */
	@Override
	public Thing getValue() {
		return null;
	}

	@Override
	public Thing getValue(Token token) {
		return ArrayTokenFeature.find(token, path);
	}

	/** A rete variable has no value outside a token. */
	@Override
	public Thing getValue(Binding binding) {
		return null;
	}

	@Override
	public void display(StringBuilder sb, String indent) {
		sb.append(indent).append("Rete variable ?").append(path);
	}

	@Override
	public String toString() {
		return "?" + path;
	}
}
