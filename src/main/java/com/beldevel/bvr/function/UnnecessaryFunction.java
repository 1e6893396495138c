package com.beldevel.bvr.function;

/**
 * Marks diagnostic-only functions, whose calls have no logical effect on inference.
 */
public interface UnnecessaryFunction
{
}
