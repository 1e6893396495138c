/*
 * Passes each left token at most once while it has a right match and withdraws it when its last
 * match goes. The passed set records which left tokens are out, so each pass is paired with at
 * most one withdrawal. Right assertions are queued on the agenda instead of being stored at once.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

import java.util.HashSet;
import java.util.Set;

/**
 * The exists condition: a left token passes once, when it has at least one right match. The
 * right side is evaluated late, through an ExistentialActivation on the agenda.
 */
public class ExistsNode extends JoinNode {

	// The left tokens that have been passed on and not withdrawn.
	private final Set<Token> passed = new HashSet<Token>();

	public ExistsNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths) {
		super(net, successors, leftPaths, rightPaths);
	}

	@Override
	public void operate(Token token) throws BaseException {
		if (token.isAsserted()) {
			// Passes a token only when it is newly stored and already has a match; otherwise it
			// waits for a right match.
			if (left.add(token) == STORED && right.getMatches(token) != null) {
				passed.add(token);
				fire(token);
			}
		} else if (left.remove(token) == REMOVED && passed.remove(token)) {
			fire(token);
		}
	}

	@Override
	public void operateOnRight(Token token) throws BaseException {
		ExistentialActivation activation = new ExistentialActivation(this, token);
		if (token.isAsserted()) {
			rete.getAgenda().activate(activation);
		} else if (rete.getAgenda().deactivate(activation) == 0 && right.remove(token) == REMOVED) {
			// Each left match that has now lost its last right match, and was passed, is withdrawn
			// with a retraction token.
			for (Token match : matches(left, token)) {
				if (right.getMatches(match) == null && passed.remove(match)) fire(retraction(match));
			}
		}
	}

	/**
	 * Stores the right token and passes on every left token that gains its first match.
	 */
	public void immediatelyOperateOnRight(Token token) throws BaseException {
		if (right.add(token) != STORED) return;
		for (Token match : matches(left, token)) {
			// passed.add is false for a token already out, so a second right match does not pass
			// it again.
			if (passed.add(match)) fire(match);
		}
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(" Exists node");
		displayPaths(builder);
	}
}
