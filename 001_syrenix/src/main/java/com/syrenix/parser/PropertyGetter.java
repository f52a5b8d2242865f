/*
 * Expression node that reads one property, either of the object its owner expression evaluates to
 * or of the execution context's object when there is no owner. The constructor copies the
 * descriptor and accessor out of a PropertyInfo. evaluate passes the instance to that accessor and
 * wraps any failure with the name token's span. It then checks the result against the declared
 * type, substituting a default for null where the type needs one.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQueryException;

/**
 * The AST node for a query node that reads the value of a property.
 */
final class PropertyGetter extends Expression {

	/** Property being read. */
	private com.syrenix.api.flexquery.ArgumentDescriptor property;
	/**
	 * Span of the property-name token alone, used in runtime errors, whereas the node's own
	 * location may start at the owner.
	 */
	private com.syrenix.api.util.Span tokenLocation;

	/** Property owner (null = query context object). */
	private Expression owner;

	/** Whether value is allowed to be null (based on returned type). */
	private boolean nullable;

    private com.syrenix.api.flexquery.ValueAssigner accessor;

	PropertyGetter(Expression anOwner, ParseState token, PropertyInfo accessg) throws FlexQueryException {
		super(anOwner != null ? new com.syrenix.api.util.Span(anOwner.location.start, token.location.end) : token.location);
		property = accessg.property;
		tokenLocation = token.location;
		owner = anOwner;
		accessor = accessg.getAccessor();
        // A type that TypeNames does not list as supported accepts null as is; for a supported
        // type a null result must be replaced by a default in evaluate.
        nullable = !TypeNames.isSupportedType(property.type);
	}

	public Class getResultType() {
		return property.type;
	}

	public Object evaluate(com.syrenix.api.flexquery.ExecutionContext context) throws com.syrenix.api.SyreNixException {
		// A null instance skips the accessor entirely and yields null, so a missing owner is never
		// an error when reading.
		Object value, instance = (owner != null) ? owner.evaluate(context) : context.getContext();
		if (instance != null) {
			try {
				value = accessor.apply(context, instance, property);
			} catch (com.syrenix.api.SyreNixException ex) {
				String msg = com.syrenix.ui.StringUtils.format("Error when obtaining value of property '%1%'", property.name);
				throw new FlexQueryException(msg, null, tokenLocation, ex);
			} catch (Throwable th) {
				String msg = com.syrenix.ui.StringUtils.format("Error when obtaining value of property '%1%'", property.name);
				throw new FlexQueryException(msg, null, tokenLocation, th);
			}
		} else {
			value = null;
		}
		if (value == null) {
			if (!nullable) {
				value = TypeNames.defaultValueFor(property.type);
				if (value == null) {
					String msg = com.syrenix.ui.StringUtils.format("Null value returned by property '%1%'.\n"
							+ "Null is not allowed for '%2%' type.",
							property.name, TypeNames.typeLabel(property.type));
					throw new FlexQueryException(msg, null, tokenLocation);
				}
			}
		} else if (!property.type.isAssignableFrom(value.getClass())) {
			String msg = com.syrenix.ui.StringUtils.format("Wrong data type returned by property '%1%'.\n"
					+ "Expected type:  %2%\n" + "Returned type:  %3%",
					property.name, TypeNames.typeLabel(property.type),
					com.syrenix.ui.ArrayUtil.className(value.getClass(), true));
			throw new FlexQueryException(msg, null, tokenLocation);
		}
		return value;
	}

}
