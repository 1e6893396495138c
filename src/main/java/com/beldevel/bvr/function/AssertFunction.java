package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

/**
 * This is an internal method used to assert facts on the consequent side of rules.
 */
public class AssertFunction implements Function
{
  @Override
  public String getName()
  {
    return "assert";
  }

  @Override
  public boolean check(LoggerInterface li, FunctionCall call)
  {
    // Only exactly three arguments pass; a null call is also rejected, and the error is logged
    // before returning false.
    if ((call == null) || (call.getArgumentCount() != 3))
    {
      li.error("The assert function must have exactly 3 arguments.");
      return false;
    }
    return true;
  }

  @Override
  public Thing call(Thing[] args, FunctionCall call)
      throws BaseException
  {
    // Always throws, so an assert that reaches ordinary function evaluation fails at run time
    // instead of yielding a value.
    throw new BaseException("Function Call", "Explicit call of an assert function is not allowed.");
  }
}
