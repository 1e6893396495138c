package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * Returns the true value if any argument is null, and null only when every argument is non-null;
 * null serves as false.
 */
public class BooleanNotFunction implements Function
{
  private BuiltinFunctionGroup group;

  /**
   * Constructs an instance of this object for the given function group.
   *
   * @param g The function group this function belongs to
   */
  public BooleanNotFunction(BuiltinFunctionGroup g)
  {
    group = g;
  }

  @Override
  public String getName()
  {
    return "booleanNot";
  }

  @Override
  public boolean check(LoggerInterface li, FunctionCall fc)
  {
    if ((fc == null) || (fc.getArgumentCount() < 1))
    {
      li.error("The boolean NOT function must have at least 1 parameter.");
      return false;
    }
    return true;
  }

  @Override
  public Thing call(Thing[] args, FunctionCall fc)
  {
    // For example, booleanNot(5, null) gives the true value and booleanNot(5) gives null.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i] == null)
      {
        return group.trueValue;
      }
    }
    return null;
  }
}
