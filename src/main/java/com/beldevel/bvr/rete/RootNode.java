package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * The entry point of the network. Every fact token, asserted or retracted, goes to all of its
 * successors.
 */
public class RootNode extends ReteNode {

    public RootNode(ReteNet net, ReteNode[] children) {
        super(net, children);
    }

    @Override
    public void operate(Token token) throws BaseException {
        fire(token);
    }

    @Override
    public void display(StringBuilder builder, String indent) {
        builder.append(" Root node");
    }
}
