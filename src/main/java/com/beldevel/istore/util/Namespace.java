package com.beldevel.istore.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed prefix/URI pairs, used to build SPARQL prefix lines and to resolve prefixes.
 */
public enum Namespace {

	NUVIO( "nuvio", "http://cogradio.org/ont/Nuvio.owl#" ), 
	OWL( "owl", "http://www.w3.org/2002/07/owl#" ), 
	RDF( "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#" ), 
	RDFS( "rdfs", "http://www.w3.org/2000/01/rdf-schema#" );

	private String uri;
	private String prefix;

	private static final Map<String, String> prefixMap = new HashMap<String, String>();
	static {
		// This runs after every constant exists, because enum constants are initialized before the
		// other static fields.
		for ( Namespace ns : Namespace.values() ) {
			prefixMap.put( ns.prefix, ns.uri );
		}
	}

	private Namespace( String prefix, String uri ) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String uri() {
		return this.uri;
	}

	public String prefix() {
		return this.prefix;
	}
	
	/**
	 * @return a prefix statement for SPARQL requests.
	 */
	public String sparqlPrefixStatement() {
		return "PREFIX " + this.prefix + ": <" + this.uri + ">\n";
	}

	/**
	 * Builds a SPARQL prefix string containing all given namespaces.
	 * 
	 * @param namespaces
	 * @return a SPARQL prefix statement (never null).
	 */
	public static String prefixStatementsFor( Namespace... namespaces ) {
		
		// A null argument and an empty argument both yield "".
		if ( namespaces == null ) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer(); 
		for ( Namespace ns : namespaces ) {
			sb.append( ns.sparqlPrefixStatement() );
		}
		return sb.toString();
	}
	
	/**
	 * Builds a new prefix map for the given namespaces, as opposed to using the internal map.
	 * 
	 * @param namespaces
	 * @return a map of namespace names pointing to URI properties (never null).
	 */
	public static Map<String, String> prefixMapFor( Namespace... namespaces ) {
		
		// A fresh map is built on each call. Passing the same namespace twice just rewrites the
		// same entry.
		Map<String, String> pMap = new HashMap<String, String>();
		if ( namespaces != null ) {
			for ( Namespace ns : namespaces ) {
				pMap.put( ns.prefix, ns.uri );
			}
		}

		return pMap;
	}

	/**
	 * Retrieves the internal namespace map.
	 * 
	 * @return a map of namespace names pointing to URI properties (never null).
	 */
	public static Map<String, String> getPrefixMap() {
		// This is the shared map itself, so changes made through it also change what resolve
		// returns.
		return prefixMap;
	}

	/**
	 * @param prefix
	 * @return a namespace string given the prefix string (null if not resolved).
	 */
	public static String resolve( String prefix ) {
		if ( prefix == null ) {
			return null;
		}
		return prefixMap.get( prefix );
	}

}
