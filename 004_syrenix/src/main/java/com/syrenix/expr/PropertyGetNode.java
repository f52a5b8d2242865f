/*
 * Reads a property through its Operation, from an owner expression or from the context's current
 * object, and checks the result against the property's declared type.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/*
 * Evaluates value of a <b>read</b> property on a bound object.
 */
final class PropertyGetNode extends Expression {

	private FunctionDef property;
	private Span span;
	// Null iff object is from implicit context
	private Expression owner;
	private Operation accessor;
	// If false returned value must not be null
	private boolean nullable;

	// Creates a node reading the property of the given owner, or of the current object if owner is null
	PropertyGetNode(Expression owner, ParseState expected, PropertyInfo pi) throws FlexQueryException {
		// With an owner the node covers the owner through the property name, otherwise only the
		// name token. The field span keeps the name token for runtime errors.
		super(owner != null ? new Span(owner.range.start, expected.span.end) : expected.span);

		this.property = pi.info;
		this.span = expected.span;
		this.owner = owner;
		accessor = pi.getAccessor();

		// Simple-type properties are not nullable, so a null read is replaced by the type's
		// default value.
		nullable = !QueryTypes.isSimpleType(property.type);
	}

	@Override
	public Class getResultType() {
		return property.type;
	}

	@Override
	public Object evaluate(ExecutionContext cx) throws FlexQueryException {
		Object obj = (owner != null) ? owner.evaluate(cx) : cx.getCurrent();
		Object result = null;
		// A null owner skips the accessor and leaves the result null.
		if (obj != null) {
			try {
				result = accessor.apply(cx, obj);
			}
			catch (SyreNixException e) {
				String message = StringUtils.format(
						"When obtaining value of property '%1%'", property.name);

				throw new FlexQueryException(message, null, span, e);
			}
			catch (Throwable t) {
				String message = StringUtils.format(
						"When obtaining value of property '%1%'", property.name);

				throw new FlexQueryException(message, null, span, t);
			}
		}

		if (result == null) {
			if (!nullable) {
				result = QueryTypes.getDefaultValue(property.type);
				// Reached only for a simple type that has no default value, where null cannot be
				// represented.
				if (result == null) {
					String message = StringUtils.format("Null value returned by property '%1%'."
									+ "\nNull is not allowed for '%2%' type.",
							property.name, QueryTypes.getTypeName(property.type));

					throw new FlexQueryException(message, null, span);
				}
			}
		}
		else if (!property.type.isInstance(result)) {
			String message = StringUtils.format("Wrong data type returned by property '%1%'."
							+ "\nExpected type:  %2%\nReturned type:  %3%",
					property.name, QueryTypes.getTypeName(property.type),
					ArrayUtil.className(result.getClass(), true));

			throw new FlexQueryException(message, null, span);
		}
		return result;
	}
}
