/*
 * Builtin "rete" function that prints an optional message and then the display text of the Rete
 * network tied to the call. When the call or its network is null, it prints a fixed notice
 * instead. check accepts any call.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;

public class ReteDisplayFunction implements Function, TextContentEnabled, UnnecessaryFunction
{
   public ReteDisplayFunction( FunctionGroup builtins )
   {
      group = (BuiltinFunctionGroup)builtins;
   }

   public String getName()
   {
      return "rete";
   }

   public boolean check( LoggerInterface logger, FunctionCall fcall )
   {
      return true;
   }

   public Thing call( Thing[] args, FunctionCall fcall )
   {
      String msg = BuiltinFunctionGroup.message(args, fcall);
      // A null or empty message prints nothing, so only the network display appears.
      if (null!=msg && msg.length()>0)
      {
        group.printWriter.println(msg);
        group.printWriter.flush();
      }

      ReteNet  rn = (null!=fcall)? fcall.getReteNet() : null;
      if (null != rn)
         group.printWriter.println( rn.toDisplay() );
      else
         group.printWriter.println( "There is no Rete network." );

      return group.trueValue;
   }

   private BuiltinFunctionGroup group;
}
