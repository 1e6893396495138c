/*
 * Implements BaseFactory for a compilation that produced no usable factory, keeping the compiler
 * and the exception behind the failure. Calls that would change or query the factory report an
 * error through the compiler when one is present and otherwise do nothing, while getters return
 * empty arrays, empty sets or null. Building a rete or invoking function calls throws a
 * BaseException instead.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NullFactory implements BaseFactory {
	private BaseCompiler compiler;
	private Exception cause;
	
	/**
	 * The compiler may be null, in which case every error report below is skipped.
	 */
	public NullFactory(BaseCompiler baseCompiler,Exception ex){compiler=baseCompiler;cause=ex;}

	@Override
	public void configure(Configuration configuration) {
		if(compiler!=null)compiler.error("Attempt to configure an invalid base factory");
	}

	@Override
	public void add(String name, QueryForm queryForm) {
		if(compiler!=null)compiler.error("Attempt to add a query \""+name+"\" to an invalid base factory");
	}

	@Override
	public RootVertex getRoot() {
		// A fresh empty root is returned on each call, so graph walkers find nothing instead of
		// null.
		return new RootVertex("Empty intermediate graph",false);
	}

	@Override
	public ReteNet constructReteNet() throws BaseException {
		// No net can be built from an invalid factory, so both construction variants throw.
		throw new BaseException("Compiler","Invalid base factory");
	}

	@Override
	public ReteNet constructReteNet(boolean withFacts,
			boolean withCalls) throws BaseException {
		throw new BaseException("Compiler","Invalid base factory");
	}

	@Override
	public RuleForm[] getRules() {
		return new RuleForm[0];
	}

	@Override
	public void assertFacts(FactBase factBase) {
		if(compiler!=null)compiler.error("Attempt to assert facts from an invalid base factory");
	}

	@Override
	public void assertFacts(ReteNet rn) {
		if(compiler!=null)compiler.error("Attempt to assert facts from an invalid base factory");
	}

	@Override
	public void invokeFunctionCalls(ReteNet reteNet) throws BaseException {
		throw new BaseException("Compiler","Invalid base factory");
	}

	@Override
	public QueryForm getQuery(String queryName) {
		// Reports the error, then returns null; callers must check the result.
		if(compiler!=null)compiler.error("Attempt to get the query \""+queryName+"\" from an invalid base factory");
		return null;
	}

	@Override
	public QueryForm[] getQueries() {
		if(compiler!=null)compiler.error("Attempt to get the queries from an invalid base factory");
		return new QueryForm[0];
	}

	@Override
	public TopQuery constructTopQuery(String queryName) {
		if(compiler!=null)compiler.error("Attempt to construct the query \""+queryName+"\" using an invalid base factory");
		return null;
	}

	@Override
	public Set<String> getQueryNames() {
		if(compiler!=null)compiler.error("Attempt to obtain the query names from an invalid base factory");
		return new HashSet<String>();
	}

	@Override
	public ParsedDocument getParsedDocument() {
		if(compiler!=null)compiler.error("Attempt to get the parsed document from an invalid base factory");
		// The returned document has this compiler and null as its second argument.
		return new ParsedDocument(compiler,null);
	}

	@Override
	public Map<String, Map<String, String>> getCustomParametersMap(){
		// Returns null without reporting an error, unlike the other getters.
		return null;
	}

	@Override
	public void setParsedDocument(ParsedDocument parsedDocument) {
		if(compiler!=null)compiler.error("Attempt to set the parsed document in an invalid base factory");
	}

	@Override
	public void add(ParsedDownload parsedDownload) {
		if(compiler!=null)compiler.error("Attempt add a parsed download command to an invalid base factory");
	}

	@Override
	public void clearQueries() {
		if(compiler!=null)compiler.error("Attempt clear the queries in an invalid base factory");
	}

	public String toString(){
		// Includes the cause's text when an exception was supplied.
		return cause!=null ? "Invalid BaseFactory due to: "+cause : "Invalid BaseFactory";
	}
	
	public Exception getCause(){return cause;}
}
