/*
 * Builds small rule documents as XML strings and runs them through one DocumentCompiler, so a test
 * can compile a document, run its rete and read back what its rules asserted about ex:r. The
 * static builders nest: value renders one term, triple and call wrap values, out pairs a bind for
 * the body with a matching head triple, and rule joins a trigger pattern, clauses and outs into
 * one rule element. doc wraps everything in the root element with the ex prefix and adds the fact
 * (ex:a, ex:go, ex:b) that every trigger pattern matches. run must come before get, since get
 * reads the rete that run stores.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.util.HashMap;

/**
 * Test helper: writes small rule documents, compiles them with a DocumentCompiler, runs the
 * rete and reads the facts about ex:r that the rules asserted.
 */
public class RuleRun
{
    public static final String NS = "http://ex.org/#";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /**
     * Kept for the life of the helper; tf() asks this one compiler for its ThingFactory, and get
     * compares things by identity, so it depends on constructAsset giving back the instances the
     * rete's facts hold.
     */
    public final DocumentCompiler compiler;
    /**
     * Null until run is called, so get throws a NullPointerException before the first run.
     */
    public ReteNet rete;

    public RuleRun(Configuration config) throws BaseException
    {
        compiler = new DocumentCompiler(config, new HashMap<String, String>(), null, 0, null);
    }

    public ThingFactory tf()
    {
        return compiler.getThingFactory();
    }

    /**
     * Compiles a document with the given content, builds its rete and runs it.
     */
    public RuleRun run(String... content) throws BaseException
    {
        // Each call builds a new net and replaces the previous one, runs it to the end, and
        // returns this so a test can chain run(...).get("x").
        rete = compiler.compileString(doc(content)).getBaseFactory().constructReteNet();
        rete.run();
        return this;
    }

    /**
     * The object of the fact (ex:r, ex:p, ?), or null when there is none.
     */
    public Thing get(String p)
    {
        Thing r = tf().constructAsset(NS + "r");
        Thing pred = tf().constructAsset(NS + p);
        for (Fact f : rete.getFacts())
            if (f.getSubject() == r && f.getPredicate() == pred)
                return f.getObject();
        return null;
    }

    public static String doc(String... content)
    {
        // The go triple comes first so that every rule built by rule() finds exactly one match for
        // its trigger pattern.
        return "<BaseVISor name=\"test\" xmlns:ex=\"" + NS + "\">" + triple("ex:a", "ex:go", "ex:b")
            + String.join("", content) + "</BaseVISor>";
    }

    /**
     * A value element: "?x" is a variable, "lex^^xsd:t" a typed literal, "'text'" a plain
     * literal, "'text'@en" one with a language, anything else a resource.
     */
    public static String value( String tag, String v )
    {
        // Examples: "?x" gives a variable attribute "x"; for "'hi'@en" end is 3 and the length 7
        // exceeds 5, so lang is "en" and the text is "hi"; for "'hi'" the length 4 does not exceed
        // 5, so no lang.
        if (v.startsWith("?"))
            return "<" + tag + " variable=\"" + v.substring(1) + "\"/>";
        if (v.startsWith("'"))
        {
            int end = v.lastIndexOf('\'');
            String lang = v.length() > end+2 ? " lang=\"" + v.substring(end+2) + "\"" : "";
            return "<" + tag + lang + ">" + v.substring(1, end) + "</" + tag + ">";
        }
        // Checked after the quote case, so a quoted text holding "^^" stays a plain literal;
        // "5^^xsd:int" gives datatype "xsd:int" and text "5".
        int i = v.indexOf("^^");
        if (i >= 0)
            return "<" + tag + " datatype=\"" + v.substring(i+2) + "\">" + v.substring(0, i) + "</" + tag + ">";
        // Prefixed names such as "ex:a" land here and become resource attributes.
        return "<" + tag + " resource=\"" + v + "\"/>";
    }

    public static String triple( String s, String p, String o )
    {
        return "<triple>" + value("subject", s) + value("predicate", p) + value("object", o) + "</triple>";
    }

    /**
     * A call element; an argument starting with '<' is a nested element, any other a value.
     */
    public static String call( String name, String... args )
    {
        // The name may carry attributes, as in "query inputs=\"y\""; only its first word closes
        // the element.
        StringBuilder b = new StringBuilder("<").append(name).append(">");
        for (String a : args)
            b.append(a.startsWith("<") ? a : value("arg", a));
        return b.append("</").append(name.split(" ")[0]).append(">").toString();
    }

    /**
     * Binds ?var to the value of the expression, and asserts (ex:r, ex:var, ?var) in the head.
     * Returns the body part and the head part.
     */
    public static String[] out( String var, String expr )
    {
        // Example: out("s", "<add>...</add>") gives a bind of ?s to the add call for the body and
        // (ex:r, ex:s, ?s) for the head; an expr not starting with '<' becomes a value arg
        // instead.
        return new String[] { call("bind", "?" + var, expr), triple("ex:r", "ex:" + var, "?" + var) };
    }

    /**
     * A rule whose body is the pattern (?go, ex:go, ?gone), which the fact of every document
     * matches once, then the given clauses, then the binds of the outs; its head asserts the
     * bound values.
     */
    public static String rule( String name, String body, String[]... outs )
    {
        // The trigger pattern comes first so the rule fires once, on the document's go fact.
        StringBuilder b = new StringBuilder(triple("?go", "ex:go", "?gone")).append(body);
        StringBuilder h = new StringBuilder();
        for (String[] o : outs)
        {
            // Binds follow the given clauses, so a bind expression can read variables those
            // clauses match.
            b.append(o[0]);
            h.append(o[1]);
        }
        return "<rule name=\"" + name + "\"><body>" + b + "</body><head>" + h + "</head></rule>";
    }
}
