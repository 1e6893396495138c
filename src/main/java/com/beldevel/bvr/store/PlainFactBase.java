/*
 * Keeps facts in a FactSet with a sort order, and turns them into arrays, lines of text or
 * RDF/XML. Every reader goes through getFacts, which builds a fresh array on each call, sorted
 * only for ascending or descending order. The token overloads act on the token's fact and change
 * nothing when it has none. After close the set is null, so every later call throws
 * NullPointerException.
 */
package com.beldevel.bvr.store;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.Abbr;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.TypedData;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.FactSet;

import java.util.Iterator;

import static org.apache.commons.text.StringEscapeUtils.escapeXml10;

/**
 * A plain, unindexed set of facts.
 */
public class PlainFactBase implements FactBase
{

    protected FactSet facts;
    protected SortOrder factOrder;

    public PlainFactBase()
    {
        // Starts empty with RANDOM order, which getFacts leaves to the set's own iteration order.
        this(new FactSet(), SortOrder.RANDOM);
    }

    public PlainFactBase(FactSet facts, SortOrder factOrder)
    {
        this.facts = facts;
        this.factOrder = factOrder;
    }

    /** Releases the facts. */
    public void close()
    {
        facts = null;
    }

    @Override
    public boolean insert(Fact fact)
    {
        return facts.add(fact);
    }

    /** Inserts the fact of the token, if it has one. */
    public boolean insert(Token token)
    {
        Fact fact = token.getFact();
        return (fact != null) && facts.add(fact);
    }

    public boolean remove(Fact fact)
    {
        return facts.remove(fact);
    }

    /** Removes the fact of the token, if it has one. */
    public boolean remove(Token token)
    {
        Fact fact = token.getFact();
        return (fact != null) && facts.remove(fact);
    }

    /**
     * The facts, sorted when the fact order asks for it.
     */
    @Override
    public Fact[] getFacts()
    {
        // The loop reads exactly size facts, so the iterator must yield that many.
        Fact[] result = new Fact[facts.size()];
        Iterator<Fact> it = (factOrder == SortOrder.ASCENDING || factOrder == SortOrder.DESCENDING)
            ? new Fact.SortedFactIterator(facts.iterator(), facts.size(), factOrder == SortOrder.ASCENDING)
            : facts.iterator();
        for (int i = 0; i < result.length; i++) result[i] = it.next();
        return result;
    }

    /**
     * One rdf:Description per fact whose subject is a resource. A predicate is written with its
     * prefix when the abbreviations know its namespace, or else with a namespace of its own.
     */
    @Override
    public String toRDFFast(AbbrMap abbreviations, ThingFactory factory)
    {
        StringBuilder sb = new StringBuilder();
        for (Fact fact : getFacts())
        {
            Asset subject = fact.getSubject().toAsset();
            Asset predicate = fact.getPredicate().toAsset();
            if (subject == null || predicate == null) continue;
            String uri = predicate.getURI(factory);
            // Splits the URI into a namespace and a local name. It steps back over name
            // characters, then forward to the first valid start character. Example: for ex:1abc
            // the backward scan stops after the colon and the digit is skipped, giving namespace
            // ex:1 and local name abc.
            int split = uri.length();
            while (split > 0 && isNameChar(uri.charAt(split - 1))) split--;
            while (split < uri.length() && !isNameStart(uri.charAt(split))) split++;
            // A URI made only of name characters, or one with no letter or underscore to start a
            // local name, cannot be written as an element and is left out.
            if (split == 0 || split == uri.length()) continue;
            String namespace = uri.substring(0, split);
            Abbr abbr = abbreviations.getAbbreviation(namespace);
            // An empty prefix counts as none, since it would make the element name start with a
            // colon.
            String prefix = (abbr != null && abbr.getPrefix() != null && abbr.getPrefix().length() > 0)
                ? abbr.getPrefix() : null;
            String element = (prefix != null ? prefix : "ns") + ":" + uri.substring(split);

            sb.append("\n  <rdf:Description rdf:about=\"").append(escapeXml10(subject.getURI(factory)))
              .append("\">\n    <").append(element);
            // Without a known prefix the element declares ns itself, so each such element carries
            // its own namespace declaration.
            if (prefix == null) sb.append(" xmlns:ns=\"").append(escapeXml10(namespace)).append('"');
            Thing object = fact.getObject();
            // A resource object becomes a self-closing rdf:resource element; a data object gets
            // text content with a language or a datatype.
            if (object.toAsset() != null)
            {
                sb.append(" rdf:resource=\"").append(escapeXml10(object.toAsset().getURI(factory))).append("\"/>");
            }
            else
            {
                if (object instanceof PlainData)
                {
                    PlainData plain = (PlainData) object;
                    if (plain.getLanguage() != null) sb.append(" xml:lang=\"").append(escapeXml10(plain.getLanguage())).append('"');
                    sb.append('>').append(escapeXml10(plain.getLexicalForm()));
                }
                else
                {
                    String type = (object instanceof TypedData) ? ((TypedData) object).getDatatypeURI() : null;
                    if (type != null) sb.append(" rdf:datatype=\"").append(escapeXml10(type)).append('"');
                    // Data other than plain data is written from toString, with rdf:datatype only
                    // when it is typed data with a datatype URI.
                    sb.append('>').append(escapeXml10(object.toString()));
                }
                sb.append("</").append(element).append('>');
            }
            sb.append("\n  </rdf:Description>");
        }
        // Each description starts with a newline and one more ends the text, so an empty base
        // gives a single newline.
        sb.append('\n');
        return sb.toString();
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    private static boolean isNameStart(char c)
    {
        return Character.isLetter(c) || c == '_';
    }

    public String showInternalStructure()
    {
        return facts.showInternalStructure();
    }

    /**
     * One fact per line.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (Fact fact : getFacts()) sb.append(fact).append('\n');
        return sb.toString();
    }
}
