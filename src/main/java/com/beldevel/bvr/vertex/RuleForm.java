package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.function.Call;

/**
 * A compiled rule: its name, salience, body clauses and head actions.
 */
public class RuleForm {

    protected String name;
    protected int salience;
    protected Clause[] body;
    protected Call[] head;

    public RuleForm(String name, int salience, Clause[] body, Call[] head) {
        this.name = name;
        this.salience = salience;
        this.body = body;
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public int getSalience() {
        return salience;
    }

    public Clause[] getBody() {
        return body;
    }

    public Call[] getHead() {
        return head;
    }

    @Override
    public String toString() {
        return name;
    }
}
