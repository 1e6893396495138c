/*
 * Joins each incoming token with the results of a query over a named fact base. operate evaluates
 * the input bindings against the token, substitutes them into the query form, builds a top query
 * for the output variables and runs it on the fact base the rete net holds under factBaseName. A
 * positive node extends the token with each result row and passes it on; a negated node passes the
 * token on unchanged only when the query finds nothing.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.vertex.QueryForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QueryNode extends ReteNode	{

	protected String factBaseName = null;
	protected boolean isPositive = true;
	protected QueryForm form = null;
	/**
	 * Maps each input variable name to the expression whose value for the current token replaces
	 * that variable in the form.
	 */
	protected Map<EntityName,Expression> inputBindings = null;
	protected EntityName[] outputVars = null;

	public QueryNode( final ReteNet rete, ReteNode[] successors, QueryForm form,
					  Map<EntityName,Expression> inputBindings, EntityName[] outputVars,
					  String factBaseName, boolean isPositive )	{

		super( rete, successors );
		this.form = form;
		this.inputBindings = inputBindings;
		this.outputVars = outputVars;
		this.factBaseName = factBaseName;
		this.isPositive = isPositive;
	}

	@Override
	public void operate(Token token) throws BaseException {

		// Replace the input variables of the query form by their values for
		// this token, run the query on the named fact base, and pass tokens
		// binding the output values forward.
		
		class SubstitutionMap implements Substitution	{
			
			public Map<EntityName,Expression> sm = new HashMap<EntityName,Expression>();

			@Override
			public Expression replacement(Var key) {
				Expression mt = sm.get(key.getEntityName());
				// A variable with no binding is returned unchanged, so it stays a variable in the
				// rewritten form.
				if (mt == null) return key;
				return mt;
			}
			
			public void replace( EntityName en, Expression exp ) {  sm.put( en, exp );	}
		}
		
		SubstitutionMap sm = new SubstitutionMap();
		for (EntityName en: inputBindings.keySet())	{
			Expression exp = inputBindings.get(en);
			Thing bound = null;
			// Call expressions are invoked with the rete net and the token; any other expression
			// is read from the token through getValue.
			if (exp instanceof Call)
				bound = ((Call) exp).invoke( rete, token );
			else
				bound = exp.getValue(token);
			sm.replace( en, bound );
		}
		
		TopQuery query = form.replaceVars(sm).constructTopQuery(outputVars);

		QueryFactBase fb = rete.getQueryFactBase( factBaseName );
		// A name the rete net does not know fails the whole operation rather than matching
		// nothing.
		if (fb == null)
			throw new BaseException("Rete Network", "Attempt to query an unregistered fact base named \"" + factBaseName + "\".");
		
		Collection<Thing[]> collection = query.evaluate( fb, rete );
		if (isPositive)	{
			for (Thing[] q : collection)	{
				Token newToken = token;
				int qLen = q.length;
				// An asserted token gains each row value as a BindToken, any other token as an
				// UnbindToken, and each link is observed before only the outermost token is fired.
				// Example: a row of two values turns token T into a chain of two tokens over T.
				if (token.isAsserted()) {
					for (int i = 0; i < qLen; i++) {
						newToken = new BindToken(newToken, q[i]);
						rete.observe(64, newToken);
					}
				}else	{
					for (int i = 0; i < qLen; i++) {
						newToken = new UnbindToken(newToken, q[i]);
						rete.observe(128, newToken);
					}
				} // Endof retract
				fire( newToken );
			} // Endof pushing outputs forward
		}else if (collection.size() == 0) fire( token );
	}


	@Override
	public void display( StringBuilder builder, final String indent ) {
		if (isPositive)	builder.append(" Query node");
		else	builder.append(" Negated query node");
		if (factBaseName != null)
			builder.append(" for fact base ").append(factBaseName);
		builder.append('\n');
		
		String indentPlus = indent + "  ";
		builder.append(indent).append("Input variables:\n");
		for (EntityName var : inputBindings.keySet())
			builder.append(indentPlus).append(var).append('\n');
		form.display( builder, indent );
		builder.append(indent).append("Output variables:\n");
		for (EntityName var : outputVars)
			builder.append(indentPlus).append(var).append('\n');
		// Drops the final newline so the caller decides how the text ends; with no output
		// variables this is the one after "Output variables:".
		builder.setLength(builder.length() - 1);
		
	}

}
