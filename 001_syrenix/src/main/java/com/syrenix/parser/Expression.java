/*
 * Builds the typed expression nodes of the mapping query language and defines their shared base
 * class. Each factory inspects the static result types of its operands at parse time. It then
 * picks a variant, or throws a FlexQueryException through the ParseState, and returns an anonymous
 * subclass whose evaluate() evaluates the operands again on every call against the given
 * ExecutionContext. A binary node's span runs from the left operand's start to the right operand's
 * end, and a unary node's span starts at the operator, so errors can point back into the text.
 * Every factory except createConcatenation returns null instead of a node when the operand it
 * checks carries the invalid flag.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.util.Span;
import com.syrenix.api.util.Endpoint;
import com.syrenix.ui.StringUtils;

/**
 *   An abstract expression fixed to specific location in the mapping text.
 *   
 *   An Expression can serve as an operand of an operator (or any other 
 *   expression building construction) or a standalone FlexQuery.  
 */
abstract class Expression implements FlexQuery, QueryOptions
{
   /**
    * Name of the source the expression came from; it is not set here, and subclasses such as
    * FunctionCall assign it for use in error reports.
    */
   String source; 
   /**
    * Text span covered by this node; the factories copy its start and end into the spans of the
    * nodes they build.
    */
   Span location;
   /**
    * Marks an operand that could not be built; the factory methods test it and return null rather
    * than combining such an operand.
    */
   boolean invalid = false;
   
   /**
    *  Initializes this expression with empty location.
    */
   Expression()
   {
      // Starts with an empty Span, for nodes whose position is not known when they are
      // constructed.
      this.location = new Span();
   }
 
   /**
    *  Initializes this expression with the specific location.
    *  @param location an object describing relative location of this expression
    */
   Expression(Span location)
   {
      // Stores the given Span reference as it is; the caller passes the span already worked out
      // for this node.
      this.location = location;
   }
   
   /**
    *  Initializes this expression with location specified by two element scopes.
    *  @param s an element scope fixing the beginning of this expression
    *  @param f an element scope fixing the ending of this expression
    */
   Expression(Endpoint s, Endpoint f)
   {
      // Joins two endpoints into one span; for a + b the factories pass the start of a and the end
      // of b.
      this.location = new Span(s, f);
   }
   
   /** 
    *  Returns location of this expression in the parsed text.
    *  @return an object describing location of this expression relative to the 
    *  parsed document 
    */
   public Span getDescriptor() { return location; }
   
   /**
    *  Returns true if this expression is a constant expression.
    *  Default implementation always returns false.
    *  @return true if this expression is constant 
    */
   public boolean isApplicable(ExecutionContext context) { return false; }
      
   /**
    *  Returns this expression object. Compilation isn't supported by default.
    *  @param compiler the query compiler
    *  @return this expression object 
    */
   public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
   {
      // Default for nodes with no compile step: the node itself serves as the bound query, while
      // FunctionCall overrides this to bind its function.
      return this;
   }
   
   /**
    * These type tests use isAssignableFrom, so a subclass of the tested type also passes;
    * getResultType() must not return null here.
    */
   final boolean isBoolean()
   {
      return BOOLEAN.isAssignableFrom(getResultType());
   }
   
   /**
    * Numeric test used by the arithmetic factories, and by ArrayAccess for its index operand; any
    * result type assignable to NUMBER passes.
    */
   final boolean isFloating()  
   {
      return NUMBER.isAssignableFrom(getResultType());
   }
   
   final boolean isInteger()  
   {
      return INTEGER.isAssignableFrom(getResultType());
   }

   final boolean isString()
   {
      return STRING.isAssignableFrom(getResultType());
   }
   
   final boolean isObjectType()  
   {
      // Unlike the other tests, this compares classes with == instead of isAssignableFrom.
      return getResultType() == ObjectClassHolder.objectClass;
   }
   
   /**
    *  Creates expression that compares values of two operands.
    *  @param state parse state whose position holds the operator code
    *  (0 '=', 1 '!=', 2 '<', 3 '<=', 4 '>', 5 '>=')
    *  @param operand1 expression encoding the first operand
    *  @param operand2 expression encoding the second operand
    *  @return comparison expression 
    */
   static Expression createComparison(ParseState state, Expression operand1, Expression operand2) 
         throws FlexQueryException
   {
      // Builds no node and returns null when the right operand is marked invalid.
      if (operand2.invalid) return null;
      
      // The parse state's position field carries the operator code here, not a text offset; for
      // example '<=' arrives as 3.
      int operator = state.position;
      
      // Branch order decides the comparison kind: a numeric pair is tested first, so the integer
      // branch only receives pairs that pass isInteger but fail isFloating on at least one side.
      if (operand1.isFloating() && operand2.isFloating())
      {
         return createDoubleComparison(operator, operand1, operand2);
      }
      if (operand1.isInteger() && operand2.isInteger())
      {
         return createIntComparison(operator, operand1, operand2);
      }
      // Booleans support only = and !=; ordering operators on two booleans are rejected at parse
      // time.
      if (operand1.isBoolean() && operand2.isBoolean())
      {
         if (operator == 0 || operator == 1)
         {
            return createBooleanComparison(operator, operand1, operand2);
         }
         else
         {
            throw state.createError("Incompatible operand types in operator '%1%'");
         }
      }
      // One string operand is enough for this branch: the other side is converted with toString at
      // evaluation, so comparing a string with a number compares text.
      if (operand1.isString() || operand2.isString())
      {
         return createStringComparison(operator, operand1, operand2);
      }
      // Any other pair of types falls back to object equality, which again allows only = and !=.
      if (operator == 0 || operator == 1)
      {
         return createObjectComparison(operator, operand1, operand2);
      }
      else
      {
         throw state.createError("Incompatible operand types in operator '%1%'");
      }
   }
   
   /**
    * Compares unboxed int values; each operand result is cast to Integer, so both operands must
    * produce Integer objects at run time.
    */
   private static Expression createIntComparison(int operator, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      switch (operator)
      {
         case 0:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() == 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 1:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() != 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
                  
         case 2:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() < 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 3:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() <= 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
               
         case 4:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() > 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 5:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Integer)operand1.evaluate(compiler)).intValue() >= 
                          ((Integer)operand2.evaluate(compiler)).intValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
      }
      // Operator codes outside 0 to 5 produce null rather than an exception.
      return null;
   }
   
   /**
    * Compares through doubleValue, so any Number subclass works and mixed types compare by value,
    * e.g. Integer 2 equals Double 2.0; a NaN operand makes every case except != false, as Java
    * double comparison does.
    */
   private static Expression createDoubleComparison(int operator, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      switch (operator)
      {
         case 0:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() == 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
                  
         case 1:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() != 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
               
         case 2:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() < 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
               
         case 3:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() <= 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
               
         case 4:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() > 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
               
         case 5:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return (((Number)operand1.evaluate(compiler)).doubleValue() >= 
                          ((Number)operand2.evaluate(compiler)).doubleValue()) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
      }
      return null;
   }
   
   /**
    * Compares the toString forms with String.compareTo, so numbers are ordered as text: "10" < "9"
    * is true because '1' sorts before '9'. A null operand result is replaced by StringUtils.EMPTY
    * before the comparison.
    */
   private static Expression createStringComparison(int operator, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      switch (operator)
      {
         case 0:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) == 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 1:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) != 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 2:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) < 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 3:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) <= 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 4:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) > 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 5:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
      
                  return (r1 != null ? r1.toString() : StringUtils.EMPTY).compareTo(
                             r2 != null ? r2.toString() : StringUtils.EMPTY) >= 0 ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
      }
      return null;
   }
   
   /**
    * Relies on equals of the first operand's result, so any two Boolean objects that hold the same
    * value compare equal.
    */
   private static Expression createBooleanComparison(int operator, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      switch (operator)
      {
         case 0:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  return operand1.evaluate(compiler).equals(operand2.evaluate(compiler)) ? 
                         Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 1:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  // The swapped TRUE and FALSE give the inverse of the equality case.
                  return operand1.evaluate(compiler).equals(operand2.evaluate(compiler)) ? 
                         Boolean.FALSE : Boolean.TRUE;
               }
            };
      }
      return null;
   }
   
   /**
    * Uses equals when both results are non-null and reference identity otherwise, so null = null
    * is true and null = x is false for any non-null x.
    */
   private static Expression createObjectComparison(int operator, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      switch (operator)
      {
         case 0:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
                  return r1 != null && r2 != null ? 
                         r1.equals(r2) ? Boolean.TRUE : Boolean.FALSE : 
                         r1 == r2 ? Boolean.TRUE : Boolean.FALSE;
               }
            };
            
         case 1:
            return new BooleanQueryBase(operand1.location.start, operand2.location.end)
            {
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Object r1 = operand1.evaluate(compiler);
                  Object r2 = operand2.evaluate(compiler);
                  return r1 != null && r2 != null ? 
                         r1.equals(r2) ? Boolean.FALSE : Boolean.TRUE : 
                         r1 == r2 ? Boolean.FALSE : Boolean.TRUE;
               }
            };
      }
      return null;
   }
   
   /**
    *  Creates a negation (logical not) expression for the specified operand.
    *  @param state parse state of the operator
    *  @param operand an expression that is the operand of the negation operator; 
    *  must be of boolean type
    *  @return Negation expression 
    */
   static Expression createLogicalNot(ParseState state, final Expression operand)
         throws FlexQueryException
   {
      // Returns null for an invalid operand, so the caller receives no node.
      if (operand.invalid) return null;
      
      if (operand.isBoolean())
      {
         return new BooleanQueryBase(state.location.start, operand.location.end)
         {
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               // Casts the operand result to Boolean and returns the opposite shared Boolean
               // constant.
               return (((Boolean)operand.evaluate(compiler)).booleanValue()) ? Boolean.FALSE : Boolean.TRUE;
            }      
         };
      }
      else
      {
         // A non-boolean operand is reported through the parse state, with BOOLEAN as the required
         // type.
         throw state.incompatibleType(operand, BOOLEAN);
      }
   }
   
   /**
    *  Creates a numeric negation expression for the specified operand.
    *  @param state parse state of the operator
    *  @param operand an expression that is the operand of the negation operator; 
    *  must be of numeric type
    *  @return Negation expression 
    */
   static Expression createNegation(ParseState state, final Expression operand)
         throws FlexQueryException
   {
      if (operand.invalid) return null;
      
      // Integer operands are tested first so that they keep an INTEGER result; other numeric
      // operands get the double form. An operand yielding 3 gives Integer -3, and one yielding 2.5
      // gives Double -2.5.
      if (operand.isInteger())
      {
         return new Expression(state.location.start, operand.location.end)
         {
            public final Class getResultType() { return INTEGER; }
      
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               Number result = ((Number)operand.evaluate(compiler));
               return new Integer(-result.intValue());
          }      
         };
      }
      else
      if (operand.isFloating())
      {
         return new Expression(state.location.start, operand.location.end)
         {
            public final Class getResultType() { return NUMBER; }
      
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               Number result = ((Number)operand.evaluate(compiler));
               // Goes through doubleValue, so the result is a Double whatever Number the operand
               // produced.
               return new Double(-result.doubleValue());
            }   
         };
      }
      else
      {
         throw state.incompatibleType(operand, NUMBER);
      }
   }
   
   /**
    * Two INTEGER operands give an INTEGER node; otherwise both operands must be numeric and the
    * node adds them as doubles. A non-numeric left operand is reported before the right operand is
    * examined.
    */
   static Expression createAddition(ParseState state, final Expression operand1, final Expression operand2) 
         throws FlexQueryException
   {
      if (operand2.invalid) return null;
      
      if (operand1.isInteger() && operand2.isInteger())
      {
         return new Expression(operand1.location.start, operand2.location.end)
         {
            public final Class getResultType() { return INTEGER; }
      
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               Number result1 = (Number)operand1.evaluate(compiler);
               Number result2 = (Number)operand2.evaluate(compiler);
      
               // Java int arithmetic wraps on overflow, so 2147483647 + 1 gives -2147483648.
               return new Integer(result1.intValue() + result2.intValue());
            }      
         };
      }
      else
      if (operand1.isFloating())
      {
         // The left operand is known to be numeric here, so an error at this point names the right
         // operand.
         if (operand2.isFloating())
         {
            return new Expression(operand1.location.start, operand2.location.end)
            {
               public final Class getResultType() { return NUMBER; }
         
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Number result1 = (Number)operand1.evaluate(compiler);
                  Number result2 = (Number)operand2.evaluate(compiler);
         
                  return new Double(result1.doubleValue() + result2.doubleValue());
               }      
            };
         }
         else
         {
            throw state.incompatibleType(operand2, NUMBER);
         }
      }
      else
      {
         throw state.incompatibleType(operand1, NUMBER);
      }
   }
   
   /**
    * Follows the same type rules as createAddition and subtracts the right operand from the left;
    * 7 - 2.5 takes the double path and gives 4.5.
    */
   static Expression createSubtraction(ParseState state, final Expression operand1, final Expression operand2) 
         throws FlexQueryException
   {
      if (operand2.invalid) return null;
      
      if (operand1.isInteger() && operand2.isInteger())
      {
         return new Expression(operand1.location.start, operand2.location.end)
         {
            public final Class getResultType() { return INTEGER; }
      
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               Number result1 = (Number)operand1.evaluate(compiler);
               Number result2 = (Number)operand2.evaluate(compiler);
      
               return new Integer(result1.intValue() - result2.intValue());
            }      
         };
      }
      else
      if (operand1.isFloating())
      {
         if (operand2.isFloating())
         {
            return new Expression(operand1.location.start, operand2.location.end)
            {
               public final Class getResultType() { return NUMBER; }
         
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Number result1 = (Number)operand1.evaluate(compiler);
                  Number result2 = (Number)operand2.evaluate(compiler);
         
                  return new Double(result1.doubleValue() - result2.doubleValue());
               }      
            };
         }
         else
         {
            throw state.incompatibleType(operand2, NUMBER);
         }
      }
      else
      {
         throw state.incompatibleType(operand1, NUMBER);
      }
   }
   
   /**
    * Follows the same type rules as createAddition; two INTEGER operands holding 3 and 4 give
    * Integer 12, while 3 and 0.5 give Double 1.5.
    */
   static Expression createMultiplication(ParseState state, final Expression operand1, final Expression operand2) 
         throws FlexQueryException
   {
      if (operand2.invalid) return null;
      
      if (operand1.isInteger() && operand2.isInteger())
      {
         return new Expression(operand1.location.start, operand2.location.end)
         {
            public final Class getResultType() { return INTEGER; }
      
            public final Object evaluate(ExecutionContext compiler) throws SyreNixException
            {
               Number result1 = (Number)operand1.evaluate(compiler);
               Number result2 = (Number)operand2.evaluate(compiler);
      
               return new Integer(result1.intValue() * result2.intValue());
            }      
         };
      }
      else
      if (operand1.isFloating())
      {
         if (operand2.isFloating())
         {
            return new Expression(operand1.location.start, operand2.location.end)
            {
               public final Class getResultType() { return NUMBER; }
         
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Number result1 = (Number)operand1.evaluate(compiler);
                  Number result2 = (Number)operand2.evaluate(compiler);
         
                  return new Double(result1.doubleValue() * result2.doubleValue());
               }      
            };
         }
         else
         {
            throw state.incompatibleType(operand2, NUMBER);
         }
      }
      else
      {
         throw state.incompatibleType(operand1, NUMBER);
      }
   }
   
   /**
    * Division has no integer branch: any two numeric operands give a NUMBER node that divides as
    * doubles, so 7 / 2 yields 3.5.
    */
   static Expression createDivision(ParseState state, final Expression operand1, final Expression operand2) 
         throws FlexQueryException
   {
      if (operand2.invalid) return null;
      
      if (operand1.isFloating())
      {
         if (operand2.isFloating())
         {
            // Captured so that the run-time error can point at the operator rather than at the
            // whole expression.
            final Span opLoc = state.location;
            
            return new Expression(operand1.location.start, operand2.location.end)
            {
               public final Class getResultType() { return NUMBER; }
         
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  // The divisor is evaluated and tested before the dividend, so a zero divisor
                  // raises the error without evaluating the left operand; 0 and 0.0 both compare
                  // equal to 0.
                  Number result2 = (Number)operand2.evaluate(compiler);
                  double r2 = result2.doubleValue();
                  // The exception carries no source name, only the operator span.
                  if (r2 == 0) throw new FlexQueryException("Divizion by zero",null,opLoc);
                  
                  Number result1 = (Number)operand1.evaluate(compiler);
          
                  return new Double(result1.doubleValue() / result2.doubleValue());
               }      
            };
         }
         else
         {
            throw state.incompatibleType(operand2, NUMBER);
         }
      }
      else
      {
         throw state.incompatibleType(operand1, NUMBER);
      }
   }
   
   /**
    * Accepts any numeric operands but declares an INTEGER result, truncating both sides with
    * intValue.
    */
   static Expression createModulo(ParseState state, final Expression operand1, final Expression operand2) 
         throws FlexQueryException
   {
      if (operand2.invalid) return null;
      
      if (operand1.isFloating())
      {
         if (operand2.isFloating())
         {
            final Span opLoc = state.location;
            
            return new Expression(operand1.location.start, operand2.location.end)
            {
               public final Class getResultType() { return INTEGER; }
         
               public final Object evaluate(ExecutionContext compiler) throws SyreNixException
               {
                  Number result2 = (Number)operand2.evaluate(compiler);
                  // Truncation happens before the zero test, so a divisor of 0.5 becomes 0 and
                  // raises the error, while 7.9 % 2.5 evaluates as 7 % 2 = 1.
                  int r2 = result2.intValue();
                  if (r2 == 0) throw new FlexQueryException("Divizion by zero",null,opLoc);
                  
                  Number result1 = (Number)operand1.evaluate(compiler);
          
                  // Java's % keeps the sign of the dividend: -7 % 3 gives -1.
                  return new Integer(result1.intValue() % r2);
               }      
            };
         }
         else
         {
            throw state.incompatibleType(operand2, NUMBER);
         }
      }
      else
      {
         throw state.incompatibleType(operand1, NUMBER);
      }
   }
   
   /**
    *  Creates a string concatenation expression for the specified operands.
    *  @param state parse state of the operator (not used)
    *  @param operand1 an expression that is the first operand
    *  @param operand2 an expression that is the second operand
    *  @return string concatenation expression 
    */
   static Expression createConcatenation(ParseState state, final Expression operand1, 
         final Expression operand2) throws FlexQueryException
   {
      // Makes no type checks and no invalid-flag test: operands of any type are joined through
      // their toString forms.
      return new Expression(operand1.location.start, operand2.location.end)
      {
         public final Class getResultType() { return STRING; }
   
         // Applicable only when both operands are; && skips asking the second operand once the
         // first answers false.
         public final boolean isApplicable(ExecutionContext context) 
         { 
            return operand1.isApplicable(context) && operand2.isApplicable(context); 
         }
   
         public final Object evaluate(ExecutionContext compiler) throws SyreNixException
         {
            Object result1 = operand1.evaluate(compiler);
            Object result2 = operand2.evaluate(compiler);
    
            StringBuffer buf = new StringBuffer();
            // A null result adds nothing, so a null first operand joined with "ab" gives "ab".
            if (result1 != null) buf.append(result1.toString());
            if (result2 != null) buf.append(result2.toString());
            
            return buf.toString();
         }   
      };
   }
}
