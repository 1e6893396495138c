/*
 * Implements VisOwl2DatatypeHandler with no behavior: each record, parse and lifecycle call
 * returns at once with no effect. Both check methods report 0, no typed literal is ever turned
 * into a Thing, and no error is ever flagged, so this handler keeps no state at all.
 */
package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

public class VisOwl2DoNothingDatatypeHandler implements VisOwl2DatatypeHandler
{
	@Override
	public int checkReteDataLiteral(ReteNet rete, boolean ephemeral) throws BaseException {
		return 0;
	}

	/**
	 * Returns 0 whatever the ephemeral flag is, just like checkReteDataLiteral.
	 */
	public int checkStoreDataLiteral(boolean ephemeral) throws BaseException {
		return 0;
	}

	@Override
	public void recordDataType(Thing dtThing) {
	}

	@Override
	public void recordDataProperties(Thing datatypeProperty) {
	}

	@Override
	public void recordRange(Thing datatypeProperty, Thing range) throws VisTripleHandlerException {
	}

	@Override
	public void recordEquivalentDataType(Thing dt1, Thing dt2) {
	}

	@Override
	public void recordFirst(Thing listNode, Thing first) {
	}

	@Override
	public void recordRest(Thing listNode, Thing rest) throws VisTripleHandlerException {
	}

	@Override
	public void recordIntersection(Thing node, Thing list) {
	}

	@Override
	public void recordUnknownDataTypeInTriple(Thing subject, Thing predicate, String lexicalForm,
			String datatypeURI) {
	}

	/**
	 * Callers get null for every typed literal, because no datatype is ever recorded here.
	 */
	@Override
	public Thing createThingForTypedLiteral(String data, String datatypeURI) {
		return null;
	}

	@Override
	public void recordDataType(Thing dtThing, String dataTypeName) {
	}


	@Override
	public void parseCompletedProcessing() {
	}

	@Override
	public void allParsingCompleted(ReteNet rete) {
	}

	public void releaseLocalResources() {
	}

	@Override
	public void compilationStarted() {
	}

	/**
	 * Always false, because none of the recording methods can record an error.
	 */
	@Override
	public boolean getHasErr() {
		return false;
	}

	@Override
	public void displayInternalStructures() {
	}
}
