/*
 * Runs the built-in owl2rl rule set over small fact sets and inspects the resulting facts or the
 * halt signal. run turns a semicolon-separated list of "s p o" triples into one document that
 * includes owl2rl, compiles it with a new DocumentCompiler each time so no state carries over
 * between cases, and runs the net; facts renders every fact as a string for set lookups. The tests
 * cover list-based axioms, typing of literals and consistency checks that halt the net.
 */
package com.beldevel.bvr.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.rete.ReteNet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The built-in rule set owl2rl, run over facts written as "s p o; s p o; ..." (lex^^xsd:t for a
 * typed literal).
 */
public class Owl2rlTest {

    private static final String EX = "http://ex.org/#";

    /**
     * Each segment between semicolons must hold exactly three space-separated terms with no spaces
     * inside a term; an empty segment, as after a trailing semicolon, would leave no t[1] or t[2].
     */
    private static ReteNet run(String triples) throws Exception {
        StringBuilder doc = new StringBuilder("<BaseVISor xmlns:ex=\"" + EX + "\"><include name=\"owl2rl\"/>");
        for (String triple : triples.split(";")) {
            String[] t = triple.trim().split(" ");
            doc.append("<triple>").append(term("subject", t[0])).append(term("predicate", t[1]))
                    .append(term("object", t[2])).append("</triple>");
        }
        DocumentCompiler compiler = new DocumentCompiler(new Configuration(), new HashMap<>(), null, 0, null);
        // The net is run to completion here, so callers only read its facts or halt signal.
        ReteNet rete = compiler.compileString(doc.append("</BaseVISor>").toString()).getBaseFactory().constructReteNet();
        rete.run();
        return rete;
    }

    /**
     * "3^^ex:celsius" becomes datatype ex:celsius with content 3, anything without "^^" a
     * resource; unlike the other test's helper there are no variables.
     */
    private static String term(String tag, String x) {
        int i = x.indexOf("^^");
        return i < 0 ? "<" + tag + " resource=\"" + x + "\"/>"
                : "<" + tag + " datatype=\"" + x.substring(i + 2) + "\">" + x.substring(0, i) + "</" + tag + ">";
    }

    /** The facts, as "s p o" with ex: names shortened to their local names. */
    private static Set<String> facts(ReteNet rete) {
        Set<String> facts = new HashSet<>();
        for (Fact f : rete.getFacts())
            facts.add((f.getSubject() + " " + f.getPredicate() + " " + f.getObject()).replace(EX, ""));
        return facts;
    }

    /**
     * Three cells: l1 holds A, B, C; l2 is its tail B, C; l3 holds only C. It ends with "; ", so
     * more triples must follow it.
     */
    private static final String LIST = "ex:l1 rdf:first ex:A; ex:l1 rdf:rest ex:l2; ex:l2 rdf:first ex:B; "
            + "ex:l2 rdf:rest ex:l3; ex:l3 rdf:first ex:C; ex:l3 rdf:rest rdf:nil; ";

    @Test
    public void listRulesTakeWholeLists() throws Exception {
        Set<String> f = facts(run(LIST + "ex:I owl:intersectionOf ex:l1; ex:U owl:unionOf ex:l2; ex:O owl:oneOf ex:l2; "
                + "ex:abc rdf:type ex:A; ex:abc rdf:type ex:B; ex:abc rdf:type ex:C; ex:ab rdf:type ex:A; ex:ab rdf:type ex:B; "
                + "ex:i rdf:type ex:I; ex:c rdf:type ex:C; "
                + "ex:ch owl:propertyChainAxiom ex:c1; ex:c1 rdf:first ex:p; ex:c1 rdf:rest ex:c2; ex:c2 rdf:first ex:q; "
                + "ex:c2 rdf:rest rdf:nil; ex:x1 ex:p ex:x2; ex:x2 ex:q ex:x3; "
                + "ex:K owl:hasKey ex:c1; ex:m rdf:type ex:K; ex:n rdf:type ex:K; ex:m ex:p ex:v; ex:n ex:p ex:v; "
                + "ex:m ex:q 7^^xsd:int; ex:n ex:q 7^^xsd:int"));
        assertTrue(f.contains("abc rdf:type I"));
        assertFalse(f.contains("ab rdf:type I"));
        assertTrue(f.contains("i rdf:type C"));
        // U is the union over l2, so a C member is a U member.
        assertTrue(f.contains("c rdf:type U"));
        // oneOf over l2 makes B and C members of O, but not A.
        assertTrue(f.contains("B rdf:type O") && f.contains("C rdf:type O"));
        assertFalse(f.contains("A rdf:type O"));
        // ch chains p then q, so x1 p x2 and x2 q x3 give x1 ch x3.
        assertTrue(f.contains("x1 ch x3"));
        // K's key list is c1, that is p and q; m and n share p value v and the equal int 7, so
        // they are the same.
        assertTrue(f.contains("m owl:sameAs n"));
        // l3 is two rdf:rest steps from l1, and an #_hasCell fact must link them.
        assertTrue(f.contains("l1 #_hasCell l3"));
    }

    @Test
    public void literalsOfUnlistedDatatypesAreTypedAndInferenceGoesOn() throws Exception {
        // gYear and a datatype in ex are not in any listed set, yet their literals still get an
        // rdf:type of their datatype, and subclass inference still runs.
        Set<String> f = facts(run("ex:Cat rdfs:subClassOf ex:Animal; ex:tom rdf:type ex:Cat; "
                + "ex:tom ex:born 2019^^xsd:gYear; ex:tom ex:temp 3^^ex:celsius"));
        assertTrue(f.contains("tom rdf:type Animal"));
        assertTrue(f.contains("2019 rdf:type xsd:gYear") && f.contains("3 rdf:type celsius"));
    }

    @Test
    public void inconsistenciesHaltAndConsistentStoresDoNot() throws Exception {
        // Each case must halt: a typed in two disjoint classes; z in A and C from the all-disjoint
        // list l1; B sameAs C though l2 says they differ; a p a on an irreflexive p; a p value
        // under max cardinality 0; values 5 and 6 for a functional p; a boolean where the range is
        // int; 300 where the range is byte, whose top is 127.
        String[] inconsistent = {
            "ex:C1 owl:disjointWith ex:C2; ex:a rdf:type ex:C1; ex:a rdf:type ex:C2",
            "ex:x rdf:type owl:AllDisjointClasses; ex:x owl:members ex:l1; " + LIST + "ex:z rdf:type ex:A; ex:z rdf:type ex:C",
            "ex:x rdf:type owl:AllDifferent; ex:x owl:members ex:l2; " + LIST + "ex:B owl:sameAs ex:C",
            "ex:p rdf:type owl:IrreflexiveProperty; ex:a ex:p ex:a",
            "ex:R owl:maxCardinality 0^^xsd:nonNegativeInteger; ex:R owl:onProperty ex:p; ex:a rdf:type ex:R; ex:a ex:p ex:b",
            "ex:p rdf:type owl:FunctionalProperty; ex:a ex:p 5^^xsd:int; ex:a ex:p 6^^xsd:integer",
            "ex:p rdfs:range xsd:int; ex:a ex:p true^^xsd:boolean",
            "ex:p rdfs:range xsd:byte; ex:a ex:p 300^^xsd:int",
        };
        for (String triples : inconsistent)
            assertTrue(triples, run(triples).getHaltSignal());
        // The same axioms without a clash: z and y are separate individuals in disjoint classes, 5
        // int and 5.0 decimal are one value for functional p, 300 fits long, and q has only one
        // value under max cardinality 1.
        ReteNet consistent = run("ex:x rdf:type owl:AllDisjointClasses; ex:x owl:members ex:l1; " + LIST
                + "ex:z rdf:type ex:A; ex:y rdf:type ex:B; ex:p rdf:type owl:FunctionalProperty; ex:a ex:p 5^^xsd:int; "
                + "ex:a ex:p 5.0^^xsd:decimal; ex:q rdfs:range xsd:long; ex:a ex:q 300^^xsd:int; "
                + "ex:R owl:maxCardinality 1^^xsd:nonNegativeInteger; ex:R owl:onProperty ex:q; ex:a rdf:type ex:R");
        assertFalse(consistent.getHaltSignal());
        // The literal checked against the long range is also typed long.
        assertEquals(true, facts(consistent).contains("300 rdf:type xsd:long"));
    }
}
