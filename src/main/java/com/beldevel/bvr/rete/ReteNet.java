/*
 * Holds the fact base and a queue of pending fact tokens, and drives the network in run. Asserting
 * or retracting a fact changes the fact base at once but only queues the token. run pushes every
 * pending token through the root node, fires one agenda activation, and repeats. Activations may
 * assert or retract facts, which refill the queue, so propagation and firing interleave until both
 * are empty or halt is called. Observers get events through register and observe.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.ArrayQueue;
import com.beldevel.bvr.util.FactSet;
import com.beldevel.bvr.util.Level;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The working memory and scheduler of a rete network. It owns the fact base, the pending tokens,
 * the agenda, the observers, the root node and the halt signal.
 */
public class ReteNet {

	/** One observer with the mask of the event codes it receives. */
	private static final class Registration {
		/**
		 * A bit mask: an event is delivered when any bit of its code is also set here.
		 */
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
	/**
	 * When true the pending queue is drained newest first, as a stack; otherwise oldest first.
	 */
	protected final boolean stackPendingFacts;
	/**
	 * The writer handed to ReteValidator.validate.
	 */
	protected final PrintWriter reporter;

	// The working memory: a plain fact base, or an indexed one when indexing is eager.
	protected PlainFactBase factBase;

	protected RootNode root = null;
	protected Agenda agenda = null;
	protected String name = null;
	protected boolean halted = false;
	/**
	 * Validation after a retraction runs only at MEDIUM or above, so the LOW default leaves it
	 * off.
	 */
	protected Level validationLevel = Level.LOW;
	protected Map<String, Map<String, String>> customParameterMap = null;
	// The tokens waiting to go through the net.
	private final ArrayQueue<Token> pending = new ArrayQueue<Token>();

	public ReteNet(ThingFactory factory, boolean eagerIndexing, boolean stackPendingFacts,
				   PrintWriter reporter, SortOrder factOrder) {
		this.factory = factory;
		this.stackPendingFacts = stackPendingFacts;
		this.reporter = reporter;
		// An eager net starts with an indexed QueryFactBase; a lazy one starts plain and is
		// upgraded by getQueryFactBase.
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
		if (!fact.isValid() || !factBase.insert(fact)) return false;
		observe(16, fact);
		// Before setRoot there is no network, so the fact is kept in memory but not queued, and
		// setRoot does not queue it afterwards.
		if (root != null) pending.offer(fact);
		return true;
	}

	/**
	 * Takes the fact out of the working memory and queues its retraction. Returns false when the
	 * fact was not held.
	 */
	public boolean retractFact(Fact fact) {
		if (!factBase.remove(fact)) return false;
		// The retraction twin equals the stored fact but reports itself as not asserted, so nodes
		// remove what the assertion stored.
		if (root != null) pending.offer(new RetractedFact(fact));
		return true;
	}

	public boolean retractFact(Thing subject, Thing predicate, Thing object) {
		return retractFact(new Fact(subject, predicate, object));
	}

	/**
	 * Retracts every other fact with the subject and predicate of the new fact, then asserts it;
	 * a fact already held stays as it is.
	 */
	public void modifyFact(Fact fact) {
		// Iterates over an array snapshot, so the retractions made inside the loop do not disturb
		// the iteration. Subject and predicate are matched by identity, not by equals.
		for (Fact old : factBase.getFacts()) {
			if (old.getSubject() == fact.getSubject() && old.getPredicate() == fact.getPredicate()
				&& !old.equals(fact)) retractFact(old);
		}
		assertFact(fact);
	}

	/**
	 * Builds a fact that a rule infers from the token it fired on.
	 */
	protected Fact constructInferredFact(Thing subject, Thing predicate, Thing object, Token cause) {
		return new Fact(subject, predicate, object);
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
			// Example: an observer with mask 20 receives codes 16 and 4 but not 8, since 20 & 8 is
			// 0.
			if ((registration.mask & eventCode) != 0) {
				// The event is built lazily, at most once, and only if some observer wants it.
				if (event == null) event = new ReteEvent(eventCode, context);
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
		if (name != null && !name.equals(this.name)) return null;
		// Upgrades the working memory in place on first use; later calls return the same indexed
		// base.
		if (!(factBase instanceof QueryFactBase)) factBase = new QueryFactBase(factBase);
		return (QueryFactBase) factBase;
	}

	/**
	 * A multi-line display of the net, one node per line.
	 */
	public String toDisplay() {
		StringBuilder builder = new StringBuilder("Rete network");
		if (name != null) builder.append(' ').append(name);
		if (root != null) display(root, builder, "  ", new IdentityHashMap<ReteNode, Integer>());
		return builder.append('\n').toString();
	}

	/**
	 * One line per node, its successors below it; a node already shown is shown by its number.
	 */
	private static void display(ReteNode node, StringBuilder builder, String indent, Map<ReteNode, Integer> shown) {
		Integer number = shown.get(node);
		builder.append('\n').append(indent).append('#');
		if (number != null) {
			builder.append(number).append(" (shown above)");
			return;
		}
		// Numbers are given in visiting order, depth first. The identity map prints a node reached
		// by two paths in full once, and by its number after that.
		shown.put(node, shown.size() + 1);
		builder.append(shown.size());
		node.display(builder, indent + "  ");
		for (ReteNode successor : node.successors) display(successor, builder, indent + "  ", shown);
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
		this.root = root;
		// The root and the agenda are set together, so any token queued after this finds an agenda
		// when a node calls getAgenda.
		this.agenda = hasSalience ? new SalienceAgenda(this) : new FIFOAgenda(this);
	}

	public Agenda getAgenda() {
		return agenda;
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
		while (!halted) {
			Token token;
			// Empties the pending queue before any activation fires, so the agenda reflects every
			// queued change; halt is checked once per token.
			while (!halted && (token = stackPendingFacts ? pending.pollTail() : pending.poll()) != null) {
				root.operate(token);
				// Checked after the whole propagation of a retraction token, so the validator sees
				// the net once the removal has settled.
				if (!token.isAsserted() && validationLevel.compareTo(Level.MEDIUM) >= 0)
					ReteValidator.validate(this, token, reporter);
			}
			// Fires only one activation per pass, then returns to the queue, because firing may
			// have queued new facts.
			if (halted || agenda == null || agenda.isEmpty()) break;
			agenda.fireNext();
		}
	}
}
