package com.beldevel.bvr.thing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This is a simple implementation of a PrefixMapper which simply keeps a map of prefixes to
 * URLs and a portion of this map as a mapping from URLs to prefixes to help convert URLs to qnames.
 */
public class SimplePrefixMapper implements PrefixMapper
{
	/**
	 * Both XML Schema URLs map to the xsd abbreviation, so either is recognised, but prefixToText
	 * holds the prefix only once.
	 */
	public SimplePrefixMapper()
	{
		textToPrefix.put( "http://www.w3.org/2001/XMLSchema#", Abbr.xsd );
		textToPrefix.put( "http://www.w3.org/2000/10/XMLSchema#", Abbr.xsd );
		textToPrefix.put( "http://www.w3.org/1999/02/22-rdf-syntax-ns#", Abbr.rdf );
		textToPrefix.put( "http://www.w3.org/2000/01/rdf-schema#", Abbr.rdfs );
		textToPrefix.put( "http://www.w3.org/2002/07/owl#", Abbr.owl );
		prefixToText.put( Abbr.xsd.getPrefix(), Abbr.xsd );
		prefixToText.put( Abbr.rdf.getPrefix(), Abbr.rdf );
		prefixToText.put( Abbr.rdfs.getPrefix(), Abbr.rdfs );
		prefixToText.put( Abbr.owl.getPrefix(), Abbr.owl );
	}
	
	/**
	 * Null is ignored. An entry with the same text or prefix replaces the earlier one.
	 */
	public void put( Abbr abbr )
	{
		if( abbr == null )
			return;
		textToPrefix.put( abbr.getText(), abbr );
		prefixToText.put( abbr.getPrefix(), abbr );
	}
	
	/** Maps a further text to the abbreviation already registered for a URL. */
	public void put( String alias, String url )
	{
		// Adds the alias only when the URL is already registered; otherwise nothing changes.
		// Aliases live only in textToPrefix.
		if( alias == null || url == null )
			return;
		Abbr abbr = textToPrefix.get( url );
		if( abbr == null )
			return;
		textToPrefix.put( alias, abbr );
	}
	
	/** Removes any abbreviations that are from anonymous namespaces. */
	public void clearAnonymousMappings()
	{
		// Keys are gathered first and removed afterwards, so the key set is not changed while it
		// is being iterated. prefixToText is left as it is.
		HashSet<String> remove = new HashSet<String>();
		
		for( String text : textToPrefix.keySet() ) {
			if( isAnonymous(text) ) {
				remove.add(text);
			}
		}
		for( String text : remove ) {
			textToPrefix.remove(text);
		}
	}
	
	/** Returns true if the URL is anonymous */
	private static boolean isAnonymous( String url )
	{
		if( url == null )
			return false;
		return ThingFactory.anonymousPattern.matcher(url).matches();
	}

	public Abbr getAbbreviation( String text )
	{
		if( text == null )
			return null;

		return textToPrefix.get( text );
	}

	public Abbr getPreferredAbbreviation( String prefix )
	{
		if( prefix == null )
			return null;
		
		// The keys of prefixToText are prefixes.
		return prefixToText.get( prefix );
	}
	
	/** Displays all the namespace declarations. */
	public void displayDeclarations( StringBuilder fb, String indent )
	{
		Abbr.displayPrefixDeclarations( prefixToText, fb, indent );
	}

	public String toString()
	{
		StringBuilder fb = new StringBuilder( "Prefix Mapper\n" );
		
		for( String t : prefixToText.keySet() )
		{
			fb.append( "  " ).append( t ).append( " -> " );
			fb.append( prefixToText.get( t ).getText() );
			fb.append( "\n" );
		}
		
		for( String s : textToPrefix.keySet() )
		{
			fb.append( "  " ).append( s ).append( " <- " );
			fb.append( textToPrefix.get( s ).getPrefix() );
			fb.append( "\n" );
		}
		
		return fb.toString();
	}

	/**
	 * Counts prefixes only, not alias texts.
	 */
	public int size() { return prefixToText.size(); }

	/**
	 * Returns the live map, so changes made by the caller change this mapper.
	 */
	public Map<String, Abbr> getPrefixToText() {
		return prefixToText;
	}

    private final Map<String, Abbr> prefixToText  = new HashMap<String, Abbr> ();
    private final Map<String, Abbr> textToPrefix = new HashMap<String, Abbr> ();
}
