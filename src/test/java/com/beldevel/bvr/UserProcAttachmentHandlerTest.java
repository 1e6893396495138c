/*
 * Compiles three Java sources with the system compiler once per class, packs them into lib/ufg.jar
 * in a temporary folder, and writes two description files pointing at it. Each test registers one
 * group through UserProcAttachmentHandler into a fresh RuleRun, runs rules that call its
 * functions, and compares the outputs with `assertSame` against things built by the same factory.
 * The api group goes through the UserFunctionGroup interface with typed parameters. The internal
 * group implements FunctionGroup, is built with the ThingFactory and Configuration, and registers
 * a Function directly. A description that lacks the jar must be refused.
 */
package com.beldevel.bvr;

import static com.beldevel.bvr.function.RuleRun.*;
import static org.junit.Assert.*;

import com.beldevel.api.procAtt.UserFunctionGroup;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.function.RuleRun;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user function group of each type is built into a jar, described in a description file,
 * registered through UserProcAttachmentHandler and called from rules.
 */
public class UserProcAttachmentHandlerTest
{
    /**
     * The folder is shared by every test, because `buildJar` runs once. The rule deletes it after
     * the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Source of a UserFunctionParam that wraps a ProcAttDataType and a plain Object and converts
     * by cast or string parsing, plus an abstract base for functions that holds the name and
     * argument counts. `toBigDecimalValue` and `toBigIntegerValue` parse the string form, so a
     * long beyond int range keeps all its digits.
     */
    private static final String VAL =
        "package ufg; import com.beldevel.api.procAtt.*; import java.math.*; import java.net.URI; import java.util.*;\n"
        + "class Val implements UserFunctionParam {\n"
        + "  final ProcAttDataType type; final Object v;\n"
        + "  Val(ProcAttDataType type, Object v) { this.type = type; this.v = v; }\n"
        + "  public ProcAttDataType getDataType() { return type; }\n"
        + "  public boolean isNull() { return v == null; }\n"
        + "  public boolean isInvalid() { return false; }\n"
        + "  public byte toByteValue() { return ((Number) v).byteValue(); }\n"
        + "  public short toShortValue() { return ((Number) v).shortValue(); }\n"
        + "  public int toIntValue() { return ((Number) v).intValue(); }\n"
        + "  public long toLongValue() { return ((Number) v).longValue(); }\n"
        + "  public BigDecimal toBigDecimalValue() { return new BigDecimal(v.toString()); }\n"
        + "  public BigInteger toBigIntegerValue() { return new BigInteger(v.toString()); }\n"
        + "  public float toFloatValue() { return ((Number) v).floatValue(); }\n"
        + "  public double toDoubleValue() { return ((Number) v).doubleValue(); }\n"
        + "  public String toStringValue() { return v.toString(); }\n"
        + "  public boolean toBooleanValue() { return (Boolean) v; }\n"
        + "  public URI toURIValue() { return (URI) v; }\n"
        + "  public GregorianCalendar toDatetime() { return (GregorianCalendar) v; }\n"
        + "}\n"
        + "abstract class Fn implements UserFunction {\n"
        + "  final String name; final int least, exact;\n"
        + "  Fn(String name, int least, int exact) { this.name = name; this.least = least; this.exact = exact; }\n"
        + "  public String getName() { return name; }\n"
        + "  public int leastNumParams() { return least; }\n"
        + "  public int exactNumParams() { return exact; }\n"
        + "  public boolean check() { return true; }\n"
        + "}\n";

    /**
     * Every function except shout passes least -1 and exact 1, and is called with exactly one
     * argument. shout passes least 1 and exact -1 and is called with two. `positive` returns null
     * rather than a false value when its argument is not above zero.
     */
    private static final String API_GROUP =
        "package ufg; import com.beldevel.api.procAtt.*; import java.net.URI; import java.util.*;\n"
        + "import static com.beldevel.api.procAtt.ProcAttDataType.*;\n"
        + "public class ApiGroup implements UserFunctionGroup {\n"
        + "  public Map<String, UserFunction> getUserFunctionMap() {\n"
        + "    Map<String, UserFunction> m = new HashMap<>();\n"
        + "    m.put(\"twice\", new Fn(\"twice\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      return new Val(INTEGER, 2 * p[0].toIntValue()); } });\n"
        + "    m.put(\"half\", new Fn(\"half\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      return new Val(DOUBLE, p[0].toDoubleValue() / 2); } });\n"
        + "    m.put(\"shout\", new Fn(\"shout\", 1, -1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      String s = \"\"; for (UserFunctionParam q : p) s += q.toStringValue().toUpperCase(); return new Val(STRING, s); } });\n"
        + "    m.put(\"plusOne\", new Fn(\"plusOne\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      return new Val(DECIMAL, p[0].toBigDecimalValue().add(java.math.BigDecimal.ONE)); } });\n"
        + "    m.put(\"positive\", new Fn(\"positive\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      return p[0].toLongValue() > 0 ? new Val(BOOLEAN, true) : null; } });\n"
        + "    m.put(\"link\", new Fn(\"link\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      return new Val(URI, new URI(p[0].toURIValue() + \"-linked\")); } });\n"
        + "    m.put(\"nextDay\", new Fn(\"nextDay\", -1, 1) { public UserFunctionParam call(UserFunctionParam[] p) throws Exception {\n"
        + "      GregorianCalendar c = p[0].toDatetime(); c.add(Calendar.DAY_OF_MONTH, 1); return new Val(DATETIME, c); } });\n"
        + "    return m;\n"
        + "  }\n"
        + "}\n";

    /**
     * The group's constructor takes the ThingFactory and Configuration, and `call` builds its int
     * result with that factory. `check` refuses any call that does not have exactly one argument.
     */
    private static final String INTERNAL_GROUP =
        "package ufg; import com.beldevel.bvr.*; import com.beldevel.bvr.compile.FunctionRegistry;\n"
        + "import com.beldevel.bvr.function.*; import com.beldevel.bvr.thing.*;\n"
        + "public class InternalGroup implements FunctionGroup {\n"
        + "  private final ThingFactory tf;\n"
        + "  public InternalGroup(ThingFactory tf, Configuration config) { this.tf = tf; }\n"
        + "  public void registerGroup(FunctionRegistry registry) {\n"
        + "    try { registry.register(new Function() {\n"
        + "      public String getName() { return \"triple\"; }\n"
        + "      public boolean check(LoggerInterface log, FunctionCall call) {\n"
        + "        if (call.getArgumentCount() == 1) return true; log.error(\"triple takes one argument\"); return false; }\n"
        + "      public Thing call(Thing[] args, FunctionCall call) { return tf.constructInt(3 * args[0].toInt()); }\n"
        + "    }); } catch (BaseException e) { throw new IllegalStateException(e); }\n"
        + "  }\n"
        + "}\n";

    /**
     * Written once in `buildJar` and read by the tests.
     */
    private static File apiDesc;
    private static File internalDesc;

    /**
     * Compiles the groups into lib/ufg.jar; the api group's description names the jar alone and
     * finds it through its lib path, the internal one gives the full path.
     */
    @BeforeClass
    public static void buildJar() throws Exception
    {
        File src = tmp.newFolder("src");
        File classes = tmp.newFolder("classes");
        File lib = tmp.newFolder("lib");
        Path ufg = Files.createDirectories(src.toPath().resolve("ufg"));
        Files.writeString(ufg.resolve("Val.java"), VAL);
        Files.writeString(ufg.resolve("ApiGroup.java"), API_GROUP);
        Files.writeString(ufg.resolve("InternalGroup.java"), INTERNAL_GROUP);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The classpath joins the location of the procAtt API with the test classpath, so the
        // sources compile against both the API and the internal function interfaces.
        String cp = new File(UserFunctionGroup.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator + System.getProperty("java.class.path");
        // Null streams make the compiler use the standard input and output streams, and a return
        // value of 0 means every source compiled.
        int rc = javac.run(null, null, null, "-d", classes.getPath(), "-cp", cp,
            ufg.resolve("Val.java").toString(), ufg.resolve("ApiGroup.java").toString(),
            ufg.resolve("InternalGroup.java").toString());
        assertEquals("the user group sources compile", 0, rc);
        File jar = new File(lib, "ufg.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            // Every class file is copied, including the anonymous function classes inside ApiGroup
            // and InternalGroup, which are needed at run time.
            for (File f : new File(classes, "ufg").listFiles())
            {
                out.putNextEntry(new JarEntry("ufg/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        // The api description names the jar alone and gives the lib directory to find it, and its
        // first line is a "#" comment. The internal description sets type=internal and gives the
        // jar's full path instead.
        apiDesc = describe("api.txt", "# api group\nname=apiGroup\nclass=ufg.ApiGroup\njar=ufg.jar\nlib=" + lib + "\n");
        internalDesc = describe("internal.txt", "name=intGroup\ntype=internal\nclass=ufg.InternalGroup\njar=" + jar + "\n");
    }

    private static File describe( String name, String text ) throws IOException
    {
        File f = tmp.newFile(name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    private static RuleRun register( File desc ) throws Exception
    {
        // A new Configuration and RuleRun for each registration keep the functions of one test out
        // of the others.
        Configuration config = new Configuration();
        RuleRun run = new RuleRun(config);
        UserProcAttachmentHandler handler = new UserProcAttachmentHandler();
        // `extractProcAttachmentInfo` returns true when the description is complete enough to
        // register.
        assertTrue(handler.extractProcAttachmentInfo(desc.getPath()));
        // Functions land in the compiler's registry, which is why `isFunction` sees them before
        // any rule runs.
        handler.registerUserFunctionGroup(run.tf(), config, run.compiler.getFunctionRegistry());
        return run;
    }

    @Test
    public void apiGroupFunctionsTakeAndReturnTypedValues() throws Exception
    {
        RuleRun run = register(apiDesc);
        assertTrue(run.compiler.isFunction("twice"));
        // The long fact, 5000000000, exceeds int range. The rule fires only if `positive(?n)`
        // holds for 21.
        run.run(triple("ex:a", "ex:n", "21^^xsd:int"),
                triple("ex:a", "ex:big", "5000000000^^xsd:long"),
                triple("ex:a", "ex:t", "2021-01-31T10:00:00Z^^xsd:dateTime"),
                rule("api", triple("?s", "ex:n", "?n") + triple("?s", "ex:big", "?b") + triple("?s", "ex:t", "?t")
                        + call("positive", "?n"),
                    out("twice", call("twice", "?n")),
                    out("half", call("half", "5.0^^xsd:double")),
                    out("shout", call("shout", "hi^^xsd:string", "'yo'")),
                    out("plusOne", call("plusOne", "?b")),
                    out("link", call("link", "?s")),
                    out("nextDay", call("nextDay", "?t"))),
                rule("negative", call("positive", "-1^^xsd:int"), out("never", "'x'")));
        ThingFactory tf = run.tf();
        // Worked values: 21 doubled is 42, and 5.0 halved is 2.5. "hi" and "yo" upper-cased and
        // joined give "HIYO", and 5000000000 plus one is 5000000001 as a decimal. The `link` call
        // appends "-linked" to the subject's IRI. Adding a day to 2021-01-31 crosses into
        // February. `assertSame` relies on the factory returning one instance for each value.
        assertSame(tf.constructInt(42), run.get("twice"));
        assertSame(tf.constructDouble(2.5), run.get("half"));
        assertSame(tf.constructString("HIYO"), run.get("shout"));
        assertSame(tf.constructData(XSD + "decimal", "5000000001"), run.get("plusOne"));
        assertSame(tf.constructAsset(NS + "a-linked"), run.get("link"));
        assertSame(tf.constructData(XSD + "dateTime", "2021-02-01T10:00:00Z"), run.get("nextDay"));
        // `positive(-1)` returns null, so the "negative" rule never fires and nothing is output
        // under "never".
        assertNull("a null result is false", run.get("never"));
        // Calling `twice` with two arguments breaks its exact count of 1. A compile that fails in
        // this way is recognised by a NullFactory as its base factory.
        assertTrue("the count is checked", run.compiler.compileString(
            doc(rule("bad", "", out("v", call("twice", "1^^xsd:int", "2^^xsd:int"))))).getBaseFactory() instanceof NullFactory);
    }

    @Test
    public void internalGroupIsBuiltWithTheFactoryAndConfiguration() throws Exception
    {
        RuleRun run = register(internalDesc);
        // The rule has no condition, and 14 tripled by the internal function is 42.
        run.run(rule("internal", "", out("triple", call("triple", "14^^xsd:int"))));
        assertSame(run.tf().constructInt(42), run.get("triple"));
    }

    @Test
    public void incompleteDescriptionIsRefused() throws Exception
    {
        UserProcAttachmentHandler handler = new UserProcAttachmentHandler();
        // The description has a name and a class but no jar, so the handler returns false.
        assertFalse(handler.extractProcAttachmentInfo(describe("nojar.txt", "name=g\nclass=ufg.ApiGroup\n").getPath()));
    }
}
