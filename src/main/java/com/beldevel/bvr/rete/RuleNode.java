/*
 * Ends a rule's path in the net: asserted tokens become activations on the agenda, and retraction
 * tokens remove the equal activation. The node has no successors, so fire would do nothing.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.function.Call;

/**
 * The terminal node of a rule: a token that matches the whole body puts an activation of the
 * rule on the agenda, and its retraction takes the activation off again.
 */
public class RuleNode extends ReteNode {

	private final String name;
	private final Call[] actions;

	/**
	 * The actions are the head calls, with the variables read from the token and the net set.
	 */
	public RuleNode(ReteNet net, String name, int salience, Call[] actions) {
		super(net, null);
		this.name = name;
		// Overwrites the 0 that the ReteNode constructor computed from the empty successor list;
		// parent nodes then read this value.
		this.salience = salience;
		this.description = "rule " + name;
		this.actions = actions;
	}

	public String getName() {
		return name;
	}

	Call[] getActions() {
		return actions;
	}

	@Override
	public void operate(Token token) throws BaseException {
		RuleActivation activation = new RuleActivation(this, token);
		if (token.isAsserted()) rete.getAgenda().activate(activation);
		else rete.getAgenda().deactivate(activation);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(" Rule ").append(name);
		if (salience != 0) builder.append(" with salience ").append(salience);
		for (Call action : actions) {
			builder.append('\n');
			action.display(builder, indent + "  ");
		}
	}
}
