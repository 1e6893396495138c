/*
 * Compiles and runs rule documents that call builtins and checks each result. Documents are
 * assembled with the RuleRun helpers rule, out, call and triple, and a RuleRun built on a
 * Configuration runs them; get then reads a value put out under a name. Most tests either pair an
 * all rule, whose body chains every test that must hold, with a none rule that fires if any test
 * that must fail holds, or list expected values compared by reference with assertSame. Other tests
 * cover compile-time refusal, console output, halt and throw, and minting resources in rule heads.
 */
package com.beldevel.bvr.function;

import static com.beldevel.bvr.function.RuleRun.*;
import static org.junit.Assert.*;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.thing.IdentifierRange;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.istore.kb.impl.DeVISorProceduralAttachments;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The builtins that BuiltinFunctionGroup registers, called from compiled rule documents, one
 * family per test.
 */
public class BuiltinFunctionGroupTest
{
    /**
     * Formats n as an int literal term, for example i(-4) gives "-4^^xsd:int".
     */
    private static String i( long n ) { return n + "^^xsd:int"; }

    /**
     * A rule that fires only if every test holds, and one that fires if any test that must fail
     * holds.
     */
    private static String allAndNone( String[] hold, String[] fail )
    {
        // all's body joins every hold test, so it fires only if each one holds; none wraps the
        // fail tests in a single or, so any one holding fires it.
        return rule("all", String.join("", hold), out("all", "'ok'")) + rule("none", call("or", fail), out("none", "'bad'"));
    }

    @Test
    public void logicAndComparison() throws Exception
    {
        // Non-boolean values count as true: and of 'x' holds, not of 'x' fails, and booleanAnd
        // with 0 still holds. Comparisons cross numeric datatypes by value, so 1 int is less than
        // 1.5 double; dtEq finds 1 int equal to 1.0 decimal, and dtDiff tells 1 int from '1' but
        // not from 1 long.
        RuleRun run = new RuleRun(new Configuration()).run(allAndNone(new String[] {
            call("true"), call("equals", i(1), i(1)), call("equal", "ex:a", "ex:a"), call("eq", "'x'", "'x'"),
            call("notEquals", i(1), i(2)), call("notEqual", "ex:a", "ex:b"), call("neq", "'x'", "'y'"),
            call("booleanAnd", call("true"), i(0)), call("and", "'x'"), call("booleanOr", call("false"), "'x'"),
            call("or", call("true")), call("booleanNot", call("false")), call("booleanOr", call("not", call("false"))),
            call("lessThan", i(1), i(2)), call("less", i(1), "1.5^^xsd:double"), call("lss", "1.5^^xsd:decimal", i(2)),
            call("lessThanOrEqual", i(2), i(2)), call("leq", i(1), i(2)), call("greaterThan", i(3), i(2)),
            call("greater", "2.5^^xsd:double", i(2)), call("gtr", i(3), i(2)), call("greaterThanOrEqual", i(2), i(2)),
            call("geq", i(3), i(2)), call("dtEq", i(1), "1.0^^xsd:decimal"), call("dtDiff", i(1), "'1'"),
        }, new String[] {
            call("false"), call("equals", i(1), i(2)), call("notEquals", i(1), i(1)), call("and", "'x'", call("false")),
            call("or", call("false")), call("not", "'x'"), call("lessThan", i(2), i(2)), call("leq", i(3), i(2)),
            call("greaterThan", i(2), i(2)), call("geq", i(1), i(2)), call("dtEq", i(1), i(2)), call("dtDiff", i(1), "1^^xsd:long"),
        }), rule("case", "", out("case", call("case", call("false"), "'a'", call("true"), "'b'", "'c'")),
                 out("caseDefault", call("case", call("false"), "'a'", "'c'"))));
        assertNotNull("every test holds", run.get("all"));
        assertNull("no failing test holds", run.get("none"));
        // case takes condition and value pairs with an optional trailing default: after false,
        // true selects 'b'; with no true condition the default 'c' is returned.
        assertSame(run.tf().constructPlain("b"), run.get("case"));
        assertSame(run.tf().constructPlain("c"), run.get("caseDefault"));
    }

    @Test
    public void arithmetic() throws Exception
    {
        // Result datatypes follow the arguments: int with int stays int, int with decimal gives
        // decimal 3.5, quotient of 7 and 2 gives decimal 3.5 while div truncates to int 3; modulus
        // of -7 and 3 is -1, with the dividend's sign; pow and power return doubles; round takes
        // 2.5 double to 3 and -2.5 decimal to -2; add with one argument returns it unchanged.
        RuleRun run = new RuleRun(new Configuration()).run(rule("math", "",
            out("add", call("add", i(1), i(2))), out("sum", call("sum", i(1), "2.5^^xsd:decimal")),
            out("subtract", call("subtract", i(5), i(3))), out("difference", call("difference", "5.5^^xsd:double", "0.5^^xsd:double")),
            out("multiply", call("multiply", i(2), i(3))), out("product", call("product", "1.5^^xsd:float", "2^^xsd:float")),
            out("divide", call("divide", "7^^xsd:double", "2^^xsd:double")), out("quotient", call("quotient", i(7), i(2))),
            out("div", call("div", i(7), i(2))), out("integerQuotient", call("integerQuotient", "9^^xsd:long", "2^^xsd:long")),
            out("mod", call("mod", i(7), i(3))), out("modulus", call("modulus", "-7^^xsd:integer", "3^^xsd:integer")),
            out("pow", call("pow", i(2), i(10))), out("power", call("power", "4^^xsd:double", "0.5^^xsd:double")),
            out("max", call("max", i(1), i(5), i(3))), out("min", call("min", i(4), i(2), i(9))),
            out("abs", call("abs", i(-4))), out("ceiling", call("ceiling", "-1.2^^xsd:decimal")),
            out("floor", call("floor", "-1.8^^xsd:decimal")), out("round", call("round", "2.5^^xsd:double")),
            out("roundDecimal", call("round", "-2.5^^xsd:decimal")), out("addOne", call("add", i(4))),
            out("sin", call("sin", "0^^xsd:double")), out("cos", call("cos", "0^^xsd:double")), out("tan", call("tan", "0^^xsd:double"))));
        ThingFactory tf = run.tf();
        // Alternating output name and expected thing, read in pairs by the loop below.
        Object[] expected = {
            "add", tf.constructInt(3), "sum", tf.constructData(XSD + "decimal", "3.5"), "subtract", tf.constructInt(2),
            "difference", tf.constructDouble(5.0), "multiply", tf.constructInt(6), "product", tf.constructFloat(3.0f),
            "divide", tf.constructDouble(3.5), "quotient", tf.constructData(XSD + "decimal", "3.5"), "div", tf.constructInt(3),
            "integerQuotient", tf.constructLong(4), "mod", tf.constructInt(1), "modulus", tf.constructInteger("-1"),
            "pow", tf.constructDouble(1024), "power", tf.constructDouble(2), "max", tf.constructInt(5), "min", tf.constructInt(2),
            "abs", tf.constructInt(4), "ceiling", tf.constructData(XSD + "decimal", "-1"), "floor", tf.constructData(XSD + "decimal", "-2"),
            "round", tf.constructDouble(3), "roundDecimal", tf.constructData(XSD + "decimal", "-2"), "addOne", tf.constructInt(4),
            "sin", tf.constructDouble(0), "cos", tf.constructDouble(1), "tan", tf.constructDouble(0) };
        for (int k = 0; k < expected.length; k += 2)
            assertSame((String)expected[k], expected[k+1], run.get((String)expected[k]));
    }

    @Test
    public void stringsAndRegex() throws Exception
    {
        // Two capture groups; bind's index picks the group, 0 giving "2021" and 1 giving "05".
        String regex = call("regex", "'2021-05'", "'(\\d+)-(\\d+)'");
        // Lists for listContains: list is (a b); dup starts with a and continues into list; gap's
        // second cell hole has no rdf:first but its rest still leads to b, which is found. matches
        // and regex test the whole string, so 'a.c' matches 'abc' and 'b' does not;
        // validLiteralGivenType accepts "12" as xsd:int and rejects "x1".
        RuleRun run = new RuleRun(new Configuration()).run(
            triple("ex:list", "rdf:first", "ex:a"), triple("ex:list", "rdf:rest", "ex:l2"),
            triple("ex:l2", "rdf:first", "ex:b"), triple("ex:l2", "rdf:rest", "rdf:nil"),
            triple("ex:dup", "rdf:first", "ex:a"), triple("ex:dup", "rdf:rest", "ex:list"),
            triple("ex:gap", "rdf:first", "ex:a"), triple("ex:gap", "rdf:rest", "ex:hole"), triple("ex:hole", "rdf:rest", "ex:l2"),
            allAndNone(new String[] {
                call("stringEqualIgnoreCase", "'ABC'", "abc^^xsd:string"), call("contains", "'abc'", "'b'"),
                call("containsIgnoreCase", "'ABC'", "'b'"), call("startsWith", "'abc'", "'a'"), call("endsWith", "'abc'", "'c'"),
                call("matches", "'abc'", "'a.c'"), call("validLiteralGivenType", "xsd:int", "12^^xsd:string"),
                call("invalidLiteralGivenType", "xsd:int", "x1^^xsd:string"), call("listContains", "ex:list", "ex:b"),
                call("notListContains", "ex:list", "ex:z"), call("listContains", "ex:dup", "ex:b"), call("listContains", "ex:gap", "ex:b"),
            }, new String[] {
                call("stringEqualIgnoreCase", "'ab'", "'abc'"), call("contains", "'abc'", "'d'"), call("startsWith", "'abc'", "'b'"),
                call("endsWith", "'abc'", "'b'"), call("matches", "'abc'", "'b'"), call("regex", "'abc'", "'b'"),
                call("validLiteralGivenType", "xsd:int", "x1^^xsd:string"), call("listContains", "ex:list", "ex:z"),
                call("notListContains", "ex:list", "ex:a"),
            }),
            rule("strings", "",
                out("stringConcat", call("stringConcat", "ab^^xsd:string", "'cd'")), out("concat", call("concat", "'x'", "'y'")),
                out("list", call("list", "'a'", "'b'")), out("substring", call("substring", "'hello'", i(2), i(3))),
                out("substringRest", call("substring", "'hello'", i(4))), out("stringLength", call("stringLength", "'hello'")),
                out("normalizeSpace", call("normalizeSpace", "'a  b'")), out("upperCase", call("upperCase", "'abc'")),
                out("lowerCase", call("lowerCase", "'ABC'")), out("substringBefore", call("substringBefore", "'key=val'", "'='")),
                out("substringAfter", call("substringAfter", "'key=val'", "'='")), out("replace", call("replace", "'a-b-c'", "'-'", "'+'")),
                out("lastIndexOf", call("lastIndexOf", "'abcabc'", "'b'")),
                out("makeString", "<makeString>n=" + value("arg", i(5)) + "</makeString>"),
                out("cryptoMD5", call("cryptoMD5", "'x:abc'")), out("plainLiteralString", call("plainLiteralString", "'chat'@fr")),
                out("plainLiteralLang", call("plainLiteralLang", "'chat'@fr")), out("plainToInt", call("plainToInt", "'42'"))),
            rule("regex", "", new String[] { call("bind index=\"0\"", "?year", regex), triple("ex:r", "ex:year", "?year") },
                 new String[] { call("bind index=\"1\"", "?month", regex), triple("ex:r", "ex:month", "?month") }));
        ThingFactory tf = run.tf();
        assertNotNull("every test holds", run.get("all"));
        assertNull("no failing test holds", run.get("none"));
        // substring counts from 1, so 'hello' from 2 for 3 gives "ell" and from 4 gives "lo",
        // while lastIndexOf counts from 0 and puts the last b of 'abcabc' at 4. list joins its
        // arguments with a space into a literal with no datatype, and concatenating a typed and a
        // plain string gives a plain literal.
        Object[] expected = {
            "stringConcat", tf.constructPlain("abcd"), "concat", tf.constructPlain("xy"), "list", tf.constructData(null, "a b"),
            "substring", tf.constructPlain("ell"), "substringRest", tf.constructPlain("lo"), "stringLength", tf.constructInt(5),
            "normalizeSpace", tf.constructPlain("a b"), "upperCase", tf.constructPlain("ABC"), "lowerCase", tf.constructPlain("abc"),
            "substringBefore", tf.constructPlain("key"), "substringAfter", tf.constructPlain("val"),
            "replace", tf.constructPlain("a+b+c"), "lastIndexOf", tf.constructInt(4), "makeString", tf.constructString("n=5"),
            "cryptoMD5", tf.constructPlain("900150983cd24fb0d6963f7d28e17f72"), "plainLiteralString", tf.constructString("chat"),
            "plainLiteralLang", tf.constructString("fr"), "plainToInt", tf.constructInt(42),
            "year", tf.constructString("2021"), "month", tf.constructString("05") };
        for (int k = 0; k < expected.length; k += 2)
            assertSame((String)expected[k], expected[k+1], run.get((String)expected[k]));
    }

    @Test
    public void dateAndTime() throws Exception
    {
        String jan31 = "2021-01-31T10:00:00Z^^xsd:dateTime";
        RuleRun run = new RuleRun(new Configuration()).run(rule("dates", "",
            out("add", call("addDayTimeDurationToDateTime", jan31, "P1DT2H^^xsd:duration")),
            out("subtract", call("subtractDayTimeDurationFromDateTime", "2021-03-01T00:00:00Z^^xsd:dateTime", "P1D^^xsd:duration")),
            out("timeDiff", call("timeDiff", "2021-01-01T00:00:00Z^^xsd:dateTime", "2021-01-02T00:00:00Z^^xsd:dateTime")),
            out("compareTimes", call("compareTimes", jan31, jan31)),
            out("hours", call("durationTimeToDouble", "PT4H5M6S^^xsd:duration", "'H'")),
            out("seconds", call("durationTimeToDouble", "PT4H5M6S^^xsd:duration", "'s'")),
            out("ageByYear", call("ageByYear", "2000-05-10T00:00:00Z^^xsd:dateTime", "2020-05-09T00:00:00Z^^xsd:dateTime")),
            out("dayOfWeek", call("dayOfWeek", "2000-01-01T00:00:00Z^^xsd:dateTime")),
            out("now", call("currentDateTime"))));
        ThingFactory tf = run.tf();
        // One day and two hours past 10:00 on the 31st rolls over the month end to 12:00 on the
        // 1st.
        assertSame(tf.constructData(XSD + "dateTime", "2021-02-01T12:00:00Z"), run.get("add"));
        // One day before the 1st of March is the 28th, as that year has no leap day.
        assertSame(tf.constructData(XSD + "dateTime", "2021-02-28T00:00:00Z"), run.get("subtract"));
        assertSame(tf.constructData(XSD + "duration", "P1D"), run.get("timeDiff"));
        // Equal instants give the zero duration PT0S, while two instants a day apart gave P1D.
        assertSame(tf.constructData(XSD + "duration", "PT0S"), run.get("compareTimes"));
        // PT4H5M6S in hours is 4 + 5/60 + 6/3600 = 4.085; in seconds, below, it is 4·3600 + 5·60 +
        // 6 = 14706.
        assertSame(tf.constructDouble(4.085), run.get("hours"));
        assertSame(tf.constructDouble(14706), run.get("seconds"));
        // The later instant falls one day short of the 20th anniversary, and only whole years
        // count, giving 19.
        assertSame(tf.constructInt(19), run.get("ageByYear"));
        assertSame(tf.constructString("Saturday"), run.get("dayOfWeek"));
        Thing now = run.get("now");
        assertEquals(ThingType.DATETIME, now.getType());
        // The clock-dependent value is checked only by type and a lower bound on its year.
        assertTrue(now.toString(), now.toDateTime().getYear() >= 2024);
    }

    @Test
    public void typeTestsAndLiteralBlanks() throws Exception
    {
        // ConstructLiteralBlanks must be on for getLiteralBlank to compile; no schema path is
        // passed here.
        Configuration on = new Configuration(BaseSource.fromString(
            "<configuration><ConstructLiteralBlanks>true</ConstructLiteralBlanks></configuration>"), null);
        String blank = call("getLiteralBlank", i(5));
        // A literal blank made from 5 counts both as a literal blank and as a resource; isEmpty
        // holds for false but not for 5.
        RuleRun run = new RuleRun(on).run(allAndNone(new String[] {
                call("isLiteral", i(5)), call("isResource", "ex:a"), call("isPlainLiteral", "'x'"), call("isTypedLiteral", i(5)),
                call("isEmpty", call("false")), call("isLiteralBlank", blank), call("isResource", blank),
            }, new String[] {
                call("isLiteral", "ex:a"), call("isResource", i(5)), call("isBlank", "ex:a"), call("isPlainLiteral", i(5)),
                call("isTypedLiteral", "'x'"), call("isEmpty", i(5)), call("isLiteralBlank", "ex:a"),
            }),
            rule("gensym", "", new String[] { "", "<bind><arg variable=\"g\"/><gensym/></bind>" + triple("ex:r", "ex:blank", "?g") }),
            rule("isBlank", triple("ex:r", "ex:blank", "?g") + call("isBlank", "?g") + call("booleanNot", call("isLiteralBlank", "?g")),
                 out("isBlank", "'ok'")),
            rule("types", "",
                out("type", call("getTypedLiteralType", i(5))),
                out("back", call("getLiteralBlankLiteral", blank)),
                out("backNode", call("getLiteralBlankNodeLiteral", call("getLiteralBlankNode", "'x'")))));
        ThingFactory tf = run.tf();
        assertNotNull("every test holds", run.get("all"));
        assertNull("no failing test holds", run.get("none"));
        // The gensym rule stores a fresh node as the ex:blank object of ex:r, and the isBlank rule
        // finds it blank but not a literal blank.
        assertNotNull("gensym makes a blank", run.get("isBlank"));
        // getTypedLiteralType gives the datatype as a resource; the getLiteralBlank...Literal
        // calls map a literal blank back to its literal, 5 and 'x'.
        assertSame(tf.constructAsset(XSD + "int"), run.get("type"));
        assertSame(tf.constructInt(5), run.get("back"));
        assertSame(tf.constructPlain("x"), run.get("backNode"));
    }

    /**
     * A call the function's check rejects fails the compilation, and the check's own message is
     * logged.
     */
    @Test
    public void callsTheFunctionRejectsAreRefusedAtCompileTime() throws Exception
    {
        // Each call is refused by the named function's own check while compiling, and that check's
        // message must appear.
        RuleRun run = new RuleRun(new Configuration());
        assertRefused(run, call("gensym", i(1)), "The gensym function cannot have any parameters.");
        assertRefused(run, call("substring", "'abc'"), "The substring function must have 2 or 3 arguments.");
        assertRefused(run, call("getLiteralBlank", i(5)),
            "The getLiteralBlank function is valid only when ConstructLiteralBlanks is set to true.");
        // A bad attribute value on debug is refused the same way.
        assertRefused(run, "<debug printFacts=\"perhaps\"/>", "Unrecognized value perhaps for the printFacts attribute.");
    }

    private static void assertRefused( RuleRun run, String call, String message ) throws BaseException
    {
        // System.err is replaced so the logged message can be searched, and restored in finally.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try
        {
            // The call sits alone in a rule with an empty body and is only compiled, never run.
            BaseFactory factory = run.compiler.compileString(doc(rule("bad", "", out("v", call)))).getBaseFactory();
            // Refusal shows as a NullFactory, not as an exception.
            assertTrue("accepted " + call, factory instanceof NullFactory);
            assertTrue(err.toString(), err.toString().contains(message));
        }
        finally
        {
            System.setErr(old);
        }
    }

    @Test
    public void outputGoesToTheReporterAndHaltStops() throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // The Configuration is built while System.out points at the buffer; the later runs' output
        // still lands in buf after System.out is restored, so the configuration keeps the stream
        // that was current when it was built.
        System.setOut(new PrintStream(buf, true));
        Configuration config;
        try
        {
            config = new Configuration();
        }
        finally
        {
            System.setOut(old);
        }
        RuleRun run = new RuleRun(config);
        // print and println write a and b back to back; debug is switched off three ways and on
        // again three ways, so the debug text shown is printed.
        run.run("<rule name=\"talk\"><body>" + triple("?go", "ex:go", "?gone") + "</body><head>"
            + "<print>a</print><println>b</println><disableDebug/><debugoff/><debugOff/>"
            + "<enableDebug/><debugon/><debugOn/><debug printFacts=\"true\">shown</debug>"
            + "<printRete>rete:</printRete><printFactBase>facts:</printFactBase></head></rule>");
        String out = buf.toString();
        assertTrue(out, out.contains("ab") && out.contains("shown") && out.contains("rete:") && out.contains("facts:"));
        // Cleared so the next checks see only the second run's output.
        buf.reset();
        // With debug off, q2's debug text is not printed, while halt still prints stop and sets
        // the halt signal.
        run.run(rule("quiet", "<debugOff/>", out("v", "'v'")) + "<rule name=\"q2\"><body>" + triple("?go", "ex:go", "?gone")
            + "</body><head><debug>hidden</debug><halt>stop</halt></head></rule>");
        assertTrue(run.rete.getHaltSignal());
        assertTrue(buf.toString(), buf.toString().contains("stop") && !buf.toString().contains("hidden"));
        try
        {
            // throw in a head comes out of the run as a BaseException carrying its text.
            run.run(rule("boom", "", new String[] { "", "<throw>bad value</throw>" }));
            fail("throw did not throw");
        }
        catch (BaseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("bad value"));
        }
    }

    /**
     * gensym and newResource each mint a new resource per firing in a rule head.
     */
    @Test
    public void gensymAndNewResourceMintResourcesInHeads() throws Exception
    {
        RuleRun run = new RuleRun(new Configuration());
        // The attachments are built on this run's thing factory and registered on its compiler
        // before the document is compiled.
        run.compiler.register(new DeVISorProceduralAttachments(run.tf()));
        run.run(triple("ex:c", "ex:go", "ex:d"), "<rule name=\"mint\"><body>" + triple("?go", "ex:go", "?gone")
            + "</body><head><bind><arg variable=\"g\"/><gensym/></bind><bind><arg variable=\"n\"/><newResource/></bind>"
            + triple("?go", "ex:g", "?g") + triple("?go", "ex:n", "?n") + "</head></rule>");
        ThingFactory tf = run.tf();
        Set<Thing> gensyms = new HashSet<>();
        Set<Thing> minted = new HashSet<>();
        // Sorts each firing's objects by predicate; every ex:g object must lie in the blank
        // identifier range.
        for (Fact f : run.rete.getFacts())
        {
            if (f.getPredicate() == tf.constructAsset(NS + "g"))
            {
                assertTrue(IdentifierRange.BLANK.contains(f.getObject()));
                gensyms.add(f.getObject());
            }
            if (f.getPredicate() == tf.constructAsset(NS + "n"))
                minted.add(f.getObject());
        }
        // Two firings give two distinct gensym blanks, and newResource mints two resources
        // numbered in sequence from 0.
        assertEquals(2, gensyms.size());
        assertEquals(Set.of(tf.constructAsset("http://inferred-resource/id-0"), tf.constructAsset("http://inferred-resource/id-1")),
            minted);
    }
}
