package com.beldevel.bvr.compile;

import org.xml.sax.Attributes;

/**
 * One state of the parser's pushdown automaton. Each start tag pushes the state that the enclosing
 * state gives for it; document errors are reported through the parser, not thrown.
 */
public abstract class ParsingState {

    /**
     * The state for a child element, or null for the default state.
     */
    public abstract ParsingState getBehavior(String tag);

    /**
     * Check that the element is allowed and read its attributes. The previous state is the
     * enclosing one, null for the root element.
     */
    public abstract void checkAndStartElement(String tag, Attributes attributes,
            ParsingState previous, BaseParser parser);

    /**
     * Finish the element and hand its result to the enclosing state.
     */
    public abstract void endElement(String tag);

    /**
     * Element content. One text run may arrive in several calls.
     */
    public abstract void characters(char[] ch, int start, int length);
}
