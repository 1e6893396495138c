package com.beldevel.bvr.rete;

/**
 * An event of a rete network, delivered to its observers. The type is the event code, and the
 * context is the object the event is about.
 */
public class ReteEvent {

    private final ReteNet source;
    private final int type;
    private final Object context;

    public ReteEvent(ReteNet source, int type, Object context) {
        this.source = source;
        this.type = type;
        this.context = context;
    }

    public ReteNet getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public Object getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "Rete event " + type + " on " + context;
    }
}
