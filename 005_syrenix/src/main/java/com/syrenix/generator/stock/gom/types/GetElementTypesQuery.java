/*
 * Implements "getElementTypes", which turns a type expression, its only argument, into an
 * ElementType array. bind resolves the expression once when it is applicable and a registry is
 * present. Otherwise evaluate resolves it on every call. Both paths call resolveElementTypes with
 * the flag true, and both take the registry from the execution context result rather than from a
 * node.
 */
package com.syrenix.generator.stock.gom.types;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns the array of element types specified by a type expression.
 */
final public class GetElementTypesQuery extends ParamQuery {

	/** The sought element types. */
	private ElementType[] elementTypes = null;

	/**
	 * Constructor - set the value type of this query.
	 */
	public GetElementTypesQuery() {
		// This declares that the query yields GOMElementType.ARRAY.
		super(GOMElementType.ARRAY);
	}

	/**
	 * Registers the query(s) in the query registry.
	 * 
	 * @param registry the query registry
	 */
	public static void registerGetElementTypes(com.syrenix.api.flexquery.QueryFactory registry) {
		// This defines a single default signature taking only the element-type specifier.
		registry.defineDefault("getElementTypes", new com.syrenix.api.flexquery.ArgSpec[] { GomQueryNames.elementTypeSpecKey },
				TemplateConstants.gomContextClasses, new GetElementTypesQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		FlexQuery elementTypeQuery = args[0];
		if (elementTypeQuery.isApplicable(context)) {
			TypeRegistry mdr = (TypeRegistry) context.getResult();
			if (mdr != null) {
				try {
					// A failure is rewrapped with the specifier's descriptor so that the error
					// points at that argument.
					this.elementTypes = mdr.resolveElementTypes((String) elementTypeQuery.evaluate(context), true);
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, elementTypeQuery.getDescriptor());
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		final ElementType[] elementTypes;
		if (this.elementTypes != null) {
			elementTypes = this.elementTypes;
		} else {
			FlexQuery elementTypeQuery = args[0];
			String elementTypesExpression = (String) elementTypeQuery.evaluate(context);
			// With no node involved, the registry comes from the execution context result, the
			// same source bind uses.
			TypeRegistry mdr = (TypeRegistry) context.getResult();
			elementTypes = mdr.resolveElementTypes(elementTypesExpression, true);
		}

		return elementTypes;
	}

}
