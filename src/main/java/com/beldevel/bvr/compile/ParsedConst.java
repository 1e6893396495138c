/*
 * Carries a constant built by the parser back to the value element that asked for it. Null and
 * Thing.invalid pass through unchanged, so the caller decides what to report: a null from a
 * literal blank is reported there, while an invalid value was already reported.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.thing.Thing;

/**
 * A constant written in a document: a resource, a typed or plain literal or a literal blank. An
 * invalid constant has already been reported to the parser, so the wrapper only carries the value
 * to the enclosing parsing state.
 */
public class ParsedConst {

    private final Thing value;

    /**
     * The value may be null (no literal blank exists) or Thing.invalid.
     */
    public ParsedConst(BaseParser parser, Thing value) {
        this.value = value;
    }

    /**
     * The constant, which may be null or Thing.invalid.
     */
    public Thing getValue() {
        return value;
    }
}
