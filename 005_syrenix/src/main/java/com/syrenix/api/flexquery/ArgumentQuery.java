package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * This class should be used as the base for all argument queries. It provides
 * type-specific methods for evaluation of query arguments of different types.
 */

public abstract class ArgumentQuery
implements Cloneable, FlexQuery, QueryTypes
{

  /**
   * Defaults to OBJECT_TYPE. The typed subclasses pass their own type to the constructor.
   */
  private Class valueType = OBJECT_TYPE;

  protected FlexQuery[] arguments;
  /**
   * Zero until withArguments is called, so evaluateArguments then returns an empty array.
   */
  protected int argCount;

  /** creates an argument query returning an Object instance */
  public ArgumentQuery() { }

  /** creates an argument query with a return value of the given type. */
  public ArgumentQuery(Class valueType) { this.valueType = valueType; }

  /** returns a copy of this query with the given arguments */

  public final FlexQuery withArguments(FlexQuery[] args) throws FlexQueryException
  {
    try {
      // Shallow clone: the copy shares every other field with this query, and this query keeps its
      // own arguments.
      ArgumentQuery copy = (ArgumentQuery)clone();
      copy.arguments = args;
      // args must not be null. An empty array gives argCount 0.
      copy.argCount = args.length;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      // Cloneable is implemented here, so this is reached only if a subclass's clone throws it.
      throw new FlexQueryException(e.toString());
    }
  }

  /**
   * returns the source location of this query; null by default
   */
  
  public Span getInfo() { return null; }

  /**
   * returns the value type of this query
   */

  public Class getValueType() { return valueType; }

  /**
   * by default this method returns false
   */
  
  public boolean isNullable(ExecutionContext ctx) throws FlexQueryException { return false; }

  /**
   * By default this method doesn't perform any optimizations and
   * just returns itself.
   */
  
  public FlexQuery optimize(ExecutionContext ctx) throws FlexQueryException { return this; }

  /** returns the evaluation result of all arguments */
  
  public final Object[] evaluateArguments(ExecutionContext ctx) throws SyreNixException
  {
    Object[] result = new Object[argCount];
    // Arguments are evaluated in index order, each exactly once.
    for(int i=0;i<argCount;i++)
      result[i] = arguments[i].evaluate(ctx);

    return result;
  }

  /** returns the evaluation result of the given argument  */
  
  public final Object evaluateArgument(ExecutionContext ctx, int argIndex)
  throws SyreNixException
  {
    return arguments[argIndex].evaluate(ctx);
  }

  /** evaluates the given argument as a String and returns the NULL or String value */
  
  public final String evaluateStringArgument(ExecutionContext ctx, int argIndex)
  throws SyreNixException
  {
    return (String)arguments[argIndex].evaluate(ctx);
  }

  /**
   * evaluates the given argument as a Number and returns the
   * result as a primitive integer.
   */
  
  public final int evaluateIntArgument(ExecutionContext ctx, int argIndex)
  throws SyreNixException
  {
    // Requires a non-null Number. Fractions are cut off by intValue, e.g. a Double 2.9 gives 2.
    return ((Number)arguments[argIndex].evaluate(ctx)).intValue();
  }

  /**
   * evaluates the given argument as a Boolean value and returns it as a
   * primitive boolean.
   */
  
  public final boolean evaluateBooleanArgument(ExecutionContext ctx, int argIndex)
  throws SyreNixException
  {
    // Requires a non-null Boolean result, since it is unboxed.
    return (Boolean)arguments[argIndex].evaluate(ctx);
  }

}
