package com.beldevel.bvr;

import com.beldevel.bvr.compile.ParsedDocument;
import com.beldevel.bvr.compile.ParsedDownload;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.Map;
import java.util.Set;

/**
 * The product of compiling a rule base: the vertex graph, facts, calls and
 * queries. It builds configured rete networks on demand.
 */
public interface BaseFactory
{
    /**
     * Provides the configuration values. Called after construction and
     * before {@link #constructReteNet()}.
     * @param configuration Configuration
     */
    public void configure(Configuration configuration);

    /**
     * Adds a named query.
     * @param queryName Query name
     * @param form Query form
     */
    public void add(String queryName, QueryForm form);

    /**
     * @return The root of the intermediate vertex graph.
     */
    public RootVertex getRoot();

    /**
     * Constructs a rete network with the facts and calls of the rule base.
     * @return Rete network
     * @throws BaseException if the network cannot be built
     */
    public ReteNet constructReteNet() throws BaseException;

    /**
     * Constructs a rete network.
     * @param withFacts If <code>true</code> the facts are asserted
     * @param withCalls If <code>true</code> the function calls are invoked
     * @return Rete network
     * @throws BaseException if the network cannot be built
     */
    public ReteNet constructReteNet(boolean withFacts, boolean withCalls) throws BaseException;

    /**
     * @return The rules of the rule base.
     */
    public RuleForm[] getRules();

    /**
     * @return Custom parameter maps keyed by name, or <code>null</code>.
     */
    public Map<String, Map<String, String>> getCustomParametersMap();

    /**
     * Asserts the facts of the rule base into a fact base.
     * @param factBase Fact base
     */
    public void assertFacts(FactBase factBase);

    /**
     * Asserts the facts of the rule base into a rete network.
     * @param rete Rete network
     */
    public void assertFacts(ReteNet rete);

    /**
     * Invokes the function calls of the rule base.
     * @param rete Rete network
     * @throws BaseException if a call fails
     */
    public void invokeFunctionCalls(ReteNet rete) throws BaseException;

    /**
     * @param queryName Query name
     * @return The named query, or <code>null</code>
     */
    public QueryForm getQuery(String queryName);

    /**
     * @return All queries.
     */
    public QueryForm[] getQueries();

    /**
     * @param queryName Query name
     * @return An evaluable query, or <code>null</code>
     */
    public TopQuery constructTopQuery(String queryName);

    /**
     * @return The names of the queries.
     */
    public Set<String> getQueryNames();

    /**
     * @return The parsed document.
     */
    public ParsedDocument getParsedDocument();

    /**
     * @param doc Parsed document
     */
    public void setParsedDocument(ParsedDocument doc);

    /**
     * Adds a parsed download command.
     * @param download Parsed download
     */
    public void add(ParsedDownload download);

    /**
     * Removes all queries.
     */
    public void clearQueries();
}
