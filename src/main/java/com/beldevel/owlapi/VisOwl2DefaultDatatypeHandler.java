/*
 * Collects what the triple handler reports during parsing: declared datatypes, data properties,
 * ranges, both directions of each equivalence, list nodes and intersections, and literals of
 * datatypes the factory does not know. Everything meets in `baseType`, which reduces a custom
 * datatype to an XML Schema ThingType by following equivalences and then the members of an
 * intersection list. At the end of each document, `parseCompletedProcessing` validates the
 * unknown-datatype literals through that reduction. After all parsing, `checkReteDataLiteral`
 * tests every fact's literal object against each range of its predicate. The shared `hasErr` flag
 * is set by both checks and cleared only by `compilationStarted`.
 */
package com.beldevel.owlapi;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.thing.TypedData;
import com.beldevel.bvr.util.BaseLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Datatype handler used when datatype semantics or data property range checking is enabled. It
 * keeps the datatypes, data properties, ranges, equivalences, lists and intersections it is told
 * about, and reports literals that do not fit the declared ranges.
 */
public class VisOwl2DefaultDatatypeHandler implements VisOwl2DatatypeHandler {

	private final ThingFactory tf;
	/**
	 * Chooses whether a fact's object is read as a literal with `getData` or with `toData` in the
	 * range check.
	 */
	private final boolean constructLiteralBlanks;
	private final BaseLogger log;
	/**
	 * Set by invalid unknown-datatype literals and by non-ephemeral range failures. Only
	 * `compilationStarted` clears it, so it spans every document of one compilation.
	 */
	private boolean hasErr = false;

	/** Declared datatypes and their names. */
	private final Map<Thing, String> dataTypes = new LinkedHashMap<>();
	private final Set<Thing> dataProperties = new HashSet<>();
	/**
	 * A property may have several ranges, and a literal is tested against each one, with every
	 * miss counted separately.
	 */
	private final Map<Thing, List<Thing>> ranges = new LinkedHashMap<>();
	/** Both directions of every owl:equivalentClass. */
	private final Map<Thing, List<Thing>> equivalents = new HashMap<>();
	/**
	 * The `firsts` and `rests` maps hold rdf:first and rdf:rest by list node. `baseType` walks
	 * them to read the members of an owl:intersectionOf list.
	 */
	private final Map<Thing, Thing> firsts = new HashMap<>();
	private final Map<Thing, Thing> rests = new HashMap<>();
	/**
	 * Maps the node carrying owl:intersectionOf to the head node of its list.
	 */
	private final Map<Thing, Thing> intersections = new HashMap<>();
	/** Literals of datatypes the thing factory does not know, checked at the end of the document. */
	private final List<Object[]> unknownLiterals = new ArrayList<>();

	public VisOwl2DefaultDatatypeHandler(ThingFactory tf, AbbrMap abbreviations,
			boolean constructLiteralBlanks, BaseLogger log) {
		this.tf = tf;
		this.constructLiteralBlanks = constructLiteralBlanks;
		this.log = log;
	}

	/**
	 * Checks the literal object of every fact whose predicate has a datatype range, and logs each
	 * literal outside a range. An ephemeral check leaves getHasErr as it was.
	 */
	@Override
	public int checkReteDataLiteral(ReteNet rete, boolean ephemeral) throws BaseException {
		// The count is per fact and per range, so one literal outside two ranges adds 2.
		int failures = 0;
		for (Fact fact : rete.getFacts()) {
			// Only facts whose predicate has at least one recorded range are examined.
			List<Thing> propertyRanges = ranges.get(fact.getPredicate());
			if (propertyRanges == null) {
				continue;
			}
			Thing object = fact.getObject();
			Data data = constructLiteralBlanks ? object.getData() : object.toData();
			// An object that gives no data is not a literal and has no range to fit.
			if (data == null) {
				continue;
			}
			for (Thing range : propertyRanges) {
				// Each range starts with a fresh `seen` set. A range that reduces to no XML Schema
				// type, such as rdfs:Literal or a class, imposes no check.
				ThingType type = baseType(range, new HashSet<>());
				if (type != null && !fits(data, type)) {
					log.error("The literal " + data + " of " + fact.getSubject() + " "
							+ fact.getPredicate() + " is outside the range " + range);
					failures++;
				}
			}
		}
		// An ephemeral run reports the count but leaves `hasErr` alone, so a trial check cannot
		// fail the compilation.
		if (failures > 0 && !ephemeral) {
			hasErr = true;
		}
		return failures;
	}

	@Override
	public void recordDataType(Thing dtThing) {
		// Without an explicit name, the datatype is recorded under the thing's string form.
		recordDataType(dtThing, dtThing.toString());
	}

	@Override
	public void recordDataType(Thing dtThing, String dataTypeName) {
		dataTypes.put(dtThing, dataTypeName);
	}

	@Override
	public void recordDataProperties(Thing datatypeProperty) {
		dataProperties.add(datatypeProperty);
	}

	@Override
	public void recordRange(Thing datatypeProperty, Thing range) throws VisTripleHandlerException {
		// Repeats are appended, so a range stated twice is checked, and counted, twice.
		ranges.computeIfAbsent(datatypeProperty, k -> new ArrayList<>()).add(range);
	}

	@Override
	public void recordEquivalentDataType(Thing dt1, Thing dt2) {
		// Storing both directions lets `baseType` reach an XML Schema type from either side of the
		// equivalence.
		equivalents.computeIfAbsent(dt1, k -> new ArrayList<>()).add(dt2);
		equivalents.computeIfAbsent(dt2, k -> new ArrayList<>()).add(dt1);
	}

	@Override
	public void recordFirst(Thing listNode, Thing first) {
		firsts.put(listNode, first);
	}

	@Override
	public void recordRest(Thing listNode, Thing rest) throws VisTripleHandlerException {
		rests.put(listNode, rest);
	}

	@Override
	public void recordIntersection(Thing node, Thing list) {
		intersections.put(node, list);
	}

	@Override
	public void recordUnknownDataTypeInTriple(Thing subject, Thing predicate, String lexicalForm,
			String datatypeURI) {
		// The array layout is subject, predicate, lexical form, datatype URI, and
		// `parseCompletedProcessing` reads it back by those indices.
		unknownLiterals.add(new Object[] { subject, predicate, lexicalForm, datatypeURI });
	}

	/**
	 * Builds the literal in the XML Schema datatype the custom datatype comes down to, or returns
	 * null if it comes down to none (yet).
	 */
	@Override
	public Thing createThingForTypedLiteral(String data, String datatypeURI) {
		// Returns null when the datatype does not reduce yet, for example when its definition
		// comes later in the document. The triple handler then builds the literal under the
		// original URI.
		ThingType type = baseType(tf.constructAsset(datatypeURI), new HashSet<>());
		return type == null ? null : tf.constructData(type.getURI(), data);
	}

	/**
	 * Checks the literals of custom datatypes met in the document against the XML Schema datatype
	 * each comes down to.
	 */
	@Override
	public void parseCompletedProcessing() {
		for (Object[] literal : unknownLiterals) {
			String lexical = (String) literal[2];
			String datatypeURI = (String) literal[3];
			// This is resolved only at document end, so datatypes defined after their literals in
			// the same document are known by now.
			ThingType type = baseType(tf.constructAsset(datatypeURI), new HashSet<>());
			// A datatype that still reduces to nothing is only logged at debug level and sets no
			// error.
			if (type == null) {
				log.debug("No known datatype for <" + datatypeURI + "> of " + literal[0] + " "
						+ literal[1]);
			} else if (tf.constructData(type.getURI(), lexical) == Thing.invalid) {
				log.error("The literal \"" + lexical + "\" of " + literal[0] + " " + literal[1]
						+ " is not a valid <" + datatypeURI + ">");
				hasErr = true;
			}
		}
		// Cleared so the next document does not check or report these literals again.
		unknownLiterals.clear();
	}

	@Override
	public void allParsingCompleted(ReteNet rete) throws BaseException {
		// This check is non-ephemeral, so any failure here also sets `hasErr`.
		int failures = checkReteDataLiteral(rete, false);
		if (failures > 0) {
			log.error(failures + " literal(s) outside the ranges of their data properties");
		}
	}

	@Override
	public void compilationStarted() {
		hasErr = false;
		// Pending literals are dropped along with the flag, so nothing from an earlier compilation
		// leaks into the new one.
		unknownLiterals.clear();
	}

	@Override
	public boolean getHasErr() {
		return hasErr;
	}

	@Override
	public void displayInternalStructures() {
		log.debug("Datatypes: " + dataTypes.values());
		log.debug("Data properties: " + dataProperties);
		log.debug("Ranges: " + ranges);
		log.debug("Equivalences: " + equivalents);
		log.debug("Intersections: " + intersections);
	}

	/**
	 * Returns the XML Schema type a datatype comes down to through equivalences and
	 * intersections, or null for none (rdfs:Literal, a class, an unknown datatype).
	 */
	private ThingType baseType(Thing dt, Set<Thing> seen) {
		Asset asset = dt.toAsset();
		// `seen.add` returns false on a second visit, which breaks cycles. With A equivalent to B
		// and B to A, the search from A reaches B, comes back to A and stops there with null.
		if (asset == null || !seen.add(dt)) {
			return null;
		}
		// A datatype that is itself an XML Schema type ends the search. Otherwise equivalences are
		// tried before intersection members, and the first hit wins.
		ThingType type = ThingType.forURI(asset.getURI(tf));
		if (type != null) {
			return type;
		}
		for (Thing other : equivalents.getOrDefault(dt, List.of())) {
			type = baseType(other, seen);
			if (type != null) {
				return type;
			}
		}
		// The walk starts at the list head and follows rdf:rest until a node has no recorded rest.
		// The terminating node has no recorded rdf:first, so it gives no member.
		for (Thing node = intersections.get(dt); node != null; node = rests.get(node)) {
			Thing member = firsts.get(node);
			type = member == null ? null : baseType(member, seen);
			if (type != null) {
				return type;
			}
		}
		return null;
	}

	/**
	 * True if the literal's value is in the value space of the XML Schema type.
	 */
	private boolean fits(Data data, ThingType range) {
		// A literal of a custom datatype may have been built before that datatype could be
		// reduced, so it is reduced again here. A literal that still cannot be reduced, or is
		// invalid in its base, fits no range.
		if (data.getType() == ThingType.OTHER) {
			// A custom datatype defined after its literal, or in an import, is known by now.
			Thing base = createThingForTypedLiteral(data.toString(), ((TypedData) data).getDatatypeURI());
			if (base == null || base == Thing.invalid) {
				return false;
			}
			data = (Data) base;
		}
		ThingType type = data.getType();
		// An exact type match fits without checking the value.
		if (type == range) {
			return true;
		}
		String lexical = data.toString();
		// A plain literal without a language is treated as xsd:string. One with a language tag
		// fits no XML Schema range.
		if (type == ThingType.PLAIN) {
			PlainData plain = (PlainData) data;
			if (plain.getLanguage() != null) {
				return false;
			}
			type = ThingType.STRING;
			lexical = plain.getLexicalForm();
		}
		// Only types in the same family are compared. An integer literal against a string range,
		// for example, fails here.
		boolean related = (type.isXsdString() && range.isXsdString())
				|| (type.isXsdDateTime() && range.isXsdDateTime())
				|| (isDecimal(type) && isDecimal(range));
		if (!related) {
			return false;
		}
		// A decimal such as "5.0" under an integral range becomes "5" and passes, while "5.5"
		// stays as it is and fails. `toPlainString` keeps "10" from turning into "1E+1".
		if (type == ThingType.DECIMAL && range.isIntegral()) {
			lexical = new BigDecimal(lexical).stripTrailingZeros().toPlainString();
		}
		// Rebuilding the literal in the range type tests the value space. For example, 300 is
		// invalid as xsd:byte although it is a valid integer.
		return tf.constructData(range.getURI(), lexical) != Thing.invalid;
	}

	/** True for xsd:decimal and the integer types, which share one value space. */
	private static boolean isDecimal(ThingType type) {
		// These types share one value space, which lets an xsd:int literal be tested against an
		// xsd:decimal range and the other way round.
		return type.isIntegral() || type == ThingType.DECIMAL;
	}
}
