package com.beldevel.bvr.util;

/**
 * A named variable-like entity.
 */
public interface Entity {
}
