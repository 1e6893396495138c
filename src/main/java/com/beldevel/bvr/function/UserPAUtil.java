/*
 * Adapts user functions from the procAtt API to the engine's Function interface.
 * wrappedUserFunctionGroup returns a FunctionGroup that registers each user function under its map
 * key, and userFunc2InternalFunc wraps each one. The wrapper's check enforces argument counts, and
 * its call turns Thing arguments into parameters, invokes the user function and converts the
 * returned parameter back to a Thing through returnValue2Thing. Failures in conversion or in the
 * user call come out as BaseException.
 */
package com.beldevel.bvr.function;

import com.beldevel.api.procAtt.ProcAttDataType;
import com.beldevel.api.procAtt.UserFunction;
import com.beldevel.api.procAtt.UserFunctionGroup;
import com.beldevel.api.procAtt.UserFunctionParam;
import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DateTimeValue;

import java.util.GregorianCalendar;
import java.util.Map;

public class UserPAUtil
{
   public static final String XSD_SCHEMA= "http://www.w3.org/2001/XMLSchema#";
   public static final boolean debug = false;

   /**
    * Chooses the Thing by the parameter's data type: int, long, float, double, string and plain
    * use direct factory constructors, URI becomes an asset, and the rest become typed data built
    * from the XSD datatype URI plus the value's text. A null parameter yields null, and an
    * unlisted type throws.
    */
   private Thing returnValue2Thing(UserFunctionParam param,
                                   ThingFactory tf) throws Exception
   {
      if (null == param)
      {
         return null;
      }
      ProcAttDataType dataType = param.getDataType();
      switch (dataType)
      {
         case BYTE:
            return tf.constructData(XSD_SCHEMA+"byte", Byte.toString(param.toByteValue()));
         case SHORT:
            return tf.constructData(XSD_SCHEMA+"short", Short.toString(param.toShortValue()));
         case INTEGER:
            return tf.constructInt(param.toIntValue());
         case LONG:
            return tf.constructLong(param.toLongValue());
         case BIGINTEGER:
             // E.g. the value 12345678901234567890 becomes data of type XSD_SCHEMA + "integer"
             // with that decimal text.
             return tf.constructData(XSD_SCHEMA+"integer", param.toBigIntegerValue().toString());
         case DECIMAL:
            return tf.constructData(XSD_SCHEMA+"decimal", param.toBigDecimalValue().toString());
         case FLOAT:
            return tf.constructFloat(param.toFloatValue());
         case DOUBLE:
            return tf.constructDouble(param.toDoubleValue());
         case STRING:
            return tf.constructString(param.toStringValue());
         case PLAIN:
            return tf.constructPlain(param.toStringValue());
         case BOOLEAN:
            return tf.constructData(XSD_SCHEMA+"boolean", Boolean.toString(param.toBooleanValue()));
         case URI:
            return tf.constructAsset(param.toURIValue().toString());
         case DATETIME:
            GregorianCalendar c = param.toDatetime();
            // The calendar month is zero-based; a DateTimeValue month is one-based. Every field
            // but the year is narrowed to a byte.
            return tf.constructData(new DateTimeValue(
                   c.get(GregorianCalendar.YEAR),
                   (byte)(c.get(GregorianCalendar.MONTH) + 1),
                   (byte)c.get(GregorianCalendar.DAY_OF_MONTH),
                   (byte)c.get(GregorianCalendar.HOUR_OF_DAY),
                   (byte)c.get(GregorianCalendar.MINUTE),
                   (byte)c.get(GregorianCalendar.SECOND), null, true));
         default:
            throw new Exception("Failed to convert a return value ");
      }
   }

   Function userFunc2InternalFunc(final UserFunction uf)
   {
      return new Function()
      {
         public String getName()
         {
            return uf.getName();
         }

         // A null user function fails. A least count other than -1 takes precedence, and exact is
         // consulted only when least is -1; e.g. with least 2, a one-argument call fails. When
         // both are -1, uf.check() alone decides.
         public boolean check(LoggerInterface logger, FunctionCall fcall)
         {
            if (uf == null)
               return false;
            int least;
            int exact;
            if ((least = uf.leastNumParams()) != -1)
            {
               if (fcall.getArgumentCount() < least)
                  return false;
            }
            else if ((exact = uf.exactNumParams()) != -1)
            {
               if (fcall.getArgumentCount() != exact)
                  return false;
            }
            return uf.check();
         }

         public Thing call(Thing[] args, FunctionCall fcall) throws BaseException
         {
            UserFunctionParam[] params = null;
            // A null argument array is sent as zero parameters.
            if (args == null)
               params = new UserFunctionParam[0];
            else
               params = new UserFunctionParam[args.length];
            // The call needs a non-null fcall with a Rete net, because the factory for both
            // conversions comes from it.
            ThingFactory tf = fcall.getReteNet().getThingFactory();
            try
            {
               for (int i= 0; i<params.length; i++)
               {
                  Thing t = args[i];
                  // Any null or invalid argument makes the call return null without invoking the
                  // user function.
                  if (t == null || t == Thing.invalid)
                     return null;
                  params[i] = new FuncArgReturnValueImpl(t,tf);
               }
            }
            catch(Exception e)
            {
               // The BaseException carries only the caught exception's toString text.
               throw new BaseException("UserFunction",e.toString());
            }
            try
            {
               UserFunctionParam param = uf.call(params);
               return returnValue2Thing(param, tf);
            }
            catch(Exception e)
            {
               throw new BaseException("Userfunction",e.toString());
            }
         }
      };
   }

   public FunctionGroup wrappedUserFunctionGroup(UserFunctionGroup ufg, final BaseLogger log)
   {
      // The map is fetched when the wrapper is created, not when registerGroup runs.
      final Map<String, UserFunction> map = ufg.getUserFunctionMap();
      return new FunctionGroup()
      {
          public void registerGroup( FunctionRegistry freg )
          {
             // A null map registers nothing.
             if (null == map)
                return;
             for (Map.Entry<String, UserFunction> e : map.entrySet())
             {
                // A failed registration is logged, and the loop goes on with the remaining
                // entries.
                try
                {
                   freg.register(e.getKey(),
                                 userFunc2InternalFunc(e.getValue()));
                }
                catch(Exception e1)
                {
                   log.error(e1.toString());
                }
             }
          }
      };
  }
}
