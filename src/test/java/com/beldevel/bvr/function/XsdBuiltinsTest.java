/*
 * Checks the builtins on XSD literals by invoking them directly: each call looks a function up in
 * a FunctionRegistry over a BuiltinFunctionGroup, wraps the Thing arguments in a Call and invokes
 * it with no context. Literals and results come from one ThingFactory, and the tests compare with
 * assertSame, so they rely on the factory returning one instance for equal literals. The cases
 * cover numeric promotion, equality across datatypes, date-time arithmetic and type tests on
 * derived types.
 */
package com.beldevel.bvr.function;

import static org.junit.Assert.*;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;

import org.junit.Test;

/**
 * The builtins on literals of the XSD types beyond the common ones, called through the function
 * registry as a compiled Call invokes them.
 */
public class XsdBuiltinsTest
{
    private final ThingFactory tf = new ThingFactory(new AbbrMap(), null, null);
    /**
     * The builtins are built over the same tf as the test's literals, which is what lets results
     * be compared by identity with d(...) values.
     */
    private final FunctionRegistry registry = new FunctionRegistry(new BuiltinFunctionGroup(tf, null));

    private Thing call(String name, Thing... args) throws BaseException
    {
        // The cast passes each Thing argument as an Expression, and invoke gets null for both of
        // its arguments, so only calls whose arguments need no bindings work here.
        return new Call(registry.getFunction(name), (Expression[]) args, false).invoke(null, null);
    }

    /**
     * Example: d("byte", "7") is the literal "7" typed with ThingType.XSD + "byte".
     */
    private Data d(String type, String lexical) { return tf.constructData(ThingType.XSD + type, lexical); }

    @Test
    public void arithmeticPromotesEveryNumericType() throws Exception
    {
        // Each row pairs an argument type with the type its sum must have: byte and short widen to
        // int, the derived integer types to integer, the rest keep their own type.
        String[][] typeAndSum = { { "byte", "int" }, { "short", "int" }, { "int", "int" }, { "long", "long" },
            { "integer", "integer" }, { "nonNegativeInteger", "integer" }, { "unsignedByte", "integer" },
            { "negativeInteger", "integer" }, { "decimal", "decimal" }, { "float", "float" }, { "double", "double" } };
        for (String[] t : typeAndSum)
        {
            // negativeInteger cannot hold 7 or 2, so that row uses -7 and -2, whose sum -9 is what
            // the next checks expect.
            String seven = t[0].equals("negativeInteger") ? "-7" : "7", two = t[0].equals("negativeInteger") ? "-2" : "2";
            Thing sum = call("add", d(t[0], seven), d(t[0], two));
            assertEquals(t[0], ThingType.XSD + t[1], sum.getType().getURI());
            assertEquals(t[0], seven.startsWith("-") ? -9 : 9, sum.toDouble(), 0);
            // lessThan compares across types: both 7 and -7 are below the decimal 7.5.
            assertSame(t[0], tf.trueValue, call("lessThan", d(t[0], seven), d("decimal", "7.5")));
        }
        // The integer lies beyond the long range, so max must compare it exactly against the int 1
        // and return that very literal.
        assertSame(d("integer", "5000000000000000000001"), call("max", tf.constructInt(1), d("integer", "5000000000000000000001")));
        // One decimal divided by the integer 3 gives a decimal with 34 threes after the point.
        assertSame(d("decimal", "0.3333333333333333333333333333333333"), call("divide", d("decimal", "1"), d("integer", "3")));
        // Infinity times 2 stays infinite, and the result keeps the float type.
        assertSame(tf.constructFloat(Float.POSITIVE_INFINITY), call("multiply", d("float", "INF"), d("float", "2")));
        // abs of a negativeInteger beyond the long range gives an integer, not a negativeInteger.
        assertSame(d("integer", "100000000000000000000"), call("abs", d("negativeInteger", "-100000000000000000000")));
    }

    @Test
    public void dtEqComparesValuesAcrossDatatypes() throws Exception
    {
        // A string and an NCName with the same lexical form count as equal.
        assertSame(tf.trueValue, call("dtEq", d("string", "a"), d("NCName", "a")));
        // 02:00 at +02:00 is the same instant as 00:00Z, so the dateTime and dateTimeStamp are
        // equal.
        assertSame(tf.trueValue, call("dtEq", d("dateTime", "2024-01-01T02:00:00+02:00"), d("dateTimeStamp", "2024-01-01T00:00:00Z")));
        // A null argument yields null rather than an exception.
        assertNull(call("dtEq", null, tf.constructInt(1)));
    }

    @Test
    public void dateTimeArithmeticKeepsZoneAndType() throws Exception
    {
        // 23:00 at -02:00 is 01:00Z on 2024-02-29, a leap day; one hour later is 02:00Z, so the
        // result is normalized to Z and stays a dateTimeStamp.
        Thing stamp = call("addDayTimeDurationToDateTime", d("dateTimeStamp", "2024-02-28T23:00:00-02:00"), d("dayTimeDuration", "PT1H"));
        assertSame(d("dateTimeStamp", "2024-02-29T02:00:00Z"), stamp);
        // The expected -P2DT1H shows timeDiff subtracts the first argument from the second.
        Thing diff = call("timeDiff", d("dateTime", "2024-01-03T01:00:00Z"), d("dateTime", "2024-01-01T00:00:00Z"));
        assertSame(d("duration", "-P2DT1H"), diff);
        try
        {
            // Mixing a date with a dateTime must raise a BaseException.
            call("timeDiff", d("date", "2024-01-01"), d("dateTime", "2024-01-01T00:00:00Z"));
            fail("a date is not a date-time");
        }
        catch (BaseException expected)
        {
        }
    }

    @Test
    public void typeTestsKnowTheDerivedTypes() throws Exception
    {
        Thing nni = tf.constructAsset(ThingType.XSD + "nonNegativeInteger");
        assertSame(tf.trueValue, call("validLiteralGivenType", nni, d("string", "5")));
        // An invalid lexical form gives null, not the false value.
        assertNull(call("validLiteralGivenType", nni, d("string", "-5")));
        // 300 lies outside the byte range, so the int literal is invalid as a byte.
        assertSame(tf.trueValue, call("invalidLiteralGivenType", tf.constructAsset(ThingType.XSD + "byte"), d("int", "300")));
        // The returned type is the same instance constructAsset gives for the type's URI.
        assertSame(nni, call("getTypedLiteralType", d("nonNegativeInteger", "5")));
        assertSame(tf.trueValue, call("isTypedLiteral", d("hexBinary", "0F")));
        // A datatype URI outside the XSD namespace still makes a literal.
        assertSame(tf.trueValue, call("isLiteral", tf.constructData("http://ex.org/dt", "x")));
        // The token value " a  b " collapses to "a b", whose length is 3.
        assertSame(tf.constructInt(3), call("stringLength", d("token", " a  b ")));
    }
}
