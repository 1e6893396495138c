/*
 * Parses RDF into the inherited world, records log messages at chosen severities, and turns the
 * statements of each namespace into facts, DOM elements or text through the thing factory.
 * Messages are gathered in a deduplicated buffer and thrown as one BaseException by downloadRDF
 * once parsing ends. For assertStatements, initializeNamespaceCollection and
 * initializeStatementCollection must run first; they set up the shared sets that gather statements
 * across calls and the record of namespaces already gathered. Before use, each namespace name is
 * normalized to end in '#'.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.compile.ParsedDocument;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.krdf.Location;
import com.beldevel.krdf.Log;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Statement;
import com.beldevel.krdf.World;
import com.beldevel.kxsd.Schema;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BaseWorld extends World
{
    /**
     * Builds facts and elements from statements, supplies abbreviations, and is cleared after each
     * download.
     */
    private ThingFactory factory;

    /** Log severities that are collected as import messages. */
    private static Set<Integer> severities = new HashSet<> (10);

    /**
     * Only these severity codes are recorded by log; a call with any other code is dropped.
     */
    static
    {
        severities.add( 0 );
        severities.add( 1 );
        severities.add( 2 );
        severities.add( 3 );
        severities.add( 4 );
        severities.add( 6 );
        severities.add( 8 );
        severities.add( 9 );
        severities.add( 10 );
        severities.add( 11 );
    }

    /**
     * Both stay null until the first message and are reset to null by check, so each download
     * reports only its own messages.
     */
    private HashSet<String> messageSet = null;
    private StringBuilder messages = null;

    /**
     * Public and static, so a change here affects every BaseWorld constructed afterwards.
     */
    public static HashMap<String, String> parameters = new HashMap<> (2);

    static
    {
        parameters.put( "AttributeURI", "accept" );
    }

    //=================================== Constructor =========================================

    public BaseWorld( ThingFactory factory )
    {
        super( parameters );
        this.factory = factory;
        schema = null;
    }

    //=================================== Properties ==========================================

    public void setSchema( Schema schema )
    {
        this.schema = schema;
    }

    /** Discards the record of downloaded namespaces. */
    public void discardNonstandardNamespaces()
    {
        downloadedNamespaces = null;
        this.getResourceCount();
    }

    //=============================== Basic Methods ===========================================

    public boolean isSignificant( Statement statement )
    {
        // Drops only statements whose object is rdfsLiteral, whose predicate is rdfType and
        // whose subject is a literal. Every other statement is kept.
        if ( statement.object() == rdfsLiteral
          && statement.predicate() == rdfType
          && statement.subject().getLiteral() != null )
            return false;
        else
            return true;
    }

    /**
     * Stays null until initializeStatementCollection runs with a non-null order; while null,
     * assertStatements throws.
     */
    Set<LocatedStatement> downloadedStatements = null;

    /**
     * Orders by normalized namespace name, then by statement text, so "a#" sorts before "b#"
     * whatever the statements are. Two statements with equal name and text compare as 0, and a
     * TreeSet keeps only one of them.
     */
    Comparator<LocatedStatement> comparator
        = new Comparator<LocatedStatement>()
        {
        @Override
		public int compare( LocatedStatement s1, LocatedStatement s2 )
            {
                int order = s1.location.compareTo( s2.location );
                if ( order != 0 ) return order;

                return s1.statement.toString().compareTo( s2.statement.toString() );
            }
        };

    /**
     * Namespaces already gathered, so a later assertStatements call does not gather their
     * statements again.
     */
    Set<Namespace> downloadedNamespaces = null;

    /** Must be called before assertStatements() is called. */
    public void initializeNamespaceCollection()
    {
        downloadedNamespaces = new HashSet<> ();
    }

    /** Must be called before assertStatements() is called. */
    public void initializeStatementCollection( SortOrder order )
    {
        // A null order leaves no collection, RANDOM gives a HashSet with unspecified iteration,
        // and every other order gives a TreeSet sorted by the comparator.
        if ( order == null )
            downloadedStatements = null;
        else if ( order == SortOrder.RANDOM )
            downloadedStatements = new HashSet<> ();
        else
            downloadedStatements = new TreeSet<> (comparator);
    }

    /** This method converts the downloaded RDF statements into Facts and adds
        them to a Document. */
    public void assertStatements( ParsedDocument doc, SortOrder order ) throws BaseException
    {
        if ( downloadedStatements == null || downloadedNamespaces == null )
          throw new BaseException( "Compile",
              "Downloaded RDF statements are not properly defined." );

        for ( Iterator<Namespace> namespaces = namespaces(); namespaces.hasNext(); )
        {
            Namespace namespace = namespaces.next();
            // Skips namespaces gathered by an earlier call.
            if ( downloadedNamespaces.contains( namespace ) ) continue;

            // A null name becomes "#", and a name such as "ex" becomes "ex#"; a name already
            // ending in '#' is kept as it is.
            String namespaceName = namespace.toString();
            if ( namespaceName == null )
                namespaceName = "#";
            else if ( ! namespaceName.endsWith( "#" ) )
                namespaceName = namespaceName + "#";

            for ( Statement statement : namespace.getStatementsWithoutImports() )
            {
                if ( isSignificant( statement ) )
                    downloadedStatements.add( new LocatedStatement( namespaceName, statement ) );
            }

           // Recorded only after all its statements are gathered.
           downloadedNamespaces.add( namespace );
        }

        // DESCENDING replays the collected statements in reverse order
        if ( order != null && order == SortOrder.DESCENDING )
        {
            // DESCENDING always gets a TreeSet here, so walking the copied array backwards adds
            // the facts in reverse comparator order. The set is not emptied, so each call adds
            // every statement gathered so far.
            LocatedStatement[] items = new LocatedStatement[downloadedStatements.size()];
            downloadedStatements.toArray( items );
            for ( int k = items.length - 1; k >= 0; k-- )
            {
                LocatedStatement item = items[k];
                doc.add( factory.constructFact( item.statement, item.location ) );
            }
        }
        else
        {
            for ( LocatedStatement item : downloadedStatements )
                doc.add( factory.constructFact( item.statement, item.location ) );
        }
    }

    public void convertImportedStatements( Document domDoc ) throws BaseException
    {
        // Facts go under the document's first child, and an empty document first gets a BaseVISor
        // element to hold them.
        Node top = domDoc.getFirstChild();

        if (top == null)
        {
            top = domDoc.createElement( "BaseVISor" );
            domDoc.appendChild( top );
        }

        // Every namespace is converted on each call; no record of earlier work is kept here.
        for ( Iterator<Namespace> namespaces = namespaces(); namespaces.hasNext(); )
        {
            Namespace namespace = namespaces.next();
            String namespaceName = namespace.toString();

            if ( namespaceName == null )
                namespaceName = "#";
            else if ( ! namespaceName.endsWith( "#" ) )
                namespaceName += "#";

            for ( Statement statement : namespace.getStatementsWithoutImports() )
            {
                if ( isSignificant( statement ) )
                {
                    top.appendChild( factory.constructElement( domDoc, statement, namespaceName ) );
                }
            }
        }
    }

    public void displayImportedStatements( StringBuilder fb ) throws BaseException
    {
        for ( Iterator<Namespace> namespaces = namespaces(); namespaces.hasNext(); )
        {
            Namespace namespace = namespaces.next();
            String namespaceName = namespace.toString();

            if ( namespaceName == null )
                namespaceName = "#";
            else if ( ! namespaceName.endsWith( "#" ) )
                namespaceName += "#";

            for ( Statement statement : namespace.getStatementsWithoutImports() )
            {
                if ( isSignificant( statement ) )
                {
                    factory.constructFact( statement, namespaceName )
                        .documentDisplay( fb, "" );
                    // One displayed fact per line.
                    fb.append( '\n' );
                }
            }
        }
    }

    @Deprecated
    public void printImportedStatements(PrintStream out, Set<String> alreadyWritten) throws BaseException {
		StringBuilder fb = new StringBuilder();
		for (Iterator<Namespace> namespaces = namespaces(); namespaces.hasNext();) {
			Namespace namespace = namespaces.next();
			String namespaceName = namespace.toString();

			if (namespaceName == null)
				namespaceName = "#";
			else if (!namespaceName.endsWith("#"))
				namespaceName += "#";

			// Anonymous namespaces are written every time and never recorded. A named one is
			// skipped if it is in alreadyWritten, and it is added there only after at least one
			// statement was printed.
			boolean bAnonymous = ThingFactory.anonymousPattern
					.matcher(namespaceName).matches();
			if (!bAnonymous && alreadyWritten.contains(namespaceName))
				continue;
			List<Statement> statements = namespace.getStatementsWithoutImports();
			boolean bHasOutput = false;
			for (Statement statement : statements) {
				if (isSignificant(statement)) {
					factory.constructFact(statement, namespaceName)
							.documentDisplay(fb, "");
					out.println(fb.toString());
					// Cleared after each print so the buffer holds only one fact at a time.
					fb.setLength(0);
					bHasOutput = true;
				}
			}
			if (bHasOutput && !bAnonymous)
				alreadyWritten.add(namespaceName);
		}
	}

    /**
     * Pairs a statement with its normalized namespace name. It does not override equals or
     * hashCode, so a HashSet keeps every instance, while a TreeSet merges pairs that the
     * comparator ranks equal.
     */
    public static class LocatedStatement
    {
        Statement statement;
        String location;

        LocatedStatement( String location, Statement statement )
        {
            this.location = location;
            this.statement = statement;
        }
    }

    //================================= Misc Methods ==========================================

    @Override
    public void log(int severity, Object part1, Object part2)
    {
        if ( severities.contains( severity ) )
            this.addMessage( new Log( severity, part1, part2, new Location( this ) ) );
    }

    private void check() throws BaseException
    {
        // Nothing was collected, so the download succeeded and nothing is thrown.
        if ( messageSet == null || messages == null ) return;

        // With two messages "A" and "B", the thrown text becomes "\nA\nB\n", starting the list on
        // its own line; a single message gets no leading break.
        if ( messageSet.size() > 1 ) messages.insert( 0, '\n' );
        messageSet = null;
        String messageLog = messages.toString();
        messages = null;

        throw new BaseException( "RDF Import", messageLog );
    }

    //================================ Input Methods ==========================================

    public void downloadRDF( InputStream input, String locator ) throws BaseException
    {
        // The locator is required because it becomes the key of the global alias.
        if (locator == null || locator.length() == 0)
            throw new BaseException( "Compile",
              "Attempt to download an RDF document from an unknown source location." );

        try
        {
            Namespace namespace = downloadOntology( input );
            AbbrMap abbreviations = factory.getAbbreviations();
            if ( abbreviations != null )
            {
                String namespaceName = namespace.toString();
                if ( namespaceName == null )
                    namespaceName = "#";
                else if ( ! namespaceName.endsWith( "#" ) )
                    namespaceName += "#";
                // Maps the locator to the normalized name of the parsed namespace, so references
                // by location resolve to that namespace.
                abbreviations.putGlobalAlias( locator, namespaceName );
            }
        }
        catch (Exception e)
        {
            // The exception text and its stack frames become one collected message, so check
            // reports it together with any logged messages instead of it being thrown here.
            StringBuilder fb = new StringBuilder( e.toString() );
            for ( StackTraceElement location : e.getStackTrace() )
                fb.append( "\n  at " ).append( location );
            addMessage( "RDF parse failed due to: " + fb );
        }
        // Runs whether parsing succeeded or failed, before check may throw.
        factory.clear();
        this.check();
    }

    //============================= Output Methods ==============================

    /** Adds a message string to the collection of failure messages. */
    private void addMessage( Object message )
    {
        // Duplicate texts are dropped, and the first occurrences keep their order.
        String msg = message.toString();
        if ( messageSet == null ) messageSet = new HashSet<> ();
        if ( ! messageSet.contains( msg ) )
        {
            if ( messages == null ) messages = new StringBuilder();
            messages.append( msg ).append( '\n' );
            messageSet.add( msg );
        }
    }
}

//======================================= EOF ==========================================
