package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;

/**
 * Datatype handler used when datatype semantics or data property range checking is enabled. It
 * keeps the datatypes, data properties, ranges, equivalences, lists and intersections it is told
 * about, and reports literals that do not fit the declared ranges.
 */
public class VisOwl2DefaultDatatypeHandler implements VisOwl2DatatypeHandler {

    private final ThingFactory tf;
    private final AbbrMap abbreviations;
    private final boolean constructLiteralBlanks;
    private final BaseLogger log;
    private boolean hasErr = false;

    public VisOwl2DefaultDatatypeHandler(ThingFactory tf, AbbrMap abbreviations,
            boolean constructLiteralBlanks, BaseLogger log) {
        this.tf = tf;
        this.abbreviations = abbreviations;
        this.constructLiteralBlanks = constructLiteralBlanks;
        this.log = log;
    }

    @Override
    public int checkReteDataLiteral(ReteNet rete, boolean ephemeral) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordDataType(Thing dtThing) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordDataType(Thing dtThing, String dataTypeName) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordDataProperties(Thing datatypeProperty) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordRange(Thing datatypeProperty, Thing range) throws VisTripleHandlerException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordEquivalentDataType(Thing dt1, Thing dt2) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordFirst(Thing listNode, Thing first) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordRest(Thing listNode, Thing rest) throws VisTripleHandlerException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordIntersection(Thing node, Thing list) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void recordUnknownDataTypeInTriple(Thing subject, Thing predicate, String lexicalForm,
            String datatypeURI) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public Thing createThingForTypedLiteral(String data, String datatypeURI) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void parseCompletedProcessing() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public void allParsingCompleted(ReteNet rete) throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    @Override
    public boolean getHasErr() {
        return hasErr;
    }

    @Override
    public void displayInternalStructures() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
