/*
 * Checks, for one fact, that no token in a join node's left memory, or in its right memory unless
 * the node is an ExistsNode, still contains that fact, and prints an error line for each token
 * that does. validate starts each check with a new visitor and does nothing unless the net, token,
 * reporter and root are all present and the token is itself a Fact.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Visitor;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * A Rete Validator performs tests on a Rete node network.
 * 
 */
public class ReteValidator implements Visitor<ReteNode> 	{
	private Fact fact = null;
	private PrintWriter reporter = null;
	/**
	 * Holds the join nodes already checked during one validate call, since each call builds a new
	 * validator.
	 */
	private Set<ReteNode> visitedNodes = new HashSet<ReteNode>();

	private ReteValidator( Fact fact, PrintWriter reporter )
	{
		this.fact = fact;
		this.reporter = reporter;
	}
	static public void validate( ReteNet net, Token token, PrintWriter reporter )
	{
		if (net == null || token == null || reporter == null)	return;
		RootNode root = net.getRoot();
		if (root == null)	return;
		if (token instanceof Fact)
			root.traverse( new ReteValidator( (Fact) token, reporter ) );
	}

	@Override
	public boolean visit(ReteNode node)
	{
		// Each join node is checked only once.
		if (node instanceof JoinNode)	{
			if (visitedNodes.contains( node ))	return false;
			visitedNodes.add( node );
			JoinNode join = (JoinNode) node;
			for (Token left: join.left)	{
				if (left.contains( fact ))
					reporter.println("Error: The fact "+fact+" should not be in the left token "+left);
			}
			//
			// The right tokens of an exists node are not checked.
			if (!(join instanceof ExistsNode))	{
				for (Token right: join.right)	{
					if (right.contains( fact ))
						reporter.println("Error: The fact "+fact+" should not be in the right token "+right);
				}
			}
		}
		// Non-join nodes and first visits to join nodes answer true; only a repeated join node
		// answers false.
		return true;
	}
}
