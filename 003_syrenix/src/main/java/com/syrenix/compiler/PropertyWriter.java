/*
 * Assigns a value to one object property. The parser builds the node from the owner expression and
 * a PropertyInfo, which rejects read-only properties at once, then calls assign with the
 * right-hand expression to type-check it and widen the node's span. At evaluation the owner is
 * resolved first, then the right-hand side, and the value goes through the ValueAssigner and is
 * returned as the node's result.
 */
package com.syrenix.compiler;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * Assignment node.
 */
final class PropertyWriter extends Expression
 {
  /**
   * Constructor.
   */
  PropertyWriter(Expression parent, ParseContext ctx, PropertyInfo helper)
    throws FlexQueryException
   {
    // Spans from the owner to the property token; tokenLocation is kept for evaluation errors. The
    // constructor throws for readonly properties, so no writer is ever built for one.
    super(parent != null ? new Span(parent.location.start, ctx.location.end) : ctx.location);
    this.failed = true;
    // The descriptor's flags, type and name drive the writability check, the type check in assign
    // and the error messages.
    property = helper.property;
    tokenLocation = ctx.location;
    owner = parent;
    accessor = helper.getAccessor();

    // flag 2 marks a writable property
    if((property.flags & 2) == 0)
     throw new FlexQueryException(StringUtils.format("Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
                                                       ctx.tokenText,
                                                       TypeUtils.getSimpleName(helper.getOwnerType())),
                                  ctx.getSource(),
                                  ctx.location);
   }

  /**
   * Assign value.
   */
  void assign(Expression rhs, ParseContext lhs) throws FlexQueryException
   {
    // Stretches the node's span to the end of the right-hand side, so the node covers the whole
    // assignment text.
    location.end = rhs.location.end;

    this.value = rhs;

    // A null literal is checked separately: accepted for string and non-simple properties,
    // rejected for simple ones.
    if(rhs.isNull())
     {
      // null can be assigned only to string or non-simple types
      if(property.type == STRING_TYPE || !TypeUtils.isSimpleType(property.type))
       return;
     }
    else if(property.type.isAssignableFrom(rhs.getResultType()))
     return;

    // Reached when a null literal meets a simple non-string type or the right-hand type is not
    // assignable to the property type; the error is placed at the left-hand token.
    throw lhs.error(StringUtils.format("Invalid property '%1%' assignment; incompatible data types.\n"+
                                          "Property type:  %2%\n"+
                                          "Assigned value:  %3%",
                                          property.name,
                                          TypeUtils.getTypeName(property.type),
                                          TypeUtils.getTypeName(rhs.getResultType())));
   }

  /**
   * Returns data type.
   */
  public Class getResultType()
   {
    return property.type;
   }

  /**
   * Sets property value.
   */
  public Object evaluate(ExecutionContext ctx) throws FlexQueryException
   {
    // Unlike PropertyReader, a missing owner is an error here rather than a null result.
    Object owner = (this.owner != null) ? this.owner.evaluate(ctx) : ctx.getCurrent();

    if(owner == null)
     throw new FlexQueryException(StringUtils.format("Null owner of property '%1%'", property.name),
                                  null,
                                  tokenLocation);

    // The right-hand side is evaluated only after the owner is known to be non-null.
    Object value = this.value.evaluate(ctx);

    // String properties never receive null; it is replaced by the empty string, which is also what
    // this method returns.
    if(value == null && property.type == STRING_TYPE)
     value = StringUtils.EMPTY;

    try
     {
      // Returns the value as passed to the accessor, not a value read back from the owner.
      accessor.applyWithValue(ctx, owner, property, value);
      return value;
     }
    catch(SyreNixException e)
     {
      // Both branches wrap the cause with the property name and the property token's span.
      throw new FlexQueryException(StringUtils.format("When assigning value to property '%1%'", property.name),
                                   null,
                                   tokenLocation,
                                   e);
     }
    catch(Throwable e)
     {
      throw new FlexQueryException(StringUtils.format("When assigning value to property '%1%'", property.name),
                                   null,
                                   tokenLocation,
                                   e);
     }
   }

  //********************************************************************************************************
  // Internal data.
  //********************************************************************************************************

  /**
   * Property descriptor.
   */
  private ArgumentDescriptor property;

  /**
   * Location tracker for exception handling.
   */
  private Span tokenLocation;

  /**
   * Property owner.
   */
  private Expression owner;

  /**
   * Assigner object.
   */
  private ValueAssigner accessor;

  /**
   * Right hand value.
   */
  private Expression value;

 }
