/*
 * Holds a SPARQL result set as a list of variable names plus rows that map each variable to a
 * TypedValue; no constructor or setter in this class assigns the head or results fields. The
 * accessors either flatten rows to string maps or collect the distinct values bound to one
 * variable. Missing results, null rows and null values are skipped rather than raising errors.
 */
package com.beldevel.istore.kb;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class SparqlQueryResult {

	Head head;
	Results results;

	/**
	 * Returns head's list directly, so head must be set.
	 */
	public List<String> getVariables() {
		return head.vars;
	}

	/**
	 * Builds a fresh list of new maps holding only the string values. A variable whose TypedValue
	 * is null is left out of its row's map.
	 */
	public List<Map<String,String>> getAllBindings() {
		List<Map<String, String>> bindings = new ArrayList<>();
		if(results==null || results.bindings == null) {
			return bindings;
		}
		for (Map<String,TypedValue> m: results.bindings) {
			if(m==null) {
				continue;
			}
			Map<String,String> map = new HashMap<>();
			for (String var: m.keySet()) {
				if(m.get(var)!=null) {
					map.put(var,m.get(var).getValue());
				}
			}
			bindings.add(map);
		}
		return bindings;
	}

	public List<Map<String,TypedValue>> getAllTypedBindings() {
		if(results==null || results.bindings == null) {
			return Collections.emptyList();
		}
		// Returns the underlying list itself, so a caller's changes alter this result. The empty
		// fallback cannot be modified.
		return results.bindings;
	}

	/**
	 * Values come from a TreeSet, so this yields the lexicographically smallest one, e.g. bindings
	 * "b" and "a" give "a".
	 */
	public Optional<String> singleBindingFor(String variable) {
		return distinctBindingsFor(variable).findFirst();
	}

	public Stream<String> distinctBindingsFor(String variable) {
		return getDistinctBindingsFor(variable).stream();
	}

	public Set<String> getDistinctBindingsFor(String variable) {
		// A sorted set, so duplicates collapse and iteration follows string order.
		TreeSet<String> bindings = new TreeSet<String>();
		if(results==null || results.bindings == null) {
			return bindings;
		}
		for (Map<String,TypedValue> m: results.bindings) {
			if(m==null) {
				continue;
			}
			TypedValue tv = m.get(variable);
			if(tv==null || tv.getValue()==null) {
				continue;
			}
			bindings.add(tv.getValue());
		}
		return bindings;
	}

	public Optional<TypedValue> singleTypedBindingFor(String variable) {
		return distinctTypedBindingsFor(variable).findFirst();
	}

	public Stream<TypedValue> distinctTypedBindingsFor(String variable) {
		return getDistinctTypedBindingsFor(variable).stream();
	}

	public Set<TypedValue> getDistinctTypedBindingsFor(String variable) {
		// TypedValue does not override equals, so this set drops only repeated references to the
		// same object, and its order is unspecified.
		HashSet<TypedValue> bindings = new HashSet<>();
		if(results==null || results.bindings == null) {
			return bindings;
		}
		for (Map<String,TypedValue> m: results.bindings) {
			if(m==null) {
				continue;
			}
			if(m.get(variable)!=null) {
				bindings.add(m.get(variable));
			}
		}
		return bindings;
	}

	class Head {
		List<String> vars;
	}

	class Results {
		List<Map<String,TypedValue>> bindings;
	}

	/**
	 * type is compared case-insensitively. Any value other than "literal" or "uri" makes both
	 * isPrimitive and isObject false.
	 */
	public class TypedValue {
		private String type;
		private String datatype;
		private String value;
		public String getValue() {
			return value;
		}

		public String getDatatype() {
			return datatype;
		}

		public boolean isPrimitive() {
			return type.equalsIgnoreCase("literal");
		}

		public boolean isObject() {
			return type.equalsIgnoreCase("uri");
		}
	}

	/**
	 * Rows are printed one after another with no separator between them, and pairs within a row
	 * follow HashMap order.
	 */
	public void printAll(PrintStream out) {
		out.printf("All bindings:\n");
		getAllBindings().forEach(l -> {l.forEach((k,v) -> {
			out.printf("\t%s --> %s\n", k, v);
		});});
	}


}
