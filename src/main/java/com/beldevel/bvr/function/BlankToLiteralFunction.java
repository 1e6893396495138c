package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Thing;

/**
 * This function returns the literal value held by a literal blank.
 * It is valid only when the ConstructLiteralBlanks configuration parameter is set to true.
 */
public class BlankToLiteralFunction implements Function
{
  private BuiltinFunctionGroup group;

  /**
   * Constructs an instance of this object for the given function group.
   *
   * @param g The function group this function belongs to
   */
  public BlankToLiteralFunction(BuiltinFunctionGroup g)
  {
    group = g;
  }

  @Override
  public String getName()
  {
    return "getLiteralBlankLiteral";
  }

  @Override
  public boolean check(LoggerInterface li, FunctionCall call)
  {
    // Exactly one argument is required, and the ConstructLiteralBlanks setting is checked here
    // too, so misuse is reported when the call is checked.
    if ((call == null) || (call.getArgumentCount() != 1))
    {
      li.error("The getLiteralBlankLiteral function must have exactly 1 argument.");
      return false;
    }
    else if (!group.configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks))
    {
      li.error("The getLiteralBlankLiteral function is valid only when ConstructLiteralBlanks is set to true.");
      return false;
    }
    return true;
  }

  @Override
  public Thing call(Thing[] args, FunctionCall call)
      throws BaseException
  {
    // The setting is read again on every call; when it is false the call throws rather than
    // returning null.
    if (!group.configuration.getBooleanValue(Configuration.Parameter.ConstructLiteralBlanks))
    {
      throw new BaseException("Function Call", "constructLiteralBlanks parameter must be set to true");
    }

    // A null argument, or one whose toAsset gives null, yields null rather than an error.
    if (args[0] == null)
    {
      return null;
    }

    Asset a = args[0].toAsset();
    if (a == null)
    {
      return null;
    }

    return a.getData();
  }
}
