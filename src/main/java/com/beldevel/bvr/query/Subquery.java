package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.HashSet;
import java.util.Map;

/**
 * A nested query
 */
public class Subquery implements Clause {
	private static final BaseLogger log = new BaseLogger( Subquery.class );
	/**
	 * Subquery clauses
	 */
	protected Clause[] clauses;
	/**
	 * Subquery is in a positive context.
	 */
	protected boolean isPositive;	
	/**
	 * Evaluator for a subquery.
	 */
	protected QueryStrategy subqueryStrategy;
	/**
	 * Contains all variables in the subquery that are not bound by the enclosing query
	 */
	protected HashSet<Var> subqueryVars;

	/**
	 * Constructor for a subquery.
	 *
	 * @param clauses component of the subquery to be executed as a sequence.
	 */
	public Subquery( Clause[] clauses, boolean isPositive )
	{
		// The array is kept as given, not copied; getClauses returns a copy.
		this.clauses = clauses;
		this.isPositive = isPositive;
	}

	/**
	 * Collects the variable names of each nested Subquery clause and throws QueryEvalException at
	 * the first name shared by two of them. Atoms and calls are not checked. Returns true whenever
	 * it returns.
	 */
	private boolean varReuseCheck( Clause[] _clauses )
		throws QueryEvalException
	{
		HashSet<EntityName> usedVars = new HashSet<EntityName>();
		boolean validVarUse = true;
		for (Clause c : _clauses) {
			// A variable used in one nested subquery must not appear in another one.
			if (c instanceof Subquery) {
				Subquery sc = (Subquery)c;
				VarNameVisitor v = new VarNameVisitor();
				sc.queryEvalTraversal( v );
				HashSet<EntityName> names = v.getVarNames();
				// check for improper use of the var
				for (EntityName en: names) {
					if (usedVars.contains( en )) {
						String emsg = "Query evaluation: improper use of " +
									"a variable in a subquery. Variable " + en +
									" appears in another clause.";
						log.error( emsg );
						throw new QueryEvalException( emsg );
					}
				}
				usedVars.addAll( names );
			}
		}
		return validVarUse;
	}

	@Override
	public void queryEvalTraversal(Visitor<EntityName> v) {
		for (Clause c: clauses)
			c.queryEvalTraversal( v );
	}

	public Clause[] getClauses() {
		return clauses.clone();
	}

	public boolean isPositive() {
		return isPositive;
	}


	@Override
	public ClausePriority getPriority(Binding env) {
		// BOUNDSUB only when no clause in the subquery has a free variable under env.
		if (hasFreeVariables( env ))
			return ClausePriority.FREE;

		return ClausePriority.BOUNDSUB;
	}

	@Override
	public boolean hasFreeVariables(Binding env) {
		for (Clause c: clauses) {
			if (c.hasFreeVariables( env ))
				return true;
		}
		return false;
	}

	@Override
	public void mapVariableNames(Map<EntityName, Expression> map) {
	}

	@Override
	public Clause replaceVars(Substitution substitution)
	{
		Clause[] replaceClauses = new Clause[clauses.length];
		for (int i = 0; i < clauses.length; ++i) {
			replaceClauses[i] = clauses[i].replaceVars( substitution );
		}
		// Polarity is kept.
		return new Subquery( replaceClauses, isPositive );
	}

	public SubqueryCall constructCall( QueryStrategy strategy, Map<Var, Integer> varToSeq )
	{
		return constructCall( strategy, varToSeq, true );
	}

	/**
	 * Construct a call representing the subquery.
	 *
	 * @param queryStrategy strategy of the enclosing query
	 * @param varToSeq sequence numbers of the enclosing query's variables
	 * @param checkReuse whether to check variable reuse among nested subqueries
	 * @return call representing the subquery
	 * @throws QueryEvalException
	 */
	public SubqueryCall constructCall( final QueryStrategy queryStrategy, final Map<Var, Integer> varToSeq, boolean checkReuse )
	{
		/*
		 * Replace the enclosing query's vars with wrappers.
		 * Keep track of the variables in the subquery.
		 */
		Substitution replacement = new Substitution() {
			// Variables the enclosing query has bound become Wrappers that read its binding by
			// sequence number. The rest stay as variables and are collected as the subquery's own.
			@Override
			public Expression replacement(Var v) {
				Integer i = varToSeq.get( v );
				if (i == null)
					subqueryVars.add( v );
				else
					return new Wrapper( queryStrategy, i );
				return v;
			}
		};
		Clause[] restrictedClauses = new Clause[clauses.length];
		// Reset before substitution, because the substitution above adds into this field.
		subqueryVars = new HashSet<Var>();
		for (int i = 0; i < clauses.length; ++i) {
			restrictedClauses[i] = clauses[i].replaceVars( replacement );
		}

		if (checkReuse && varReuseCheck( restrictedClauses ) == false) {
			throw new QueryEvalException( "Query evaluation: " +
						"improper use of a variable in a subquery." );
		}

		Consequent consequent;
		// With an atom, each match emits the subquery's own variables and ends. Without one there
		// is nothing to emit, and the SubqueryCall is told so.
		boolean hasAtom = atomAmongstClauses();
		if (hasAtom) {
			consequent = new Consequent() {
				@Override
				public int defineActions() {
					// Reads the subqueryVars and subqueryStrategy fields when run, so it sees
					// whatever the latest constructCall stored.
					for (Var v: subqueryVars) {
						subqueryStrategy.addEmit( v );
					}
					subqueryStrategy.addEnd();
					return subqueryVars.size();
				}
			};
		}
		else
			consequent = new Consequent() {
			@Override
			public int defineActions() {
				return 0;
			}
		};

		subqueryStrategy = new QueryStrategy( null, restrictedClauses, queryStrategy.getReteNet(), true, 
				consequent, null );
		return new SubqueryCall( queryStrategy, subqueryStrategy, isPositive, !hasAtom, this, varToSeq );
	}

	/**
	 * Returns on the first Atom, so clauses after it are not type-checked. Subquery and Call are
	 * accepted; any other type before the first atom throws.
	 */
	private boolean atomAmongstClauses() {
		boolean result = false;
		for (Clause c : clauses) {
			if (c instanceof Atom)
				return true;
			else if (c instanceof Subquery) {
				// internal nodes, 
				// no op
			} else if (c instanceof Call) {
				// internal nodes
				// no op
			}else {
				throw new QueryEvalException( "Query evaluation : unexpected subquery clauses " + c.getClass().getName() );
			}
		}
		return result;
	}

	@Override
	public void display(StringBuilder into, String indent) {
		into.append( indent );
		if (isPositive == false)
			into.append( "not " );
		into.append( "exists\n" );
		String deeperIndent = "  " + indent;
		for (int i = 0; i < clauses.length; ++i) {
			clauses[i].display( into, deeperIndent );
		}
	}

	/**
	 * Names go into a set, so a name repeated within one subquery counts once. visit returns true
	 * for every name.
	 */
	static class VarNameVisitor implements Visitor<EntityName> {
		private HashSet<EntityName> varNames = new HashSet<EntityName>();
		@Override
		public boolean visit(EntityName v) {
			varNames.add( v );
			return true;
		}
		HashSet<EntityName> getVarNames() {
			return varNames;
		}
	}


}
