/*
 * Pairs a left token with a right token as one joined match, and depth, fact lookup and display
 * all delegate to both halves. The asserted flag only marks the direction of travel, and equals
 * and hashCode leave it out. A retraction built from the same halves therefore equals and hashes
 * like the stored assertion.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;

/**
 * The token a join produces: a left partial match extended by a right token.
 */
public class JoinToken extends BaseToken {

	protected final Token left;
	protected final Token right;
	protected final boolean asserted;

	public JoinToken(Token left, Token right, boolean asserted) {
		this.left = left;
		this.right = right;
		this.asserted = asserted;
	}

	@Override
	public boolean isAsserted() {
		return asserted;
	}

	@Override
	public Token getLeft() {
		return left;
	}

	@Override
	public Token getRight() {
		return right;
	}

	@Override
	public int getDepth() {
		// Takes the depth of the deeper half: a left depth of 3 and a right depth of 1 give 3.
		return Math.max(left.getDepth(), right.getDepth());
	}

	@Override
	public boolean contains(Fact fact) {
		return left.contains(fact) || right.contains(fact);
	}

	/**
	 * Equal to any join token over equal parts; the asserted flag is ignored, so a retraction
	 * finds the stored token.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof JoinToken)) return false;
		JoinToken that = (JoinToken) obj;
		return left.equals(that.left) && right.equals(that.right);
	}

	@Override
	public int hashCode() {
		// Leaves out the flag, as equals does, so the assertion and its retraction twin hash
		// alike. The multiply may overflow, which only wraps the hash value.
		return left.hashCode() * 31 + right.hashCode();
	}

	@Override
	public void documentDisplay(StringBuilder builder, String indent) {
		left.documentDisplay(builder, indent);
		right.documentDisplay(builder, indent);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		left.display(builder, indent);
		builder.append('\n');
		right.display(builder, indent);
	}
}
