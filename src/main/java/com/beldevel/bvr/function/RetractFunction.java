/*
 * Entry for "retract" that only validates calls: check accepts exactly three arguments and logs an
 * error otherwise, and call always throws, so the function cannot be run directly.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class RetractFunction implements Function
{
   public String getName()
   {
      return "retract";
   }

   public boolean check( LoggerInterface logger, FunctionCall fcall )
   {
      // A null call fails the check the same way a wrong argument count does.
      if (null != fcall && 3 == fcall.getArgumentCount())
         return true;
      logger.error("The " + getName() +
                   " function must have exactly 3 arguments.");
      return false;
   }

   public Thing call( Thing[] args, FunctionCall fcall ) throws BaseException
   {
      throw new BaseException("Function Call",
                              "Explicit call of an " + getName() + " function " +
                              "is not allowed.");
   }
}
