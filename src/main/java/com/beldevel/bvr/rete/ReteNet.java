package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.FactSet;
import com.beldevel.bvr.util.Level;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The working memory and scheduler of a rete network. It owns the fact base, the pending tokens,
 * the agenda, the observers, the root node and the halt signal.
 */
public class ReteNet {

    /** One observer with the mask of the event codes it receives. */
    private static final class Registration {
        int mask;
        final Observer observer;

        Registration(int mask, Observer observer) {
            this.mask = mask;
            this.observer = observer;
        }
    }

    // Set before any subclass constructor body runs, so a subclass may register at once.
    private final List<Registration> observers = new ArrayList<Registration>();

    protected final ThingFactory factory;
    protected final boolean eagerIndexing;
    protected final boolean stackPendingFacts;
    protected final PrintWriter reporter;
    protected final SortOrder factOrder;

    // The working memory: a plain fact base, or an indexed one when indexing is eager.
    protected FactBase factBase;

    protected RootNode root = null;
    protected Agenda agenda = null;
    protected String name = null;
    protected boolean halted = false;
    protected Level validationLevel = Level.LOW;
    protected Map<String, Map<String, String>> customParameterMap = null;

    public ReteNet(ThingFactory factory, boolean eagerIndexing, boolean stackPendingFacts,
                   PrintWriter reporter, SortOrder factOrder) {
        this.factory = factory;
        this.eagerIndexing = eagerIndexing;
        this.stackPendingFacts = stackPendingFacts;
        this.reporter = reporter;
        this.factOrder = factOrder;
        this.factBase = eagerIndexing ? new QueryFactBase(new FactSet(), factOrder)
                                      : new PlainFactBase(new FactSet(), factOrder);
    }

    public void setValidationLevel(Level level) {
        this.validationLevel = level;
    }

    public void setCustomParameterMap(Map<String, Map<String, String>> map) {
        this.customParameterMap = map;
    }

    /**
     * Puts a new fact into the working memory and queues it for propagation. An invalid fact or
     * one already held is dropped, and false is returned.
     */
    public boolean assertFact(Fact fact) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * The observer receives the events whose code bit is set in the mask. Registering the same
     * observer again replaces its mask.
     */
    public void register(int eventMask, Observer observer) {
        for (Registration registration : observers) {
            if (registration.observer == observer) {
                registration.mask = eventMask;
                return;
            }
        }
        observers.add(new Registration(eventMask, observer));
    }

    /**
     * Sends an event to every observer registered for its code.
     */
    public void observe(int eventCode, Object context) {
        ReteEvent event = null;
        for (Registration registration : observers) {
            if ((registration.mask & eventCode) != 0) {
                if (event == null) event = new ReteEvent(this, eventCode, context);
                registration.observer.observe(event);
            }
        }
    }

    public ThingFactory getThingFactory() {
        return factory;
    }

    public AbbrMap getAbbreviations() {
        return factory.getAbbreviations();
    }

    /**
     * Returns the working memory as an indexed fact base for a null name, or the named fact base.
     * An unknown name gives null.
     */
    public QueryFactBase getQueryFactBase(String name) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    /**
     * A multi-line display of the net, one node per line.
     */
    public String toDisplay() {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public FactBase getFactBase() {
        return factBase;
    }

    /** Stops run() after the activation that is firing now. */
    public void halt() {
        halted = true;
    }

    public boolean getHaltSignal() {
        return halted;
    }

    public RootNode getRoot() {
        return root;
    }

    /**
     * Stores the root once every node is built and creates the agenda, which orders by salience
     * when the rule base has salience.
     */
    public void setRoot(RootNode root, boolean hasSalience) {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFactCount() {
        return factBase.getFacts().length;
    }

    public Fact[] getFacts() {
        return factBase.getFacts();
    }

    /**
     * Propagates the pending tokens and fires activations until nothing is left or the net is
     * halted.
     */
    public void run() throws BaseException {
        throw new UnsupportedOperationException("NOT WRITTEN YET");
    }
}
