package com.beldevel.bvr;

import com.beldevel.bvr.rete.ReteEvent;

/**
 * A callback for rete events. Observers register with an event mask and
 * receive only the events whose type is in the mask.
 */
public interface Observer
{
    /**
     * Receives a rete event.
     * @param event Event
     */
    public void observe(ReteEvent event);
}
