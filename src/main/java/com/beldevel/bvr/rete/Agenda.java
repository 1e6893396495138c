package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.Iterator;

/**
 * This is an interface for agenda-based execution of Rete rules.  An
 * activation is added to the agenda then one of its rules is fired.
 * 
 */ 

public interface Agenda extends Iterable<Activation> {
	/**
	 * Adds an activation to the agenda for a later fireNext call.
	 */
	public abstract void activate( Activation activation );
	/**
	 * Returns how many entries were removed, since one activation may be on the agenda more than
	 * once.
	 */
	public abstract int deactivate( Activation activation );
	/**
	 * Take the next activation from the agenda and fire it.
	 * 
	 * @return The activation taken, null if the agenda was empty.
	 * @throws BaseException 
	 */
	public abstract Activation fireNext() throws BaseException;
	public abstract boolean isEmpty();
	/**
	 * Produce an iterator over all of the activations in an agenda.
	 * 
	 * @return An iterator that scans the agenda.
	 */
	public abstract Iterator<Activation> iterator();
}
