package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/*
 * Assigns value to a property on bound object.
 */
final class PropertySetNode extends Expression {

	private FunctionDef property;
	private Span span;
	// Null iff object is from implicit context
	private Expression owner;
	private Operation accessor;
	private Expression value;

	// Creates a node to set a property on the given owner, or on the current object if owner is null
	PropertySetNode(Expression parentNode, ParseState expected, PropertyInfo pi)
			throws FlexQueryException {

		// With an explicit owner, the span runs from the owner's start to the property name's end.
		super(parentNode != null ? new Span(parentNode.range.start, expected.span.end) : expected.span);

		this.property = pi.info;
		this.span = expected.span;
		this.owner = parentNode;
		accessor = pi.getAccessor();
		// Assignment requires bit 0x10 in the property flags; without it, construction fails with
		// the read-only error.
		if ((property.flags & 0x10) == 0) {
			// This property is reported as Read-only
			String msg = StringUtils.format("Property '%1%' of owner type '%2%' is readonly and cannot be assigned",
					expected.text, QueryTypes.getShortClassName(pi.getOwnerType()));

			throw new FlexQueryException(msg, expected.getSource(), expected.span);
		}
	}

	// Called after the node is created.
	void assign(Expression value, ParseState errorPos)
			throws FlexQueryException {

		this.range.end = value.range.end;
		this.value = value;
		// A null literal skips the type check. It is accepted for string and reference-type
		// properties only.
		if (!value.isNull()) {
			if (property.type.isAssignableFrom(value.getResultType())) {
				// Types match
				return;
			}
		}
		else if (property.type == QueryConstants.STRING_CLASS || !QueryTypes.isSimpleType(property.type)) {
			// Allowed to assign null to a 'string' property,
			// which is treated as an empty string.
			// Otherwise the value must be a reference-type.

			// Types match
			return;
		}

		String errorMessage = StringUtils.format("Invalid property '%1%' assignment; incompatible data types."
						+ "\nProperty type:  %2%\nAssigned value:  %3%",
				property.name, QueryTypes.getTypeName(property.type),
				QueryTypes.getTypeName(value.getResultType()));

		throw errorPos.error(errorMessage);
	}

	@Override
	public Class getResultType() {
		return property.type;
	}

	@Override
	public Object evaluate(ExecutionContext cx) throws FlexQueryException {
		// Unlike PropertyGetNode, a null owner is an error here.
		Object obj = (owner != null) ? owner.evaluate(cx) : cx.getCurrent();
		if (obj == null) {
			String msg = StringUtils.format("Null owner of property '%1%'", property.name);

			throw new FlexQueryException(msg, null, span);
		}
		// The owner is evaluated before the value, so the owner's side effects happen first.
		Object result = value.evaluate(cx);
		if (result == null && property.type == QueryConstants.STRING_CLASS) {
			// Null assigned to a 'string' property is treated as an empty string
			result = StringUtils.EMPTY;
		}
		try {
			accessor.applyUpdate(cx, obj, result);
		}
		catch (SyreNixException e) {
			String message = StringUtils.format("When assigning value to property '%1%'", property.name);
			throw new FlexQueryException(message, null, span, e);
		}
		catch (Throwable t) {
			String message = StringUtils.format("When assigning value to property '%1%'", property.name);

			throw new FlexQueryException(message, null, span, t);
		}
		// The stored value is returned, so a null assigned to a string comes back as the empty
		// string.
		return result;
	}
}
