package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * Negation as failure: a left token passes when no right token matches it. The left side is
 * evaluated late, through a NegationActivation on the agenda.
 */
public class NotJoinNode extends JoinNode {

    public NotJoinNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths) {
        super(net, successors, leftPaths, rightPaths);
    }

    @Override
    public void operate(Token token) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Stores the left token and passes it on when it has no right match.
     */
    public void immediatelyOperateOnLeft(Token token) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void display(StringBuilder builder, String indent) {
        builder.append(" Negated join node");
    }
}
