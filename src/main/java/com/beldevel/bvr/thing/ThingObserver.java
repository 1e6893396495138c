package com.beldevel.bvr.thing;

/** An observer of the Things a ThingFactory creates; BaseParser hands one on, and none is set. */
public interface ThingObserver
{
}
