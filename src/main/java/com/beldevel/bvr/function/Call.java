package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.compile.AttrName;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.OtherData;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Call to a builtin or user defined function
 */
public class Call
    implements FunctionCall, Expression, Clause
{
  /**
   * The function this call expression calls
   */
  protected Function function;

  /**
   * The arguments to the function call expression
   */
  protected Expression[] arguments;

  /**
   * Should the call be evaluated as a binding
   */
  protected boolean isBinding = false;

  /**
   * The rete associated with this call
   */
  protected ReteNet rete;

  /**
   * Map of attribute names to values for the element, as
   * defined by a utility
   */
  protected Map<String, String> attrs;

  /**
   * Context language from the source declaration
   */
  protected  String context;

  /**
   *  Line number from the source declaration; if -1, then unknown
   */
  protected int line = -1;

  /**
   * Static logger
   */
  protected static final BaseLogger log = new BaseLogger(Call.class);

  /**
   * Constructs an instance of this object.
   *
   * @param f The function this expression calls
   * @param a The arguments to the function call expression
   * @param ib Should the call be evaluated as a binding
   */
  public Call(Function f, Expression[] a, boolean ib)
  {
    // No rete, attributes or context, and line -1, which marks the source line as unknown.
    this(f,a,ib,null,null,null,-1);
  }

  /**
   * Constructs an instance of this object.
   *
   * @param f The function this expression calls
   * @param a The arguments to the function call expression
   * @param ib Should the call be evaluated as a binding
   * @param rn The rete associated with this call
   * @param l Map of attribute names to values defined by a utility
   * @param c Context language from the source declaration
   * @param ln Line number from the source declaration
   */
  public Call(Function f, Expression[] a, boolean ib, ReteNet rn, Map<String,String> l, String c, int ln)
  {
    function = f;
    arguments = a;
    isBinding = ib;
    rete = rn;
    attrs = l;
    context = c;
    line = ln;
  }

  /**
   * Updates the rete associated with this call and its nested calls
   * 
   * @param rn The new rete for this call 
   */
  public void setRete(ReteNet rn)
  {
    rete = rn;
    for (Expression arg : arguments)
      if (arg instanceof Call)
        ((Call) arg).setRete(rn);
  }

  /**
   * Returns the blank used to index into another value, if the call is a binding; otherwise returns null
   * 
   * @return The first argument of the call if it is a binding; otherwise returns null
   */
  public Expression getBoundVariable()
  {
    // For a bind, the first argument is the blank being bound; this assumes a binding call has at
    // least one argument.
    return (isBinding) ? arguments[0] : null;
  }

  /**
   * Indicates whether the call is a binding or not
   * 
   * @return Should the call be evaluated as a binding
   */
  public boolean isBinding() 
  {
    return isBinding;
  }

  public int getArgumentCount()
  {
    return arguments.length;
  }

  public Expression[] getArguments()
  {
    // Copies the array so callers cannot replace elements; the argument expressions themselves are
    // shared.
    return arguments.clone();
  }

  public ReteNet getReteNet()
  {
    return rete;
  }

  public Map<String,String> getAttrs()
  {
    return attrs;
  }

  public String getContext()
  {
    return context;
  }

  public int getLineNumber()
  {
    return line;
  }  

  /**
   * Invoke the function and return the value of the invocation
   *
   * @param net The rete net the function is called in
   * @param tok The token the function is called on
   *
   * @return The value of the invocation
   *
   * @exception BaseException Runtime error
   */
  public Thing invoke(ReteNet net, Token tok)
      throws BaseException
  {
    // Arguments are evaluated left to right before the call. Nested calls go through invoke
    // because getValue(Token) on a Call always returns null.
    Thing[] param = null;

    // Evaluate arguments first
    if (arguments != null)
    {
      param = new Thing[arguments.length];
      for (int i = 0; i < arguments.length; i++)
      {
        if (arguments[i] != null)
        {
          if (arguments[i] instanceof Call)
          {
            param[i] = ((Call)arguments[i]).invoke(net, tok);
          }
          else
          {
            param[i] = arguments[i].getValue(tok);
          }
        }
        else
        {
          param[i] = null;
        }
      }
    }

    // Now invoke function
    if (function != null)
    {
      // A null argument array becomes an empty one, so the function always receives a non-null
      // array.
      return function.call((param != null) ? param : new Thing[0], this);
    }
    else
    {
      // A call with no function is a bind.
      if (param == null)
      {
        return null;
      }
      // this is a bind
      if (param.length == 2)
      {
        // Check if this a bind with an index.
        String indexStr = attrs != null ? attrs.get(AttrName.INDEX.getName()) : null;
        // Without an index attribute, the bind evaluates to its last argument; for example,
        // bind(?x, 5) yields 5.
        if (indexStr == null)
        {
          return param[param.length-1];
        }
        // Try to convert string to int
        int index;
        try {
          // The index attribute must parse as a decimal int: "2" gives 2, while "two" raises the
          // BaseException below.
          index = Integer.parseInt(indexStr);
        }
        catch (NumberFormatException e)
        {
          throw new BaseException("Bind Function", "Value of index in the bind function is not an integer");  
        }

        // Check if the indexed value is a data value
        if (param[param.length-1] == null || param[param.length-1].toData() == null)
        {
          throw new BaseException("Bind Function", "Indexed value can only be retrieved from a list value");  
        }
        // The indexed value is the last argument, which must have a data form.
        return indexIntoMultiValue(net, (Data) param[param.length-1], index);      
      }
      else if (param.length == 3)
      {
        // Three-argument form bind(var, list, index). The index is the third argument's evaluated
        // value and must be INT; the list is the second argument.
        Thing t = param[2];
        if (t.getType() != ThingType.INT)
        { 
          throw new BaseException("Bind Function", "Third parameter in <bind> must have an integer value");
        }
        int index = t.toInt();
        return indexIntoMultiValue(net, param[param.length-2].toData(), index);      
      }
      else
      {
        // Should never happen but just in case
        return Thing.invalid;
      }
    }
  }

  /**
   * Obtains the indexed value from the serialized list given as the second parameter of a bind
   *
   * @param net The rete net the function is called in
   * @param ld The second parameter to the bind, as data
   * @param index The index of the value to retrieve
   * @exception BaseException Runtime error
   */
  private Thing indexIntoMultiValue(ReteNet net, Data ld, int index) throws BaseException
  {
    // Only STRING data holding a SerializedStringValue can be indexed. Its serialize method
    // chooses both the decoder and the type of the Thing built.
    if (ld == null || ld.getType() != ThingType.STRING)
    {
      throw new BaseException("Bind Function", "Second parameter to a bind should be a string value.");
    }
    else
    {
      OtherData sv = (OtherData)ld;

      if (sv.getDataValue() instanceof SerializedStringValue)
      {
        // For thing-based values
        try {
          // Every failure in this block, including the BaseExceptions thrown from the switch, is
          // caught and rethrown with the exception's toString as the message.
          switch (((SerializedStringValue)sv.getDataValue()).getSerializeMethod())
          {

            case ENCODED_INT:      return net.getThingFactory().constructInt(MultiValueUtilities.deserializeInts(sv.toString(), index));
            case ENCODED_FLOAT:    return net.getThingFactory().constructFloat(MultiValueUtilities.deserializeFloats(sv.toString(), index));
            case URLENCODE_STR:    return net.getThingFactory().constructString(MultiValueUtilities.deserializeStrings(sv.toString(), index));
            case URLENCODE_RESULTELEM:   return MultiValueUtilities.resultElement2Thing(MultiValueUtilities.deserializeResultElements(sv.toString(), index), net.getThingFactory());
            case SERIALIZE_OBJ: throw new BaseException("Bind Function", "Bind function does not index into a serialized java object");
            default: throw new BaseException("Bind Function", "Unknown value type");
          }
        }
        catch (Exception e)
        {
          throw new BaseException("Bind Function", e.toString());
        }
      }
      else
      {
        throw new BaseException("Bind Function", 
            "Second parameter in <bind> should be a string value representing serialized values.");
      }
    }
  }

  /**
   * Both getValue() and getValue(Token) always return null; token evaluation goes through invoke.
   */
  public Thing getValue()
  {
    return null;
  }

  public Thing getValue(Token tok)
  {
    return null;
  }

  /**
   * Binding-based evaluation. Unlike invoke, a BaseException from the function is turned into
   * null, and arguments are read with getValue(Binding) even when they are calls.
   */
  public Thing getValue(Binding binding)
  {
    Thing[] param = null;

    // Evaluate arguments first
    if (arguments != null  && arguments.length > 0)
    {
      param = new Thing[arguments.length];
      for (int i = 0; i < arguments.length; i++)
      {
        if (arguments[i] != null)
        {
          param[i] = arguments[i].getValue(binding);
        }
        else
        {
          param[i] = null;
        }
      }

      // Now invoke function
      if (function != null)
      {
        try
        {
          return function.call(param, this);
        }
        catch (BaseException e)
        {
          return null;
        }
      }
      else
      { 
        // If the bound blank already has a value, the bind acts as a test: it returns that value
        // only when it equals the second argument. Otherwise it yields the second argument as the
        // new value.
        if (isBinding && param.length == 2)
        {
          // Check if this a bind with an index.
          String indexStr = attrs != null ? attrs.get(AttrName.INDEX.getName()) : null;
          if (indexStr != null) 
          {
            // Here the index attribute is parsed without a catch, so a non-integer value surfaces
            // as NumberFormatException.
            return getAndCheckIndexedValue(rete, param[0], param[1], Integer.parseInt(indexStr));
          }
          else
          {
            if (param[0] != null)
            {
              return (param[0].equals(param[1])) ? param[0] : null;
            }
            else
            { 
              return param[1];
            }
          }
        } 
        else if (isBinding && param.length == 3)
        {
          // A non-INT index yields null instead of an exception.
          if (param[2].getType() != ThingType.INT)
          {
            return null;
          }
          return getAndCheckIndexedValue(rete, param[0], param[1], param[2].toInt());
        } 
        // Any other call without a function evaluates to its last argument.
        return param[param.length-1];
      } 
    }
    else
    {
      // Now invoke function
      if (function != null)
      {
        try
        {
          return function.call(new Thing[0], this);
        }
        catch (BaseException e)
        {
          return null;
        }
      }
      else
      { 
        return null;
      } 
    }
  }

  /**
   * Obtains the indexed value from a bind and checks it against the bound value.
   *
   * @param net The rete net the function is called in
   * @param t The thing to check against
   * @param ld The second parameter to the bind
   * @param i The index of the value to retrieve
   */
  private Thing getAndCheckIndexedValue(ReteNet net, Thing t, Thing ld, int i)
  {
    // Lookup problems log a warning and return null rather than throwing. When t is non-null the
    // result is a test: t if it equals the indexed value, otherwise null.
    Thing value = null;
    if (ld.toData() == null)
    {
      log.warn("The second parameter to the bind function should be a serialized list");
      return null;
    }
    else
    {
      try
      {
        value = indexIntoMultiValue(net, (Data)ld, i);
      }
      catch (Exception e)
      {
        log.warn("Failed to obtain indexed value in a bind function ");
        return null;
      }
    } 
    if (t != null) 
    {
      return (t.equals(value)) ? t : null;
    }
    else
    {
      return value;
    }
  }

  /**
   * Obtains the rete function this call delegates
   * 
   * @return The function this call delegates
   */
  public Function getFunction()
  {
    return function;
  }

  /**
   *  The priority of this clause: FREE if an argument has free variables, BIND for a bind, otherwise CALL
   */
  public ClausePriority getPriority(Binding b)
  {
    // For a bind, argument 0 is the blank being bound, so only arguments from index 1 decide
    // freedom. For example, bind(?x, ?y) with ?y bound and ?x free is BIND.
    if (isBinding && function == null)
    {
      for (int i = 1; i < arguments.length; i++)
      {  
        if (arguments[i].hasFreeVariables(b))
        {
          return ClausePriority.FREE;
        }
      }
      return ClausePriority.BIND;
    } 

    // A call is FREE if any argument has free variables, otherwise CALL.
    for (Expression e: arguments)
    {
      if (e.hasFreeVariables(b))
      {
        return ClausePriority.FREE;
      }
    }
    return ClausePriority.CALL;
  }  

  public Expression replaceVars(Substitution subst)
  {
    Expression[] args = new Expression[arguments.length];
    for (int i = 0; i < arguments.length; i++)
    {
      Expression expr = arguments[i];
      if (expr != null)
      {
        args[i] = expr.replaceVars(subst);
      }
      else
      {
        args[i] = null;
      }   
    }

    // The copy drops the rete, context and line number. The attribute map is passed along only
    // when it is non-empty, so an index attribute survives; the map is shared, not copied.
    if (attrs != null && attrs.size() > 0)
    {
      return new Call(function, args, isBinding, null, attrs, null, -1);
    }
    else
    {
      return new Call(function, args, isBinding);        
    }
  }

  /**
   * Indicates whether the expression contains any blanks that are not bound in the given binding.
   *
   * @param b The binding to consider
   *
   * @return Whether the expression contains unbound blanks
   */
  public boolean hasFreeVariables(Binding b)
  {
    // Uses the same rule as getPriority: the bound blank of a bind does not count as free.
    if (isBinding && function == null)
    {
      for (int i = 1; i < arguments.length; i++)
      {  
        if (arguments[i].hasFreeVariables(b))
        {
          return true;
        }
      }
      return false;
    }
    for (Expression e: arguments)
    {
      if (e.hasFreeVariables(b))
      {
        return true;
      }
    }
    return false;

  }

  /**
   * Maps variable names to expressions for those variables that are being evaluated
   *
   * @param map a map of entity names to expressions
   */
  public void mapVariableNames(Map<EntityName,Expression> map)
  {
    for(int i = 0; i < arguments.length; i++)
    {
      Expression expr = arguments[i];
      expr.mapVariableNames(map);
    }
  }

  /**
   * Traverses the variables of the expression, for use in query evaluation.
   *
   * @param visitor The visitor to accept the variable names
   *
   */
  public void queryEvalTraversal(Visitor<EntityName> visitor)
  {
    for(int i = 0; i < arguments.length; i++)
    {
      Expression expr = arguments[i];
      expr.queryEvalTraversal(visitor);
    }
  }
  
  /**
   * Displays the function call in BVRD
   *
   * @param sb The string buffer to append to
   * @param separator The separator for between the function name and argument list
   */
  public void display(StringBuilder sb, String separator)
  {
    // A call without a function is shown as bind. Arguments are separated by ", " and null
    // arguments appear as "null", e.g. bind(?x, 5).
    sb.append(separator);
    if (function != null)
    {
      sb.append(function.getName());
    } 
    else 
    {
      sb.append("bind");
    }
    sb.append("(");

    for (int i = 0; i < arguments.length; i++)
    {
      if (i > 0)
      {
        sb.append(", ");
      }
      if (arguments[i] == null)
      {
        sb.append("null");
      }
      else
      {
        arguments[i].display(sb, "");
      }
    }
    sb.append(")");
  }
}
