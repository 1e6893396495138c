/*
 * Exercises one ThingFactory built over a fresh AbbrMap. Literals are made from an XSD type name
 * and a lexical form, checked for validity, interned so that equal values share one object,
 * printed in canonical form and compared by value. Resources are interned, resolved through
 * prefixes and a base namespace, and printed as qnames. Blank resources and the blanks tied to
 * literals are checked against their identifier ranges.
 */
package com.beldevel.bvr.thing;

import static org.junit.Assert.*;

import org.junit.Test;

/** Terms: interning of resources and literals, validation of the XSD lexical forms, ordering. */
public class ThingFactoryTest
{
    private static final String XSD = ThingType.XSD;

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own factory and
     * AbbrMap. Nothing interned in one test, and none of the prefix or base changes made in the
     * resource test, is seen by another.
     */
    private final ThingFactory tf = new ThingFactory( new AbbrMap(), null, null );

    private Data lit( String type, String lexical ) { return tf.constructData( XSD + type, lexical ); }

    @Test
    public void literalsOfEveryTypeAreValidatedAndInterned()
    {
        String[][] valid = {
            { "string", "" }, { "string", " a b " }, { "normalizedString", "a b" }, { "token", "a b" },
            { "language", "en-US" }, { "Name", "a:b" }, { "NCName", "ab" }, { "NMTOKEN", "1a" },
            { "boolean", "true" }, { "byte", "-128" }, { "short", "300" }, { "int", "7" }, { "long", "5000000000" },
            { "integer", "123456789012345678901234567890" }, { "nonNegativeInteger", "0" },
            { "positiveInteger", "1" }, { "nonPositiveInteger", "0" }, { "negativeInteger", "-1" },
            { "unsignedByte", "255" }, { "unsignedShort", "1" }, { "unsignedInt", "1" }, { "unsignedLong", "1" },
            { "decimal", "2.5" }, { "float", "1.5" }, { "double", "NaN" }, { "dateTime", "2024-01-31T08:05:09Z" },
            { "dateTimeStamp", "2024-01-31T08:05:09Z" }, { "date", "2024-01-31" }, { "time", "08:05:09" },
            { "duration", "P1Y2M3DT4H5M6.7S" }, { "dayTimeDuration", "PT1H" }, { "yearMonthDuration", "P1Y" },
            { "anyURI", "http://ex.org/" }, { "hexBinary", "0FB7" }, { "base64Binary", "AAA=" } };
        for ( String[] v : valid )
        {
            Data d = lit( v[0], v[1] );
            assertEquals( v[0], XSD + v[0], ((TypedData) d).getDatatypeURI() );
            // A second construction of the same type and lexical form must return the very same
            // object, not an equal copy.
            assertSame( v[0], d, lit( v[0], v[1] ) );
            assertTrue( v[0], d.getType().isXSD() );
        }
        // Each case breaks one rule of its type. Byte 128 is one past the byte maximum 127,
        // 2024-02-30 is a day February lacks, dateTimeStamp needs a zone, hexBinary 0FB has an odd
        // digit count and dayTimeDuration P1Y has a year part.
        String[][] invalid = {
            { "int", "" }, { "int", "1.5" }, { "byte", "128" }, { "unsignedByte", "-1" }, { "nonNegativeInteger", "-1" },
            { "positiveInteger", "0" }, { "decimal", "" }, { "decimal", "1.5.1" }, { "float", "1.5f" }, { "double", "" },
            { "boolean", "yes" }, { "NCName", "a:b" }, { "language", "e n" }, { "dateTime", "2024-02-30T00:00:00" },
            { "dateTime", "" }, { "dateTimeStamp", "2024-01-01T00:00:00" }, { "duration", "P" },
            { "dayTimeDuration", "P1Y" }, { "hexBinary", "0FB" }, { "date", "2024-13-01" } };
        for ( String[] v : invalid )
            assertSame( v[0] + " " + v[1], Thing.invalid, lit( v[0], v[1] ) );
    }

    @Test
    public void equalValuesShareOneInstanceAndPrintCanonically()
    {
        // Lexical forms are reduced to a value before interning: +05 is the int 5, the same object
        // constructInt(5) returns. Equal numbers of different types stay two objects, as the int 5
        // and long 5 show.
        assertSame( lit( "int", "+05" ), tf.constructInt( 5 ) );
        assertSame( lit( "long", "5" ), tf.constructLong( 5 ) );
        assertNotSame( tf.constructInt( 5 ), tf.constructLong( 5 ) );
        assertSame( lit( "integer", "10" ), tf.constructInteger( "10" ) );
        assertTrue( tf.constructInteger( "10" ) instanceof IntegerData );
        assertSame( lit( "decimal", "1.50" ), lit( "decimal", "1.5" ) );
        // Canonical decimals print with at least one fractional digit, so 1 prints as 1.0.
        // Exponent forms reach the same value too: 1E-7 is 0.0000001.
        assertEquals( "1.0", lit( "decimal", "1" ).toString() );
        assertSame( lit( "decimal", "0.0000001" ), lit( "decimal", "1E-7" ) );
        assertSame( tf.constructFloat( Float.POSITIVE_INFINITY ), lit( "float", "INF" ) );
        assertSame( tf.constructDouble( 1e10 ), lit( "double", "1.0E10" ) );
        assertSame( tf.trueValue, lit( "boolean", "1" ) );
        assertEquals( "a b", lit( "token", "  a \n b " ).toString() );
        // A zoned dateTime is normalized to one instant: 10:00 at +02:00 is 08:00Z, so both forms
        // intern to one object. Hour 24 rolls over to the next day's midnight.
        assertSame( lit( "dateTime", "2024-01-31T10:00:00+02:00" ), lit( "dateTime", "2024-01-31T08:00:00Z" ) );
        assertEquals( "2024-02-01T00:00:00", lit( "dateTime", "2024-01-31T24:00:00" ).toString() );
        // A PlainLiteral form text@lang is split at the @, so hi@en matches constructPlain("hi",
        // "en") and prints back the same way.
        assertSame( tf.constructPlain( "hi", "en" ), tf.constructData( "http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral", "hi@en" ) );
        assertEquals( "hi@en", tf.constructPlain( "hi", "en" ).toString() );
        assertNotSame( tf.constructPlain( "hi" ), tf.constructString( "hi" ) );
        Data custom = tf.constructData( "http://ex.org/dt", "x" );
        assertSame( custom, tf.constructData( "http://ex.org/dt", "x" ) );
        assertEquals( "http://ex.org/dt", ((TypedData) custom).getDatatypeURI() );
        assertFalse( custom.getType().isXSD() );
    }

    @Test
    public void zonedDatesKeepTheirDayAndCompareInTimeOrder() throws Exception
    {
        // Unlike dateTime, a zoned date keeps its day and zone as written rather than being moved
        // to UTC.
        assertEquals( "2024-03-01+05:00", lit( "date", "2024-03-01+05:00" ).toString() );
        assertNotSame( lit( "date", "2024-03-01+05:00" ), lit( "date", "2024-02-29Z" ) );
        // Comparison still follows time order: 2024-03-01 at +05:00 begins at 2024-02-29T19:00Z,
        // later than 2024-02-29T00:00Z.
        assertTrue( lit( "date", "2024-03-01+05:00" ).compareTo( lit( "date", "2024-02-29Z" ) ) > 0 );
        // 2024-03-01 at -05:00 begins at 05:00Z, five hours after 2024-03-01Z begins, so it
        // compares greater.
        assertTrue( lit( "date", "2024-03-01-05:00" ).compareTo( lit( "date", "2024-03-01Z" ) ) > 0 );
        assertSame( lit( "time", "10:00:00+02:00" ), lit( "time", "08:00:00Z" ) );
    }

    @Test
    public void literalsCompareByValueAcrossTypes() throws Exception
    {
        assertTrue( lit( "byte", "5" ).compareTo( lit( "decimal", "5.5" ) ) < 0 );
        assertEquals( 0, lit( "decimal", "5.0" ).compareTo( lit( "int", "5" ) ) );
        assertTrue( lit( "double", "1E30" ).compareTo( lit( "integer", "99" ) ) > 0 );
        assertTrue( lit( "string", "abc" ).compareTo( tf.constructPlain( "abd" ) ) < 0 );
        // 01:00 at +02:00 is 2023-12-31T23:00Z, one hour before the dateTimeStamp
        // 2024-01-01T00:00Z, across the two types.
        assertTrue( lit( "dateTime", "2024-01-01T01:00:00+02:00" ).compareTo( lit( "dateTimeStamp", "2024-01-01T00:00:00Z" ) ) < 0 );
        assertTrue( lit( "duration", "PT2H" ).compareTo( lit( "duration", "PT90M" ) ) > 0 );
        assertTrue( lit( "date", "2024-01-01" ).compareTo( lit( "date", "2024-01-02" ) ) < 0 );
        assertTrue( Data.isLitValSameAs( lit( "dateTime", "2024-01-01T00:00:00Z" ), lit( "dateTimeStamp", "2024-01-01T00:00:00Z" ) ) );
        // These pairs have no common order: number and string, string and boolean, a zoneless
        // dateTime and a date, and a resource and a literal. compareTo must throw for each one,
        // and any Exception type is accepted.
        for ( Thing[] pair : new Thing[][] { { lit( "int", "1" ), lit( "string", "1" ) },
                                             { lit( "string", "1" ), lit( "boolean", "true" ) },
                                             { lit( "dateTime", "2024-01-01T00:00:00" ), lit( "date", "2024-01-01" ) },
                                             { tf.constructAsset( "http://ex.org/a" ), lit( "int", "1" ) } } )
        {
            try
            {
                pair[0].compareTo( pair[1] );
                fail( pair[0] + " compared with " + pair[1] );
            }
            catch ( Exception expected )
            {
            }
        }
    }

    @Test
    public void resourcesAreInternedAndPrintedAsQnames() throws Exception
    {
        Asset type = tf.constructAsset( "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" );
        assertSame( type, tf.cautiouslyConstructAsset( "rdf:type" ) );
        assertEquals( "rdf:type", type.toString() );
        assertEquals( "owl:Thing", tf.constructAsset( "http://www.w3.org/2002/07/owl#Thing" ).toString() );
        assertSame( tf.constructAsset( XSD + "int" ), ThingType.INT.getAsset( tf ) );
        assertEquals( "#_helper", tf.cautiouslyConstructAsset( "#_helper" ).toString() );
        assertEquals( "http://ex.org/a", tf.cautiouslyConstructAsset( "http://ex.org/a" ).toString() );

        // This map is the one the factory reads, so prefixes added or removed here change how
        // cautiouslyConstructAsset parses names.
        AbbrMap abbreviations = tf.getAbbreviations();
        abbreviations.addPrefix( "ex", "http://ex.org/" );
        assertSame( tf.constructAsset( "http://ex.org/b" ), tf.cautiouslyConstructAsset( "ex:b" ) );
        abbreviations.removePrefix( "ex" );
        for ( String bad : new String[] { "ex:b", "", "a b", "<x>" } )
        {
            try
            {
                tf.cautiouslyConstructAsset( bad );
                fail( bad );
            }
            catch ( Exception expected )
            {
            }
        }
        abbreviations.setBaseNamespace( "http://ex.org/doc" );
        assertEquals( "http://ex.org/doc#x", tf.cautiouslyConstructAsset( "#x" ).getURI( tf ) );
        assertEquals( "http://ex.org/doc#y", tf.cautiouslyConstructAsset( "y" ).getURI( tf ) );

        StringBuilder sb = new StringBuilder();
        abbreviations.displayGlobalDeclarations( sb, "  " );
        assertTrue( sb.toString(), sb.toString().startsWith( "\n  xmlns:" ) && sb.toString().contains( "xmlns:rdf=" ) );
    }

    @Test
    public void blanksAndLiteralBlanksLieInTheirRanges()
    {
        Asset b1 = tf.constructAsset( null ), b2 = tf.constructAsset( null );
        assertNotSame( b1, b2 );
        assertTrue( IdentifierRange.BLANK.contains( b1 ) && !IdentifierRange.BLANK_FOR_DATA.contains( b1 ) );
        assertEquals( ThingType.BLANK_ASSET, b1.getType() );
        assertTrue( b1.toString(), b1.toString().matches( "#\\(blank_\\d+\\)" ) );
        assertEquals( ThingType.SMALL_ASSET, tf.constructAsset( "http://ex.org/a" ).getType() );
        assertFalse( IdentifierRange.BLANK.contains( tf.constructAsset( "http://ex.org/a" ) ) );

        Data five = tf.constructInt( 5 );
        // A literal's blank is tied both ways: getOther on the literal and getData on the blank
        // lead back to each other.
        LiteralBlankAsset blank = five.getBlank( tf );
        assertSame( blank, tf.getOther( five ) );
        assertSame( five, blank.getData() );
        // Literal blanks lie in BLANK_FOR_DATA as well as in BLANK, while blanks from a null URI
        // lie only in BLANK, and the two print differently.
        assertTrue( IdentifierRange.BLANK.contains( blank ) && IdentifierRange.BLANK_FOR_DATA.contains( blank ) );
        assertNotEquals( b1.toString(), blank.toString() );
    }
}
