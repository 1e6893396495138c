package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.SingleElement;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Representation of a triple fact.
 */
public class Fact extends SingleElement<Token, Token> implements Token
{
   /**
    * Shared by the nested SortedFactIterator, which logs through it when a sort fails.
    */
   protected static final BaseLogger log = new BaseLogger(Fact.class);
   
   /**
    * The three {@link Thing} objects that are the subject,
    * predicate, and object slots.
    */
   protected Thing subject, predicate, object;
   
   /**
    * Copy constructor for derived classes.
    * @param fact Fact to copy.
    */
   protected Fact(Fact fact)
   {
      // The copy shares the same Thing objects. Because equals compares slots by identity, a copy
      // is always equal to its source.
      subject = fact.subject;
      predicate = fact.predicate;
      object = fact.object;
   }
   
   /**
    * Constructs a Fact object using the given {@link Thing} objects, any
    * <code>null</code> or invalid input sets the entire triple object to
    * {@link Thing#invalid}.
    * @param subject Subject slot
    * @param predicate Predicate slot
    * @param object Object slot
    */
   public Fact(Thing subject, Thing predicate, Thing object)
   {
      // All three slots are checked before the outcome is decided, so each null or invalid slot
      // logs its own error.
      boolean valid = true;
      
      /*
       * A null or invalid thing in any slot makes this fact invalid.
       */
      if (subject == null)
      {
         valid = false;
         log.error("The subject of a fact is null.");
      }
      else
         if (subject == Thing.invalid)
         {
            valid = false;
            log.error("The subject of a fact is invalid.");
         }
         else
            this.subject = subject;
      
      if (predicate == null)
      {
         valid = false;
         log.error("A predicate of a fact is null.");
      }
      else
         if (predicate == Thing.invalid)
         {
            valid = false;
            log.error("The predicate of a fact is invalid.");
         }
         else
            this.predicate = predicate;
      
      if (object == null)
      {
         valid = false;
         log.error("An object of a fact is null.");
      }
      else
         if (object == Thing.invalid)
         {
            valid = false;
            log.error("The object of a fact is invalid.");
         }
         else
            this.object = object;
           
      // An invalid fact holds Thing.invalid in all three slots, never a mix of valid and invalid
      // things. That is why isValid only has to test the subject.
      if (!valid)
         this.object = this.predicate = this.subject = Thing.invalid;
   }
   
   /**
    * Returns <code>true</code> if all of the slots of the Fact are valid.
    */
   public boolean isValid() { return subject != Thing.invalid; }
   
   /**
    * ALWAYS returns <code>true</code>.
    * @return Return value always <code>true</code>.
    */
   public boolean isAsserted() { return true; }
   
   /**
    * Returns the fact held by this object
    * @return the fact (this) object
    */
   public Fact getFact() { return this; }
   
   /**
    * ALWAYS returns <code>null</code>. This method is required by the
    * {@link Token} interface.
    * @return Return value always <code>null</code>.
    */
   public Thing getThing() { return null; }

   /**
    * ALWAYS returns <code>null</code>. This method is required by the
    * {@link Token} interface.
    * @return Return value always <code>null</code>.
    */
   public Token getLeft() { return null; }
   
   /**
    * ALWAYS returns <code>null</code>. This method is required by the
    * {@link Token} interface.
    * @return Return value always <code>null</code>.
    */
   public Token getRight() { return null; }
   
   /**
    * ALWAYS returns <code>0</code>. This method is required by the
    * {@link Token} interface.
    * @return Return value always <code>0</code>.
    */
   public int getDepth() { return 0; } 

   
   /**
    * Copies the fact values into the input array.
    * @param buffer Assumed to have at least three elements.
    */  
   public void getValues(Thing[] buffer)
   {
      // Fills indices 0, 1 and 2 in subject, predicate, object order. A buffer shorter than three
      // throws ArrayIndexOutOfBoundsException after the earlier slots are written.
      buffer[0] = subject;
      buffer[1] = predicate;
      buffer[2] = object;
   }
   
   /**
    * Returns the Thing stored in the subject slot
    */
   public Thing getSubject() { return subject; }
   
   
   /**
    * Returns the Thing stored in the predicate slot
    */
   public Thing getPredicate() { return predicate; }
   
   
   /**
    * Returns the Thing stored in the object slot
    */
   public Thing getObject() { return object; }
   
   /**
    * Return the {@link Thing} at a given slot on this fact object.
    * @param slot Slot position
    * @return {@link Thing} at the given slot, or <code>null</code> if the
    * slot is <code>null</code>
    */
   public Thing getSlot(SlotPosition slot)
   { 
      // A switch on a null enum throws NullPointerException, so null is turned away before the
      // switch.
      if (slot == null)
         return null;
      
      switch(slot) 
      {
      case SUBJECT: 
         return subject;
      case PREDICATE: 
         return predicate;
      case OBJECT: 
         return object;
      }
      
      // Reached only for a SlotPosition constant other than the three handled above.
      return null;
   } 
   
   /**
    * Compares the given {@link Thing} to the {@link Thing} in the
    * specified slot position.
    * @param position Slot position
    * @param thing An element in a fact
    * @return <code>true</code> if the given thing equals the {@link Thing} 
    * in the slot
    */
   public boolean slotEquals(SlotPosition position, Thing thing)
   { return getSlot(position).equals(thing); }
   
   /**
    * Compares two {@link Thing} in the given slots
    * of this fact object.
    * @param position1 First slot position
    * @param position2 Second slot position
    * @return <code>true</code> if the things in both slots are equal
    */
   public boolean slotEquals(SlotPosition position1, SlotPosition position2)
   { return getSlot(position1).equals(getSlot(position2)); }
   
   /**
    * This method, in itself on this object, just calls equals.
    * @param fact Another Fact object
    * @return If true, both facts contain the <em>same</em> thing objects,
    * in the same slots.
    */
   public boolean contains(Fact fact) 
   { return equals(fact); }
   
   /**
    * SWAPPING subjects and object slots causes this method to return false.
    * @param other Other (Fact) object
    * @return <code>true</code> if the <em>other</em> object is exactly like
    * this one in every thing object contained in each slot.
    */
   @Override
   public boolean equals(Object other)
   {
      // Same instance: equal without looking at the slots.
      if (this == other)
         return true;
          
      if (other == null || !(other instanceof Fact))
         return false;
      
      Fact f = (Fact)other;
      
      // Slots are compared with ==, so two distinct but equivalent Thing objects make the facts
      // unequal. Order matters: [a, p, b] does not equal [b, p, a] unless a and b are the same
      // object.
      return (subject == f.subject && predicate == f.predicate && object == f.object);
   }
   
   /**
    * Checks whether this fact holds exactly the given things.
    * @param subject
    * @param predicate
    * @param object
    * @return Results
    */
   public boolean equals(Thing subject, Thing predicate, Thing object)
   {
      // Uses the same identity rule as equals(Object), so a caller can test a triple without
      // building a Fact.
      return this.subject == subject && this.predicate == predicate && this.object == object;
   }
   
   /**
    * This must stay identical to the static hashCode(Thing, Thing, Thing) so that a hash computed
    * from a bare triple matches a stored Fact. Equal facts hold the same Thing objects, so they
    * always hash alike.
    */
   @Override
   public int hashCode()
   {
      int h = subject.hashCode();
      
      // Worked case: subject hash 1 and predicate hash 0 give 1 ^ ~(2048 ^ 0 ^ 0) = 1 ^ -2049 =
      // -2050. The shifts make the result depend on which slot each value sits in.
      h = h ^ ~((h << 11) ^ predicate.hashCode() ^ (h >>> 5));
      h = h ^ (h << 7 ^ object.hashCode() ^ (h >>> 3));
      
      return h;
   }
   
   /**
    * Returns the hashcode for a given triple. The algorithm is the
    * same as the one used to compute the hashcode for this object.
    * @param subject
    * @param predicate
    * @param object
    * @return Hash value for the triple of things
    */
   public static int hashCode(Thing subject, Thing predicate, Thing object)
   {
      // Keep this formula step for step the same as the instance hashCode().
      int h = subject.hashCode();
      
      h = h ^ ~((h << 11) ^ predicate.hashCode() ^ (h >>> 5));
      h = h ^ (h << 7 ^ object.hashCode() ^ (h >>> 3));
      
      return h;
   }
   
   /**
    * Writes an XML version of the triple, using the element
    * 'triple' for the overall triple and the subject, predicate and object
    * terms inside it.
    * @param output Output sb. Assumed to be non-null.
    * @param indent Indentation of the term structure.
    */
   public void documentDisplay(StringBuilder output, String indent)
   {
      // Layout is indent + "<triple>", then each term on a new line indented two spaces deeper,
      // then a newline, indent and "</triple>". No trailing newline is written. Each Thing
      // receives its element name as the second argument.
      output.append(indent).append("<triple>");
      String termIndent = "\n" + indent + "  ";
      
      output.append(termIndent);
      subject.documentDisplay(output, "subject");
      output.append(termIndent);
      predicate.documentDisplay(output, "predicate");
      output.append(termIndent);
      object.documentDisplay(output, "object");
      
      output.append('\n').append(indent).append("</triple>");
   }
   
   /**
    * Prints the {@link Thing}.toString (minimal) version of the triple object
    * representing the fact.
    * @param output Output sb. Assumed to be non-null.
    * @param indent Indentation
    */
   public void display(StringBuilder output, String indent)
   {
      // Produces "[ s, p, o ]" from each Thing's toString, with no trailing newline.
      output.append(indent).append("[ ").append(subject).append(", ");
      output.append(predicate).append(", ").append(object).append(" ]");
   }
   
   @Override
   public String toString()
   {
      // CompareFacts sorts on this text, so changing display changes the sort order.
      StringBuilder sb = new StringBuilder();
      display(sb,"");
      return sb.toString();
   }
   
   /**
    * ALWAYS returns zero for the context.
    * @return Zero
    */
   public short getContext() { return 0; }
   
   /**
    * This inner class implements a custom iterator of a fixed size
    * for a set of facts.
    */
   public static class SortedFactIterator implements Iterator<Fact>, Iterable<Fact>
   {
      /**
       * Length equals the requested maximum. Entries past the number of facts actually read stay
       * null.
       */
      private Fact[] factArray;
      
      /** Position in array */
      private int position = 0;
      
      /**
       * The given fact iterator (assumed to be non-null) will be iterated upon 
       * the size of the given integer.  The facts themselves (assumed to be
       * non-null) will then be sorted in the given order (alphabetically) of
       * their string values
       * @param innerIt Inner iterator (must not be null)
       * @param maxFacts Maximum number of facts taken from the iterator
       * @param ascending If <code>true</code> facts will be sorted in an ascending order,
       * else facts will be sorted in descending order.
       */
      public SortedFactIterator(Iterator<Fact> innerIt, int maxFacts, boolean ascending)
      {
         // Zero gives an empty iterator and a negative value throws NegativeArraySizeException.
         // Facts beyond the limit are left unread in innerIt.
         factArray = new Fact[maxFacts];
         int idx = 0;
         
         while(innerIt.hasNext() && idx < maxFacts)
            factArray[idx++] = innerIt.next();
         
         CompareFacts compare = new CompareFacts(ascending);
         // Exceptions inside compare are caught there, including those from null entries. The sort
         // therefore does not fail on them, and null entries may end up anywhere in the array.
         Arrays.sort(factArray, compare);
         
         // The array is used in whatever order the sort left it.
         if (!compare.success)
            log.error("Unable to sort the facts in "  +
                  (ascending ? "ascending" : "descending") + " order.");

         /* 
          * Skip leading empty entries of the array
          */
         for (position = 0; position < factArray.length; ++position)
            if (factArray[position] != null)
               break;
      }

      /**
       * position always rests on a non-null entry or at the end, so a true result means next()
       * returns a non-null fact.
       */
      public boolean hasNext() { return position < factArray.length; }
         
      public Fact next() throws NoSuchElementException
      {
         // An exhausted iterator throws, as the Iterator contract requires.
         if (position >= factArray.length)
            throw new NoSuchElementException();
            
         Fact result = factArray[position];
         ++position;
            
         // Step past null entries so hasNext stays accurate.
         for(; position < factArray.length; ++position)
            if (factArray[position] != null)
               break;
         
         return result;
      }
   
      /**
       * The backing array is fixed, so removal is refused.
       */
      public void remove() throws UnsupportedOperationException
      { throw new UnsupportedOperationException(); }
      
      /**
       * Returns this object, not a fresh iterator, so it can be traversed only once. A second
       * for-each sees only what remains.
       */
      public Iterator<Fact> iterator() { return this; }
   }
   
   /**
    * This class compares facts by their string values.
    */
   public static final class CompareFacts implements Comparator<Fact>, Serializable
   {
      private static final long serialVersionUID = 1L;
      
      /**
       * Set to false by any exception in compare and never reset. A reused comparator keeps
       * reporting the earlier failure.
       */
      public boolean success = true;
      
      /** If <code>true</code> facts are compared in ascending order */
      private boolean ascending = true;

      /**
       * Compares facts in the specified order.
       * @param ascending
       */
      public CompareFacts(boolean ascending) { this.ascending = ascending; }
      
      /**
       * Orders by the "[ s, p, o ]" text, so facts whose things print the same compare as 0 even
       * when they are not equal.
       */
      public int compare(Fact f1, Fact f2)
      {
         try 
         {
            int result = f1.toString().compareTo(f2.toString());
            // Negation reverses the order: "[ a, ...]" against "[ b, ...]" gives a negative value
            // ascending and a positive one descending.
            return ascending ? result : -result;
         } 
         catch(Exception e) { success = false; }
         
         // After a failure the first argument is always treated as the greater one, whatever the
         // argument order.
         return 1;
      }
   }  
}
