package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.AttrName;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Level;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The debug function displays the message argument to the print writer of the function group; optionally, the rete
 * network or the fact base is displayed
 */
public class DebugFunction implements Function, TextContentEnabled, UnnecessaryFunction
{
  /**
   * The function group this function belongs to
   */
  private BuiltinFunctionGroup group;

  /**
   * Print the fact base after displaying the message
   */
  private boolean printFacts = false;
  
  /**
   * Print the rete after displaying the message
   */
  private boolean printRete = false;
        
  /**
   * Constructs an instance of this object for the given function group.
   * 
   * @param g The function group this function belongs to
   */
  public DebugFunction(FunctionGroup g)
  {
    // g must be a BuiltinFunctionGroup, otherwise the cast throws ClassCastException.
    group = (BuiltinFunctionGroup)g;
  }
  
  public String getName()
  {
    return "debug";
  }

  /**
   * check also sets printRete and printFacts from this call's attributes, so the last checked
   * debug call decides the flags for every later call on this instance. attrs must be non-null.
   */
  public boolean check(LoggerInterface li, FunctionCall call)
  {
    boolean status = true;
    Map<String,String> attrs = call.getAttrs();
    // Each flag is reset first, so an absent attribute means false rather than keeping a previous
    // call's value.
    this.printRete = false;
    String name = AttrName.PRINT_INITIAL_RETE.getName();
    String strVal = attrs.get(name);
    if (strVal != null)
    {
      Boolean val = Level.booleanOf(strVal);
      // A value Level.booleanOf cannot read fails the check and leaves the flag false.
      if (val == null)
      {
        li.error("Unrecognized value " + strVal + " for the " + name + " attribute.");
        status = false;
      }
      else
      {
        this.printRete = val;
      }
    }
    this.printFacts = false;
    name = AttrName.PRINT_FACTS.getName();
    strVal = attrs.get(name);
    if (strVal != null)
    {
      Boolean val = Level.booleanOf(strVal);
      if (val == null)
      {
        li.error("Unrecognized value " + strVal + " for the " + name + " attribute.");
        status = false;
      }
      else
      {
        this.printFacts = val;
      }
    }
    // By this point name holds the PRINT_FACTS attribute name, so both recognised attributes are
    // excluded. Other non-empty keys are only logged and do not fail the check.
    Set<String> keys = attrs.keySet();
    Iterator<String> it = keys.iterator();
    while (it.hasNext())
    {
      String a = it.next();
      if (a != null && a.length() > 0 && !a.equals(name) && !a.equals(AttrName.PRINT_INITIAL_RETE.getName()))
      {   
        li.info("Unrecognized attribute for a debug element: " + a);
      }
    }
    return status;
  }
  
  public Thing call(Thing[] args, FunctionCall call)
  {
    // When debugging is disabled nothing is printed, but the true value is still returned.
    if (group.debugEnabled)
    { 
      String mesg = BuiltinFunctionGroup.message(args, call);
      if (mesg != null && mesg.length() > 0)
      {
        group.printWriter.println(mesg);
      }
      ReteNet rete = (call != null) ? call.getReteNet() : null;
      // printRete takes precedence: if both flags are set, only the rete is printed.
      if (printRete)
      {
        if (rete != null)
        {
          group.printWriter.println(rete.toDisplay());
        }
        else
        {
          group.printWriter.println("There is no Rete network.");
        }
      }
      else if (printFacts)
      {
        if (rete != null)
        {
          group.printWriter.println(rete.getFactBase());
        }
        else
        {
          group.printWriter.println("There is no fact base.");       
        }
      }
      group.printWriter.flush();
    }
    return group.trueValue;
  }
  
}
