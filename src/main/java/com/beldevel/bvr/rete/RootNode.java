/*
 * Keeps NullNode's pass-through operate and changes only the display text; ReteNet.run feeds it
 * every pending token.
 */
package com.beldevel.bvr.rete;

/**
 * The entry point of the network. Every fact token, asserted or retracted, goes to all of its
 * successors.
 */
public class RootNode extends NullNode {

	public RootNode(ReteNet net, ReteNode[] children) {
		super(net, children);
	}

	@Override
	public void display(StringBuilder builder, String indent) {
		builder.append(" Root node");
	}
}
