package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Multiset;

/**
 * Joins left tokens with right tokens on shared variables. It keeps a memory of each side, keyed
 * by the paths of the shared variables in the tokens.
 */
public class JoinNode extends ReteNode {

    // The stored left tokens, looked up by a right token.
    Multiset<Token, Token> left;
    // The stored right tokens, looked up by a left token.
    Multiset<Token, Token> right;

    /**
     * The paths of the shared variables are given for each input; empty arrays give a Cartesian
     * join.
     */
    public JoinNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths) {
        super(net, successors);
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * The left input.
     */
    @Override
    public void operate(Token token) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void display(StringBuilder builder, String indent) {
        builder.append(" Join node");
    }
}
