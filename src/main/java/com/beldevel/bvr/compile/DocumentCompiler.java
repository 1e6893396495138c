/*
 * Compiles rule documents through a BaseCompiler and, when the compiled source declares OWL2
 * includes, loads each included ontology with OWL API parsers into one ReteNet built from the
 * compiled BaseFactory. The three compile entry points store the new factory in a field and then
 * hand off to handleSourceWithOwl2Include, while compileBaseSource refuses any OWL2 content. The
 * rete, the datatype handler and the set of encountered ontology IRIs live on the instance, so
 * later compiles and addAdditionalOwlOntology reuse them. CompilationResult reads the factory and
 * datatype handler from the enclosing compiler each time it is asked.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.FunctionGroup;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.owlapi.VisOwl2DatatypeHandler;
import com.beldevel.owlapi.VisOwl2DefaultDatatypeHandler;
import com.beldevel.owlapi.VisOwl2DoNothingDatatypeHandler;
import com.beldevel.owlapi.VisTripleHandlerFactory;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyIRIMapperImpl;

public class DocumentCompiler {
	private Configuration configuration;
	private Observer observer;
	private BaseLogger log;
	private BaseFactory baseFactory;
	/**
	 * Passed with the observer to rete.register on every compile that has OWL2 includes.
	 */
	private int eventMask;
	private Map<String,String> uri2LocationMap;
	private BaseCompiler baseCompiler;
	/**
	 * Built lazily from the first factory that has OWL2 includes; later compiles on this instance
	 * parse into the same net.
	 */
	private ReteNet rete=null; //for processing owl2 includes
	private boolean clearTmpDir;
	private VisTripleHandlerFactory tripleHandlerFactory;
	/**
	 * Chosen once, on the first ontology parse, from the datatype-related configuration flags;
	 * later parses reuse it.
	 */
	private VisOwl2DatatypeHandler dtHandler;
	private ThingFactory thingFactory;
	/**
	 * Shared by reference with every VisTripleHandlerFactory built here and filled by
	 * VisOntLoaderListener, so its contents carry over between parses.
	 */
	private HashSet<String> encounteredOntologies=new HashSet<String>();

	
	public DocumentCompiler(Configuration configuration,
			Map<String, String> uri2LocationMap, Observer observer, int eventMask, BaseLogger log) throws BaseException
	{
		this.configuration=configuration;
		this.observer=observer;
		
		//determine if OWL2 temp files are to be deleted after loading the ontology
	    this.clearTmpDir=configuration.getBooleanValue(Configuration.Parameter.CleanupParserTemp);

		
		// A null logger falls back to one named after this class.
		if (log != null)
			this.log=log;
		else
			this.log=new BaseLogger(DocumentCompiler.class);
		
		baseCompiler=new BaseCompiler(configuration);
		// Taken from the same BaseCompiler, so getThingFactory and the OWL parsers work with one
		// ThingFactory.
		thingFactory=baseCompiler.getThingFactory();
		
		this.uri2LocationMap=uri2LocationMap;
		this.eventMask=eventMask;
	}
	
	/**
	 * Returns a result with a null rete and a zero duration when the document has no OWL2
	 * includes.
	 */
	public CompilationResult compile(
			String baseFilename)
					throws BaseException
	{
		//compile the baseFilename
		this.baseFactory=baseCompiler.compile(baseFilename);
		
		//if there exists an OWL2 include, parse it
		if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		{
			return handleSourceWithOwl2Include(baseFactory);
		}
		else
			return new CompilationResult(null,0L);
	}

	public CompilationResult compileString(String bvrInput) throws BaseException {
		//compile the baseString
		this.baseFactory=baseCompiler.compileString(bvrInput);
		
		//if there exists an OWL2 include, parse it
		if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		{
			return handleSourceWithOwl2Include(baseFactory);
		}
		else
			return new CompilationResult(null,0L);
	}
	
	
	/**
	 * The context mask is applied to the shared BaseCompiler before compiling; the rest matches
	 * compileString(String).
	 */
	public CompilationResult compileString(String bvrInput,
			short contextMask) throws BaseException {
		
		//set the context for the compiler
		baseCompiler.setContexts(contextMask);
		
		//compile with the compiler
		this.baseFactory=baseCompiler.compileString(bvrInput);
		
		//if there exists an OWL2 include, parse it
		if (baseCompiler.getOwl2Includes() != null && !baseCompiler.getOwl2Includes().isEmpty())
		{
			return handleSourceWithOwl2Include(baseFactory);
		}
		else
			return new CompilationResult(null,0L);
	}
	
	private CompilationResult handleSourceWithOwl2Include(BaseFactory bf) throws BaseException {
		// The time between these two readings is reported as the rete construction duration.
		long reteCreationStartTime = System.nanoTime(); 
		//create instance of rete if it does not exist
		if (rete==null)
		{
			//create the rete
			rete=bf.constructReteNet();
		}
		long owl2StartTime = System.nanoTime(); 
		
		//register observer
		rete.register(eventMask, observer);
		
		// A datatype error counts against the compile whose documents hold it, not later ones.
		if (dtHandler != null)
			dtHandler.compilationStarted();

		//get all owl2 includes
		Set<String> owl2Includes=baseCompiler.getOwl2Includes();
		
		//for each owl2 include, parse it
		for (String iri : owl2Includes)
		{
			//try to parse the ontologies
			log.info("owlAPI parsing " + iri);
			// The first include that fails stops the loop, so later includes are not parsed; the
			// cause has already been logged.
			if (!parseWithOwlApiParsers(rete,baseCompiler.getThingFactory(),iri,encounteredOntologies))
			{
				//error during owlapi parsers
				throw new BaseException("parsing","Failed to parse input");
			}
		}
		
		//clear owl2 includes from baseCompiler
		baseCompiler.clearOwl2Includes();
		
		// Callers enter only with at least one include, and each parse assigns dtHandler before
		// anything else, so it is set here.
		dtHandler.allParsingCompleted(rete);

		// For example, readings of 1000 ns and 4000 ns give 3000; when the rete already exists the
		// span covers only the null check.
		return new CompilationResult(rete,owl2StartTime-reteCreationStartTime);		
	}
	
	/**
	 * A BaseSource is compiled into a factory only; OWL2 includes raise a BaseException after the
	 * factory field has been replaced.
	 */
	public CompilationResult compileBaseSource(BaseSource bs) throws BaseException {
		//compile the source into a baseFactory
		this.baseFactory=baseCompiler.compile(bs);
		
		//an OWL2 include is not allowed here
		if (baseCompiler.getOwl2Includes() == null || baseCompiler.getOwl2Includes().isEmpty())
		{
			return new CompilationResult(null,0L);
		}
		else
		{
			throw new BaseException("compilation","source must not include owl2 content");
		}
	}
	
	

	/**
	 * Reports failure by returning false after logging instead of throwing, so callers decide
	 * whether to raise an error.
	 */
	private boolean parseWithOwlApiParsers(ReteNet rete,
			ThingFactory thingFactory, String location, HashSet<String> encounteredOntologies) {
		
		//get the temp dir directory
		String tmpDirName=System.getProperty("java.io.tmpdir")+File.separator+"_vis";
		
		// Needs to be called before the triple handler factory is initialized
		try {
			// Ensure a Vis-specific datatype handler is installed
			if (configuration.getBooleanValue(Configuration.Parameter.DatatypeSemantics) ||
					configuration.getBooleanValue(Configuration.Parameter.DataPropertyRangeCheck)) {
				// The default handler is built with the rete's ThingFactory and abbreviations; the
				// do-nothing handler is used when neither datatype semantics nor range checking is
				// enabled.
				if (this.dtHandler == null) {
					this.dtHandler=new VisOwl2DefaultDatatypeHandler(rete.getThingFactory(),rete.getAbbreviations(),
						configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks),log);
				}
			}
			else {
				if (this.dtHandler == null) {
					this.dtHandler=new VisOwl2DoNothingDatatypeHandler();
				}
			}
		
			//create a triple handler factory that tells the parsers how to handle triples
			tripleHandlerFactory=new VisTripleHandlerFactory(rete,thingFactory,dtHandler,
					encounteredOntologies, configuration);
		
			//get a manager
			OWLOntologyManager manager =
					OWLManager.createOWLOntologyManager(
							new OWLDataFactoryImpl(),tripleHandlerFactory,tmpDirName);
		
	        // Returning false here skips loading, so nothing from this location reaches the rete.
	        if (manager == null)
	        {
	        	log.error("Failed to create OWL Manager, see log for details");
	        	return false;
	        }

	        // Without a map, neither the IRI mapper nor the loader listener is installed, so loads
	        // are not recorded by VisOntLoaderListener.
	        if (uri2LocationMap != null)
	        {
	        	OWLOntologyIRIMapperImpl iriMapperImpl = new OWLOntologyIRIMapperImpl();

	        	Iterator<String> it = uri2LocationMap.keySet().iterator();

	        	while (it.hasNext())
	        	{
	        		String key = it.next();
	        		// Each key is mapped to its location; a value that is not a valid URI throws,
	        		// and the generic catch below turns that into false.
	        		iriMapperImpl.addMapping(IRI.create(key), IRI.create(new URI(uri2LocationMap.get(key))));
	        	}

	        	manager.addIRIMapper(iriMapperImpl);

	        	//set Ontology Loader to record loaded ontologies
	        	manager.addOntologyLoaderListener(new VisOntLoaderListener());
	        }

	        // The triple handler factory receives the manager before loading starts.
	        tripleHandlerFactory.setOWLOntologyManager(manager);

	        //load the ontology
	        manager.loadOntology(IRI.create(URI.create(location)));

	        manager.postProcessOntology();
    		        
	        OWLDataFactory dataFactory = manager.getOWLDataFactory();
	        dataFactory.showSize();
	        dataFactory.purge();
	        
	        // Temporary files under the _vis directory are removed only when CleanupParserTemp is
	        // set.
	        if (clearTmpDir)
	        {
	        	OWLManager.clearTmpDir(tmpDirName, true);       	
	        }
	        
	 	   return true;
		}
		catch(OWLOntologyCreationException e)
		{
			// Both handlers log the location and the exception the same way; the creation
			// exception is caught separately from other failures.
			log.error("Failed to parse " + location + " with owlapi " + e.toString());
			return false;
		}
		catch(Exception e)
		{
			log.error("Failed to parse " + location + " with owlapi " + e.toString());
			return false;
		}
	}

	//listener for ontology loaded event
	public class VisOntLoaderListener implements OWLOntologyLoaderListener {

		@Override
		public void finishedLoadingOntology(LoadingFinishedEvent event) {
		}

		@Override
		public void startedLoadingOntology(LoadingStartedEvent event) {
			// Only ontologies that have an ontology IRI are recorded and logged.
			IRI iri=event.getOntologyID().getOntologyIRI();
			if (iri != null)
			{
				//add ont iri to list of loaded ontologies
				encounteredOntologies.add(iri.toString());
				
				//log that loading is started
				log.info("Start loading of " + iri + (event.getDocumentIRI() == null ? "" : " " + event.getDocumentIRI()));
			}
		}
	}

	/**
	 * Holds the rete and its construction time from one compile; the rete is null when nothing was
	 * parsed.
	 */
	public class CompilationResult
	{
		ReteNet rete=null;
		long reteConstructionDuration;
		CompilationResult(ReteNet rete, long reteConstructionDuration)
		{
			this.rete=rete;
			this.reteConstructionDuration=reteConstructionDuration;
		}
		public ReteNet getRete()
		{
			return rete;
		}
		
		/**
		 * Returns the enclosing compiler's current factory, so a later compile on that compiler
		 * changes what this returns.
		 */
		public BaseFactory getBaseFactory()
		{
			return baseFactory;
		}
		
		public long getReteConstructionDuration()
		{
			return reteConstructionDuration;
		}
		
		/**
		 * Also read live from the compiler; null if no ontology has been parsed yet.
		 */
		public VisOwl2DatatypeHandler getDtHandler()
		{
			return dtHandler;
		}
	}
	
	public ThingFactory getThingFactory()
	{
		return thingFactory;
	}
	public void register(FunctionGroup fg)
	{
		baseCompiler.register(fg);
	}
	
	public void register(String id, Function f) throws BaseException
	{
		baseCompiler.register(id,f);
	}
	
	public void register(Function f) throws BaseException
	{
		baseCompiler.register(f);
	}
	
	public Function getFunction(String name) throws BaseException {
		return baseCompiler.getFunction(name);
	}
	public boolean isFunction(String id)
	{
		return baseCompiler.isFunction(id);
	}
	
	public FunctionRegistry getFunctionRegistry(){
		return baseCompiler.getFunctionRegistry();
	}
	
	/**
	 * Parses into the given net using this compiler's ThingFactory, datatype handler and
	 * encountered-ontology set; a null net or any exception yields false.
	 */
	public boolean addAdditionalOwlOntology(ReteNet rn, String sOntologyLocation)
	{
		try {
			if (rn == null)
			{
				log.error("Not existing repository to add ontology to");
				log.debug("DocumentCompiler.addAdditionalOntology "
						+ " cannot add to non-existing repository");
				return false;
			}
			else
				return parseWithOwlApiParsers(rn,baseCompiler.getThingFactory(),
						sOntologyLocation,encounteredOntologies);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			return false;
		}
	}
}
