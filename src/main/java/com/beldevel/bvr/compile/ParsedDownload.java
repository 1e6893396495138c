package com.beldevel.bvr.compile;

/**
 * A download command of a rule document: an RDF document whose statements become facts.
 */
public class ParsedDownload {
}
