/*
 * Queues activations strictly in arrival order, ignoring salience, and reports each queue change
 * to the rete net through observe. deactivate removes every queued copy of an activation and
 * returns how many there were; fireNext takes the head and fires it.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.ArrayQueue;

/**
 * This agenda uses the ArrayQueue to implement a first-in-first-out queue.
 *
 */



public class FIFOAgenda extends ArrayQueue<Activation> implements Agenda
{
	private ReteNet rete = null;

	public FIFOAgenda( final ReteNet rete )	{  	this.rete = rete;  	}

	@Override
	public void activate( Activation activation)	{
		offer(activation);
		rete.observe(4, activation);
	}
	@Override
	public int deactivate( Activation activation)
	{
		int mt = 0;
		// Removes one copy per pass until remove finds none; e.g. two queued copies give two
		// observe calls and a result of 2.
		for (; this.remove(activation); mt++)
			rete.observe(8, activation);
		return mt;
	}
	@Override
	public Activation fireNext() throws BaseException
	{
		Activation next = poll();
		if (next == null) {
			return null;
		}
		if ( next.fire()){
			rete.observe(8, next);
		}
		return next;
	}
}
