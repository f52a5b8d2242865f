/*
 * Reads one property of an object during query evaluation. The owner comes from a child expression
 * or, without one, from the context's current object, and the value is fetched through the
 * ValueAssigner taken from a PropertyInfo. The result is checked against the declared property
 * type; nulls become a default value for simple types, and accessor failures are rewrapped with
 * the property token's location.
 */
package com.syrenix.compiler;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * Object property expression.
 */
final class PropertyReader extends Expression
 {
  /**
   * Constructor.
   */
  PropertyReader(Expression parent, ParseContext ctx, PropertyInfo helper)
    throws FlexQueryException
   {
    // The node spans from the owner expression to the property token. Errors point at the property
    // token alone (tokenLocation).
    super(parent != null ? new Span(parent.location.start, ctx.location.end) : ctx.location);
    // Descriptor shared with the PropertyInfo; its type and name drive the result type and every
    // error message.
    property = helper.property;
    tokenLocation = ctx.location;
    owner = parent;
    accessor = helper.getAccessor();
    // Non-simple types pass null through; simple types get a default value instead in evaluate.
    nullable = !TypeUtils.isSimpleType(property.type);
   }

  /**
   * Returns data type.
   */
  public Class getResultType()
   {
    return property.type;
   }

  /**
   * Obtain property value.
   */
  public Object evaluate(ExecutionContext ctx) throws FlexQueryException
   {
    // The owner is evaluated first on every call; any FlexQueryException it throws passes through
    // unwrapped because it is outside the try.
    Object parent = (owner != null) ? owner.evaluate(ctx) : ctx.getCurrent();
    Object value;

    // A null owner skips the accessor and is then treated exactly like a null property value
    // below.
    if(parent == null)
     value = null;
    else
     {
      try
       {
        // Both catch branches wrap the failure the same way, with the property name and the
        // token's span rather than the whole owner.property span.
        value = accessor.apply(ctx, parent, property);
       }
      catch(SyreNixException e)
       {
        throw new FlexQueryException(StringUtils.format("When obtaining value of property '%1%'", property.name),
                                     null,
                                     tokenLocation,
                                     e);
       }
      catch(Throwable e)
       {
        throw new FlexQueryException(StringUtils.format("When obtaining value of property '%1%'", property.name),
                                     null,
                                     tokenLocation,
                                     e);
       }
     }

    if(value == null)
     {
      if(!nullable)
       {
        // Simple types cannot hold null here, so TypeUtils supplies the type's default value.
        value = TypeUtils.getDefaultValue(property.type);

        // No default exists for this type, so the null is reported as an error.
        if(value == null)
         throw new FlexQueryException(StringUtils.format("Null value returned by property '%1%'.\n"+
                                                           "Null is not allowed for '%2%' type.",
                                                           property.name,
                                                           TypeUtils.getTypeName(property.type)),
                                      null,
                                      tokenLocation);
       }
     }
    else if(!property.type.isAssignableFrom(value.getClass()))
     throw new FlexQueryException(StringUtils.format("Wrong data type returned by property '%1%'.\n"+
                                                       "Expected type:  %2%\n"+
                                                       "Returned type:  %3%",
                                                       property.name,
                                                       TypeUtils.getTypeName(property.type),
                                                       ArrayUtil.className(value.getClass(), true)),
                                  null,
                                  tokenLocation);

    // Either null for a non-simple type, a default value, or an object already checked to be an
    // instance of property.type.
    return value;
   }

  //*******************************************************************************************
  // Internal data.
  //*******************************************************************************************

  /**
   * Property descriptor.
   */
  private ArgumentDescriptor property;

  /**
   * Location tracker for exception handling.
   */
  private Span tokenLocation;

  /**
   * Owner (parent) expression.
   */
  private Expression owner;

  /**
   * Property accessor.
   */
  private ValueAssigner accessor;

  /**
   * True for non-simple type properties, so that they'll return null in the case,
   * when owner of the property is null.
   */
  private boolean nullable;

 }
