/*
 * An immutable event value that ReteNet.observe builds once and shares with every observer whose
 * mask matches the code.
 */
package com.beldevel.bvr.rete;

/**
 * An event of a rete network, delivered to its observers. The type is the event code, and the
 * context is the object the event is about.
 */
public class ReteEvent {

	private final int type;
	private final Object context;

	public ReteEvent(int type, Object context) {
		this.type = type;
		this.context = context;
	}

	public int getType() {
		return type;
	}

	public Object getContext() {
		return context;
	}
}
