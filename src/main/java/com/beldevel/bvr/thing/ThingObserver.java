package com.beldevel.bvr.thing;

/** Receives notice of the Things that a ThingFactory creates. */
public interface ThingObserver
{
    /** Called with an event type and the Thing concerned. */
    void observe( int eventType, Thing thing );
}
