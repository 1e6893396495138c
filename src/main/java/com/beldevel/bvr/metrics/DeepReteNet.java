/*
 * Changes only how inferred facts are built, so every fact the net infers carries a depth counted
 * from the token its rule fired on. All constructor options go to ReteNet unchanged, so the rest
 * of the net behaves as in ReteNet.
 */
package com.beldevel.bvr.metrics;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.PrintWriter;

/**
 * A rete network whose inferred facts record their inference depth: one more than the depth of
 * the token the rule fired on.
 */
public class DeepReteNet extends ReteNet {

    /** A fact with its inference depth; it equals the plain fact with the same slots. */
    private static final class DeepFact extends Fact {
        private final int depth;

        DeepFact(Thing subject, Thing predicate, Thing object, int depth) {
            super(subject, predicate, object);
            this.depth = depth;
        }

        @Override
        public int getDepth() {
            return depth;
        }
    }

    public DeepReteNet(ThingFactory factory, boolean eagerIndexing, boolean stackPendingFacts,
                       PrintWriter reporter, SortOrder factOrder) {
        super(factory, eagerIndexing, stackPendingFacts, reporter, factOrder);
    }

    @Override
    protected Fact constructInferredFact(Thing subject, Thing predicate, Thing object, Token cause) {
        // Depth grows by one per inference: a rule firing on a token of depth 2 yields a fact of
        // depth 3.
        return new DeepFact(subject, predicate, object, cause.getDepth() + 1);
    }
}
