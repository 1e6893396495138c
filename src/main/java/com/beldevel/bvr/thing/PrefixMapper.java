package com.beldevel.bvr.thing;

/** Maps namespace prefixes to namespace texts and back. */
public interface PrefixMapper
{
}
