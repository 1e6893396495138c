package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;

import java.util.Comparator;

/**
 * An activation is an element in the agenda that
 * specifies that a rule is ready to fire (if all of is requirements
 * are satisfied). A rule can have a salience, or level of importance.
 * The default salience is 0, and 
 * activations that are have a higher salience will be carried out
 * before activations that have a lower salience.
 * 
 */
public interface Activation 
{
	/**
	 * Test whether the activation is currently active.  An activation
	 * stops being active once it has fired.
	 * 
	 * @return True for an active activation
	 */
	public boolean isActive();
	
	/**
	 * Get the salience of an activation.  Activations with higher
	 * salience are fired sooner.
	 * @return The salience for the rule (default is 0).
	 */
	public int getSalience();

	/**
	 * Execute an activation's action.
	 * 
	 * @return True if the activation was fired.
	 * @throws BaseException 
	 */
	public boolean fire() throws BaseException;

	/**
	 * Write out a description of the activation (rule) on a string builder
	 * along with any information about tokens and other bound elements.
	 * 
	 * @param builder StringBuilder to fill with text (usually quoted)
	 * @param indent String used to start each new line
	 */
	public void display( StringBuilder builder, final String indent );
	
	/**
	 * Orders activations by descending salience, so a queue using it yields the highest salience
	 * first. For example, left salience 5 and right salience 2 give 2 - 5 = -3, which puts 5
	 * ahead.
	 */
	static public Comparator<Activation> compareSalience = new Comparator<Activation>()	{
		public int compare( Activation left, Activation right )		{
			// We want higher values to come out of the priority queue first:
			return right.getSalience() - left.getSalience();
		}
	};
}
