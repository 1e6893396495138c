/*
 * Binds a rule node to the token that completed its body, and runs the node's actions on fire.
 * Write actions take subject, predicate and object from their first three arguments and go through
 * ReteNet, which only queues the changed facts. Those changes therefore reach the net after the
 * firing ends. Binding actions wrap the token in a BindToken, so later actions see the new value.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.function.AssertFunction;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.ModifyFunction;
import com.beldevel.bvr.function.RetractFunction;
import com.beldevel.bvr.thing.Thing;

/**
 * An activation of a rule on the token that matched its body. Firing runs the head: assert,
 * retract and modify change the working memory, a bind extends the token for the later actions,
 * and every other call is invoked.
 */
public class RuleActivation implements Activation {

	private final RuleNode node;
	private final Token token;
	private boolean isActive = true;

	public RuleActivation(RuleNode node, Token token) {
		this.node = node;
		this.token = token;
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

	@Override
	public int getSalience() {
		return node.getSalience();
	}

	@Override
	public boolean fire() throws BaseException {
		if (!isActive) return false;
		// Cleared before the actions run, so a second fire, even one reached from inside an
		// action, returns false.
		isActive = false;
		ReteNet rete = node.rete;
		rete.observe(2, this);
		// current grows with every binding, while the stored token stays as it was, so equals and
		// display still use the matched token.
		Token current = token;
		for (Call action : node.getActions()) {
			Function function = action.getFunction();
			if (function instanceof AssertFunction || function instanceof RetractFunction
				|| function instanceof ModifyFunction) {
				Expression[] args = action.getArguments();
				// Arguments beyond the third are ignored, and a null argument yields a null thing.
				Thing s = value(args[0], rete, current);
				Thing p = value(args[1], rete, current);
				Thing o = value(args[2], rete, current);
				if (function instanceof RetractFunction) rete.retractFact(s, p, o);
				else if (function instanceof AssertFunction) rete.assertFact(rete.constructInferredFact(s, p, o, current));
				else rete.modifyFact(rete.constructInferredFact(s, p, o, current));
			} else if (action.isBinding()) {
				Thing value = action.invoke(rete, current);
				current = new BindToken(current, value);
			} else {
				action.invoke(rete, current);
			}
		}
		return true;
	}

	private static Thing value(Expression arg, ReteNet rete, Token token) throws BaseException {
		if (arg == null) return null;
		// Nested calls are evaluated against the current token, and plain expressions such as
		// ReteVar read their value from it.
		if (arg instanceof Call) return ((Call) arg).invoke(rete, token);
		return arg.getValue(token);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(indent).append("rule ").append(node.getName());
		if (!isActive) builder.append(" (fired)");
		if (node.getSalience() != 0) builder.append(" with salience ").append(node.getSalience());
		builder.append(" on the token:\n");
		token.display(builder, indent + "  ");
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Rule Activation of ");
		display(builder, "");
		return builder.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof RuleActivation)) return false;
		RuleActivation that = (RuleActivation) other;
		// Compares the node by identity and the token by equals. An activation built from a
		// retraction token therefore matches the queued one and can be removed.
		return node == that.node && token.equals(that.token);
	}

	@Override
	public int hashCode() {
		return node.hashCode() * 31 + token.hashCode();
	}
}
