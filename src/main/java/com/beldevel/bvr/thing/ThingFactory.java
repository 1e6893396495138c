package com.beldevel.bvr.thing;

import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.krdf.Statement;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.Schema;

import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The only creator of Things. It interns resources by full URI and literals by type and value,
 * so that identity equality of Things is equality of RDF terms.
 */
public class ThingFactory
{
    /** Matches the name of an anonymous document namespace. */
    public static Pattern anonymousPattern = Pattern.compile( "#" );

    /** The xsd:boolean literal "true" that builtins return to mean true. */
    public final Data trueValue;

    private final AbbrMap abbreviations;
    private final Configuration config;
    private final ThingObserver observer;

    //============================ Constructor ======================================

    /** The configuration and the observer may be null. */
    public ThingFactory( AbbrMap abbreviations, Configuration config, ThingObserver observer )
    {
        this.abbreviations = abbreviations;
        this.config = config;
        this.observer = observer;
        this.trueValue = constructData( ThingType.XSD + "boolean", "true" );
    }

    //============================== Properties =====================================

    /** Returns the prefix and namespace map given to the constructor. */
    public AbbrMap getAbbreviations() { return abbreviations; }

    /** Returns the registry of XML Schema datatypes. */
    public Schema getSchema()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Drops the state of one RDF download, such as anonymous namespace mappings; Things
        already created stay valid. */
    public void clear()
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    //================================ Assets =======================================

    /** Returns the interned asset of a full URI; null gives a new blank asset. */
    public Asset constructAsset( String uri )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the asset of a full URI, a qname or a relative reference as written in a
        document; throws if it cannot be resolved. */
    public Asset cautiouslyConstructAsset( String rawUri ) throws Exception
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the blank asset paired with a literal, creating it if there is none. */
    public Thing getOther( Data data )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    //================================ Literals =====================================

    /** Returns the interned literal of a datatype URI and lexical form; a null datatype gives a
        plain literal, and an invalid lexical form gives Thing.invalid. */
    public Data constructData( String datatypeURI, String lexical )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned literal holding a data value. */
    public Data constructData( DataValue value )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:int literal. */
    public Data constructInt( int value )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:long literal. */
    public Data constructLong( long value )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:integer literal of an integer text. */
    public Data constructInteger( String lexical )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:float literal. */
    public Data constructFloat( float value )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:double literal. */
    public Data constructDouble( double value )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned plain literal without a language tag. */
    public Data constructPlain( String text )
    {
        return constructPlain( text, null );
    }

    /** Returns the interned plain literal with a language tag, which may be null. */
    public Data constructPlain( String text, String lang )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the interned xsd:string literal. */
    public Data constructString( String text )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Returns the common numeric type of the non-null arguments, or INVALID if any is not
        numeric. */
    public ThingType determineNumericType( Thing[] args )
    {
        ThingType common = null;
        for ( Thing arg : args )
        {
            if ( arg == null ) continue;
            ThingType type = arg.getType();
            common = type.getCommonNumericType( common == null ? type : common );
            if ( common == ThingType.INVALID ) return ThingType.INVALID;
        }
        return ( common == null ) ? ThingType.INVALID : common;
    }

    //============================= RDF Statements ==================================

    /** Builds a Fact from a parsed statement of the given document namespace. */
    public Fact constructFact( Statement statement, String namespaceName )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /** Builds a triple element from a parsed statement of the given document namespace. */
    public Element constructElement( Document doc, Statement statement, String namespaceName )
    {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
