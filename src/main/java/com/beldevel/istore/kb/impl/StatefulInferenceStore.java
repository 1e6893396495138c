/*
 * Wraps a TripleStore and an InferenceEngine behind the InferenceStore interface and decides when
 * inference runs through a state machine of three singleton states kept in a StateHolder. Each
 * public operation delegates to the current state, which may switch state and then calls back the
 * private execute methods. Updates and model loads move to UPDATING without inference; the first
 * query, ask or inferred-model read after them moves to QUERYING and runs the reasoner once, and
 * later reads reuse that result. An update or load in QUERYING sends the holder to INITIAL, which
 * triggers reset(). Listeners are notified on construction and on each effective reset.
 */
package com.beldevel.istore.kb.impl;

import com.beldevel.istore.InferenceStoreException;
import com.beldevel.istore.kb.InferenceEngine;
import com.beldevel.istore.kb.InferenceEngineException;
import com.beldevel.istore.kb.InferenceStore;
import com.beldevel.istore.kb.InferenceStoreListener;
import com.beldevel.istore.kb.KBConfiguration;
import com.beldevel.istore.kb.SparqlQueryException;
import com.beldevel.istore.kb.SparqlQueryResult;
import com.beldevel.istore.kb.TripleStore;
import com.beldevel.istore.kb.TripleStoreException;
import com.beldevel.istore.util.Namespace;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.shared.PrefixMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StatefulInferenceStore implements InferenceStore {
	
	/**
	 * Replaced only when null at reset; otherwise the same store is emptied with DROP ALL and
	 * reused.
	 */
	private TripleStore tripleStore = null;
	private InferenceEngine reasoner;
	/**
	 * Each effective reset swaps in a fresh holder; the constructor also creates its own,
	 * overriding this initializer.
	 */
	private StateHolder state = new StateHolder();
	private Set<InferenceStoreListener> listeners;
	private KBConfiguration iStoreConfig;
	/**
	 * Makes the first reset, whether called directly or triggered by a QUERYING-to-INITIAL
	 * transition, a no-op.
	 */
	private boolean firstReset = true;
	
	private static final Logger logger = LoggerFactory.getLogger(StatefulInferenceStore.class);
	
	
	
	StatefulInferenceStore(KBConfiguration configuration, InferenceStoreListener listener) {
		this.iStoreConfig = configuration;
		tripleStore = TripleStoreFactory.createInstance();
		
		reasoner = InferenceEngineFactory.createInstance(configuration);
		
		listeners = new HashSet<>();
		state = new StateHolder();
		
		if(listener != null) {
			listeners.add(listener);
		}
		
		// With ontologies configured, loading goes through loadFacts and runUpdate, so the holder
		// is already in UPDATING before listeners hear of initialisation.
		loadTBox();
		
		for(InferenceStoreListener l : this.listeners) {
			try {
				l.onInferenceStoreInit();
			} catch (InferenceStoreException e) {
				// A listener failure makes construction fail with an unchecked exception.
				throw new IllegalStateException("Failed to initialize the knowledge base.", e);
			}
		}
	}
	
	
	
	/**
	 * An InferenceStoreException while loading becomes an IllegalStateException, while any other
	 * exception is only logged and the store continues with whatever was loaded.
	 */
	private void loadTBox() {
		try {
			// Load the ontologies
			Collection<File> onts = iStoreConfig.getOntologyFiles();
			logger.info("List of ontologies to be loaded in the KB: {}", onts);
			loadFacts(iStoreConfig.getOntologyFiles());
		} catch (InferenceStoreException e) {
			throw new IllegalStateException("Failed to create the inference store.", e);
		} catch(Exception ex) {
		    logger.error("Something went wrong here", ex);
        }
		
		// Register prefix namespaces for ontologies
		PrefixMapping pm = PrefixMapping.Factory.create();
		// Replaces any mapping given earlier through setPrefixMap, so after each reset the
		// Namespace prefixes are in force again.
		pm.setNsPrefixes(Namespace.getPrefixMap());
		tripleStore.setPrefixMapping(pm);
	}
	
	@Override
	public void reset() throws InferenceStoreException {
		// The first reset request is ignored
		if(firstReset) {
			firstReset = false;
			return;
		}

		// Past the first call the store is emptied (or created if null), the reasoner and holder
		// are rebuilt in INITIAL, the ontologies are reloaded, and then listeners are notified.
		if(tripleStore == null) {
			tripleStore = TripleStoreFactory.createInstance();
		} else {
			tripleStore.executeUpdate("DROP ALL");
		}
		
		reasoner = InferenceEngineFactory.createInstance(iStoreConfig);
		state = new StateHolder();
		
		loadTBox();
		
		for(InferenceStoreListener listener : listeners) {
			listener.onInferenceStoreReset();
		}
	}

	
	@Override
	public OntModel getModel() throws InferenceStoreException {
		logger.trace("Getting entire model.");
		// Defaults to the model with inferred facts, which can trigger inference.
		return state.get().executeGetModel(state, this, true);
	}

	@Override
	public OntModel getModel(boolean afterInference) throws InferenceStoreException {
		logger.trace("Getting entire model.");
		return state.get().executeGetModel(state, this, afterInference);
	}
	
	
	@Override
	public void setPrefixMap(PrefixMapping prefixMap) {
		tripleStore.setPrefixMapping(prefixMap);
	}
	
	

	@Override
	public void loadFacts(OntModel model) throws InferenceStoreException {
		state.get().executeLoadModel(state, this, model);
	}
	
	/**
	 * Loads each given file into the store with a SPARQL LOAD of its file URI.
	 * 
	 * @param ontologies ontology files to be loaded into the store
	 * @throws InferenceStoreException
	 */
	@Override
	public void loadFacts(Collection<File> ontologies) throws InferenceStoreException {
	    if(ontologies != null && !ontologies.isEmpty()) {
            // Each file becomes a file: URI and a separate LOAD update, so loading passes through
            // the state machine like any other update.
            List<String> ontIris = ontologies.stream().map(File::toURI).map(URI::toString).collect(Collectors.toList());
            for(String ont : ontIris) {
                logger.debug("Loading RDF/OWL document from {}...", ont);
                runUpdate("LOAD <" + ont + ">");
            }
        } else {
            logger.trace("There are no ontologies to load from default location.");
        }
	}
	
	@Override
	public SparqlQueryResult runQuery(String sparql) throws InferenceStoreException, SparqlQueryException {
		logger.trace("Executing SPARQL Query:\n\"{}\"", sparql);
		String json = state.get().executeQuery(state, this, sparql);
		// The raw JSON from the triple store is parsed here, after the query has already run.
		return SparqlQueryResultParser.parse(json);
	}
	
	/**
	 * This method does not parse the results and returns them as-is.
	 */
	@Override
    public String runQueryWithoutParsingResults(String sparql) throws InferenceStoreException {
        logger.trace("Executing SPARQL Query:\n\"{}\"", sparql);
        return state.get().executeQuery(state, this, sparql);
    }

	
	@Override
	public boolean runAsk(String sparql) throws InferenceStoreException {
		logger.trace("Executing SPARQL ASK:\n\"{}\"", sparql);
		return state.get().executeAsk(state, this, sparql);
	}
	
	@Override
	public void runUpdate(String sparql) throws InferenceStoreException {
		state.get().executeUpdate(state, this, sparql);
	}


	
	//==================================================================================================
	// Private methods for transformation
	
	
	private void executeInference() throws TripleStoreException, InferenceEngineException {
		logger.info("Running inference ({})", state.get().getName());
		
		// Reached only from INITIAL or UPDATING, after the holder has already been switched to
		// QUERYING, so the log line reports QUERYING.
		reasoner.runInference(tripleStore);
	}
	
	private String executeQuery(String sparql) throws TripleStoreException {
		return tripleStore.executeQuery(sparql);
	}
	
	private boolean executeAsk(String sparql) throws TripleStoreException {
		return tripleStore.executeAsk(sparql);
	}
	
	private void executeUpdate(String sparql) throws TripleStoreException {
		logger.trace("Executing SPARQL Update:\n\"{}\"", sparql);
		tripleStore.executeUpdate(sparql);
	}
	
	/*
	 * Returns the triple store's model, or null if there is no triple store.
	 */
	private OntModel executeGetModel() {
		return tripleStore == null ? null : tripleStore.getModel();
	}
	
	private void executeLoadModel(OntModel model) throws TripleStoreException {
		tripleStore.loadModel(model);
	}
	
	//==================================================================================================
	// State pattern implementation
	
	private class StateHolder {
		
		/**
		 * Each new holder starts in INITIAL, so the first read after a reset runs inference.
		 */
		private State state = INITIAL.instance();
		
		protected StateHolder() {	
		}
		
		protected State get() {
			return state;
		}
		
		/**
		 * States are singletons, compared by identity; setting INITIAL calls the outer reset(),
		 * which past the first reset replaces the store's holder, so further transitions happen on
		 * the new holder reached through the field.
		 */
		protected void set(State state) throws InferenceStoreException {
			logger.trace("State transition: {} --> {}", this.state.getClass().getSimpleName(), state.getClass().getSimpleName());
			this.state = state;
			
			if(state == INITIAL.instance()) {
				reset();
			}
			
			// Checked after the transition, so a missing store fails at the first non-INITIAL
			// state it reaches.
			if(tripleStore == null && state != INITIAL.instance()) {
				throw new IllegalStateException("The triple store is null and cannot be in the state: " + state.getClass().getSimpleName());
			}
		}
	}

	
	
	/**
	 * States hold no per-store data; the holder and store arrive as arguments, which lets one
	 * singleton per state serve every instance.
	 */
	private interface State {
		
		String executeQuery(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException;
		
		boolean executeAsk(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException;
		
		void executeUpdate(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException;
		
		OntModel executeGetModel(StateHolder state, StatefulInferenceStore istore, boolean withInferredFacts) throws InferenceStoreException;
		
		void executeLoadModel(StateHolder state, StatefulInferenceStore istore, OntModel model) throws InferenceStoreException;
		
		String getName();
	}
	
	/**
	 * Start state: any read moves to QUERYING and runs inference first; writes move to UPDATING
	 * without inference.
	 */
	private static class INITIAL implements State {
		private static INITIAL instance = new INITIAL();
		
		public static State instance() {
			return instance;
		}
		
		@Override
		public String executeQuery(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			state.set(QUERYING.instance());
			
			istore.executeInference();
			return istore.executeQuery(sparql);
		}
		
		@Override
		public boolean executeAsk(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			state.set(QUERYING.instance());
			
			istore.executeInference();
			return istore.executeAsk(sparql);
		}
		
		@Override
		public void executeUpdate(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			state.set(UPDATING.instance());
			
			istore.executeUpdate(sparql);
		}
		
		@Override
		public OntModel executeGetModel(StateHolder state, StatefulInferenceStore istore, boolean withInferredFacts) throws InferenceStoreException {
			// A model read without inferred facts leaves the state unchanged and returns the
			// store's current model.
			if(withInferredFacts) {
				state.set(QUERYING.instance());
				istore.executeInference();
			}
			return istore.executeGetModel();
		}
		
		@Override
		public void executeLoadModel(StateHolder state, StatefulInferenceStore istore, OntModel model) throws InferenceStoreException {
			state.set(UPDATING.instance());
			istore.executeLoadModel(model);
		}
		
		@Override
		public String getName() {
			return "INITIAL";
		}
		
	}
	
	
	
	/**
	 * Writes stay here without inference, so a run of updates costs a single inference at the next
	 * read.
	 */
	private static class UPDATING implements State {
		private static UPDATING instance = new UPDATING();
		
		public static State instance() {
			return instance;
		}
		
		@Override
		public String executeQuery(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			state.set(QUERYING.instance());
			
			istore.executeInference();
			return istore.executeQuery(sparql);
		}
		
		@Override
		public void executeUpdate(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			istore.executeUpdate(sparql);
		}

		@Override
		public boolean executeAsk(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			state.set(QUERYING.instance());
			
			istore.executeInference();
			return istore.executeAsk(sparql);
		}
		
		@Override
		public OntModel executeGetModel(StateHolder state, StatefulInferenceStore istore, boolean withInferredFacts) throws InferenceStoreException {
			if(withInferredFacts) {
				state.set(QUERYING.instance());
				istore.executeInference();
			}
			return istore.executeGetModel();
		}
		
		@Override
		public void executeLoadModel(StateHolder state, StatefulInferenceStore istore, OntModel model) throws InferenceStoreException {
            istore.executeLoadModel(model);
		}
		
		@Override
		public String getName() {
			return "UPDATING";
		}
		
	}
	
	
	
	/**
	 * Inference has already run, so reads go straight to the store; getModel ignores
	 * withInferredFacts here and returns the already inferred model.
	 */
	private static class QUERYING implements State {
		private static QUERYING instance = new QUERYING();
		
		public static State instance() {
			return instance;
		}
		
		
		@Override
		public String executeQuery(StateHolder state, StatefulInferenceStore istore, String sparql) throws TripleStoreException {
			return istore.executeQuery(sparql);
		}
		
		@Override
		public void executeUpdate(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			// Going to INITIAL calls reset(): past the first reset this drops all data, reloads
			// the ontologies and notifies listeners before the update runs on the rebuilt store;
			// on the first reset the data is kept.
			state.set(INITIAL.instance());
			
			istore.executeUpdate(sparql);
		}

		@Override
		public boolean executeAsk(StateHolder state, StatefulInferenceStore istore, String sparql) throws InferenceStoreException {
			return istore.executeAsk(sparql);
		}
		
		@Override
		public OntModel executeGetModel(StateHolder state, StatefulInferenceStore istore, boolean withInferredFacts) throws InferenceStoreException {
			return istore.executeGetModel();
		}
		
		@Override
		public void executeLoadModel(StateHolder state, StatefulInferenceStore istore, OntModel model) throws InferenceStoreException {
            // Same transition as an update, so the model lands in the rebuilt store except on the
            // first reset.
            state.set(INITIAL.instance());
            istore.executeLoadModel(model);
		}
		
		@Override
		public String getName() {
			return "QUERYING";
		}
		
		
	}
	
	
}
