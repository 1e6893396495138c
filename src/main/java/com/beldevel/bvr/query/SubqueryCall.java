/*
 * Adapts a compiled subquery to the Call interface so it can sit among an enclosing query's steps.
 * Subquery.constructCall builds it from the enclosing strategy and a separate strategy for the
 * subquery's own clauses. invoke runs that inner strategy against the enclosing query's fact base
 * and reports existence, while eval records a boolean result that getQueryBooleanResult exposes.
 * The original Subquery and variable map are kept so reconstructSubQueryCall can build a fresh
 * instance for another enclosing strategy.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionCall;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;

import java.util.Collection;
import java.util.Map;

/**
 * A subquery represented as a function call.
 */
public class SubqueryCall extends Call {
	static final private BaseLogger log = new BaseLogger( SubqueryCall.class );

	/**
	 * Placeholder handed to the Call constructor: its check accepts every call and calling it
	 * yields null, while the subquery itself runs through invoke and eval.
	 */
	public final static Function subqueryFunction = new Function() {
		@Override
		public String getName() {
			return "subquery";
		}

		@Override
		public boolean check(LoggerInterface i, FunctionCall call) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall call) {
			return null;
		}
	};
	/**
	 * Query containing the subquery call.
	 */
	private QueryStrategy queryStrategy;
	/**
	 * Evaluator for the subquery.
	 */
	private QueryStrategy subqueryStrategy;

	
	private boolean isPositive;
	/**
	 * Result of the last subquery evaluation.
	 */
	private boolean queryResult;
	/**
	 * False until eval has run, so getQueryBooleanResult can tell "not evaluated" from a false
	 * result.
	 */
	private boolean queryHasResult = false;

	/**
	 * The subquery contains no atom clauses.
	 */
	private boolean noAtomClause;

	// To pass to the SubqueryCall constructor for a recalculation.
	private Subquery originalSubQuery;
	/**
	 * Stored by reference, not copied.
	 */
	private Map<Var,Integer> originalVarToSeq;

	public SubqueryCall( QueryStrategy queryStrategy, QueryStrategy subqueryStrategy, boolean isPositive, 
			boolean noAtomClause, Subquery originalSubQuery, Map<Var,Integer> originalVarToSeq ) {
		super( subqueryFunction, Expression.empty, false );		// Dummy arguments, not used.
		this.queryStrategy = queryStrategy;
		this.subqueryStrategy = subqueryStrategy;
		this.isPositive  = isPositive;
		this.noAtomClause = noAtomClause;
		this.originalSubQuery = originalSubQuery;
		this.originalVarToSeq = originalVarToSeq;
	}

	@Override
	public Expression getBoundVariable() {
		return null;
	}

	@Override
	public boolean isBinding() {
		return false;
	}

	@Override
	public Expression[] getArguments() {
		return Expression.empty;
	}

	@Override
	public Thing invoke( ReteNet unusedNet, Token t ) {
		// Without a fact-base reference from the enclosing strategy, the subquery cannot run, so
		// it logs and yields null.
		if (queryStrategy.factBaseRef == null) {
			log.error( "Attempt to evaluate a subquery independently of its containing query." );
			return null;
		}
		QueryFactBase qf = queryStrategy.factBaseRef.get();
		Collection<?> suboutput = subqueryStrategy.evaluate( qf, false );
		// Thing.invalid signals a pass: for "exists" when the inner evaluation returned any rows,
		// for "not exists" when it returned none; null signals a failure.
		if (isPositive)
			return (suboutput.size() > 0)? Thing.invalid : null;
		else
			return (suboutput.size() > 0)? null : Thing.invalid;
	}

	@Override
	public Thing getValue() {
		return null;
	}

	/**
	 * Evaluate the subquery against a fact base and record the result.
	 *
	 * @return result of the subquery evaluation.
	 */
	public boolean eval( QueryFactBase qf ) {
		// Unlike invoke, passes the polarity and the no-atom flag to the inner strategy, which
		// returns the final boolean.
		queryResult = subqueryStrategy.evalSubQuery( qf, isPositive, noAtomClause );
		queryHasResult = true;
		return queryResult;
	}

	@Override
	public Thing getValue(Binding env) {
		log.bug( "Attempt to evaluate the unimplemented method getValue(Binding)." );
		return null;
	}

	@Override
	public Function getFunction() {
		return function;
	}

	@Override
	public ClausePriority getPriority(Binding env) {
		log.bug( "Attempt to evaluate the unimplemented method getPriority(Binding)." );
		return ClausePriority.FREE;
	}

	@Override
	public Expression replaceVars(Substitution substitution) {
		log.bug( "Attempt to evaluate the unimplemented method replaceVars(Substitution)." );
		return this;
	}

	@Override
	public boolean hasFreeVariables(Binding env) {
		return false;
	}

	@Override
	public void mapVariableNames(Map<EntityName, Expression> map) {
	}

	/**
	 * Null before the first eval, otherwise the last recorded result.
	 */
	public Boolean getQueryBooleanResult() {
		if (queryHasResult)
			return queryResult;
		else
			return null;
	}

	SubqueryCall reconstructSubQueryCall( QueryStrategy queryStrategy ) {
		// Rebuilds from the stored Subquery and variable map with the variable-reuse check turned
		// off.
		return originalSubQuery.constructCall( queryStrategy, originalVarToSeq, false );
	}

	@Override
	public void display(StringBuilder into, String indent) {
		into.append( indent ).append( "Subquery(" ).append( subqueryStrategy ).append( "\n)" );
	}
}
