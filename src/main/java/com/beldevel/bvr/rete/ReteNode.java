/*
 * Base of the node graph: each node keeps its net and its successor array, handles tokens in
 * operate and hands results on with fire. Salience flows upward at construction, because a node
 * reads the salience of successors that already exist. Nodes must therefore be built bottom up.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Visitor;

/**
 * The base of all rete nodes. A node holds its net and its successors, and passes the tokens it
 * produces on to them.
 */
public abstract class ReteNode {

	protected ReteNet rete;
	protected ReteNode[] successors;

	// The salience of the rules served by this node, and a description for deferred activations.
	protected int salience = 0;
	protected String description = null;

	/**
	 * A null array of successors means none.
	 */
	public ReteNode(ReteNet rete, ReteNode[] successors) {
		this.rete = rete;
		// Null is turned into an empty array, so fire and traverse can loop without a null check.
		this.successors = (successors != null) ? successors : new ReteNode[0];
		// A node serves the rules below it, so it takes their highest salience.
		for (int i = 0; i < this.successors.length; i++) {
			int s = this.successors[i].getSalience();
			// The i == 0 case seeds the value from the first successor, so saliences -5 and -2
			// give -2; starting from the default 0 would keep 0.
			if (i == 0 || s > salience) salience = s;
		}
	}

	/**
	 * Returns the retraction twin of an asserted token: equal to it, but not asserted.
	 */
	protected static Token retraction(Token token) {
		if (token instanceof BindToken) {
			BindToken bind = (BindToken) token;
			return new UnbindToken(bind.getLeft(), bind.getThing());
		}
		if (token instanceof JoinToken) return new JoinToken(token.getLeft(), token.getRight(), false);
		if (token instanceof Fact) return new RetractedFact((Fact) token);
		return token;
	}

	/**
	 * Handles a token that arrives at this node.
	 */
	public abstract void operate(Token token) throws BaseException;

	/**
	 * Passes the token to each successor, in order.
	 */
	protected void fire(Token token) throws BaseException {
		// Successors run depth first in array order, and each finishes all of its downstream work
		// before the next starts.
		for (ReteNode successor : successors) successor.operate(token);
	}

	/**
	 * Appends a short description that starts with a space. Further lines start with the indent,
	 * and the text does not end with a newline.
	 */
	public abstract void display(StringBuilder builder, String indent);

	/**
	 * Visits this node and, when the visitor says so, every successor depth first.
	 */
	public void traverse(Visitor<ReteNode> visitor) {
		if (visitor.visit(this)) {
			// No visited set is kept, so a node reached by two paths is visited once per path.
			for (ReteNode successor : successors) successor.traverse(visitor);
		}
	}

	public int getSalience() {
		return salience;
	}

	public String getDescription() {
		return description;
	}
}
