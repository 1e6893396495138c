package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Entity;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Definition of a variable.  Two uses are 'matching' (variable bindings)
 * and `replacing' variables with other values.<br>
 * <br>
 * This class holds an entity object {@link EntityName} that is the name of
 * the variable.  <em>Editing is not allowed beyond 
 * constructing and initializing the object.</em>
 *
 */
public class Var implements Entity, Expression, Comparable<Var>
{
   /** Name */
   private EntityName entity;
   
   /** If <code>true</code> then the variable was created with an
    * existential quantifier.
    */
   private boolean isExistential = false;
   
   /**
    * If <code>true</code> then this variable was created in the
    * context of an anonymous variable scope.
    */
   private boolean isAnonymous = false;
   
   /**
    * Constructs a variable from an {@link EntityName}.  If the given
    * {@link EntityName} is <code>null</code> then an anonymous, existential
    * variable with a generated name is created instead.
    * @param entity Entity name
    * @param isExistential If <code>true</code> the variable is existential
    * @param isAnonymous If <code>true</code> the variable is anonymous
    */
   public Var(EntityName entity, boolean isExistential, boolean isAnonymous)
   {
      // A null name overrides both flag arguments: the variable is always anonymous and
      // existential.
      if (entity == null)
      {
         this.isAnonymous = true;
         this.isExistential = true;
         this.entity = new EntityName();
      }
      else
      {
         this.entity = entity;
         this.isExistential = isExistential;
         this.isAnonymous = isAnonymous;
      }   
   }
   
   /**
    * Creates a (strictly) symbol-based variable from the given entity name. 
    * If the entity name is <code>null</code> or empty then it is 
    * assumed to represent an anonymous variable; if it reads `_' the variable
    * is anonymous and existential.  An existential variable is always
    * anonymous.
    * @param name Symbol name or <code>null</code> if a generated name should
    * created and the scope of the variable becomes anonymous.
    * @param isExistential If <code>true</code> then the variable is created in 
    * an existence quantification 
    * @param isAnonymous If this is <code>true</code> then this
    * variable is anonymous.
    */
   public Var(String name, boolean isExistential, boolean isAnonymous)
   {
      // A null or empty name makes the variable anonymous but keeps the existential argument. For
      // example, Var("") is anonymous and not existential.
      if (name == null || name.length() == 0)
      {
         isAnonymous = true;
         name = null; 
      }
      else
         /*
          * A plain `_' names an anonymous existential variable
          */
         if (name.equals("_"))
         {
            // "_" forces both flags, whatever the arguments say.
            isAnonymous = true;
            isExistential = true;
            name = null;
         }
      
      // Existential implies anonymous here. Only the EntityName constructor can create an
      // existential variable that is not anonymous.
      if (isExistential)
         isAnonymous = true;
      
      this.isExistential = isExistential;
      this.isAnonymous = isAnonymous;
      entity = new EntityName(name);
   }
   
   /**
    * Creates a variable using the given string as the variable name.
    * The variable is neither existential nor anonymous (unless the name
    * is empty or `_').
    * @param name Variable name
    */
   public Var(String name) { this(name, false, false); }
   
   /**
    * Returns the name of the variable as a string 
    * (<code>entity.toString()</code>).
    * @return Name of variable.
    */
   public String getName() { return entity.toString(); }
   
   /**
    * Returns the {@link EntityName} object representing the variable name of this object.
    * @return Entity object.
    */
   public EntityName getEntityName() { return entity; }
   
   /**
    * Returns <code>true</code> if the variable is marked as existential
    * quantification.
    */
   public boolean isExistential() { return isExistential; }
   
   /** 
    * @return If a variable is marked as anonymous, it was created in
    * the context of an anonymous scope.
    */
   public boolean isAnonymous() { return isAnonymous; }
   
   /**
    * Always returns <code>null</code>.
    * @return Return value is always <code>null</code>.
    */
   public Thing getValue() { return null; }
   
   /**
    * This method always returns <code>null</code>.
    */
   public Thing getValue(Token token) { return null; }
   
   /**
    * Returns the {@link Thing} value bound to this variable.
    * @param binding Variable binding
    * @return The {@link Thing} value assigned to this variable
    */
   public Thing getValue(Binding binding)
   { 
      // With no binding there is no value.
      if (binding == null)
         return null;
      
      // The binding maps this variable to an Expression. The returned value is that expression's
      // value.
      Expression bound = binding.getBinding(this);
      if (bound == null)
         return null;
         
      return bound.getValue();
   }
   
   /**
    * Return a priority of {@link ClausePriority#BOUND} when this
    * variable has an assigned value in the given binding;
    * <code>ClausePriority.EXIST</code> for an unbound existential variable;
    * <code>ClausePriority.FREE</code> otherwise.
    */
	public ClausePriority getPriority(Binding binding)
	{ 
	   // A null binding reports FREE even for an existential variable. With a binding, BOUND is
	   // checked before EXIST.
	   if (binding == null)
	      return ClausePriority.FREE;
	   
      if (binding.getBinding(this) != null)
         return ClausePriority.BOUND;
      
	   if (isExistential)
         return ClausePriority.EXIST;
             
	   return ClausePriority.FREE;
	}
	
	
	/**
	 * {@inheritDoc Expression#replaceVars(Substitution)}
	 */
	public Expression replaceVars(Substitution substitution)
	{ return substitution.replacement(this); }
	
	public boolean hasFreeVariables(Binding binding)
	{ 
	   // True with no binding at all, or when this variable is unbound.
	   return binding == null ||  
	          binding.getBinding(this) == null;
	}	

   /** 
    * Remap variable names in subquery.
    * @param map Map of Var to Var
    * @see Expression#mapVariableNames(Map)
    */
   public void mapVariableNames(Map<EntityName, Expression> map)
   { map.put(entity, this); }

	
	/**
	 * Compare variables by name.
	 */
	public int compareTo(Var var) { return entity.compareTo(var.entity); }
	
	/**
	 * Equality depends on the name only. The anonymous and existential flags are ignored.
	 */
	@Override
	public boolean equals(Object other)
	{ return (other instanceof Var) && compareTo((Var)other) == 0; }
	
	/**
	 * With name hash h, the result is h ^ 0xAAAA when anonymous, h ^ 0x5555 when existential but
	 * not anonymous, and h otherwise. For h = 0 these are 43690, 21845 and 0. Anonymous takes
	 * precedence.
	 */
	@Override
	public int hashCode() 
	{ 
      /* 
       * Anonymous and existential variables get hash values that differ
       * from a plain variable of the same name.
       */
	   if (isAnonymous)
         return entity.hashCode() ^ 0xAAAA;
	   
	   if (isExistential)
	      return entity.hashCode() ^ 0x5555;
	   
	   return entity.hashCode();
	}

   /**
    * Passes the {@link EntityName} of this variable to the visitor.
    * @param visitor Entity map visitor.
    * @see Expression#queryEvalTraversal(Visitor)
    */
	public void queryEvalTraversal(Visitor<EntityName> visitor)
	{ visitor.visit(entity); }

	/**
	 * Unlike Fact.display, this ends with a newline.
	 */
	public void display(StringBuilder sb, String indent)
	{ sb.append(indent).append("Variable ").append(entity).append('\n'); }

	@Override
	public String toString() { return entity.toString(); }

	public void displayXML(StringBuilder sb, String indent)
	{
      // This branch writes anonVar="true" whatever isAnonymous holds. Each attribute starts with a
      // space so it can follow an element name.
      if (entity.getGeneratedName() == 0)
         /* Empty variable to go with the true flag */
         sb.append(" variable=\"\" anonVar=\"true\"");
      else
      {
         sb.append(" variable=\"").append(entity).append("\" anonVar=\"");
         if (isAnonymous)
            sb.append("true");
         else
            sb.append("false");
         sb.append('"');
      }
      
      // existentialVar is always written, after either branch above.
      if (isExistential)
         sb.append(" existentialVar=\"true\"");
      else
         sb.append(" existentialVar=\"false\"");
	}
}
