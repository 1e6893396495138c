/*
 * Tests whether all arguments are equal, treating null as equal only to null, and returns the
 * group's true value on a match or null otherwise.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class EqualsFunction implements Function
{
  private BuiltinFunctionGroup group;

  /**
   * Constructs an instance of this object for the given function group.
   *
   * @param g The function group this function belongs to
   */
  public EqualsFunction(BuiltinFunctionGroup g)
  {
    group = g;
  }

  public String getName()
  {
    return "equals";
  }

  public boolean check(LoggerInterface li, FunctionCall call)
  {
    if ((call == null) || (call.getArgumentCount() < 2))
    {
      li.error("The equals function must have at least 2 parameters.");
      return false;
    }
    return true;
  }

  public Thing call(Thing[] args, FunctionCall call)
  {
    // Each later argument is compared with the first, so (x, x, null) returns null at index 2.
    for (int i = 1 ; i < args.length; i++)
    {
      // A null first argument matches only further nulls.
      if (args[0] == null)
      {
        if (args[i] != null)
        {
          return null;
        }
      }
      else
      {
        if (args[i] == null)
        {
          return null;
        }
        if (!args[0].equals(args[i]))
        {
          return null;
        }
      }
    }
    return group.trueValue;
  }
}
