/*
 * Static helpers that build SPARQL SELECT strings, run them through an InferenceStore and turn
 * each result row into Jena IRIs or typed literals. Every query starts with the RDF and OWL prefix
 * declarations, and caller text (prefixes, class, path) is spliced in verbatim without escaping.
 * Individuals come back as sets, so duplicates collapse; property assertions come back as lists
 * grouped per property IRI in a HashMap whose key order is undefined. A value of the wrong kind, a
 * resource for a data property or a literal for an object property, fails the whole call with
 * TripleStoreException.
 */
package com.beldevel.istore.kb.impl;

import com.beldevel.istore.InferenceStoreException;
import com.beldevel.istore.kb.InferenceStore;
import com.beldevel.istore.kb.SparqlQueryResult;
import com.beldevel.istore.kb.TripleStoreException;
import com.beldevel.istore.util.Namespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.iri.IRI;
import org.apache.jena.iri.IRIFactory;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.ResourceFactory;

public class InferenceStoreUtils {
	
	/**
	 * These names appear both in the generated query text and as the keys read back from each
	 * binding, so renaming one use alone makes binding.get return null.
	 */
	private static final String IND_VAR = "ind";
	private static final String PROPERTY_VAR = "p";
	private static final String VALUE_VAR = "value";
	/**
	 * Expands to the RDF prefix name followed by ":type "; the trailing space lets the object term
	 * be appended directly.
	 */
	private static final String RDF_TYPE = Namespace.RDF.prefix() + ":type ";
	
	private static IRIFactory iriFactory = new IRIFactory();
	
	public InferenceStoreUtils() {
	}
	
	/**
	 * Runs a caller-written query placed after the RDF/OWL prefix declarations and the caller's
	 * prefixes, joined with no separator, and returns the distinct IRIs found in its rows.
	 */
	public static Set<IRI> runCustomQuery(InferenceStore kb, String prefixes, String query) throws InferenceStoreException {
		String spqlQuery = Namespace.prefixStatementsFor(Namespace.RDF, Namespace.OWL) + prefixes + query;
    	SparqlQueryResult response = kb.runQuery(spqlQuery);
		
		Set<IRI> individuals = new HashSet<>();
		
    	// Process the response: the first bound value of each row is taken as the IRI
    	for (Map<String,SparqlQueryResult.TypedValue> binding : response.getAllTypedBindings()) {
    		// If a row binds several variables, which one is taken depends on the binding map's
    		// iteration order; a row with no bindings makes next() throw NoSuchElementException.
    		individuals.add(iriFactory.construct(binding.entrySet().iterator().next().getValue().getValue()));
    	}
    	
    	return individuals;
	}
	
	/**
	 * Returns the distinct subjects typed with the given class; classIRI is inserted verbatim, so
	 * it must be a bracketed IRI or a prefixed name the supplied prefixes resolve.
	 */
	public static Set<IRI> getIndividuals(InferenceStore kb, String prefixes, String classIRI) throws InferenceStoreException {
		StringBuilder bld = new StringBuilder();
		bld.append(Namespace.prefixStatementsFor(Namespace.RDF, Namespace.OWL));
		bld.append(prefixes);
		// For classIRI "ex:Person" the body is the single pattern ?ind rdf:type ex:Person, with
		// rdf standing for the RDF prefix name.
		bld.append("SELECT * WHERE { ?").append(IND_VAR).append(" ").append(RDF_TYPE);
		bld.append(classIRI).append(". }");
		
		String query = bld.toString();
		SparqlQueryResult response = kb.runQuery(query);
		
		Set<IRI> individuals = new HashSet<>();
		
    	// Process the response
    	for (Map<String,SparqlQueryResult.TypedValue> binding : response.getAllTypedBindings()) {
    		// ?ind is the only variable in the pattern, so every solution binds it.
    		individuals.add(iriFactory.construct(binding.get(IND_VAR).getValue()));
    	}
    	
    	return individuals;
	}
	
	/**
	 * Returns the literal values reached from the given individual over the given data property path.
	 * 
	 * @param ind iri of the subject
	 * @param path qualified path of the data property
	 */
	public static List<Literal> getDataPropertyAssertions(InferenceStore kb, String prefixes, IRI ind, String path) throws InferenceStoreException {
		StringBuilder bld = new StringBuilder();
		bld.append(Namespace.prefixStatementsFor(Namespace.RDF, Namespace.OWL));
		bld.append(prefixes);
		// The subject is wrapped in angle brackets; path is raw SPARQL, so a property path such as
		// "ex:address/ex:city" works as well as a single property.
		bld.append("SELECT * WHERE {<").append(ind).append("> ").append(path).append(" ?");
		bld.append(VALUE_VAR).append(" . }");
		
		String query = bld.toString();
		SparqlQueryResult response = kb.runQuery(query);
		
		List<Literal> literals = new ArrayList<>();
		
    	// Process the response
    	for (Map<String,SparqlQueryResult.TypedValue> binding : response.getAllTypedBindings()) {
    		SparqlQueryResult.TypedValue val = binding.get(VALUE_VAR);
    		// A resource value aborts the whole call, and literals already collected are
    		// discarded.
    		if(!val.isPrimitive()) {
    			throw new TripleStoreException("Non-primitive value cannot be asserted with a datatype property.");
    		}
    		
    		// When the TypeMapper has no type registered under the reported datatype name, the
    		// value is kept as an xsd:string literal instead of being dropped; otherwise the value
    		// string is used as the lexical form of the found type.
    		RDFDatatype datatype = TypeMapper.getInstance().getTypeByName(val.getDatatype());
    		if(datatype == null) {
    			literals.add(ResourceFactory.createTypedLiteral(val.getValue(), XSDDatatype.XSDstring));
    		} else {
    			literals.add(ResourceFactory.createTypedLiteral(val.getValue(), datatype));
    		}
    		
    	}
    	
    	return literals;
	}
	
	
	/**
	 * Returns every value of the individual for predicates that are themselves typed
	 * owl:DatatypeProperty in the store, grouped by property IRI.
	 */
	public static Map<IRI, List<Literal>> getAllDataPropertyAssertions(InferenceStore kb, IRI ind) throws InferenceStoreException {
		StringBuilder bld = new StringBuilder();
		bld.append(Namespace.prefixStatementsFor(Namespace.RDF, Namespace.OWL));
		bld.append("SELECT * WHERE {<").append(ind).append("> ?").append(PROPERTY_VAR).append(" ?");
		// The second triple requires ?p to be typed owl:DatatypeProperty, which filters out any
		// predicate lacking that type.
		bld.append(VALUE_VAR).append(" . ?").append(PROPERTY_VAR).append(" ").append(RDF_TYPE);
		bld.append(Namespace.OWL.prefix()).append(":DatatypeProperty . }");
		
		String query = bld.toString();
		SparqlQueryResult response = kb.runQuery(query);
		
		Map<IRI, List<Literal>> asserts = new HashMap<>();
		
    	// Process the response
    	for (Map<String,SparqlQueryResult.TypedValue> binding : response.getAllTypedBindings()) {
    		IRI propIri = iriFactory.construct(binding.get(PROPERTY_VAR).getValue());
    		
    		// The value should always be a literal
    		SparqlQueryResult.TypedValue val = binding.get(VALUE_VAR);
    		if(!val.isPrimitive()) {
    			throw new TripleStoreException("Non-primitive value cannot be asserted with a datatype property.");
    		}
    		
    		Literal literal;
    		RDFDatatype datatype = TypeMapper.getInstance().getTypeByName(val.getDatatype());
    		if(datatype == null) {
    			literal = ResourceFactory.createTypedLiteral(val.getValue(), XSDDatatype.XSDstring);
    		} else {
    			literal = ResourceFactory.createTypedLiteral(val.getValue(), datatype);
    		}
    		
    		// combine with existing assertions of the same type
    		List<Literal> literals = asserts.get(propIri);
    		// Rows (p1, "a"), (p1, "b"), (p2, "c") give {p1: [a, b], p2: [c]}; order within a list
    		// follows row order, and re-putting the same list is harmless.
    		if(literals == null) {
    			literals = new ArrayList<>();
    		}
    		literals.add(literal);
    		asserts.put(propIri, literals);
    	}
    	
    	return asserts;
	}
	
	
	public static Map<IRI, List<IRI>> getAllObjectPropertyAssertions(InferenceStore kb, IRI ind) throws InferenceStoreException {
		StringBuilder bld = new StringBuilder();
		bld.append(Namespace.prefixStatementsFor(Namespace.RDF, Namespace.OWL));
		bld.append("SELECT * WHERE {<").append(ind).append("> ?").append(PROPERTY_VAR).append(" ?");
		bld.append(VALUE_VAR).append(" . ?").append(PROPERTY_VAR).append(" ").append(RDF_TYPE);
		bld.append(Namespace.OWL.prefix()).append(":ObjectProperty . }");
		
		String query = bld.toString();
		SparqlQueryResult response = kb.runQuery(query);
		
		Map<IRI, List<IRI>> asserts = new HashMap<>();
		
    	// Process the response
    	for (Map<String,SparqlQueryResult.TypedValue> binding : response.getAllTypedBindings()) {
    		IRI propIri = iriFactory.construct(binding.get(PROPERTY_VAR).getValue());
    		
    		// The value should always be a resource
    		SparqlQueryResult.TypedValue val = binding.get(VALUE_VAR);
    		// A literal value fails the whole call; the message carries property, value and
    		// datatype for diagnosis.
    		if(!val.isObject()) {
    			throw new TripleStoreException("Primitive value cannot be asserted with an object property. Property '" + propIri.toString() + "', value: '" + val.getValue() + "', value type: " + val.getDatatype());
    		}
    		
    		// combine with existing assertions of the same type
    		List<IRI> iris = asserts.get(propIri);
    		if(iris == null) {
    			iris = new ArrayList<>();
    		}
    		// The bound value string is parsed as an IRI and grouped by property as in the
    		// data-property method.
    		iris.add(iriFactory.construct(val.getValue()));
    		asserts.put(propIri, iris);
    	}
    	
    	return asserts;
	}
	
	
}
