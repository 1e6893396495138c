/*
 * Tests the rete net built from compiled rule documents: joins, negation and exists groups, binds
 * and embedded queries, retraction and modify, salience, halt, shared nodes, observers, metrics,
 * and RDF output read back by Jena. build compiles the parts inside a root element with a fresh
 * DocumentCompiler and an optional configuration, and stores the net in a field that facts and the
 * assertions read; run does the same and then runs the net to the end. facts renders the facts of
 * one ex predicate as sorted "subject object" strings with the namespace shortened, so duplicates
 * collapse and the order of facts does not matter.
 */
package com.beldevel.bvr.rete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.metrics.ReteNetMetrics;
import com.beldevel.bvr.store.PlainFactBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Statement;
import org.junit.Test;

public class ReteNetTest {

    private static final String EX = "http://ex.org/#";

    private ReteNet net;

    /** A triple element: "?x" a variable, else a resource. */
    private static String t(String s, String p, String o) {
        return "<triple>" + v("subject", s) + v("predicate", p) + v("object", o) + "</triple>";
    }

    private static String v(String tag, String x) {
        return x.startsWith("?") ? "<" + tag + " variable=\"" + x.substring(1) + "\"/>"
                                 : "<" + tag + " resource=\"" + x + "\"/>";
    }

    private static String rule(String name, String body, String head) {
        return "<rule name=\"" + name + "\"><body>" + body + "</body><head>" + head + "</head></rule>";
    }

    /** Compiles the document with the configuration (null for the defaults) and builds its net. */
    private ReteNet build(String config, String... parts) throws BaseException {
        // Null gives the default configuration; other text is wrapped in a configuration element,
        // e.g. "<OptimizationLevel>HIGH</OptimizationLevel>".
        Configuration configuration = (config == null) ? new Configuration()
            : new Configuration(BaseSource.fromString("<configuration>" + config + "</configuration>"), null);
        DocumentCompiler compiler = new DocumentCompiler(configuration, new HashMap<String, String>(), null, 0, null);
        // Parts are joined with nothing between them, so facts and rules can come in any order, as
        // notAndExistsFireOnlyWhenTheyShould puts facts after its rules.
        net = compiler.compileString("<BaseVISor name=\"t\" xmlns:ex=\"" + EX + "\">" + String.join("", parts)
                                     + "</BaseVISor>").getBaseFactory().constructReteNet();
        return net;
    }

    private ReteNet run(String... parts) throws BaseException {
        // Building and running are split so tests that register observers or expect a failure can
        // use build and call run themselves.
        build(null, parts).run();
        return net;
    }

    /** The facts of the net with predicate ex:p, as "s o" strings. */
    private Set<String> facts(String p) {
        Set<String> found = new TreeSet<String>();
        for (Fact f : net.getFacts())
            if (f.getPredicate().toString().replace(EX, "ex:").equals("ex:" + p))
                found.add((f.getSubject() + " " + f.getObject()).replace(EX, "ex:"));
        return found;
    }

    @Test
    public void joinAndChainedRulesRunToQuiescence() throws BaseException {
        // anc1 copies each parent pair and anc2 extends a chain by one step, giving the closure a
        // to b, c, d, b to c, d and c to d.
        run(t("ex:a", "ex:parent", "ex:b"), t("ex:b", "ex:parent", "ex:c"), t("ex:c", "ex:parent", "ex:d"),
            rule("anc1", t("?x", "ex:parent", "?y"), t("?x", "ex:anc", "?y")),
            rule("anc2", t("?x", "ex:parent", "?y") + t("?y", "ex:anc", "?z"), t("?x", "ex:anc", "?z")));
        assertEquals("[ex:a ex:b, ex:a ex:c, ex:a ex:d, ex:b ex:c, ex:b ex:d, ex:c ex:d]", facts("anc").toString());
        // Three parent facts and six anc facts make 9, so no other facts remain in the net.
        assertEquals(9, net.getFactCount());
        assertFalse(net.getHaltSignal());
    }

    @Test
    public void notAndExistsFireOnlyWhenTheyShould() throws BaseException {
        // top keeps x with no parent, only a; gp keeps x whose child has a child, a and b; one
        // keeps x with no second child, so c, with children d and e, drops out.
        run(t("ex:a", "ex:parent", "ex:b"), t("ex:b", "ex:parent", "ex:c"),
            rule("top", t("?x", "ex:parent", "?y") + "<not>" + t("?q", "ex:parent", "?x") + "</not>",
                 t("?x", "ex:top", "ex:yes")),
            rule("gp", t("?x", "ex:parent", "?y") + "<exists>" + t("?y", "ex:parent", "?w") + "</exists>",
                 t("?x", "ex:gp", "ex:yes")),
            // a test in the group reads a variable of the partial match
            rule("one", t("?x", "ex:parent", "?y") + "<not>" + t("?x", "ex:parent", "?z")
                 + "<notEquals><arg variable=\"z\"/><arg variable=\"y\"/></notEquals></not>", t("?x", "ex:one", "?y")),
            t("ex:c", "ex:parent", "ex:d"), t("ex:c", "ex:parent", "ex:e"));
        assertEquals("[ex:a ex:yes]", facts("top").toString());
        assertEquals("[ex:a ex:yes, ex:b ex:yes]", facts("gp").toString());
        assertEquals("[ex:a ex:b, ex:b ex:c]", facts("one").toString());
    }

    /** A match that arrives after the not passed withdraws it only when the negation is dynamic. */
    @Test
    public void dynamicNegationWithdrawsALaterMatch() throws BaseException {
        // A fresh net for each value; the name rule asserts ex:name for ex:a after the not group
        // has first passed.
        for (String dynamic : new String[] { "false", "true" }) {
            run(t("ex:a", "rdf:type", "ex:P"),
                rule("anon", t("?x", "rdf:type", "ex:P") + "<not dynamic=\"" + dynamic + "\">"
                     + t("?x", "ex:name", "?n") + "</not>", t("?x", "ex:anon", "ex:yes")),
                rule("name", t("?x", "rdf:type", "ex:P"), t("?x", "ex:name", "ex:auto")));
            // The value serves as the message, so a failure names the case; with dynamic true no
            // ex:anon fact remains, with false it stays.
            assertEquals(dynamic, dynamic.equals("true") ? "[]" : "[ex:a ex:yes]", facts("anon").toString());
        }
    }

    /** A variable repeated in a pattern, a test, a bind and an embedded query in rule bodies. */
    @Test
    public void bodyTestsBindsAndEmbeddedQueries() throws BaseException {
        // self needs both slots to hold the same value, so only (a, likes, a) fires; other skips
        // that fact and copies b into z; the embedded query finds a's grandchild c; the negated
        // query keeps a, which has no parent.
        run(t("ex:a", "ex:likes", "ex:a"), t("ex:a", "ex:likes", "ex:b"), t("ex:a", "ex:parent", "ex:b"),
            t("ex:b", "ex:parent", "ex:c"),
            rule("self", t("?x", "ex:likes", "?x"), t("?x", "ex:narc", "ex:yes")),
            rule("other", t("?x", "ex:likes", "?y") + "<notEquals><arg variable=\"x\"/><arg variable=\"y\"/></notEquals>"
                 + "<bind><arg variable=\"z\"/><arg variable=\"y\"/></bind>", t("?x", "ex:likesOther", "?z")),
            rule("ask", t("?x", "ex:parent", "?y") + "<query inputs=\"y\" outputs=\"z\">" + t("?y", "ex:parent", "?z")
                 + "</query>", t("?x", "ex:gp", "?z")),
            rule("none", t("?x", "ex:parent", "?y") + "<query inputs=\"x\" negated=\"true\">"
                 + t("?q", "ex:parent", "?x") + "</query>", t("?x", "ex:top", "ex:yes")));
        assertEquals("[ex:a ex:yes]", facts("narc").toString());
        assertEquals("[ex:a ex:b]", facts("likesOther").toString());
        assertEquals("[ex:a ex:c]", facts("gp").toString());
        assertEquals("[ex:a ex:yes]", facts("top").toString());
    }

    @Test
    public void queryOfAnUnregisteredFactBaseFails() throws BaseException {
        // Only built, not run: the unknown fact base is reported when the net runs, not when the
        // document compiles.
        build(null, t("ex:a", "ex:parent", "ex:b"),
              rule("ask", t("?x", "ex:parent", "?y") + "<query factBase=\"other\" inputs=\"y\" outputs=\"z\">"
                   + t("?y", "ex:parent", "?z") + "</query>", t("?x", "ex:gp", "?z")));
        try {
            net.run();
            fail();
        } catch (BaseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unregistered fact base named \"other\""));
        }
    }

    /** An exists match that passed is withdrawn with its support, before its rule fires. */
    @Test
    public void existsMatchIsWithdrawnWithItsSupport() throws BaseException {
        // The only ex:tmp fact is dropped by the second rule, and the empty ex:had result shows
        // the first rule lost its match before it fired.
        run(t("ex:a", "rdf:type", "ex:P"), t("ex:a", "ex:tmp", "ex:x"),
            rule("has", t("?x", "rdf:type", "ex:P") + "<exists>" + t("?x", "ex:tmp", "?w") + "</exists>",
                 t("?x", "ex:had", "ex:yes")),
            rule("drop", t("?x", "ex:tmp", "?v"),
                 "<retract><arg variable=\"x\"/><arg resource=\"ex:tmp\"/><arg variable=\"v\"/></retract>"));
        assertEquals("[]", facts("tmp").toString());
        assertEquals("[]", facts("had").toString());
    }

    /** The optimizer shares the nodes of equal patterns, also both inputs of a self-join. */
    @Test
    public void optimizedNetSharesNodes() throws BaseException {
        // Both patterns of the gp self-join and the pattern of rule p are equal.
        build("<OptimizationLevel>HIGH</OptimizationLevel>",
              t("ex:a", "ex:parent", "ex:b"), t("ex:b", "ex:parent", "ex:c"),
              rule("gp", t("?x", "ex:parent", "?y") + t("?y", "ex:parent", "?z"), t("?x", "ex:gp", "?z")),
              rule("p", t("?x", "ex:parent", "?y"), t("?y", "ex:child", "?x"))).run();
        assertEquals("[ex:a ex:c]", facts("gp").toString());
        assertEquals("[ex:b ex:a, ex:c ex:b]", facts("child").toString());
        String display = net.toDisplay();
        // Exactly one predicate test appears in the display, so all three patterns share one node.
        assertEquals(display, 1, display.split("Test PREDICATE").length - 1);
        // A shared input is shown as a reference back to the node printed earlier, not printed
        // again.
        assertTrue(display, display.contains("Right input of\n        #3 (shown above)"));
    }

    @Test
    public void salienceOrdersTheFiring() throws BaseException {
        // high is declared after low, so only its higher salience can make it fire first.
        build(null, t("ex:a", "rdf:type", "ex:P"),
              "<rule name=\"low\" salience=\"1\"><body>" + t("?x", "rdf:type", "ex:P") + "</body><head>"
              + t("?x", "ex:low", "ex:yes") + "</head></rule>",
              "<rule name=\"high\" salience=\"5\"><body>" + t("?x", "rdf:type", "ex:P") + "</body><head>"
              + t("?x", "ex:high", "ex:yes") + "</head></rule>");
        final List<String> fired = new ArrayList<String>();
        // The mask 2 selects one event type; the test takes the fifth space-separated word of the
        // event's context as the rule name.
        net.register(2, event -> fired.add(event.getContext().toString().split(" ")[4]));
        net.run();
        assertEquals("[high, low]", fired.toString());
    }

    /** Modifying a fact to the value it has is no change, so the rule does not fire again forever. */
    @Test(timeout = 10000)
    public void retractAndModifyChangeTheFactBase() throws BaseException {
        // age turns ex:new into ex:old, clean then retracts the ex:temp of old things, seen never
        // matches because modify leaves a single status, and keep modifies old to old; the timeout
        // catches the endless loop that would follow if that counted as a change.
        run(t("ex:a", "ex:status", "ex:new"), t("ex:a", "ex:temp", "ex:t1"), t("ex:b", "ex:status", "ex:new"),
            rule("age", t("?x", "ex:status", "ex:new"),
                 "<modify><arg variable=\"x\"/><arg resource=\"ex:status\"/><arg resource=\"ex:old\"/></modify>"),
            rule("clean", t("?x", "ex:status", "ex:old") + t("?x", "ex:temp", "?t"),
                 "<retract><arg variable=\"x\"/><arg resource=\"ex:temp\"/><arg variable=\"t\"/></retract>"),
            rule("seen", t("?x", "ex:status", "ex:new") + t("?x", "ex:status", "ex:old"), t("?x", "ex:both", "ex:yes")),
            rule("keep", t("?x", "ex:status", "ex:old"),
                 "<modify><arg variable=\"x\"/><arg resource=\"ex:status\"/><arg resource=\"ex:old\"/></modify>"));
        assertEquals("[ex:a ex:old, ex:b ex:old]", facts("status").toString());
        assertEquals("[]", facts("temp").toString());
        assertEquals("[]", facts("both").toString());
    }

    @Test
    public void haltStopsTheRunAndSetsTheHaltSignal() throws BaseException {
        run(t("ex:a", "rdf:type", "ex:Bad"),
            rule("bad", t("?x", "rdf:type", "ex:Bad"), "<halt>inconsistent</halt>"),
            rule("later", t("?x", "rdf:type", "ex:Bad"), t("?x", "ex:seen", "ex:yes")));
        // Both rules match the same fact, yet once bad halts, later does not fire.
        assertTrue(net.getHaltSignal());
        assertEquals("[]", facts("seen").toString());
        // Running a halted net again fires nothing more.
        net.run();
        assertEquals("[]", facts("seen").toString());
        // A top-level halt reaches the net it runs on, and so does a call nested in a top-level call.
        assertTrue(build(null, "<halt>at once</halt>").getHaltSignal());
        // System.out is swapped to capture println, and restored in finally so a failing build
        // leaves it in place.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            build(null, "<println>minted <gensym/></println>");
        } finally {
            System.setOut(out);
        }
        // The gensym nested in println was evaluated, printing a blank node name.
        assertTrue(printed.toString(), printed.toString().contains("minted #(blank_"));
    }

    /** The observer gets the events of its mask only; metrics count the run, validation finds nothing stale. */
    @Test
    public void observerMetricsAndValidationReportOnTheRun() throws BaseException {
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        System.setOut(new PrintStream(report, true));
        // With HIGH validation, reports are printed to System.out, which is captured so the test
        // can check no stale-token message appears.
        try {
            build("<MetricsLevel>HIGH</MetricsLevel><ReteValidationLevel>HIGH</ReteValidationLevel>",
                  t("ex:a", "ex:parent", "ex:b"), t("ex:b", "ex:parent", "ex:c"),
                  rule("anc", t("?x", "ex:parent", "?y") + t("?y", "ex:parent", "?z"),
                       t("?x", "ex:gp", "?z") + "<retract><arg variable=\"x\"/><arg resource=\"ex:parent\"/>"
                       + "<arg variable=\"y\"/></retract>"));
        } finally {
            System.setOut(out);
        }
        final List<Integer> events = new ArrayList<Integer>();
        // The mask combines three event types; one firing of one rule gives each of them once, in
        // this order.
        net.register(2 | 16 | 128, event -> events.add(event.getType()));
        net.run();
        assertEquals("[2, 16, 128]", events.toString());
        // The net itself implements ReteNetMetrics, so the cast reads its counters.
        ReteNetMetrics metrics = (ReteNetMetrics) net;
        // One firing, the two document facts asserted, one inferred gp fact at depth 1; the
        // retract removes (a, parent, b), so the second match of the rule never forms.
        assertEquals(1, metrics.getRuleFiringCount());
        assertEquals(2, metrics.getAssertedFactCount());
        assertEquals(1, metrics.getInferredFactCount());
        assertEquals(1, metrics.getMaxInferenceDepth());
        assertEquals(1, metrics.getTokenCount());
        assertFalse(report.toString(), report.toString().contains("should not be in"));
    }

    @Test
    public void derivedFactsWrittenAsRdfLoadIntoJena() throws BaseException {
        // The head asserts two facts about ?y and one about a fresh gensym node bound to ?g.
        run(t("ex:a", "ex:parent", "ex:b"),
            rule("child", t("?x", "ex:parent", "?y"), t("?y", "ex:child", "?x") + t("?y", "rdf:type", "ex:Kid")
                 + "<bind><arg variable=\"g\"/><gensym/></bind>" + t("?g", "ex:about", "?y")));
        PlainFactBase derived = new PlainFactBase();
        for (Fact f : net.getFacts())
            if (f.getDepth() > 0) derived.insert(f);
        StringBuilder rdf = new StringBuilder("<rdf:RDF");
        // The namespace declarations are written inside the opening tag, before its closing '>'.
        net.getAbbreviations().displayGlobalDeclarations(rdf, "  ");
        rdf.append(">").append(derived.toRDFFast(net.getAbbreviations(), net.getThingFactory())).append("</rdf:RDF>");
        // The blank node is written as a quoted reference of the form "#(blank_N)".
        assertTrue(rdf.toString(), Pattern.compile("\"#\\(blank_[0-9]+\\)\"").matcher(rdf).find());
        Model model = ModelFactory.createDefaultModel().read(new StringReader(rdf.toString()), "http://base/", "RDF/XML");
        Set<String> read = new TreeSet<String>();
        for (Statement s : model.listStatements().toList())
            read.add((s.getSubject() + " " + s.getPredicate() + " " + s.getObject()).replace(EX, "ex:"));
        // The number of the blank node changes between runs, so it is replaced by N before
        // comparing.
        assertEquals("[ex:b ex:child ex:a, ex:b http://www.w3.org/1999/02/22-rdf-syntax-ns#type ex:Kid, "
                     + "http://base/#(blank_N) ex:about ex:b]", read.toString().replaceAll("blank_[0-9]+", "blank_N"));
    }
}
