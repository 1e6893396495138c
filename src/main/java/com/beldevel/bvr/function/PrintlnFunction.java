/*
 * Builtin "println" function that writes the text built from its arguments to the builtin group's
 * shared print writer, either as a full line or without a newline. check reads the unnamed ("")
 * attribute of the call, and a value of "print" in any letter case switches to the no-newline
 * form. call runs check itself when it has not run yet, so a call made outside a rule still picks
 * up that mode. Every call returns the group's true value.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

import java.util.Map;

public class PrintlnFunction implements Function, TextContentEnabled
{
   public PrintlnFunction( FunctionGroup builtins )
   {
      // The cast throws ClassCastException if the group passed in is not a BuiltinFunctionGroup.
      group   = (BuiltinFunctionGroup)builtins;
      println = true;
      checked = false;  // for calling outside rule
   }

   public String getName()
   {
      return "println";
   }

   public boolean check( LoggerInterface logger, FunctionCall fcall )
   {
      if (null!=fcall)
      {
         Map<String,String> attrs = fcall.getAttrs();
         if ( null != attrs )
         {
            String print = attrs.get("");
            if ( null != print )
            {
               if (print.equalsIgnoreCase("print"))
               {
                  println = false;
               }
            }
         }
      }
      // Marked as checked even when the call or its attributes are null, so call does not repeat
      // the check; the result is always true.
      checked = true;
      return true;
   }

   public Thing call( Thing[] args, FunctionCall fcall )
   {
      if (!checked)
         check(null, fcall);
      String msg = BuiltinFunctionGroup.message(args, fcall);
      // Only the line form flushes, so output from the print form stays buffered until some later
      // flush.
      if (println)
      {
         group.printWriter.println(msg);
         group.printWriter.flush();
      }
      else
         group.printWriter.print(msg);
      return group.trueValue;
   }

   private boolean checked;
   private boolean println;
   private BuiltinFunctionGroup group;
}
