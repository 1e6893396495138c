/*
 * Checks that BaseWorld turns RDF/XML into Facts and reports bad RDF/XML as a BaseException naming
 * RDF Import. Things are compared with ==, so the first test depends on the ThingFactory giving
 * back the same object for the same IRI or value each time it is asked.
 */
package com.beldevel.krdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.BaseCompiler;
import com.beldevel.bvr.compile.ParsedDocument;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.BaseWorld;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WorldTest {

    private static final String EX = "http://ex.org/#";
    private static final String HEAD = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"" + EX + "\">";

    private static ByteArrayInputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void rdfXmlReadThroughBaseWorldBecomesFacts() throws Exception {
        BaseCompiler compiler = new BaseCompiler(new Configuration());
        ThingFactory tf = compiler.getThingFactory();
        BaseWorld world = new BaseWorld(tf);
        world.initializeNamespaceCollection();
        world.initializeStatementCollection(SortOrder.ASCENDING);
        // One description with two properties gives two triples: a p b with a resource object, and
        // a n 7 typed xsd:int.
        world.downloadRDF(in(HEAD + "<rdf:Description rdf:about=\"" + EX + "a\"><ex:p rdf:resource=\"" + EX + "b\"/>"
                + "<ex:n rdf:datatype=\"http://www.w3.org/2001/XMLSchema#int\">7</ex:n></rdf:Description></rdf:RDF>"), "doc");
        ParsedDocument doc = new ParsedDocument(compiler, "t");
        world.assertStatements(doc, SortOrder.ASCENDING);
        assertEquals(2, doc.getFacts().size());
        boolean p = false;
        boolean n = false;
        for (Fact f : doc.getFacts()) {
            // Each flag ends true if any fact matches, so the order of the facts does not matter.
            p |= f.getSubject() == tf.constructAsset(EX + "a") && f.getPredicate() == tf.constructAsset(EX + "p")
                    && f.getObject() == tf.constructAsset(EX + "b");
            // The xsd:int literal must become the very Thing that constructInt(7) returns.
            n |= f.getPredicate() == tf.constructAsset(EX + "n") && f.getObject() == tf.constructInt(7);
        }
        assertTrue(p && n);
    }

    @Test
    public void malformedRdfXmlIsAnImportError() throws Exception {
        BaseWorld world = new BaseWorld(new BaseCompiler(new Configuration()).getThingFactory());
        // The first input stops before its elements close. The second puts rdf:parseType Literal
        // on an empty property element that also has rdf:resource, which RDF/XML does not allow
        // together.
        for (String bad : new String[] { HEAD + "<rdf:Description rdf:about=\"" + EX + "a\">",
                HEAD + "<rdf:Description rdf:about=\"" + EX + "a\"><ex:p rdf:resource=\"" + EX + "b\" rdf:parseType=\"Literal\"/>"
                        + "</rdf:Description></rdf:RDF>" }) {
            try {
                world.downloadRDF(in(bad), "doc");
                fail("accepted " + bad);
            } catch (BaseException e) {
                // The message is also the assertion text, so a failure shows what was thrown.
                assertTrue(e.getMessage(), e.getMessage().contains("RDF Import"));
            }
        }
    }
}
