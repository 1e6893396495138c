/*
 * Builtin "throw" function that never returns. It builds a message from its arguments, adds the
 * call's context and line number when they are present, and raises the result as a BaseException.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.Thing;

public class ThrowFunction implements Function, TextContentEnabled
{
   public String getName() { return "throw"; }

   public boolean check( LoggerInterface logger, FunctionCall fcall )
   {
      return true;
   }

   public Thing call( Thing[] args, FunctionCall fcall ) throws BaseException
   {
      String msg = BuiltinFunctionGroup.message(args, fcall);
      StringBuilder buf = new StringBuilder( msg );
      if (null != fcall)
      {
         String where = fcall.getContext();
         if (null != where)
         {
             buf.append(" in ").append(where);
         }

         int lineNum = fcall.getLineNumber();
         if (lineNum>=0)
            buf.append(" at line ").append(lineNum);
      }
      throw new BaseException("Function Call", buf.toString());
   }
}
