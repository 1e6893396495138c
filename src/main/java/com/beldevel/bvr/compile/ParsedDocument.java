package com.beldevel.bvr.compile;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.vertex.QueryForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What was parsed from a document and the documents it includes. Both arguments of the
 * constructor may be null, which gives an empty document.
 */
public class ParsedDocument {

    private final BaseCompiler compiler;
    private final String name;
    private final List<Fact> facts = new ArrayList<>();
    private final Map<String, QueryForm> queries = new LinkedHashMap<>();

    /**
     * The name is that of the rule base, or null.
     */
    public ParsedDocument(BaseCompiler compiler, String name) {
        this.compiler = compiler;
        this.name = name;
    }

    /**
     * Add a fact to assert when the rule base is constructed.
     */
    public void add(Fact fact) {
        facts.add(fact);
    }

    /**
     * The facts in the order they were added.
     */
    public List<Fact> getFacts() {
        return facts;
    }

    /**
     * Forget the named queries of the document.
     */
    public void clearQueries() {
        queries.clear();
    }
}
