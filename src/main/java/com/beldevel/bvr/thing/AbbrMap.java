/*
 * Holds the namespace environment used to resolve and display names. Document-scoped prefix
 * declarations stack over the global prefix mapper, so a lookup sees the innermost declaration and
 * falls back to the global one once every scoped declaration of that prefix is removed. Callers
 * must pair each addPrefix with a removePrefix in nested order. The base and source namespaces are
 * plain settable fields that ThingFactory reads when it resolves bare and "#" names. globalAliases
 * only records locator-to-namespace pairs.
 */
package com.beldevel.bvr.thing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The prefix and namespace environment: the global prefixes (rdf, rdfs, owl and xsd are always
 * present), document-scoped prefixes, the base and source namespaces, and global aliases of
 * document locators.
 */
public class AbbrMap
{
    /** The global prefixes. */
    private final SimplePrefixMapper global = new SimplePrefixMapper();

    /** The scoped prefixes: each prefix maps to a stack of namespace texts, innermost first. */
    private final Map<String, Deque<String>> scoped = new HashMap<>();

    /** Document locators and the namespaces they denote. */
    private final Map<String, String> globalAliases = new HashMap<>();

    /** The xml:base namespace, or null. */
    private String baseNamespace = null;

    /** The default namespace of the document being read, or null. */
    private String sourceNamespace = null;

    //============================ Constructor ======================================

    public AbbrMap()
    {
    }

    //============================== Properties =====================================

    /** Records that a document locator denotes the given namespace. */
    public void putGlobalAlias( String locator, String namespaceName )
    {
        // A later call with the same locator replaces the earlier namespace.
        globalAliases.put( locator, namespaceName );
    }

    /** Sets the xml:base namespace; null means there is none. */
    public void setBaseNamespace( String ns )
    {
        baseNamespace = ns;
    }

    /** Returns the xml:base namespace, or null. */
    public String getBaseNamespace() { return baseNamespace; }

    /** Sets the default namespace of the document being read. */
    public void setSourceNamespace( String ns )
    {
        sourceNamespace = ns;
    }

    /** Returns the default namespace of the document being read, or null. */
    public String getSourceNamespace() { return sourceNamespace; }

    //=============================== Prefixes ======================================

    /** Declares a scoped prefix, hiding any outer declaration of the same prefix. */
    public void addPrefix( String prefix, String uri )
    {
        // computeIfAbsent creates the stack on the first declaration of a prefix. push puts the
        // new namespace at the head, where getNamespace peeks, so the latest declaration wins
        // until it is removed.
        scoped.computeIfAbsent( prefix, p -> new ArrayDeque<>() ).push( uri );
    }

    /** Ends the innermost scoped declaration of a prefix. */
    public void removePrefix( String prefix )
    {
        Deque<String> stack = scoped.get( prefix );
        // A prefix with no scoped declaration is ignored, so an extra removal does nothing.
        if ( stack == null ) return;
        stack.pop();
        // Dropping an emptied stack keeps every stack in the map non-empty. That way peek never
        // yields null for a listed prefix, and the lookup falls through to the global prefixes
        // instead.
        if ( stack.isEmpty() ) scoped.remove( prefix );
    }

    /** Returns the namespace text of a prefix, scoped declarations first, or null. */
    public String getNamespace( String prefix )
    {
        Deque<String> stack = scoped.get( prefix );
        // For example, addPrefix("ex","a#") then addPrefix("ex","b#") gives "b#". After one
        // removePrefix it gives "a#", and after a second it gives the global namespace of "ex", if
        // there is one.
        if ( stack != null ) return stack.peek();
        Abbr abbr = global.getPreferredAbbreviation( prefix );
        return ( abbr == null ) ? null : abbr.getText();
    }

    /** Returns the global abbreviation of a namespace text, or null. */
    public Abbr getAbbreviation( String namespace )
    {
        // Only global prefixes are consulted, so scoped declarations never affect display names.
        return global.getAbbreviation( namespace );
    }

    //=============================== Display =======================================

    /** Appends the xmlns declarations of the global prefixes, each preceded by a newline and
        the indentation. */
    public void displayGlobalDeclarations( StringBuilder sb, String indent )
    {
        global.displayDeclarations( sb, indent );
    }
}
