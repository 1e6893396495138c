package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.QueryForm;

import java.util.Map;
import java.util.Set;

/**
 * <b>Embedded</b>
 * <p>
 * Represents an ASK() clause in a query
 */
public class Embedded implements Clause
{
    // ************************************************************** 
    // *                      Constructors
    // ************************************************************** 
    public Embedded(QueryForm form, 
        Set<EntityName> inputs, 
        Set<EntityName> outputs, 
        String factBaseName, 
        boolean isPositive)
    {
        // The input and output sets are stored by reference, so later changes made by the caller
        // show through.
        this.form = form;
        this.inputs = inputs;
        this.outputs = outputs;
        this.factBaseName = factBaseName;
        this.isPositive = isPositive;
    }

    // ************************************************************** 
    // *                     Public Properties
    // ************************************************************** 
    public QueryForm getQueryForm() { return form; }
    public Set<EntityName> getInputs() { return inputs; }
    public Set<EntityName> getOutputs() { return outputs; }
    public String getFactBaseName() { return factBaseName; }
    public boolean isPositive() { return isPositive; }

    // ************************************************************** 
    // *                     Clause Interface
    // ************************************************************** 
    public ClausePriority getPriority(Binding b) { return ClausePriority.BIND; }
    /**
     * Always reports free variables, whatever the binding.
     */
    public boolean hasFreeVariables(Binding b) { return true; }

    public void mapVariableNames(Map<EntityName, Expression> map)
    {
        // Variable names come only from the query form. The input and output sets are not
        // consulted.
        form.mapVariableNames(map);
    }

    // no-op
    public void queryEvalTraversal(Visitor<EntityName> v) { }

    /**
     * Only the query form is substituted. The inputs, outputs, fact base name and polarity go to
     * the new clause as they stand.
     */
    public Clause replaceVars(Substitution subst)
    {
        return new Embedded(form.replaceVars(subst), inputs, outputs, factBaseName, isPositive);
    }

    /**
     * Shows only the query form, without polarity or fact base name.
     */
    public void display(StringBuilder sb, String indent) { form.display(sb, indent); }

    // ************************************************************** 
    // *                      Private Data
    // ************************************************************** 
        /// the ASK() qform
    protected QueryForm form;

    /// the variables bound outside the query needed to answer it
    protected Set<EntityName> inputs;

    /// the variables bound by the query that will be used outside the query
    protected Set<EntityName> outputs;

    /// The names of the fact base used to do queries.
    protected String factBaseName = null;

    /// is this clause positive or negative
    protected boolean isPositive = true;

} // class Embedded
