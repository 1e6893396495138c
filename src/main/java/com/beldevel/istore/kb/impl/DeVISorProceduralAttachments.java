/*
 * Supplies a single BaseVISor function, newResource, which registerGroup adds to the compiler's
 * function registry. Each call takes no arguments and builds an asset whose name is a fixed prefix
 * plus a per-instance counter, using the supplied ThingFactory. The call reports the asset to the
 * calling rete with event code 256 and returns it. A call without a rete, or any failure while
 * building the asset, is logged and returns null.
 */
package com.beldevel.istore.kb.impl;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionCall;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Procedural attachments implemented in Java for use with the DeVISor and
 * InferenceStore.
 */
public class DeVISorProceduralAttachments implements FunctionGroup {

    private static Logger logger = LoggerFactory.getLogger(DeVISorProceduralAttachments.class);

    /**
     * Prefix for generated asset names; the counter is appended, so the first call gives id-0 and
     * the next gives id-1.
     */
    private static final String INFERRED_RESOURCE_NS_PREFIX =
            "http://inferred-resource/id-";

    /** Counter used for naming resources generated during inference. */
    private long resourceCounter = 0;

    /**
     * Factory the assets are built with; the inference engine passes the compiler's own
     * ThingFactory.
     */
    private ThingFactory factory;


    /**
     * Constructs a group of BaseVISor procedural attachments using the supplied
     * factory for constructing resources.
     */
    public DeVISorProceduralAttachments(ThingFactory factory) {
        this.factory = factory;
    }


    @Override
    public void registerGroup(FunctionRegistry registry) {
        try {
            // A registration BaseException is only logged and is never rethrown to the caller.
            registry.register(newResourceFunction);
        } catch (BaseException e) {
            logger.error("Failed to register procedural attachment(s).", e);
        }
    }


    /**
     * The NEWRESOURCE function generates a new resource thing in the rete.
     */
    protected final Function newResourceFunction = new Function() {
        @SuppressWarnings("synthetic-access")
        @Override
        public String getName() {
            return "newResource";
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public boolean check(LoggerInterface log, FunctionCall call) {
            // A null call also fails the check and gets the same parameter message.
            if (call != null && call.getArgumentCount() == 0)
                return true;
            log.error("The " + this.getName() + " function cannot have any parameters.");
            return false;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public Thing call(Thing[] params, FunctionCall call) {
            // A null call, or a call without a rete, yields null without advancing the counter.
            ReteNet rete = call != null ? call.getReteNet() : null;
            if (rete == null) {
                logger.error("Attempt to generate a resource in a query.");
                return null;
            }
            try {
                // The post-increment uses the counter and then advances it, so names stay unique
                // for this instance even across separate inference runs.
                Asset genResource =
                    factory.constructAsset(INFERRED_RESOURCE_NS_PREFIX + resourceCounter++);
                // Notify the rete of the new resource (event code 256).
                rete.observe(256, genResource);
                return genResource;
            } catch (Exception e) {
                logger.error("Exception during generation of a blank resource.", e);
                return null;
            }
        }
    };

}
