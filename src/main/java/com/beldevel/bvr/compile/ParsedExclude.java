package com.beldevel.bvr.compile;

/**
 * The names of rules to leave out when parsing an included rule base, as written in the exclude
 * elements of an include.
 */
public class ParsedExclude {
}
