/*
 * Builds a fresh VisTripleHandler on each createTripleHandler call. Every handler it builds shares
 * the rete network, the datatype handler and the set of known imports that were given to the
 * constructor. The two configuration flags are read again on every call. setOWLOntologyManager
 * should be called before handlers are created.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.ThingFactory;

import java.util.HashSet;

import org.semanticweb.owlapi.model.OWLOntologyManager;

public class VisTripleHandlerFactory implements TripleHandlerFactory {

	private ReteNet rete = null;
	private ThingFactory tf = null;
	/**
	 * Stays null until setOWLOntologyManager is called, and handlers created before that receive
	 * null.
	 */
	private OWLOntologyManager ontManager;
	private VisOwl2DatatypeHandler dtHandler = null;
	private Configuration config = null;
	private HashSet<String> encounteredOntologies = null;

	public VisTripleHandlerFactory(ReteNet rete, ThingFactory tf, VisOwl2DatatypeHandler dtHandler,
			HashSet<String> encounteredOntologies, Configuration config) {
		super();
		this.rete = rete;
		this.tf = tf;
		this.dtHandler = dtHandler;
		this.config = config;
		this.encounteredOntologies = encounteredOntologies;
	}

	@Override
	public TripleHandler createTripleHandler() {
		// Read on each call rather than cached, so later handlers see the configuration's current
		// values.
		boolean blankNodesBecomeLiterals =
				config.getBooleanValue( Configuration.Parameter.ConstructLiteralBlanks );
		boolean strict =
				config.getBooleanValue( Configuration.Parameter.Strict );
		VisTripleHandler th = new VisTripleHandler( rete, dtHandler, blankNodesBecomeLiterals, strict );

		th.setOWLOntologyManager( ontManager );
		th.setKnownImports( encounteredOntologies );

		return th;
	}

	@Override
	public void setOWLOntologyManager(OWLOntologyManager ontManager) {
		this.ontManager = ontManager;
	}

	public VisOwl2DatatypeHandler getOwl2DatatypeMgr() {
		return dtHandler;
	}
}
