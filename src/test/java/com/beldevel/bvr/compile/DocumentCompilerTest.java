/*
 * Compiles rule documents built from small XML helpers through every DocumentCompiler entry point,
 * runs each resulting factory's ReteNet to completion and checks the inferred facts. One compiler,
 * made in the constructor with a default Configuration, is shared by all helpers: r builds terms
 * with its thing factory, so holds can compare a fact's terms with ==. The tests cover context
 * masks, nested and cyclic includes, error reporting with line numbers, user-registered functions
 * and settings read from a configuration file.
 */
package com.beldevel.bvr.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionCall;
import com.beldevel.bvr.metrics.DeepReteNet;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DocumentCompilerTest {

    /**
     * Namespace bound to the ex prefix by doc; r appends local names to it, so it must match the
     * declared prefix exactly.
     */
    private static final String EX = "http://ex.org/#";

    /**
     * Shared by every test in an instance; the error test checks that it still works after a
     * failed compile.
     */
    private final DocumentCompiler compiler;

    public DocumentCompilerTest() throws BaseException {
        // The arguments after the Configuration are an empty map, null, 0 and null; the
        // configuration test passes a null map instead, and that is accepted too.
        compiler = new DocumentCompiler(new Configuration(), new HashMap<String, String>(), null, 0, null);
    }

    private static String doc(String body) {
        return "<BaseVISor name=\"t\" xmlns:ex=\"" + EX + "\">\n" + body + "</BaseVISor>";
    }

    /** A triple element: "?x" a variable, "_" anonymous, "lex^^xsd:t" typed, else a resource. */
    private static String t(String s, String p, String o) {
        // Each triple ends with a newline, so every t call advances the line count by one.
        return "<triple>" + v("subject", s) + v("predicate", p) + v("object", o) + "</triple>\n";
    }

    /**
     * Worked cases: "?y" gives variable="y", "_" keeps the underscore as the variable name,
     * "1^^xsd:int" gives datatype="xsd:int" with 1 as content, and "ex:a" gives resource="ex:a";
     * the variable test comes first, so it wins over a "^^".
     */
    private static String v(String tag, String x) {
        if (x.startsWith("?") || x.equals("_")) {
            return "<" + tag + " variable=\"" + (x.equals("_") ? x : x.substring(1)) + "\"/>";
        }
        int i = x.indexOf("^^");
        if (i >= 0) {
            return "<" + tag + " datatype=\"" + x.substring(i + 2) + "\">" + x.substring(0, i) + "</" + tag + ">";
        }
        return "<" + tag + " resource=\"" + x + "\"/>";
    }

    /**
     * Body and head are inserted verbatim, so a body may be empty; the trailing newline adds one
     * line.
     */
    private static String rule(String name, String body, String head) {
        return "<rule name=\"" + name + "\"><body>" + body + "</body><head>" + head + "</head></rule>\n";
    }

    /**
     * holds compares by reference, so this depends on the compiler's factory returning the same
     * instance for repeated requests of one IRI, as these tests assume.
     */
    private Thing r(String local) {
        return compiler.getThingFactory().constructAsset(EX + local);
    }

    /**
     * Linear scan of every fact in the net, matching subject, predicate and object by identity;
     * false when nothing matches.
     */
    private boolean holds(ReteNet rete, Thing s, Thing p, Thing o) {
        for (Fact f : rete.getFacts()) {
            if (f.getSubject() == s && f.getPredicate() == p && f.getObject() == o) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new net is built from the factory and run to completion before any facts are read.
     */
    private ReteNet run(BaseFactory factory) throws BaseException {
        ReteNet rete = factory.constructReteNet();
        rete.run();
        return rete;
    }

    /**
     * Facts a type C and C subClassOf D with rule sco derive a type D; the xml:base triple
     * resolves the relative "#a" and "#label" to the same IRIs as ex:a and ex:label and carries a
     * plain literal A tagged en; one custom parameter group and one query named types follow.
     */
    private static final String RULES = doc(
            t("ex:a", "rdf:type", "ex:C") + t("ex:C", "rdfs:subClassOf", "ex:D")
            + rule("sco", t("?x", "rdf:type", "?c") + t("?c", "rdfs:subClassOf", "?d"), t("?x", "rdf:type", "?d"))
            + "<triple xml:base=\"http://ex.org/\">" + v("subject", "#a") + v("predicate", "#label")
            + "<object lang=\"en\">A</object></triple>\n"
            + "<customParameters><opts a=\"1\"/></customParameters>\n"
            + "<query name=\"types\" select=\"x t\">" + t("?x", "rdf:type", "?t") + "</query>\n");

    @Test
    public void everyEntryCompilesFactsRulesAndQueries() throws Exception {
        // The file-based entry points read the same text from a temporary file, removed at JVM
        // exit.
        File file = File.createTempFile("rules", ".bvr");
        file.deleteOnExit();
        Files.writeString(file.toPath(), RULES);
        List<BaseFactory> factories = new ArrayList<>();
        // Four factories from compile by path, compileString, compileString with context mask 0
        // and compileBaseSource from a file URL must all agree; mask 0 still yields every element
        // here, as RULES marks none with a context.
        factories.add(compiler.compile(file.getPath()).getBaseFactory());
        factories.add(compiler.compileString(RULES).getBaseFactory());
        factories.add(compiler.compileString(RULES, (short) 0).getBaseFactory());
        factories.add(compiler.compileBaseSource(new BaseSource(file.toURI().toURL())).getBaseFactory());
        // Built from the full IRI so it is the same instance the compiler produced for rdf:type.
        Thing type = compiler.getThingFactory().constructAsset("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
        for (BaseFactory factory : factories) {
            assertTrue(factory instanceof BasicFactory);
            // Only sco counts; facts and the query are not returned by getRules.
            assertEquals(1, factory.getRules().length);
            assertEquals("1", factory.getCustomParametersMap().get("opts").get("a"));
            assertEquals(Set.of("types"), factory.getQueryNames());
            ReteNet rete = run(factory);
            // a type D is derivable only by firing sco on the two stated facts.
            assertTrue(holds(rete, r("a"), type, r("D")));
            // The expected literal is the factory's plain literal with language en, so the lang
            // attribute must have been kept.
            assertTrue(holds(rete, r("a"), r("label"), compiler.getThingFactory().constructPlain("A", "en")));
        }
    }

    @Test
    public void contextMaskSelectsElements() throws Exception {
        // Two facts that differ only in their object and their context attribute.
        String text = doc("<triple context=\"1\">" + v("subject", "ex:a") + v("predicate", "ex:p") + v("object", "ex:one") + "</triple>"
                + "<triple context=\"2\">" + v("subject", "ex:a") + v("predicate", "ex:p") + v("object", "ex:two") + "</triple>");
        // Mask 1 keeps the element marked context 1 and drops the one marked 2.
        ReteNet rete = run(compiler.compileString(text, (short) 1).getBaseFactory());
        assertTrue(holds(rete, r("a"), r("p"), r("one")));
        assertFalse(holds(rete, r("a"), r("p"), r("two")));
    }

    @Test
    public void includedDocumentsJoinAndOwl2PathsBecomeFileUris() throws Exception {
        // Layout: dir/main.bvr, dir/sub/more.bvr and dir/sub/d.rdf; the relative paths in include
        // and download are resolved against the directory of the document that holds them.
        File dir = Files.createTempDirectory("inc").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        // more.bvr includes main.bvr back, a cycle that compile must still finish; its download of
        // d.rdf resolves inside sub.
        Files.writeString(new File(sub, "more.bvr").toPath(), doc(t("ex:b", "ex:p", "ex:c")
                + rule("copy", t("?x", "ex:p", "?y"), t("?y", "ex:q", "?x"))
                + rule("noisy", t("?x", "ex:p", "?y"), t("?x", "ex:noise", "?y"))
                + "<include lang=\"BaseVISor\" path=\"../main.bvr\"/><download path=\"d.rdf\"/>"));
        Files.writeString(new File(sub, "d.rdf").toPath(), "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"" + EX + "d\"><p xmlns=\"" + EX + "\" rdf:resource=\"" + EX + "e\"/>"
                + "</rdf:Description></rdf:RDF>");
        File main = new File(dir, "main.bvr");
        // The exclude drops rule noisy from the included document only; owl2rl is pulled in by
        // name as well.
        Files.writeString(main.toPath(), doc("<include lang=\"BaseVISor\" path=\"sub/more.bvr\"><exclude name=\"noisy\"/></include>"
                + "<include name=\"owl2rl\"/>" + t("ex:a", "ex:p", "ex:b")));
        ReteNet rete = run(compiler.compile(main.getPath()).getBaseFactory());
        // c q b comes from copy applied to more.bvr's fact b p c, and b q a from copy applied to
        // main's fact a p b, so rules and facts from both files join in one net.
        assertTrue(holds(rete, r("c"), r("q"), r("b")));
        assertTrue(holds(rete, r("b"), r("q"), r("a")));
        // noisy would have derived a noise b, so its absence shows the exclude took effect.
        assertFalse(holds(rete, r("a"), r("noise"), r("b")));
        // e q d needs the fact d p e read from the downloaded RDF/XML file.
        assertTrue(holds(rete, r("e"), r("q"), r("d")));

        // owl2 includes are only recorded: the local path, which contains a space and need not
        // exist, becomes a file URI, the http one is kept as given, and document order is kept.
        BaseCompiler base = new BaseCompiler(new Configuration());
        base.compileString(doc("<include lang=\"owl2\" path=\"" + new File(dir, "x y.owl").getAbsolutePath() + "\"/>"
                + "<include lang=\"owl2\" path=\"http://ex.org/o.owl\"/>"));
        assertEquals(List.of(new File(dir, "x y.owl").toURI().toString(), "http://ex.org/o.owl"),
                new ArrayList<>(base.getOwl2Includes()));
    }

    @Test
    public void errorsAreCountedWithLinesAndNullFactoryStandsIn() throws Exception {
        // System.err is swapped for a buffer so the logged errors can be read; the finally
        // restores it even if compile throws.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        BaseFactory factory;
        try {
            factory = compiler.compileString(doc(t("ex:a", "ex:p", "ex:b")
                    + "<frobnicate/>\n"
                    + rule("r", t("?x", "ex:p", "?y") + "<notEquals><arg variable=\"x\"/></notEquals>", t("?x", "ex:q", "?y"))
                    + "<triple><subject resource=\"ex:a\"/><predicate resource=\"ex:p\"/></triple>\n")).getBaseFactory();
        } finally {
            System.setErr(err);
        }
        // Errors do not throw: compileString returns a NullFactory whose cause reports the total,
        // three here.
        assertTrue(factory instanceof NullFactory);
        assertTrue(((NullFactory) factory).getCause().getMessage().contains("3 errors"));
        String log = captured.toString();
        assertTrue(log, log.contains("on line 3") && log.contains("frobnicate"));
        // Errors inside a rule name the rule base from the root's name attribute and the rule
        // itself.
        assertTrue(log, log.contains("on line 5 in rule base t in rule r"));
        assertTrue(log, log.contains("on line 7") && log.contains("has no object"));
        BaseFactory missing = compiler.compileString(doc("<include lang=\"BaseVISor\" path=\"/nonexistent/x.bvr\"/>"))
                .getBaseFactory();
        String cause = ((NullFactory) missing).getCause().getMessage();
        assertTrue(cause, cause.contains("file:/nonexistent/x.bvr included from <string content> on line 2"));
        // The compiler stays usable after a failed document.
        assertTrue(compiler.compileString(RULES).getBaseFactory() instanceof BasicFactory);
    }

    @Test
    public void registeredFunctionIsCallableFromARuleAndTheTopLevel() throws Exception {
        // Records each argument the function receives, in call order.
        List<Thing> seen = new ArrayList<>();
        compiler.register(new Function() {
            public String getName() {
                return "twin";
            }

            // check runs while compiling, once per call site; returning false after logging an
            // error rejects the document.
            public boolean check(LoggerInterface logger, FunctionCall call) {
                if (call.getArgumentCount() == 1) {
                    return true;
                }
                logger.error("twin takes one argument");
                return false;
            }

            // Results come from r, so they are the compiler's own instances and holds can match
            // them by reference.
            public Thing call(Thing[] args, FunctionCall call) {
                seen.add(args[0]);
                return args[0] == r("b") ? r("twin-b") : r("other");
            }
        });
        // In rule t, bind sets z to twin of y; the trailing top-level twin call gets ex:top.
        ReteNet rete = run(compiler.compileString(doc(t("ex:a", "ex:p", "ex:b")
                + rule("t", t("?x", "ex:p", "?y") + "<bind><arg variable=\"z\"/><twin><arg variable=\"y\"/></twin></bind>",
                        t("?x", "ex:q", "?z"))
                + "<twin><arg resource=\"ex:top\"/></twin>")).getBaseFactory());
        assertTrue(holds(rete, r("a"), r("q"), r("twin-b")));
        // The top-level call is seen before the rule's call on b; b yields twin-b, giving a q
        // twin-b.
        assertEquals(List.of(r("top"), r("b")), seen);
    }

    @Test
    public void configurationReachesCompilerAndFactory() throws Exception {
        File f = File.createTempFile("bvrconfig", ".xml");
        f.deleteOnExit();
        // The file sets three options: no metrics, literal blanks allowed, and negations dynamic
        // by default.
        Files.writeString(f.toPath(), "<configuration><MetricsLevel>NONE</MetricsLevel>"
                + "<ConstructLiteralBlanks>true</ConstructLiteralBlanks>"
                + "<DefaultDynamicNegation>true</DefaultDynamicNegation></configuration>");
        String text = doc(t("ex:a", "ex:p", "1^^xsd:int") + rule("lb", t("?x", "ex:p", "?y")
                + "<bind><arg variable=\"b\"/><getLiteralBlank><arg variable=\"y\"/></getLiteralBlank></bind>",
                t("?x", "ex:q", "?b")));
        // The default compiler refuses getLiteralBlank, since ConstructLiteralBlanks is off in a
        // default Configuration, and returns a NullFactory.
        assertTrue(compiler.compileString(text).getBaseFactory() instanceof NullFactory);
        // Default settings give a DeepReteNet; MetricsLevel NONE from the file gives exactly
        // ReteNet, as the next assertion checks by class.
        assertEquals(DeepReteNet.class, compiler.compileString(RULES).getBaseFactory().constructReteNet().getClass());
        DocumentCompiler configured = new DocumentCompiler(
                new Configuration(new BaseSource(f.getPath()), "conf/configuration.xsd"), null, null, 0, null);
        BaseFactory factory = configured.compileString(text).getBaseFactory();
        assertEquals(ReteNet.class, factory.constructReteNet().getClass());

        // The configured default makes a negation without the attribute dynamic: the second
        // activation is withdrawn once the first one's fact arrives.
        String negation = t("ex:a", "ex:p", "ex:b") + t("ex:a", "ex:p", "ex:c") + "<rule name=\"n\"><body>"
                + t("?x", "ex:p", "?y") + "<not>" + t("?x", "ex:q", "_") + "</not></body><head>"
                + t("?x", "ex:q", "?y") + "</head></rule>";
        // Two given facts plus exactly one a q fact: whichever activation fires first adds an a q
        // fact that blocks the other.
        assertEquals(3, run(configured.compileString(doc(negation)).getBaseFactory()).getFacts().length);
    }
}
