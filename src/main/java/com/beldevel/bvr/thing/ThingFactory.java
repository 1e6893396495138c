/*
 * Creates and interns every Thing. Named assets live in a map keyed by full URI, literals in a map
 * keyed by equivalence through the nested Literal wrapper, and literal-standing blanks in a map
 * keyed by the literal. Parsed statements flow through constructNode, which chooses plain, typed,
 * blank or named construction and resolves "#local" references against the document namespace.
 * Identifiers come from three counters: one shared by named assets and literals, and one for each
 * blank range. Table updates synchronize on the factory.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.krdf.Resource;
import com.beldevel.krdf.Statement;
import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DoubleValue;
import com.beldevel.kxsd.Schema;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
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

    private static final String RDF_PLAIN_LITERAL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#PlainLiteral";

    /** The characters a URI may hold. */
    private static final Pattern URI_CHARS = Pattern.compile( "[^\\s<>\"{}|^`\\\\]+" );

    /** Schemes of URIs that are written without "//" after the colon. */
    private static final Set<String> URI_SCHEMES = Set.of( "urn", "mailto", "file", "tag", "data" );

    private final AbbrMap abbreviations;
    /**
     * Builds the datatypes that typed literal texts are parsed with; each factory has its own.
     */
    private final Schema schema = new Schema();

    /**
     * Named assets by full URI. Blank assets are never stored here.
     */
    private final Map<String, SmallAsset> assets = new HashMap<>();
    /**
     * Each literal is wrapped once and stored as both key and value. A lookup with a fresh,
     * equivalent wrapper therefore returns the stored wrapper, which holds the interned Data.
     */
    private final Map<Literal, Literal> literals = new HashMap<>();
    /**
     * Keyed by the literal object passed to getOther.
     */
    private final Map<Data, LiteralBlankAsset> literalBlanks = new HashMap<>();
    /**
     * Maps parser blank labels to their assets, so a label always gives the same blank. Entries
     * are never removed.
     */
    private final Map<String, Asset> blankLabels = new HashMap<>();

    /**
     * The counter starts at 1, so 0 never names an interned Thing. The blank counters start at the
     * low ends of BLANK and BLANK_FOR_DATA.
     */
    private int nextId = 1;
    private int nextBlank = IdentifierRange.BLANK.low;
    private int nextLiteralBlank = IdentifierRange.BLANK_FOR_DATA.low;

    //============================ Constructor ======================================

    /** The configuration and the observer may be null; neither is used. */
    public ThingFactory( AbbrMap abbreviations, Configuration config, ThingObserver observer )
    {
        this.abbreviations = abbreviations;
        // Field initializers, including schema and the maps, run before this body, and
        // constructData needs them. Building the value through the normal path interns it, so any
        // later construction of xsd:boolean "true" returns this same instance.
        this.trueValue = constructData( ThingType.XSD + "boolean", "true" );
    }

    //============================== Properties =====================================

    /** Returns the prefix and namespace map given to the constructor. */
    public AbbrMap getAbbreviations() { return abbreviations; }

    /** Returns the registry of XML Schema datatypes. */
    public Schema getSchema() { return schema; }

    /** Ends one RDF download; there is nothing to drop, and Things already created stay valid. */
    public void clear()
    {
        // The blank labels of a download are globally unique, so the label table is kept: the
        // statements of the download are converted after this call.
    }

    //================================ Assets =======================================

    /** Returns the interned asset of a full URI; null gives a new blank asset. */
    public synchronized Asset constructAsset( String uri )
    {
        // Blank assets are not interned: each null call makes a new one with the next blank
        // identifier. Its URI and name are both the blank name, so the first one is "#(blank_0)".
        if ( uri == null )
        {
            int id = nextBlank++;
            String name = blankName( id );
            return new SmallAsset( name, name, id );
        }
        SmallAsset asset = assets.get( uri );
        if ( asset == null )
        {
            // A new URI gets the next shared identifier and a display name computed once, from the
            // global prefixes present at that moment. Prefixes added later do not change it.
            asset = new SmallAsset( uri, displayName( uri ), nextId++ );
            assets.put( uri, asset );
        }
        return asset;
    }

    /** Returns the asset of a full URI, a qname or a relative reference as written in a
        document; throws if it cannot be resolved. */
    public Asset cautiouslyConstructAsset( String rawUri ) throws Exception
    {
        // Resolution runs in order: reject empty or non-URI text, resolve "#" fragments against
        // the base, resolve bare names against the base or source namespace, apply declared
        // prefixes, and finally accept absolute URIs.
        String raw = ( rawUri == null ) ? "" : rawUri.trim();
        if ( raw.isEmpty() )
            throw new Exception( "An empty resource name" );
        if ( !URI_CHARS.matcher( raw ).matches() )
            throw new Exception( "The resource name \"" + raw + "\" is not a valid URI" );
        String base = abbreviations.getBaseNamespace();
        if ( raw.startsWith( "#" ) )
            return constructAsset( base == null ? raw : stripHash( base ) + raw );
        int colon = raw.indexOf( ':' );
        if ( colon < 0 )
        {
            String ns = ( base != null ) ? base : abbreviations.getSourceNamespace();
            // The base takes precedence over the source namespace. With neither, a bare "a"
            // becomes "#a". With source "urn:ns" it becomes "urn:ns#a", since withHash adds '#'
            // only when the namespace ends in neither '#' nor '/'.
            return constructAsset( ns == null ? "#" + raw : withHash( ns ) + raw );
        }
        String prefix = raw.substring( 0, colon );
        // Declared prefixes are checked before schemes, so a declared prefix named like a scheme
        // rewrites the text.
        String ns = abbreviations.getNamespace( prefix );
        if ( ns != null )
            return constructAsset( ns + raw.substring( colon + 1 ) );
        // An undeclared prefix is accepted as a scheme when "//" follows the colon, or when it is
        // listed in URI_SCHEMES, as in "urn:x".
        if ( raw.startsWith( "//", colon + 1 ) || URI_SCHEMES.contains( prefix ) )
            return constructAsset( raw );
        throw new Exception( "The prefix \"" + prefix + "\" of \"" + raw + "\" is not declared" );
    }

    /** Returns the blank asset paired with a literal, creating it if there is none. */
    public synchronized Thing getOther( Data data )
    {
        // Neither null nor Thing.invalid has a paired blank.
        if ( data == null || data == Thing.invalid ) return null;
        LiteralBlankAsset blank = literalBlanks.get( data );
        if ( blank == null )
        {
            // The identifier comes from BLANK_FOR_DATA, so IdentifierRange.BLANK_FOR_DATA.contains
            // picks out these blanks.
            int id = nextLiteralBlank++;
            String name = blankName( id );
            blank = new LiteralBlankAsset( name, name, id, data );
            literalBlanks.put( data, blank );
        }
        return blank;
    }

    //================================ Literals =====================================

    /** Returns the interned literal of a datatype URI and lexical form; a null datatype gives a
        plain literal, and an invalid lexical form gives Thing.invalid. */
    public Data constructData( String datatypeURI, String lexical )
    {
        // A null datatype gives a plain literal with no language tag; the text is not searched for
        // one.
        if ( datatypeURI == null ) return constructPlain( lexical );
        if ( lexical == null ) return Thing.invalid;
        if ( datatypeURI.equals( RDF_PLAIN_LITERAL ) )
        {
            // The text of an rdf:PlainLiteral ends in "@" and the language tag, if any.
            int at = lexical.lastIndexOf( '@' );
            // Text without '@' is not a valid rdf:PlainLiteral form. For "hi@en" the result is
            // plain "hi" tagged "en". For "hi@" the tag is empty and becomes null.
            if ( at < 0 ) return Thing.invalid;
            String lang = lexical.substring( at + 1 );
            return constructPlain( lexical.substring( 0, at ), lang.isEmpty() ? null : lang );
        }
        ThingType type = ThingType.forURI( datatypeURI );
        if ( type == null )
            return intern( new OtherData( ThingType.OTHER, new DataValue( new DataType( datatypeURI, null ), lexical, lexical ), 0 ) );
        // A known type is parsed through the schema. A null result means the text is not valid for
        // the type, and Thing.invalid is returned.
        DataValue value = type.getDataType( schema ).create( null, lexical, 0, 0, false );
        if ( value == null ) return Thing.invalid;
        return constructData( type, value );
    }

    /** Returns the interned literal holding a data value. */
    public Data constructData( DataValue value )
    {
        // A double is held as the schema makes it, so that it is the same literal as the one
        // built from its text.
        if ( value instanceof DoubleValue ) return constructDouble( ((DoubleValue) value).doubleValue() );
        // A datatype that ThingType does not know is interned as OTHER, and the DataValue is kept.
        ThingType type = ThingType.forURI( value.getDatatypeURI() );
        if ( type == null )
            type = ThingType.OTHER;
        return constructData( type, value );
    }

    private Data constructData( ThingType type, DataValue value )
    {
        // Integral types are rebuilt from canonical text as IntegerData. So the same type and
        // value gives the same literal, whether it was built from text or by constructInt or
        // constructLong.
        if ( type.isIntegral() )
            return intern( new IntegerData( type, new BigInteger( value.toString() ), 0 ) );
        return intern( new OtherData( type, value, 0 ) );
    }

    /** Returns the interned xsd:int literal. */
    public Data constructInt( int value )
    {
        // The type is INT, so constructInt(5) and constructLong(5) give different literals.
        return intern( new IntegerData( ThingType.INT, BigInteger.valueOf( value ), 0 ) );
    }

    /** Returns the interned xsd:long literal. */
    public Data constructLong( long value )
    {
        return intern( new IntegerData( ThingType.LONG, BigInteger.valueOf( value ), 0 ) );
    }

    /** Returns the interned xsd:integer literal of an integer text. */
    public Data constructInteger( String lexical )
    {
        return constructData( ThingType.INTEGER.getURI(), lexical );
    }

    /** Returns the interned xsd:float literal. */
    public Data constructFloat( float value )
    {
        // Goes through the text so that the schema parses the value, e.g. Float.toString gives
        // "1.5" or "1.0E10".
        return constructData( ThingType.FLOAT.getURI(), Float.toString( value ) );
    }

    /** Returns the interned xsd:double literal. */
    public Data constructDouble( double value )
    {
        return constructData( ThingType.DOUBLE.getURI(), Double.toString( value ) );
    }

    /** Returns the interned plain literal without a language tag. */
    public Data constructPlain( String text )
    {
        return constructPlain( text, null );
    }

    /** Returns the interned plain literal with a language tag, which may be null. */
    public Data constructPlain( String text, String lang )
    {
        if ( text == null ) return Thing.invalid;
        return intern( new PlainData( text, lang, 0 ) );
    }

    /** Returns the interned xsd:string literal. */
    public Data constructString( String text )
    {
        return constructData( ThingType.STRING.getURI(), text );
    }

    /** Returns the common numeric type of the non-null arguments, or INVALID if any is not
        numeric. */
    public ThingType determineNumericType( Thing[] args )
    {
        // Folds each type into the running common type; the first non-null argument is combined
        // with itself. An empty or all-null array gives INVALID.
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
        // Arguments are evaluated as subject, predicate, object, so new identifiers are assigned
        // in that order.
        return new Fact( constructNode( statement.subject(), namespaceName ),
                         constructNode( statement.predicate(), namespaceName ),
                         constructNode( statement.object(), namespaceName ) );
    }

    /** Builds a triple element from a parsed statement of the given document namespace. */
    public Element constructElement( Document doc, Statement statement, String namespaceName )
    {
        Element triple = doc.createElement( "triple" );
        triple.appendChild( constructNode( statement.subject(), namespaceName ).toElement( doc, "subject" ) );
        triple.appendChild( constructNode( statement.predicate(), namespaceName ).toElement( doc, "predicate" ) );
        triple.appendChild( constructNode( statement.object(), namespaceName ).toElement( doc, "object" ) );
        return triple;
    }

    /** Returns the Thing of a parsed node; a reference "#local" is resolved against the
        document namespace. */
    private Thing constructNode( Resource node, String namespaceName )
    {
        if ( node.getLiteral() != null )
        {
            String lexical = node.getLiteral().toString();
            // A literal with no datatype becomes a plain literal carrying the parser's language
            // tag.
            if ( node.getDatatypeURI() == null ) return constructPlain( lexical, node.getLanguage() );
            return constructData( node.getDatatypeURI(), lexical );
        }
        if ( node.isBlank() )
        {
            // The lock makes two threads with the same label get one asset. constructAsset takes
            // the same monitor again, which Java allows because monitors are reentrant.
            synchronized ( this )
            {
                return blankLabels.computeIfAbsent( node.getLabel(), label -> constructAsset( null ) );
            }
        }
        String uri = node.getURI();
        // A namespace of just "#" leaves "#x" unresolved. Otherwise namespace "urn:d#" and "#x"
        // give "urn:d#x".
        if ( uri.startsWith( "#" ) && namespaceName != null && !namespaceName.equals( "#" ) )
            uri = stripHash( namespaceName ) + uri;
        return constructAsset( uri );
    }

    //================================ Helpers ======================================

    /** Returns the interned literal equivalent to a new one, interning the new one if there is
        none. */
    private synchronized Data intern( Data data )
    {
        // The wrapper's equals uses Data.equivalent, so an equivalent literal already stored is
        // found whatever its identifier.
        Literal key = new Literal( data );
        Literal found = literals.get( key );
        if ( found != null ) return found.data;
        // Only the first instance of a value gets an identifier; a rejected duplicate keeps its 0.
        data.setIdentifier( nextId++ );
        literals.put( key, key );
        return data;
    }

    /** Returns the qname of a URI where its namespace has a global prefix, else the URI. */
    private String displayName( String uri )
    {
        // Splits after the last '#' or '/'. For example, "urn:a#b" splits into namespace "urn:a#"
        // and local "b", giving "p:b" when "urn:a#" has the global prefix "p". A split at position
        // 0 or 1, as for "x" or "#x", keeps the full URI.
        int split = Math.max( uri.lastIndexOf( '#' ), uri.lastIndexOf( '/' ) ) + 1;
        if ( split <= 1 ) return uri;
        Abbr abbr = abbreviations.getAbbreviation( uri.substring( 0, split ) );
        // An empty prefix counts as none, so URIs in a default namespace display in full.
        if ( abbr == null || abbr.getPrefix() == null || abbr.getPrefix().isEmpty() ) return uri;
        return abbr.getPrefix() + ":" + uri.substring( split );
    }

    /** Returns the URI text "#(blank_N)" of a blank identifier. */
    private static String blankName( int id )
    {
        // Subtracting BLANK.low numbers the blanks from 0. Literal blanks share the scheme, so the
        // first one, with identifier 3<<29, is "#(blank_536870912)".
        return "#(blank_" + ( id - IdentifierRange.BLANK.low ) + ")";
    }

    private static String stripHash( String ns )
    {
        // Used before appending a "#local" reference, so "urn:d#" and "#a" do not double the '#'.
        return ns.endsWith( "#" ) ? ns.substring( 0, ns.length() - 1 ) : ns;
    }

    private static String withHash( String ns )
    {
        // Used before appending a bare local name, so '#' separates them unless the namespace
        // already ends in '#' or '/'.
        return ( ns.endsWith( "#" ) || ns.endsWith( "/" ) ) ? ns : ns + "#";
    }

    /** A literal as a hash key: equal when the literals are equivalent. */
    private static final class Literal
    {
        final Data data;

        Literal( Data data ) { this.data = data; }

        @Override
        public boolean equals( Object o )
        {
            // Equality delegates to Data.equivalent and hashCode to equivalentCode. The two must
            // agree, or the literal table would hold equivalent duplicates.
            return o instanceof Literal && data.equivalent( ((Literal) o).data );
        }

        @Override
        public int hashCode() { return data.equivalentCode(); }
    }
}
