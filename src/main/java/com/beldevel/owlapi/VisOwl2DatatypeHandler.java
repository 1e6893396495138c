package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * Datatype plug-in of the OWL loader. The triple handler reports datatype-related triples to it
 * while parsing; once parsing is done it checks data literals against the declared datatypes and
 * data property ranges.
 */
public interface VisOwl2DatatypeHandler {

	/**
	 * Returns the number of data literals in the rete that fail the datatype or range checks.
	 */
	int checkReteDataLiteral(ReteNet rete, boolean ephemeral) throws BaseException;

	/**
	 * Records a resource declared to be an rdfs:Datatype.
	 */
	void recordDataType(Thing dtThing);

	/**
	 * Records a datatype together with its name.
	 */
	void recordDataType(Thing dtThing, String dataTypeName);

	/**
	 * Records a resource declared to be an owl:DatatypeProperty.
	 */
	void recordDataProperties(Thing datatypeProperty);

	/**
	 * Records the rdfs:range of a data property.
	 */
	void recordRange(Thing datatypeProperty, Thing range) throws VisTripleHandlerException;

	/**
	 * Records that two datatypes are equivalent.
	 */
	void recordEquivalentDataType(Thing dt1, Thing dt2);

	/**
	 * Records the rdf:first of a list node.
	 */
	void recordFirst(Thing listNode, Thing first);

	/**
	 * Records the rdf:rest of a list node.
	 */
	void recordRest(Thing listNode, Thing rest) throws VisTripleHandlerException;

	/**
	 * Records the owl:intersectionOf list of a node.
	 */
	void recordIntersection(Thing node, Thing list);

	/**
	 * Records a literal whose datatype is not known to the thing factory.
	 */
	void recordUnknownDataTypeInTriple(Thing subject, Thing predicate, String lexicalForm,
			String datatypeURI);

	/**
	 * Builds the thing for a literal of a custom datatype, or returns null when it cannot.
	 */
	Thing createThingForTypedLiteral(String data, String datatypeURI);

	/**
	 * Called at the end of each parsed document.
	 */
	void parseCompletedProcessing();

	/**
	 * Called once all the OWL2 includes of a compilation have been parsed.
	 */
	void allParsingCompleted(ReteNet rete) throws BaseException;

	/**
	 * Called when a compilation starts: the errors of earlier compilations no longer count.
	 */
	void compilationStarted();

	/**
	 * True if any validation error has been recorded.
	 */
	boolean getHasErr();

	/**
	 * Writes the recorded structures to the log, for debugging.
	 */
	void displayInternalStructures();
}
