/*
 * Carries a partial match plus one value. Depth, containment and display come from the left token,
 * and equality lets a retraction find its stored bind token in hash memories.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * A token that extends a partial match (its left token) with one bound value.
 */
public class BindToken extends BaseToken {

	protected final Token left;
	protected final Thing value;

	public BindToken(Token left, Thing value) {
		this.left = left;
		this.value = value;
	}

	@Override
	public boolean isAsserted() {
		// Always asserted; BindNode withdraws a binding with an UnbindToken instead.
		return true;
	}

	@Override
	public Thing getThing() {
		return value;
	}

	@Override
	public Token getLeft() {
		return left;
	}

	@Override
	public int getDepth() {
		// Binding adds no inference step, so the depth is that of the left token.
		return left.getDepth();
	}

	@Override
	public boolean contains(Fact fact) {
		// The bound value is not a fact, so only the left token is searched.
		return left.contains(fact);
	}

	/**
	 * Equal to any bind token over an equal left token and the very same value; the asserted
	 * flag is ignored, so a retraction twin finds the stored token.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof BindToken)) return false;
		BindToken that = (BindToken) obj;
		if (this.value != that.value) return false;
		return this.left.equals(that.left);
	}

	@Override
	public int hashCode() {
		// Identical values give equal hashes, which matches the identity test in equals.
		int code = left.hashCode();
		code = code * 31 + ((value != null) ? value.hashCode() : 0);
		return code;
	}

	@Override
	public void documentDisplay(StringBuilder builder, String indent) {
		left.documentDisplay(builder, indent);
		builder.append(indent).append("<bound>").append(value).append("</bound>\n");
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		left.display(builder, indent);
		builder.append('\n');
		builder.append(indent).append("bound ").append(value);
	}
}
