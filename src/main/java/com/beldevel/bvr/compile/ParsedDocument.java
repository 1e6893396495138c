/*
 * Collects what the parsing states produce from a document and from its includes, since the
 * compiler passes this instance when it parses each include. The compiler then drains the include
 * list, handles the downloads, and hands the facts, calls, rules, queries and parameter blocks to
 * the factory. The getters return the live lists and map, which is how the compiler removes
 * includes as it handles them.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What was parsed from a document and the documents it includes. Both arguments of the
 * constructor may be null, which gives an empty document.
 */
public class ParsedDocument {

    /**
     * An include element: a builtin rule base by name, or a document by language and location.
     */
    public static class Include {
        /**
         * The name is null for an include by language and path; location is then the resolved URI.
         */
        final String name;
        final String lang;
        final String location;
        final ParsedExclude excludes;
        /**
         * The source is the document holding the include element and line is that element's line;
         * both are used only in toString for messages.
         */
        final String source;
        final int line;

        Include(String name, String lang, String location, ParsedExclude excludes, String source,
                int line) {
            this.name = name;
            this.lang = lang;
            this.location = location;
            this.excludes = excludes;
            this.source = source;
            this.line = line;
        }

        @Override
        public String toString() {
            return (name != null ? "rule base " + name : lang + " document " + location)
                    + " included from " + source + " on line " + line;
        }
    }

    private final String name;
    /**
     * Once any rule gives a salience, this stays true; the compiler passes it to the root vertex.
     */
    private boolean hasSalience = false;
    private final List<Fact> facts = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<RuleForm> rules = new ArrayList<>();
    /**
     * Insertion order is kept, so the factory gets queries in document order. A later query of the
     * same name replaces the first one's value and keeps the first one's place.
     */
    private final Map<String, QueryForm> queries = new LinkedHashMap<>();
    private final List<Include> includes = new ArrayList<>();
    private final List<ParsedDownload> downloads = new ArrayList<>();
    private final List<Map<String, String>> customParameters = new ArrayList<>();

    /**
     * The name is that of the rule base, or null.
     */
    public ParsedDocument(BaseCompiler compiler, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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

    public void add(Call call) {
        calls.add(call);
    }

    /**
     * The top-level calls in document order.
     */
    public List<Call> getCalls() {
        return calls;
    }

    /**
     * Add a rule; withSalience tells whether the document gave its salience.
     */
    public void add(RuleForm rule, boolean withSalience) {
        rules.add(rule);
        hasSalience |= withSalience;
    }

    public List<RuleForm> getRules() {
        return rules;
    }

    /**
     * Whether some rule gave a salience.
     */
    public boolean hasSalience() {
        return hasSalience;
    }

    /**
     * Add a named query; a query of the same name is replaced.
     */
    public void add(String queryName, QueryForm query) {
        queries.put(queryName, query);
    }

    public Map<String, QueryForm> getQueries() {
        return queries;
    }

    /**
     * Forget the named queries of the document.
     */
    public void clearQueries() {
        queries.clear();
    }

    public void add(Include include) {
        includes.add(include);
    }

    /**
     * The includes not yet handled, in document order; the compiler removes them as it goes.
     */
    public List<Include> getIncludes() {
        return includes;
    }

    public void add(ParsedDownload download) {
        downloads.add(download);
    }

    public List<ParsedDownload> getDownloads() {
        return downloads;
    }

    /**
     * Add a custom parameter block, keyed by its "" entry.
     */
    public void add(Map<String, String> parameters) {
        // The "" key of each map holds the tag of the block element.
        customParameters.add(parameters);
    }

    public List<Map<String, String>> getCustomParameters() {
        return customParameters;
    }
}
