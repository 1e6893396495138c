package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;

/**
 * A token holding either a fact or a thing, possibly with left and
 * right tokens below it.
 */
public interface Token extends Clump<Token, Token>
{
	/**
	 * Returns <code>true</code> if this Token is asserted.
	 * @return Assertion state.
	 */
	public boolean isAsserted();
	
	/**
	 * Return this token represented as a Fact.
	 * @return Fact
	 */
	public Fact getFact();

	/**
	 * Does the specified slot of this {@link Token} equal the specified thing?
	 * @param slot Slot position
	 * @param thing Thing to match
	 * @return <code>true</code> if the {@link Thing} contents of the slot 
	 * equals the given thing
	 */
	public boolean slotEquals(SlotPosition slot, Thing thing);
	
	/**
	 * Returns true if the things in the two given slots are equal. In Fact, both slots are read
	 * through getSlot and compared with the equals method of the first thing, not by identity. The
	 * two positions may be the same slot. The order of the arguments matters only in that the
	 * first slot's thing is the one whose equals is called.
	 */
	public boolean slotEquals(SlotPosition slot1, SlotPosition slot2);
	
	/**
	 * Return this token represented as a Thing.
	 * @return Thing
	 */
	public Thing getThing();
	
	/**
	 * Returns {@link Thing} in the subject slot of the corresponding triple.
	 * @return Subject term
	 */
	public Thing getSubject();
	
	/**
	 * Returns {@link Thing} in the predicate slot of the corresponding triple.
	 * @return Predicate term
	 */
	public Thing getPredicate();
	
	/**
	 * Returns {@link Thing} in the object slot of the corresponding triple.
	 * @return Object term
	 */
	public Thing getObject();

	/**
	 * Returns the {@link Thing} on the corresponding slot.
	 * @param slot Slot position
	 * @return Corresponding {@link Thing} represented by this object.
	 */
	public Thing getSlot(SlotPosition slot);

	/**
	 * Get the left token
	 * @return Returns the left token or <code>null</code> if this token has
	 * no left node.
	 */
	public Token getLeft();

	/**
	 * Get the right token
	 * @return Right token or <code>null</code> if this token has
	 * no right node.
	 */
	public Token getRight();

	/**
	 * Returns the depth of this token
	 * @return Depth.
	 */
	public int getDepth();

	/**
	 * Returns <tt>true</tt> if this token contains the given fact.
	 * @param fact Another fact object
	 * @return <tt>true</tt> if the fact is <em>contained</em> within this
	 * token
	 */
	public boolean contains(Fact fact);

	/**
	 * Displays the token with indention.
	 *
	 * @param sb Output
	 * @param indent Indent
	 */
	public void display(StringBuilder sb, String indent);
	
	/**
	 * Display the term as XML.
	 * @param sb Output
	 * @param indent Indent
	 */
	public void documentDisplay(StringBuilder sb, String indent);

}
