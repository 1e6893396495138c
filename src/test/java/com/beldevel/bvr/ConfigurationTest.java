/*
 * Tests Configuration by writing an XML body into a temporary file and reading it against
 * conf/configuration.xsd. The tests check that every parameter can be set away from its default,
 * that values are normalised and omitted ones take their defaults, and that a refused value or an
 * unknown element raises a BaseException naming the element.
 */
package com.beldevel.bvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.Configuration.Parameter;
import com.beldevel.bvr.util.Level;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationTest {

    /**
     * A relative path, so the tests must run from the project directory.
     */
    private static final String SCHEMA = "conf/configuration.xsd";

    private static Configuration read(String body) throws Exception {
        // The file is removed when the JVM exits, not after each test.
        File f = File.createTempFile("bvrconfig", ".xml");
        f.deleteOnExit();
        // Each test supplies only the child elements, and this adds the root element around them.
        Files.writeString(f.toPath(), "<configuration>" + body + "</configuration>");
        return new Configuration(new BaseSource(f.getAbsolutePath()), SCHEMA);
    }

    /** A file that sets every parameter away from its default gives the values it sets. */
    @Test
    public void everyParameterIsRead() throws Exception {
        Configuration c = read("<OptimizationLevel>HIGH</OptimizationLevel><MetricsLevel>NONE</MetricsLevel>"
                + "<ReteValidationLevel>MEDIUM</ReteValidationLevel><CleanupParserTemp>false</CleanupParserTemp>"
                + "<Debug>true</Debug><EagerIndexing>true</EagerIndexing><StackPendingFacts>true</StackPendingFacts>"
                + "<DefaultDynamicNegation>true</DefaultDynamicNegation><ConstructLiteralBlanks>true</ConstructLiteralBlanks>"
                + "<DatatypeSemantics>true</DatatypeSemantics><DataPropertyRangeCheck>true</DataPropertyRangeCheck>"
                + "<Strict>true</Strict>");
        assertEquals(Level.HIGH, c.getEnumValue(Level.class, Parameter.OptimizationLevel));
        assertEquals(Level.NONE, c.getEnumValue(Level.class, Parameter.MetricsLevel));
        assertEquals(Level.MEDIUM, c.getEnumValue(Level.class, Parameter.ReteValidationLevel));
        assertFalse(c.getBooleanValue(Parameter.CleanupParserTemp));
        // The parameter name is the assertion message, so a failure shows which boolean was not
        // read.
        for (Parameter p : new Parameter[] {Parameter.Debug, Parameter.EagerIndexing, Parameter.StackPendingFacts,
                Parameter.DefaultDynamicNegation, Parameter.ConstructLiteralBlanks, Parameter.DatatypeSemantics,
                Parameter.DataPropertyRangeCheck, Parameter.Strict}) {
            assertTrue(p.name(), c.getBooleanValue(p));
        }
    }

    @Test
    public void valuesAreNormalizedAndOmittedOnesDefault() throws Exception {
        // Shows normalisation: "1" is read back as "true", and " medium " with spaces and in lower
        // case is accepted as MEDIUM.
        Configuration c = read("<Debug>1</Debug><MetricsLevel> medium </MetricsLevel>");
        assertEquals("true", c.getValue(Parameter.Debug));
        assertEquals(Level.MEDIUM, c.getEnumValue(Level.class, Parameter.MetricsLevel));
        // ReteValidationLevel, CleanupParserTemp and StackPendingFacts are absent from the file,
        // so these lines check their defaults: LOW, true and false.
        assertEquals(Level.LOW, c.getEnumValue(Level.class, Parameter.ReteValidationLevel));
        assertTrue(c.getBooleanValue(Parameter.CleanupParserTemp));
        assertEquals("false", c.getValue(Parameter.StackPendingFacts));
    }

    @Test
    public void refusedValuesNameTheirElement() throws Exception {
        // The cases are a value outside the boolean space, an unknown enum constant and an element
        // the schema does not define. Each exception message must contain the element's name.
        for (String[] bad : new String[][] {{"<Strict>maybe</Strict>", "Strict"},
                {"<OptimizationLevel>FULL</OptimizationLevel>", "OptimizationLevel"},
                {"<Speed>1</Speed>", "Speed"}}) {
            try {
                read(bad[0]);
                // Reached only if `read` accepts the bad input.
                fail("accepted " + bad[0]);
            } catch (BaseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[1]));
            }
        }
    }
}
