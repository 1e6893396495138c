/*
 * Exercises named queries and subqueries end to end: each test writes a rule document, compiles it
 * with a fresh DocumentCompiler, builds and runs the rete, then evaluates a query against the
 * net's query fact base and compares its rows as strings. runWithRoot keeps the BaseFactory and
 * ReteNet in fields, so ask, objects and direct TopQuery evaluation must follow a run in the same
 * test. Rows are printed with the namespace shortened to ex:, and ask sorts them so the result
 * does not hang on evaluation order; only separateVarObjectsOfOneNameJoin and factOrderOrdersFacts
 * read rows unsorted.
 */
package com.beldevel.bvr.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Named queries and subqueries, through compiled rule documents.
 */
public class QueryTest {
    private static final String NS = "http://ex.org/#";
    private BaseFactory factory;
    private ReteNet rete;

    /** Compiles a document with the given content, builds its net and runs it. */
    private void run(String... content) throws BaseException {
        runWithRoot("", content);
    }

    /** The same, with more attributes on the root element. */
    private void runWithRoot(String rootAttributes, String... content) throws BaseException {
        // A fresh compiler for every run, so nothing compiled earlier in a test carries over.
        DocumentCompiler compiler = new DocumentCompiler(new Configuration(), new HashMap<String, String>(), null, 0, null);
        // rootAttributes go straight after the name attribute, so they must start with a space, as
        // " factOrder=\"ascending\"" does.
        factory = compiler.compileString("<BaseVISor name=\"t\"" + rootAttributes + " xmlns:ex=\"" + NS + "\">"
                + String.join("", content) + "</BaseVISor>").getBaseFactory();
        rete = factory.constructReteNet();
        rete.run();
    }

    /** The rows of a named query over the net's facts, sorted. */
    private String ask(String query) throws BaseException {
        // constructTopQuery finds the query by its name in the compiled document.
        List<String> rows = rows(factory.constructTopQuery(query).evaluate(rete.getQueryFactBase(null), rete));
        // Sorting by the strings, so "[ex:a]" comes before "[ex:c]".
        rows.sort(null);
        return rows.toString();
    }

    private static List<String> rows(List<Thing[]> answers) {
        List<String> rows = new ArrayList<String>();
        for (Thing[] row : answers)
            rows.add(Arrays.toString(row).replace(NS, "ex:"));
        return rows;
    }

    /** The objects of the facts with the given predicate, sorted. */
    private String objects(String predicate) {
        List<String> objects = new ArrayList<String>();
        for (Fact f : rete.getFacts())
            if (f.getPredicate().toString().replace(NS, "ex:").equals(predicate))
                objects.add(f.getObject().toString().replace(NS, "ex:"));
        objects.sort(null);
        return objects.toString();
    }

    /** A triple element; a term starting with '?' is a variable, else a resource. */
    private static String t(String s, String p, String o) {
        return "<triple>" + v("subject", s) + v("predicate", p) + v("object", o) + "</triple>";
    }

    private static String v(String tag, String term) {
        return term.startsWith("?") ? "<" + tag + " variable=\"" + term.substring(1) + "\"/>"
                : "<" + tag + " resource=\"" + term + "\"/>";
    }

    /**
     * A chain a, b, c, d over ex:p, with b and d of type ex:K.
     */
    private static final String FACTS = t("ex:a", "ex:p", "ex:b") + t("ex:b", "ex:p", "ex:c")
            + t("ex:c", "ex:p", "ex:d") + t("ex:b", "rdf:type", "ex:K") + t("ex:d", "rdf:type", "ex:K");

    @Test
    public void namedQueryGivesRowsInOutputOrder() throws BaseException {
        // The columns follow select, y before x; the two-step paths are (a, b, c) and (b, c, d),
        // giving rows [b, a] and [c, b].
        run(FACTS, "<query name=\"q\" select=\"y x\">", t("?x", "ex:p", "?y"), t("?y", "ex:p", "?z"), "</query>");
        assertEquals("[[ex:b, ex:a], [ex:c, ex:b]]", ask("q"));
    }

    @Test
    public void existsKeepsAndNotExistsDropsRows() throws BaseException {
        // has keeps x whose successor is a K: a (b) and c (d); hasNot keeps b, whose successor c
        // is no K; notC drops the row with y = ex:c, leaving a and c.
        run(FACTS,
            "<query name=\"has\" select=\"x\">", t("?x", "ex:p", "?y"), "<exists>", t("?y", "rdf:type", "ex:K"), "</exists></query>",
            "<query name=\"hasNot\" select=\"x\">", t("?x", "ex:p", "?y"), "<not>", t("?y", "rdf:type", "ex:K"), "</not></query>",
            "<query name=\"notC\" select=\"x\">", t("?x", "ex:p", "?y"),
            "<not><equals><arg variable=\"y\"/><arg resource=\"ex:c\"/></equals></not></query>");
        assertEquals("[[ex:a], [ex:c]]", ask("has"));
        assertEquals("[[ex:b]]", ask("hasNot"));
        assertEquals("[[ex:a], [ex:c]]", ask("notC"));
    }

    @Test
    public void callsAndBindAreQueryClauses() throws BaseException {
        // In q, z copies y and rows with z = ex:c go, so (b, c) drops out; in test only x = ex:b
        // has ex:c as successor, and v ranges over b and d.
        run(FACTS, "<query name=\"q\" select=\"x z\">", t("?x", "ex:p", "?y"),
            "<bind><arg variable=\"z\"/><arg variable=\"y\"/></bind>",
            "<notEquals><arg variable=\"z\"/><arg resource=\"ex:c\"/></notEquals></query>",
            "<query name=\"test\" select=\"x\">", t("?x", "ex:p", "ex:c"), t("?v", "rdf:type", "ex:K"),
            "<bind><arg variable=\"x\"/><arg variable=\"v\"/></bind></query>");
        assertEquals("[[ex:a, ex:b], [ex:c, ex:d]]", ask("q"));
        // A bind of a variable already bound tests its value.
        assertEquals("[[ex:b]]", ask("test"));
    }

    /** A rule that fires once, after the document's facts are in, with the given body and head. */
    private static String rule(String name, String body, String head) {
        // The second rule fires on (ex:a, ex:p, ?b), which FACTS holds, and asserts the go fact
        // the first rule waits for, so a document using this helper must include FACTS.
        return "<rule name=\"" + name + "\"><body>" + t("ex:go", "ex:go", "?go") + body + "</body><head>" + head + "</head></rule>"
                + "<rule name=\"go" + name + "\"><body>" + t("ex:a", "ex:p", "?b") + "</body><head>" + t("ex:go", "ex:go", "ex:go") + "</head></rule>";
    }

    @Test
    public void listContainsAnswersThroughQueryFactBase() throws BaseException {
        // The list ex:l holds b and c; of the K things b and d, the rule finds b in it and the
        // query finds d outside it.
        run(FACTS, t("ex:l", "rdf:first", "ex:b") + t("ex:l", "rdf:rest", "ex:l2") + t("ex:l2", "rdf:first", "ex:c")
                + t("ex:l2", "rdf:rest", "rdf:nil"),
            rule("in", t("?x", "rdf:type", "ex:K") + "<listContains><arg resource=\"ex:l\"/><arg variable=\"x\"/></listContains>",
                 t("ex:r", "ex:in", "?x")),
            "<query name=\"out\" select=\"x\">", t("?x", "rdf:type", "ex:K"),
            "<notListContains><arg resource=\"ex:l\"/><arg variable=\"x\"/></notListContains></query>");
        assertEquals("[ex:b]", objects("ex:in"));
        assertEquals("[[ex:d]]", ask("out"));
    }

    @Test
    public void unplannableQueryFails() throws BaseException {
        // ?free occurs only in the notEquals test and nothing binds it, so no plan can order the
        // clauses; the error is raised when ask evaluates the query, not when the document
        // compiles.
        run(FACTS, "<query name=\"q\" select=\"x\">", t("?x", "ex:p", "?y"),
            "<notEquals><arg variable=\"x\"/><arg variable=\"free\"/></notEquals></query>");
        try {
            ask("q");
            fail();
        }
        catch (BaseException e) {
            assertTrue(e.getMessage().contains("plan"));
        }
    }

    @Test
    public void subqueryComparesEnclosingValueAfterEarlierAtom() throws BaseException {
        // The subquery's second atom follows one whose subject was a free variable; its subject
        // slot holds the value of the enclosing query and must still be compared.
        run(t("ex:a", "rdf:type", "ex:K") + t("ex:b", "rdf:type", "ex:K") + t("ex:s", "ex:p", "ex:o")
                + t("ex:b", "ex:q", "ex:v1") + t("ex:b", "ex:q", "ex:v2"),
            "<query name=\"q\" select=\"x\">", t("?x", "rdf:type", "ex:K"),
            "<exists>", t("?y", "ex:p", "?z"), t("?x", "ex:q", "?w"), "</exists></query>");
        // (ex:s, ex:p, ex:o) matches the first atom for any x, so only the second atom tells a
        // apart from b, and only b has an ex:q fact.
        assertEquals("[[ex:b]]", ask("q"));
    }

    @Test
    public void separateVarObjectsOfOneNameJoin() throws BaseException {
        // No query in the document; the query below is built by hand on the same net.
        run(FACTS);
        Thing p = rete.getThingFactory().constructAsset(NS + "p");
        // The two Var objects named y are distinct instances, and the expected rows show they
        // still join by name: a to c and b to d.
        Clause[] clauses = { new Atom(new Var("x"), p, new Var("y")), new Atom(new Var("y"), p, new Var("z")) };
        TopQuery query = new TopQuery("q", clauses, new EntityName[] { new EntityName("x"), new EntityName("z") });
        // Unsorted, so the expected order is the order evaluate returns the rows in.
        assertEquals("[[ex:a, ex:c], [ex:b, ex:d]]", rows(query.evaluate(rete.getQueryFactBase(null), rete)).toString());
    }

    @Test
    public void factOrderOrdersFacts() throws BaseException {
        // The predicate is a variable too, so every one of the five facts gives a row, b twice.
        String query = "<query name=\"all\" select=\"s\">" + t("?s", "?p", "?o") + "</query>";
        // The second runWithRoot replaces factory and rete, so each evaluation reads the net of
        // its own document.
        runWithRoot(" factOrder=\"ascending\"", FACTS, query);
        assertEquals("[[ex:a], [ex:b], [ex:b], [ex:c], [ex:d]]",
                rows(factory.constructTopQuery("all").evaluate(rete.getQueryFactBase(null), rete)).toString());
        runWithRoot(" factOrder=\"descending\"", FACTS, query);
        assertEquals("[[ex:d], [ex:c], [ex:b], [ex:b], [ex:a]]",
                rows(factory.constructTopQuery("all").evaluate(rete.getQueryFactBase(null), rete)).toString());
    }
}
