/*
 * Holds one download location, already resolved to an absolute URI during parsing; the compiler
 * opens it as a URL and also hands it to the factory.
 */
package com.beldevel.bvr.compile;

/**
 * A download command of a rule document: an RDF document whose statements become facts.
 */
public class ParsedDownload {

    private final String location;

    /**
     * The location is an absolute URI or path.
     */
    public ParsedDownload(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location;
    }
}
