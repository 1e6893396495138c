/*
 * Pairs left and right tokens that agree on the given paths and keeps both sides in hash memories.
 * Each input first stores or removes its token in its own memory and then looks for partners in
 * the other memory. So every pair is formed once, by whichever token arrives second. Tokens from
 * the right parent reach operateOnRight through the RightInput node.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Multiset;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins left tokens with right tokens on shared variables. It keeps a memory of each side, keyed
 * by the paths of the shared variables in the tokens.
 */
public class JoinNode extends ReteNode {

	/** Add and remove results of the memories. */
	static final int STORED = 5, REMOVED = 9;

	// The stored left tokens, looked up by a right token.
	Multiset<Token, Token> left;
	// The stored right tokens, looked up by a left token.
	Multiset<Token, Token> right;

	/**
	 * The node that the right parent lists as its successor; it forwards to operateOnRight.
	 */
	private final ReteNode rightInput;
	private final String[] leftPaths, rightPaths;

	/**
	 * The paths of the shared variables are given for each input; empty arrays give a Cartesian
	 * join.
	 */
	public JoinNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths) {
		super(net, successors);
		this.leftPaths = leftPaths;
		this.rightPaths = rightPaths;
		try {
			// The left memory below takes the same paths in swapped order, because each memory is
			// probed by tokens from the other side.
			right = new HashMultiset<Token, Token>(new ArrayTokenFeature(leftPaths, rightPaths));
			left = new HashMultiset<Token, Token>(new ArrayTokenFeature(rightPaths, leftPaths));
		} catch (BaseException e) {
			// The constructor declares no checked exception, so a failure building the features
			// becomes unchecked.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		rightInput = new RightInput(net, this);
	}

	/**
	 * The node that the right parent sends its tokens to.
	 */
	public ReteNode getRightInput() {
		return rightInput;
	}

	/**
	 * The left input.
	 */
	@Override
	public void operate(Token token) throws BaseException {
		boolean asserted = token.isAsserted();
		int result = asserted ? left.add(token) : left.remove(token);
		// Only a token that was actually stored or removed goes on to join; any other memory
		// result emits nothing.
		if (result != (asserted ? STORED : REMOVED)) return;
		// For example, a left token L arrives while the right memory is empty and is stored; a
		// right token R later finds L and emits JoinToken(L, R) once.
		for (Token match : matches(right, token)) emit(new JoinToken(token, match, asserted));
	}

	/**
	 * The right input.
	 */
	public void operateOnRight(Token token) throws BaseException {
		boolean asserted = token.isAsserted();
		int result = asserted ? right.add(token) : right.remove(token);
		if (result != (asserted ? STORED : REMOVED)) return;
		for (Token match : matches(left, token)) emit(new JoinToken(match, token, asserted));
	}

	/**
	 * Reports the new token, as added or removed, and passes it on.
	 */
	protected void emit(Token token) throws BaseException {
		// Code 64 for assertions and 128 for retractions, the same codes BindNode uses.
		rete.observe(token.isAsserted() ? 64 : 128, token);
		fire(token);
	}

	/**
	 * A copy of the tokens of the memory that match the key, so the memory may change meanwhile.
	 */
	static List<Token> matches(Multiset<Token, Token> memory, Token key) {
		// Copied because firing may reenter this node and change the memory during the loop.
		List<Token> found = new ArrayList<Token>();
		Clump<Token, Token> clump = memory.getMatches(key);
		if (clump != null) for (Token token : clump) found.add(token);
		return found;
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(" Join node");
		displayPaths(builder);
	}

	/**
	 * Appends the paths of the shared variables, left = right.
	 */
	protected void displayPaths(StringBuilder builder) {
		for (int i = 0; i < leftPaths.length; i++)
			builder.append(i == 0 ? " on " : ", ").append(leftPaths[i]).append(" = ").append(rightPaths[i]);
	}

	/**
	 * Hands the tokens of the right parent to operateOnRight.
	 */
	private static final class RightInput extends ReteNode {

		private final JoinNode join;

		RightInput(ReteNet net, JoinNode join) {
			super(net, new ReteNode[] { join });
			this.join = join;
		}

		@Override
		public void operate(Token token) throws BaseException {
			join.operateOnRight(token);
		}

		@Override
		public void display(StringBuilder builder, String indent) {
			builder.append(" Right input of");
		}
	}
}
