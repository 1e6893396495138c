/*
 * Holds the left and right memories from JoinNode plus the set of passed left tokens. A left
 * assertion only queues an activation, and immediatelyOperateOnLeft later stores and tests the
 * token. Right changes add to or remove from the right memory. When the node is dynamic, they also
 * flip the passed state of the left tokens they match.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

import java.util.HashSet;
import java.util.Set;

/**
 * Negation as failure: a left token passes when no right token matches it. The left side is
 * evaluated late, through a NegationActivation on the agenda. With dynamic negation a passed
 * token is withdrawn when a match arrives, and passed again when its last match goes.
 */
public class NotJoinNode extends JoinNode {

	private final boolean dynamic;
	// The left tokens that have been passed on and not withdrawn.
	private final Set<Token> passed = new HashSet<Token>();

	public NotJoinNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths,
					   boolean dynamic) {
		super(net, successors, leftPaths, rightPaths);
		this.dynamic = dynamic;
	}

	@Override
	public void operate(Token token) throws BaseException {
		NegationActivation activation = new NegationActivation(this, token);
		if (token.isAsserted()) {
			rete.getAgenda().activate(activation);
		} else if (rete.getAgenda().deactivate(activation) == 0) {
			left.remove(token);
			if (passed.remove(token)) fire(token);
		}
	}

	/**
	 * Stores the left token and passes it on when it has no right match.
	 */
	public void immediatelyOperateOnLeft(Token token) throws BaseException {
		if (left.add(token) != STORED) return;
		if (right.getMatches(token) == null) {
			passed.add(token);
			fire(token);
		}
	}

	@Override
	public void operateOnRight(Token token) throws BaseException {
		if (token.isAsserted()) {
			if (right.add(token) != STORED || !dynamic) return;
			for (Token match : matches(left, token)) {
				// Each matching left token that had passed now has a match, so its retraction twin
				// is sent on to withdraw it.
				if (passed.remove(match)) fire(retraction(match));
			}
		} else {
			if (right.remove(token) != REMOVED || !dynamic) return;
			for (Token match : matches(left, token)) {
				// Other right tokens may still match this left token, so it is passed again only
				// when none remain and it is not already passed.
				if (!passed.contains(match) && right.getMatches(match) == null) {
					passed.add(match);
					fire(match);
				}
			}
		}
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(dynamic ? " Dynamic negated join node" : " Negated join node");
		displayPaths(builder);
	}
}
