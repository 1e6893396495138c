package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

/**
 * UDF: factDisplay.  Displays the message argument to the print writer of the function group, and displays the
 *   rete fact base.
 */
public class FactDisplayFunction implements Function, TextContentEnabled, UnnecessaryFunction
{
  /**
   * The function group this function belongs to
   */
  private BuiltinFunctionGroup group;

  /**
   * Constructs an instance of this object for the given function group.
   * 
   * @param g The function group this function belongs to
   */
  public FactDisplayFunction(FunctionGroup g)
  {
    // g must be a BuiltinFunctionGroup, otherwise the cast throws ClassCastException.
    group = (BuiltinFunctionGroup)g;
  }
  
  public String getName()
  {
    return "factDisplay";
  }

  /**
   * Any argument count, including zero, is accepted.
   */
  public boolean check(LoggerInterface li, FunctionCall call)
  {
    return true;
  }

  public Thing call(Thing[] args, FunctionCall call)
  {
    // An empty or null message prints nothing; the fact base, or a notice that none exists, is
    // printed regardless.
    String mesg = BuiltinFunctionGroup.message(args, call);
    if (mesg != null && mesg.length() > 0)
    {
      group.printWriter.println(mesg);
      group.printWriter.flush();
    }
    ReteNet rete = (call != null) ? call.getReteNet() : null;
    if (rete != null)
    {
      group.printWriter.println(rete.getFactBase());
    }
    else
    {
      group.printWriter.println("There is no fact base.");
    }
    // Always returns the true value, even when there is no rete.
    return group.trueValue;
  }

}
