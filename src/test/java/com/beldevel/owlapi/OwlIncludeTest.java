/*
 * Compiles small BaseVISor documents whose owl2 include elements load RDF/XML and Turtle files,
 * then counts the facts that end up in the compiled ReteNet. Each test writes its input files to a
 * temporary folder, writes a configuration file, builds a DocumentCompiler from it and compiles a
 * document string. Facts are matched by identity of Things from the compiler's ThingFactory, so
 * expected objects are built through that same factory. The tests cover rules on included facts,
 * mapped imports, ontologies added to a built rete, data property range checks, custom datatypes,
 * Strict and literal blanks.
 */
package com.beldevel.owlapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.compile.DocumentCompiler.CompilationResult;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.istore.kb.KBConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OwlIncludeTest {

    private static final String EX = "http://ex.org/#";
    private static final String RDF_HEAD = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns:owl=\"http://www.w3.org/2002/07/owl#\" xmlns:ex=\"" + EX + "\"";
    private static final String TTL_HEAD = "@prefix ex: <" + EX + "> .\n"
            + "@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
            + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
            + "@prefix xsd: <http://www.w3.org/2001/XMLSchema#> .\n";
    /**
     * For every x p y the rule asserts y q x, so the included fact a p b yields b q a once the
     * rete runs.
     */
    private static final String COPY_RULE = "<rule name=\"copy\"><body>" + t("variable=\"x\"", "ex:p", "variable=\"y\"")
            + "</body><head>" + t("variable=\"y\"", "ex:q", "variable=\"x\"") + "</head></rule>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * s and o are raw attribute text such as variable="x", while p fills the resource attribute.
     */
    private static String t(String s, String p, String o) {
        return "<triple><subject " + s + "/><predicate resource=\"" + p + "\"/><object " + o + "/></triple>";
    }

    private static String doc(String body) {
        return "<BaseVISor name=\"t\" xmlns:ex=\"" + EX + "\">" + body + "</BaseVISor>";
    }

    private static String include(File f) {
        return "<include lang=\"owl2\" path=\"" + f.getAbsolutePath() + "\"/>";
    }

    /**
     * Creates parent folders for names like onts/imp.owl. Writing again under the same name
     * replaces the file, as happens when one test builds two compilers.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    private DocumentCompiler compiler(String config, Map<String, String> uriMap) throws Exception {
        File xml = write("bvrconfig.xml", "<configuration>" + config + "</configuration>");
        Configuration c = new Configuration(new BaseSource(xml.getAbsolutePath()), "conf/configuration.xsd");
        return new DocumentCompiler(c, uriMap, null, 0, null);
    }

    private static Thing r(DocumentCompiler dc, String local) {
        return dc.getThingFactory().constructAsset(EX + local);
    }

    /**
     * A null object matches any object; it is used where the object is a blank node the test
     * cannot name.
     */
    private static int count(ReteNet rete, Thing s, Thing p, Thing o) {
        int n = 0;
        for (Fact f : rete.getFacts()) {
            if (f.getSubject() == s && f.getPredicate() == p && (o == null || f.getObject() == o)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void owl2IncludesOfRdfXmlAndTurtleBecomeFactsThatRulesUse() throws Exception {
        File rdf = write("a.rdf", RDF_HEAD + "><rdf:Description rdf:about=\"" + EX + "a\">"
                + "<ex:p rdf:resource=\"" + EX + "b\"/><ex:name xml:lang=\"en\">Ann</ex:name></rdf:Description></rdf:RDF>");
        // The bracketed blank gives c p _:x and _:x p d, so the rule yields d q _:x, whose object
        // can only be matched with null.
        File ttl = write("c.ttl", TTL_HEAD + "ex:c ex:p [ ex:p ex:d ] .");
        DocumentCompiler dc = compiler("", null);
        ReteNet rete = dc.compileString(doc(include(rdf) + include(ttl) + COPY_RULE)).getRete();
        // Included facts are present after compiling; the q facts from the rule appear only after
        // run.
        rete.run();
        ThingFactory tf = dc.getThingFactory();
        assertEquals(1, count(rete, r(dc, "b"), r(dc, "q"), r(dc, "a")));
        // The language tag stays on the literal: the object must equal the Thing for Ann with tag
        // en.
        assertEquals(1, count(rete, r(dc, "a"), r(dc, "name"), tf.constructPlain("Ann", "en")));
        assertEquals(1, count(rete, r(dc, "d"), r(dc, "q"), null));
        assertEquals(1, count(rete, r(dc, "c"), r(dc, "p"), null));
    }

    @Test
    public void importMappedToAnOntsFileIsLoadedOnce() throws Exception {
        // xml:base is followed by another attribute on its line.
        write("onts/imp.owl", RDF_HEAD + "\n xml:base=\"http://ex.org/imp\" xmlns=\"http://ex.org/imp#\">"
                + "<owl:Ontology rdf:about=\"http://ex.org/imp\"/>"
                + "<rdf:Description rdf:about=\"" + EX + "a\"><ex:tag><rdf:Description/></ex:tag></rdf:Description></rdf:RDF>");
        // Both files import the same ontology IRI, so without a record of loaded imports the
        // mapped file would be read twice.
        String importing = TTL_HEAD + "<http://ex.org/%s> a owl:Ontology ; owl:imports <http://ex.org/imp> .";
        File one = write("one.ttl", String.format(importing, "one"));
        File two = write("two.ttl", String.format(importing, "two"));
        String root = tmp.getRoot().getAbsolutePath();
        KBConfiguration kb = new KBConfiguration("t", root, root, root) {
            @Override
            public void componentSpecificHandler(File configFile, PropertiesConfiguration config) {
            }
        };
        DocumentCompiler dc = compiler("", kb.getUriMap());
        ReteNet rete = dc.compileString(doc(include(one) + include(two))).getRete();
        // Each load of imp.owl would add a fact with a new blank object.
        assertEquals(1, count(rete, r(dc, "a"), r(dc, "tag"), null));
    }

    @Test
    public void additionalOntologyJoinsTheReteAndFailuresAnswerFalse() throws Exception {
        File first = write("a.ttl", TTL_HEAD + "ex:a ex:p ex:b .");
        File second = write("b.ttl", TTL_HEAD + "ex:c ex:p ex:d .");
        // The RDF/XML is cut off before its elements close.
        File malformed = write("bad.rdf", RDF_HEAD + "><rdf:Description rdf:about=\"" + EX + "a\">");
        DocumentCompiler dc = compiler("", null);
        ReteNet rete = dc.compileString(doc(include(first))).getRete();
        // The added facts go into the given rete. A missing or malformed file gives false instead
        // of an exception, while the same malformed file in an include throws.
        assertTrue(dc.addAdditionalOwlOntology(rete, second.getAbsolutePath()));
        assertEquals(1, count(rete, r(dc, "c"), r(dc, "p"), r(dc, "d")));
        assertFalse(dc.addAdditionalOwlOntology(rete, new File(tmp.getRoot(), "missing.ttl").getAbsolutePath()));
        assertFalse(dc.addAdditionalOwlOntology(rete, malformed.getAbsolutePath()));
        try {
            dc.compileString(doc(include(malformed)));
            fail("malformed include accepted");
        } catch (BaseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Failed to parse input"));
        }
    }

    @Test
    public void literalsOutsideDataPropertyRangesAreReported() throws Exception {
        // a has an integer and b a decimal whose value 5.0 is whole, so both fit the integer range
        // that ex:Years stands for.
        File ttl = write("range.ttl", TTL_HEAD
                + "ex:age a owl:DatatypeProperty ; rdfs:range ex:Years .\n"
                + "ex:Years a rdfs:Datatype ; owl:equivalentClass xsd:integer .\n"
                + "ex:a ex:age 5 . ex:b ex:age \"5.0\"^^xsd:decimal . ex:e ex:age \"7\"^^ex:Years .\n"
                + "ex:c ex:age \"5.5\"^^xsd:decimal . ex:d ex:age \"5\" .");
        DocumentCompiler dc = compiler("<DataPropertyRangeCheck>true</DataPropertyRangeCheck>", null);
        CompilationResult result = dc.compileString(doc(include(ttl)));
        ReteNet rete = result.getRete();
        VisOwl2DatatypeHandler handler = result.getDtHandler();
        assertTrue(handler.getHasErr());
        // c and d fall outside; the custom-typed literal of e is read as an xsd:integer.
        assertEquals(2, handler.checkReteDataLiteral(rete, true));
        // Built with xsd:integer, so it matches the fact of e only if its ex:Years literal was
        // retyped to the base type.
        Thing seven = dc.getThingFactory().constructData("http://www.w3.org/2001/XMLSchema#integer", "7");
        assertEquals(1, count(rete, r(dc, "e"), r(dc, "age"), seven));
    }

    @Test
    public void customDatatypesDefinedLaterOrImportedAreReadAsTheirBaseType() throws Exception {
        // ex:Kilos is defined only in kilos.ttl, which late.ttl imports after using the type.
        // ex:Metres is defined in late.ttl after its first use. Both must still resolve to
        // xsd:double.
        File kilos = write("kilos.ttl", TTL_HEAD + "ex:weight a owl:DatatypeProperty ; rdfs:range ex:Kilos .\n"
                + "ex:Kilos a rdfs:Datatype ; owl:equivalentClass xsd:double .");
        File late = write("late.ttl", TTL_HEAD + "ex:a ex:weight \"3.1\"^^ex:Kilos ; ex:height \"2\"^^ex:Metres .\n"
                + "ex:b ex:weight \"heavy\"^^ex:Kilos .\n"
                + "ex:height a owl:DatatypeProperty ; rdfs:range ex:Metres .\n"
                + "ex:Metres a rdfs:Datatype ; owl:equivalentClass xsd:double .\n"
                + "<http://ex.org/late> a owl:Ontology ; owl:imports <" + kilos.toURI() + "> .");
        CompilationResult result = compiler("<DataPropertyRangeCheck>true</DataPropertyRangeCheck>", null)
                .compileString(doc(include(late)));
        // Only the literal of b falls outside.
        assertEquals(1, result.getDtHandler().checkReteDataLiteral(result.getRete(), true));
    }

    @Test
    public void aDatatypeErrorCountsOnlyAgainstItsOwnCompile() throws Exception {
        // Both compiles share one DocumentCompiler, so the second shows that the range error of
        // the first is not carried over.
        File outside = write("outside.ttl", TTL_HEAD + "ex:age a owl:DatatypeProperty ; rdfs:range xsd:integer .\n"
                + "ex:c ex:age \"5.5\"^^xsd:decimal .");
        File clean = write("clean.ttl", TTL_HEAD + "ex:a ex:p ex:b .");
        DocumentCompiler dc = compiler("<Strict>true</Strict><DataPropertyRangeCheck>true</DataPropertyRangeCheck>", null);
        // Under Strict a range error is reported through the handler and the compile still
        // returns.
        assertTrue(dc.compileString(doc(include(outside))).getDtHandler().getHasErr());
        ReteNet rete = dc.compileString(doc(include(clean))).getRete();
        assertEquals(1, count(rete, r(dc, "a"), r(dc, "p"), r(dc, "b")));
    }

    @Test
    public void strictRefusesBadLiteralsAndLiteralBlanksReplaceLiterals() throws Exception {
        // abc is not a valid xsd:int, and x is a plain literal.
        File ttl = write("a.ttl", TTL_HEAD + "ex:a ex:n \"abc\"^^xsd:int ; ex:m \"x\" .");
        DocumentCompiler dc = compiler("<ConstructLiteralBlanks>true</ConstructLiteralBlanks>", null);
        ReteNet rete = dc.compileString(doc(include(ttl))).getRete();
        // Without Strict the fact with the invalid literal is left out rather than failing the
        // compile.
        assertEquals(0, count(rete, r(dc, "a"), r(dc, "n"), null));
        // The object expected is what getOther gives for the plain literal x, not the literal
        // itself.
        Thing x = dc.getThingFactory().getOther(dc.getThingFactory().constructPlain("x"));
        assertEquals(1, count(rete, r(dc, "a"), r(dc, "m"), x));
        try {
            // With Strict the same invalid literal fails the whole compile with a parse error.
            compiler("<Strict>true</Strict>", null).compileString(doc(include(ttl)));
            fail("strict load accepted an invalid literal");
        } catch (BaseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Failed to parse input"));
        }
    }
}
