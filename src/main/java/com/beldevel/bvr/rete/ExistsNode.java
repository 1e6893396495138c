package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * The exists condition: a left token passes once, when it has at least one right match. The
 * right side is evaluated late, through an ExistentialActivation on the agenda.
 */
public class ExistsNode extends JoinNode {

    public ExistsNode(ReteNet net, ReteNode[] successors, String[] leftPaths, String[] rightPaths) {
        super(net, successors, leftPaths, rightPaths);
    }

    @Override
    public void operate(Token token) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * Stores the right token and passes on every left token that gains its first match.
     */
    public void immediatelyOperateOnRight(Token token) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void display(StringBuilder builder, String indent) {
        builder.append(" Exists node");
    }
}
