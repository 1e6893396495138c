package com.beldevel.istore.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.vocabulary.RDF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for serializing Jena models to text and for trimming ontology headers.
 */
public class DatasetUtils {

	private static final Logger logger = LoggerFactory.getLogger( DatasetUtils.class );

	/**
	 * Converts the given {@link Model} to a Turtle {@link String}.
	 * 
	 * @param model a {@link Model}.
	 * @return a {@link String} containing the model in Turtle (never null).
	 */
	public static String toTurtlePretty( Model model ) {
		// A null model yields an empty string rather than an exception, so callers can log or
		// write the result without checking.
		if ( model == null ) {
			return "";
		}
		StringWriter sw = new StringWriter();
		RDFDataMgr.write( sw, model, RDFFormat.TURTLE_PRETTY );
		return sw.toString();
	}

	/**
	 * Converts the given {@link Model} to an XML {@link String}.
	 * 
	 * @param model a {@link Model}.
	 * @return a {@link String} containing the model in XML (never null).
	 */
	public static String toRdfXmlPretty( Model model ) {
		// Same null contract as the Turtle variant.
		if ( model == null ) {
			return "";
		}
		StringWriter sw = new StringWriter();
		RDFDataMgr.write( sw, model, RDFFormat.RDFXML_PLAIN );
		return sw.toString();
	}

	/**
	 * Removes all statements whose subject is an owl:Ontology resource.
	 * 
	 * @param model a {@link OntModel}.
	 * @return the given model, stripped of ontology statements.
	 */
	public static OntModel prune( OntModel model ) {
		// Ontology resources are gathered into a list first, so the model is not modified while
		// this iterator is still open.
		ResIterator it = model.listResourcesWithProperty( RDF.type, model.getResource( Namespace.OWL.uri() + "Ontology" ) );
		List<Resource> onts = new ArrayList<Resource>();
		it.forEachRemaining( r -> { 
			onts.add( r );
		});
		// Statements are also collected before the single bulk remove, for the same reason. The
		// model is changed in place and returned for chaining.
		List<Statement> statements = new ArrayList<>();
		for ( Resource ont : onts ) {
			StmtIterator sit = model.listStatements( ont, (Property)null, (RDFNode)null );
			while ( sit.hasNext() ) {
				statements.add( sit.next() );
			}
		}
		model.remove( statements );
		return model;
	}

	/**
	 * Writes the given model as Turtle to a temporary file and logs its location.
	 * 
	 * @param model a {@link Model}.
	 */
	public void dumpKbToFile( Model model ) {
		try {
			// Each call creates a new, uniquely named temp file, and nothing here deletes it.
			File modelFile = File.createTempFile( "cre-kb-dump", ".ttl" );
			FileUtils.writeStringToFile( modelFile, toTurtlePretty( model ), Charset.defaultCharset() );
			logger.info( "Current KB dump is available at {}", modelFile.getAbsolutePath() );
		} catch ( IOException e ) {
			// Failures are only logged, so the caller never sees an IOException.
			logger.error( "Failed to dump the KB to a Turtle file.", e );
		}
	}

}
