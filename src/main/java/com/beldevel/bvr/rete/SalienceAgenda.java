/*
 * Wraps each activation with a running arrival number in a priority queue ordered by
 * Activation.compareSalience, then by arrival. Firing polls the head. Deactivation scans the whole
 * queue and removes every equal entry, and observers hear of each change through the net.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * An agenda that fires the activation of highest salience first, and activations of equal
 * salience in the order they came.
 */
public class SalienceAgenda implements Agenda {

	/** An activation with its arrival number, which breaks ties of salience. */
	private static final class Entry {
		final Activation activation;
		final long order;

		Entry(Activation activation, long order) {
			this.activation = activation;
			this.order = order;
		}
	}

	private final ReteNet rete;
	private final PriorityQueue<Entry> queue = new PriorityQueue<Entry>((a, b) -> {
		int bySalience = Activation.compareSalience.compare(a.activation, b.activation);
		// Equal salience falls back to arrival order: entries numbered 3 and 7 fire 3 first.
		return (bySalience != 0) ? bySalience : Long.compare(a.order, b.order);
	});
	private long count = 0;

	public SalienceAgenda(ReteNet rete) {
		this.rete = rete;
	}

	@Override
	public void activate(Activation activation) {
		queue.add(new Entry(activation, count++));
		rete.observe(4, activation);
	}

	@Override
	public int deactivate(Activation activation) {
		int removed = 0;
		for (Iterator<Entry> it = queue.iterator(); it.hasNext(); ) {
			// All equal entries go, not just the first, and the count tells callers such as
			// NotJoinNode whether anything was pending.
			if (it.next().activation.equals(activation)) {
				it.remove();
				removed++;
				rete.observe(8, activation);
			}
		}
		return removed;
	}

	@Override
	public Activation fireNext() throws BaseException {
		Entry next = queue.poll();
		if (next == null) return null;
		// An activation that had already fired returns false and raises no event.
		if (next.activation.fire()) rete.observe(8, next.activation);
		return next.activation;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public Iterator<Activation> iterator() {
		// A PriorityQueue iterator does not follow priority order, so pending activations come out
		// in no set order.
		return queue.stream().map(entry -> entry.activation).iterator();
	}
}
