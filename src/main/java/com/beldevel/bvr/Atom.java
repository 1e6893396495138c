/*
 * Models one subject-predicate-object pattern and forwards each Clause operation to its three slot
 * expressions, always in subject, predicate, object order. The priority and free-variable checks
 * combine the answers of the slots. replaceVars builds a new Atom and leaves this one unchanged,
 * since its slots are final.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * A triple pattern in a query body. Each slot is an {@link Expression}:
 * a variable, a constant thing or a wrapper.
 */
public class Atom implements Clause
{
    /** The subject, predicate and object slots. */
    private final Expression subject, predicate, object;

    /**
     * Constructs a triple pattern.
     * @param subject Subject slot
     * @param predicate Predicate slot
     * @param object Object slot
     */
    public Atom(Expression subject, Expression predicate, Expression object)
    {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

    /**
     * Returns the expression on the given slot.
     * @param slot Slot position
     * @return Expression of the slot
     */
    public Expression getSlot(SlotPosition slot)
    {
        switch (slot)
        {
        case SUBJECT:
            return subject;
        case PREDICATE:
            return predicate;
        case OBJECT:
            return object;
        default:
            // A slot position outside the three cases yields null.
            return null;
        }
    }

    /**
     * Returns {@link ClausePriority#BOUND} if some slot has a value under
     * the binding, {@link ClausePriority#EXIST} if not but some slot is an
     * unbound existential variable, and {@link ClausePriority#FREE} otherwise.
     */
    @Override
    public ClausePriority getPriority(Binding binding)
    {
        // Set once any slot reports EXIST, while BOUND from any slot ends the loop at once, so
        // BOUND outranks EXIST, which outranks FREE. Example: slots FREE, EXIST, BOUND give BOUND;
        // FREE, EXIST, FREE give EXIST.
        boolean exist = false;
        for (SlotPosition sp : SlotPosition.values())
        {
            ClausePriority p = getSlot(sp).getPriority(binding);
            if (p == ClausePriority.BOUND)
                return ClausePriority.BOUND;
            if (p == ClausePriority.EXIST)
                exist = true;
        }
        return exist ? ClausePriority.EXIST : ClausePriority.FREE;
    }

    @Override
    public boolean hasFreeVariables(Binding binding)
    {
        // Short-circuits: once the subject reports a free variable, the predicate and object are
        // not asked.
        return subject.hasFreeVariables(binding)
            || predicate.hasFreeVariables(binding)
            || object.hasFreeVariables(binding);
    }

    @Override
    public void mapVariableNames(Map<EntityName, Expression> map)
    {
        subject.mapVariableNames(map);
        predicate.mapVariableNames(map);
        object.mapVariableNames(map);
    }

    @Override
    public void queryEvalTraversal(Visitor<EntityName> visitor)
    {
        subject.queryEvalTraversal(visitor);
        predicate.queryEvalTraversal(visitor);
        object.queryEvalTraversal(visitor);
    }

    @Override
    public Clause replaceVars(Substitution substitution)
    {
        // Each slot substitutes on its own, and the new atom holds whatever each slot's
        // replaceVars returns.
        return new Atom(subject.replaceVars(substitution),
                        predicate.replaceVars(substitution),
                        object.replaceVars(substitution));
    }

    /**
     * Writes "(s p o)" on one line.
     */
    @Override
    public void display(StringBuilder sb, String indent)
    {
        // Built from toString, so the displayed and string forms always match; the indent comes
        // first and a newline ends the line.
        sb.append(indent).append(this).append('\n');
    }

    @Override
    public String toString()
    {
        return "(" + subject + " " + predicate + " " + object + ")";
    }
}
