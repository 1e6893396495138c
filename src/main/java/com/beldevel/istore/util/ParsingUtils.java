package com.beldevel.istore.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class ParsingUtils {

	/**
	 * Captures the quoted value of the first xml:base attribute in the raw text.
	 */
	private static final Pattern XML_BASE_PATTERN = Pattern.compile( "xml:base=\"([^\"]*)\"" );

	public static String getBaseNamespaceForOntology( File f ) {
		try {
			// The whole file is read as UTF-8 and scanned as plain text, not parsed as XML.
			Matcher m = XML_BASE_PATTERN.matcher( FileUtils.readFileToString( f, "UTF-8" ) );
			return m.find() && m.groupCount() >= 1 ? m.group( 1 ) : null;
		} catch ( IOException e ) {
			// An unreadable file returns null, the same as a file with no xml:base.
			return null;
		}
	}

	/**
	 * Provides a straightforward way to create a string representation of an element (including it's child elements).
	 *
	 * @param el the element to convert to a string.
	 * @param includeXmlDeclaration true if you want an xml declaration at the start.
	 * @return the string representation.
	 */
	public static String toString( Element el, boolean includeXmlDeclaration ) {

		// If the implementation lacks DOM Load and Save 3.0, lsImpl is null and the next line
		// throws.
		DOMImplementationLS lsImpl = (DOMImplementationLS)el.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
		LSSerializer serializer = lsImpl.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", includeXmlDeclaration);
		return serializer.writeToString(el);
	}

}
