/*
 * A DeepReteNet that observes its own events to gather run statistics. It counts rule firings,
 * token insertions and fact insertions, splitting facts into asserted ones (depth zero or less)
 * and inferred ones (depth above zero), and keeps the maximum and the sum of inferred depths. The
 * ratio getters divide these counters and return 0.0 when the divisor is zero, and clearMetrics
 * sets every counter back to zero.
 */
package com.beldevel.bvr.metrics;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.PrintWriter;

public class ReteNetMetrics extends DeepReteNet implements Observer
{
   /**
    * Defaults: no eager indexing, no stacking of pending facts, and random sort order.
    */
   public ReteNetMetrics(ThingFactory factory, PrintWriter printWriter)
   {
      this(factory, false, false, printWriter, SortOrder.RANDOM);
   }

   public ReteNetMetrics(ThingFactory factory,
                         boolean eagerIndexing,
                         boolean stackPendingFacts,
                         PrintWriter printWriter,
                         SortOrder sortOrder)
   {
      super(factory, eagerIndexing, stackPendingFacts, printWriter, sortOrder);
      // event mask: rule firings, fact insertions and token insertions
      register(82, this);
   }

   public void observe(ReteEvent event)
   {
      // The handled types 2, 16 and 64 add up to the mask 82 registered in the constructor; any
      // other type is ignored.
      switch (event.getType())
      {
         case 2:   // rule fired
            ++ruleFiringCount;
            break;

         case 16:  // fact inserted
            // The context of a fact-inserted event is cast to Fact.
            Fact fact = (Fact)event.getContext();
            int depth = fact.getDepth();
            if (depth > 0)
            {
               ++inferredFactCount;
               if (maxInferenceDepth < depth)
               {
                  maxInferenceDepth = depth;
               }
               sumInferenceDepth += depth;
            }
            else
            {
               ++assertedFactCount;
            }
            break;

         case 64:  // token inserted
            ++tokenCount;
            break;
      }
   }

   public void clearMetrics()
   {
      ruleFiringCount = assertedFactCount = inferredFactCount = maxInferenceDepth = sumInferenceDepth =
            tokenCount = 0;
   }

   public int getRuleFiringCount()
   {
      return ruleFiringCount;
   }

   public int getAssertedFactCount()
   {
      return assertedFactCount;
   }

   public int getInferredFactCount()
   {
      return inferredFactCount;
   }

   public int getMaxInferenceDepth()
   {
      return maxInferenceDepth;
   }

   public double getAvgInferenceDepth()
   {
      if (inferredFactCount > 0)
      {
         // E.g. inferred depths 1 and 3 give a sum of 4 over 2 facts, so 2.0.
         return sumInferenceDepth / (double)inferredFactCount;
      }
      else
      {
         return 0.0;
      }
   }

   public int getTokenCount()
   {
      return tokenCount;
   }

   public double getTokensPerFact()
   {
      // E.g. 3 asserted and 5 inferred facts with 20 tokens give 20 / 8 = 2.5.
      int factCount = assertedFactCount + inferredFactCount;

      if (factCount > 0)
      {
         return tokenCount / (double)factCount;
      }
      else
      {
         return 0.0;
      }
   }

   public double getRulesPerFact()
   {
      // Divides only by asserted facts; inferred facts are not in the divisor.
      if (assertedFactCount > 0)
      {
         return ruleFiringCount / (double)assertedFactCount;
      }
      else
      {
         return 0.0;
      }
   }

   public double getAvgFactsPerAssertion()
   {
      if (assertedFactCount > 0)
      {
         // E.g. 3 asserted and 5 inferred facts give 8 / 3, about 2.67.
         return (assertedFactCount + inferredFactCount) / (double)assertedFactCount;
      }
      else
      {
         return 0.0;
      }
   }

   private int ruleFiringCount;
   private int assertedFactCount;
   private int inferredFactCount;
   private int maxInferenceDepth;
   private int sumInferenceDepth;
   private int tokenCount;
}
