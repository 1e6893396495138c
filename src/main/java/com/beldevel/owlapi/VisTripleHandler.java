/*
 * Receives the resource and literal triples of one parsed document and maps each name to a Thing,
 * scoping blank node labels to this handler. Every accepted triple is asserted into the rete as a
 * Fact, and the RDF, RDFS and OWL predicates that matter for datatypes are also passed to the
 * datatype handler. At `endOfDocument`, it runs the handler's per-document processing and then
 * loads each imported ontology not yet in the shared known set through the OWLOntologyManager.
 * Both `setKnownImports` and `setOWLOntologyManager` must be called before the triples arrive,
 * because an owl:Ontology declaration and `endOfDocument` both use them.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Turns the triples of one parsed document into facts asserted into the rete, and reports the
 * datatype-related ones to the datatype handler.
 */
public class VisTripleHandler implements TripleHandler {

	private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
	private static final String OWL = "http://www.w3.org/2002/07/owl#";
	private static final String RDF_TYPE = RDF + "type";
	private static final String RDF_FIRST = RDF + "first";
	private static final String RDF_REST = RDF + "rest";
	private static final String RDFS_DATATYPE = RDFS + "Datatype";
	private static final String RDFS_RANGE = RDFS + "range";
	private static final String OWL_ONTOLOGY = OWL + "Ontology";
	private static final String OWL_IMPORTS = OWL + "imports";
	private static final String OWL_DATATYPE_PROPERTY = OWL + "DatatypeProperty";
	private static final String OWL_EQUIVALENT_CLASS = OWL + "equivalentClass";
	private static final String OWL_INTERSECTION_OF = OWL + "intersectionOf";

	private static final BaseLogger log = new BaseLogger(VisTripleHandler.class);

	private final ReteNet rete;
	private final ThingFactory tf;
	private final VisOwl2DatatypeHandler dtHandler;
	/**
	 * When true, a literal object is swapped for the factory's `getOther` form before being
	 * asserted.
	 */
	private final boolean blankNodesBecomeLiterals;
	/**
	 * When true, invalid literals, datatype errors and failed imports throw instead of being
	 * logged and skipped.
	 */
	private final boolean strict;
	private OWLOntologyManager ontManager;
	/** Ontology IRIs already loaded; shared with the caller, not copied. */
	private Set<String> knownImports;
	/** The blank asset of each blank node label of this document. */
	private final Map<String, Thing> blanks = new HashMap<>();
	/** The owl:imports targets of this document, loaded at its end. */
	private final Set<String> imports = new LinkedHashSet<>();

	public VisTripleHandler(ReteNet rete, VisOwl2DatatypeHandler dtHandler,
			boolean blankNodesBecomeLiterals, boolean strict) {
		this.rete = rete;
		this.tf = rete.getThingFactory();
		this.dtHandler = dtHandler;
		this.blankNodesBecomeLiterals = blankNodesBecomeLiterals;
		this.strict = strict;
	}

	public void setOWLOntologyManager(OWLOntologyManager ontManager) {
		this.ontManager = ontManager;
	}

	public void setKnownImports(Set<String> knownImports) {
		this.knownImports = knownImports;
	}

	@Override
	public void handleResourceTriple(String subject, String predicate, String object)
			throws TripleHandlerException {
		// In a resource triple, all three parts are nodes, never literals.
		Thing s = node(subject);
		Thing p = node(predicate);
		Thing o = node(object);
		// The switch only adds reports to the datatype handler. Every triple, recognised or not,
		// is still asserted at the end.
		switch (predicate) {
		case RDF_TYPE:
			if (object.equals(RDFS_DATATYPE)) {
				dtHandler.recordDataType(s, subject);
			} else if (object.equals(OWL_DATATYPE_PROPERTY)) {
				dtHandler.recordDataProperties(s);
			} else if (object.equals(OWL_ONTOLOGY) && !isBlank(subject)) {
				// An ontology read once is not read again when something imports it.
				knownImports.add(subject);
			}
			break;
		case RDFS_RANGE:
			dtHandler.recordRange(s, o);
			break;
		case OWL_EQUIVALENT_CLASS:
			// Reported for any owl:equivalentClass, not only for datatypes. The handler's
			// reduction finds no XML Schema type for ordinary classes.
			dtHandler.recordEquivalentDataType(s, o);
			break;
		case RDF_FIRST:
			dtHandler.recordFirst(s, o);
			break;
		case RDF_REST:
			dtHandler.recordRest(s, o);
			break;
		case OWL_INTERSECTION_OF:
			dtHandler.recordIntersection(s, o);
			break;
		case OWL_IMPORTS:
			// A blank import target has no IRI to load, so it is ignored.
			if (!isBlank(object)) {
				imports.add(object);
			}
			break;
		default:
			break;
		}
		rete.assertFact(new Fact(s, p, o));
	}

	@Override
	public void handleLiteralTriple(String subject, String predicate, String lexicalForm,
			String datatypeURI, String lang) throws TripleHandlerException {
		Thing s = node(subject);
		Thing p = node(predicate);
		Thing o;
		if (datatypeURI == null) {
			// An empty language tag is normalised to null, so "" and no tag give the same plain
			// literal.
			o = tf.constructPlain(lexicalForm, lang == null || lang.isEmpty() ? null : lang);
		} else if (ThingType.forURI(datatypeURI) == null) {
			// An unknown datatype is queued for the end-of-document check, and the literal is
			// built in its base type when the datatype already reduces to one. Otherwise it is
			// kept under its own datatype URI.
			dtHandler.recordUnknownDataTypeInTriple(s, p, lexicalForm, datatypeURI);
			o = dtHandler.createThingForTypedLiteral(lexicalForm, datatypeURI);
			if (o == null) {
				o = tf.constructData(datatypeURI, lexicalForm);
			}
		} else {
			o = tf.constructData(datatypeURI, lexicalForm);
		}
		// In non-strict mode, an invalid literal is logged and its triple is never asserted.
		if (o == Thing.invalid) {
			String msg = "Invalid literal \"" + lexicalForm + "\"^^<" + datatypeURI + "> in triple <"
					+ subject + "> <" + predicate + ">";
			if (strict) {
				throw new VisTripleHandlerException(msg);
			}
			log.warn(msg + ", triple skipped");
			return;
		}
		// Only literal objects are replaced. `toData` returns null for assets.
		if (blankNodesBecomeLiterals && o.toData() != null) {
			o = tf.getOther((Data) o);
		}
		rete.assertFact(new Fact(s, p, o));
	}

	/**
	 * Finishes the datatype records of the document, then reads each ontology it imports that
	 * has not been read yet.
	 */
	@Override
	public void endOfDocument() throws TripleHandlerException {
		// Run before the strict check, so that the literals of this document are counted in
		// `getHasErr`.
		dtHandler.parseCompletedProcessing();
		if (strict && dtHandler.getHasErr()) {
			throw new VisTripleHandlerException("The document has datatype errors");
		}
		for (String imported : imports) {
			// `add` returns false for an ontology that is already known, and it marks the IRI
			// before loading. An import cycle therefore stops, and a failed import is not retried.
			if (!knownImports.add(imported)) {
				continue;
			}
			try {
				ontManager.loadOntology(IRI.create(imported));
			} catch (OWLOntologyCreationException e) {
				if (strict) {
					throw new VisTripleHandlerException(e);
				}
				log.error("Failed to import " + imported + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Returns the asset of an IRI, or the blank asset of a blank node label of this document.
	 */
	private Thing node(String name) {
		if (isBlank(name)) {
			// Repeats of one label return the same blank asset. A new label gets a fresh asset
			// built with no name.
			return blanks.computeIfAbsent(name, k -> tf.constructAsset(null));
		}
		return tf.constructAsset(name);
	}

	private static boolean isBlank(String name) {
		// Blank nodes arrive labelled with the "_:" prefix.
		return name.startsWith("_:");
	}
}
