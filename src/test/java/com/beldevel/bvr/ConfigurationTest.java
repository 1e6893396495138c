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

    private static final String SCHEMA = "conf/configuration.xsd";

    private static Configuration read(String body) throws Exception {
        File f = File.createTempFile("bvrconfig", ".xml");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "<configuration>" + body + "</configuration>");
        return new Configuration(new BaseSource(f.getAbsolutePath()), SCHEMA);
    }

    @Test
    public void shippedFileGivesTheStoreValues() throws Exception {
        Configuration c = new Configuration(new BaseSource(new File("conf/bvrconfig.xml").getAbsolutePath()), SCHEMA);
        assertFalse(c.getBooleanValue(Parameter.DatatypeSemantics));
        assertFalse(c.getBooleanValue(Parameter.DataPropertyRangeCheck));
        assertFalse(c.getBooleanValue(Parameter.ConstructLiteralBlanks));
        assertFalse(c.getBooleanValue(Parameter.Strict));
        assertTrue(c.getBooleanValue(Parameter.CleanupParserTemp));
        assertEquals("false", c.getValue(Parameter.EagerIndexing));
        assertEquals(Level.NONE, c.getEnumValue(Level.class, Parameter.OptimizationLevel));
    }

    @Test
    public void valuesAreNormalizedAndOmittedOnesDefault() throws Exception {
        Configuration c = read("<Debug>1</Debug><MetricsLevel> medium </MetricsLevel><Strict>true</Strict>");
        assertEquals("true", c.getValue(Parameter.Debug));
        assertTrue(c.getBooleanValue(Parameter.Strict));
        assertEquals(Level.MEDIUM, c.getEnumValue(Level.class, Parameter.MetricsLevel));
        assertEquals(Level.LOW, c.getEnumValue(Level.class, Parameter.ReteValidationLevel));
        assertTrue(c.getBooleanValue(Parameter.CleanupParserTemp));
        assertEquals("false", c.getValue(Parameter.StackPendingFacts));
    }

    @Test
    public void refusedValuesNameTheirElement() throws Exception {
        for (String[] bad : new String[][] {{"<Strict>maybe</Strict>", "Strict"},
                {"<OptimizationLevel>FULL</OptimizationLevel>", "OptimizationLevel"},
                {"<Speed>1</Speed>", "Speed"}}) {
            try {
                read(bad[0]);
                fail("accepted " + bad[0]);
            } catch (BaseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[1]));
            }
        }
    }
}
