/*
 * Holds one deferred step of an exists node: when fired, the stored token goes to the node's
 * immediatelyOperateOnRight, and the activation then turns inactive so it runs at most once.
 * Salience is read from the node, and equality and hashing use the node and token pair, so two
 * activations built for the same node and token compare equal.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 *  An agenda activation that applies an exists node to a token.
 *  
 */
public class ExistentialActivation implements Activation 
{
	private boolean isActive = true;
	private ExistsNode node;
	private Token token;
	
	public ExistentialActivation( ExistsNode parent, Token token )	{
		// Without both a node and a token the activation starts inactive, so fire returns false
		// and display reports it as no longer active.
		isActive = (parent != null) && (token != null);
		this.node = parent;
		this.token = token;
	}

	@Override
	public boolean isActive() {  	return isActive;	}
	
	/**
	 * A missing node falls back to the default salience of 0.
	 */
	@Override
	public int getSalience() {		return (node != null) ? node.getSalience() : 0; 	}
	
	@Override
	public boolean fire() throws BaseException	{
		// A later call after a successful fire returns false here, because isActive has been
		// cleared.
		if (!isActive || token == null || node == null)	return false;
		node.immediatelyOperateOnRight(token);
		// Cleared only after the node returns; if immediatelyOperateOnRight throws, the activation
		// stays active.
		isActive = false;
		return true;
	}
	
	@Override
	public void display( StringBuilder builder, final String indent )
	{
		builder.append(indent);
		if (node != null)	{
			String desc = node.getDescription();
			// An empty or null description falls back to the class name, giving text such as "a
			// ExistsNode".
			if ((desc == null) || (desc.length() <= 0))
				builder.append("a ").append(node.getClass().getSimpleName());
			else	builder.append(desc);
		} else	builder.append("an invalid existential node");
		if (isActive)
			builder.append(" which is still active (not fired)");
		else	builder.append(" which is no longer active");
		if (node != null) {
			int salience = node.getSalience();
			// Salience 0 is the default and is left out of the text.
			if (salience != 0)
				builder.append(" with salience ").append(salience);
		}
		if (token != null)	{
			builder.append(" on the token:\n");
			token.display(builder, indent + "  ");
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder mt = new StringBuilder();
		mt.append("Existential Activation of ");
		this.display( mt, "" );
		return mt.toString();
	}
	
	@Override
	public boolean equals( Object other )	{
		if ((other == null) || !(other instanceof ExistentialActivation))	return false;
		ExistentialActivation that = (ExistentialActivation) other;
		// An activation with a null node or token is unequal to every activation, itself included,
		// and its hashCode is 0.
		return  (this.node != null) && (this.token != null) && (that.node != null) && (that.token != null) &&
				this.node.equals(that.node) && this.token.equals(that.token);
	}
	
	@Override
	public int hashCode()	{
		int mt = 0;
		if ((this.node != null) && (this.token != null))	{
			mt = node.hashCode();
			// Mixes the token's hash into the node's with shifts, so the code depends on both
			// fields that equals compares.
			mt ^= ~((mt << 11) ^ token.hashCode() ^ (mt >>> 5));
			mt ^= (mt << 7) ^ (mt >>> 3);
		}
		return mt;
	}
}
