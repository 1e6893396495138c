package com.beldevel.bvr.metrics;

import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.PrintWriter;

/**
 * A rete network whose inferred facts record their inference depth: one more than the depth of
 * the token the rule fired on.
 */
public class DeepReteNet extends ReteNet {

    public DeepReteNet(ThingFactory factory, boolean eagerIndexing, boolean stackPendingFacts,
                       PrintWriter reporter, SortOrder factOrder) {
        super(factory, eagerIndexing, stackPendingFacts, reporter, factOrder);
    }
}
