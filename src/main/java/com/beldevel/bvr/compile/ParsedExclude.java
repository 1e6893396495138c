/*
 * Holds the names given in an include's exclude elements; each rule and named query is tested
 * against it, by name, when its element ends.
 */
package com.beldevel.bvr.compile;

import java.util.HashSet;
import java.util.Set;

/**
 * The names of rules to leave out when parsing an included rule base, as written in the exclude
 * elements of an include.
 */
public class ParsedExclude {

    private final Set<String> names = new HashSet<>();

    public void add(String name) {
        names.add(name);
    }

    /**
     * Whether the rule or query of that name is left out.
     */
    public boolean contains(String name) {
        return name != null && names.contains(name);
    }
}
