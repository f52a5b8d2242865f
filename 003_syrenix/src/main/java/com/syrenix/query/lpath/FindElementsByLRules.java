/*
 * Implements findElementsByLRules, which enumerates elements reached from a start element through
 * an array of location rules, optionally restricted to a required element type and a filter query.
 * Six overloads are registered. Three take one to three arguments beginning with the rule array
 * and start at the current element. The other three take two to four arguments beginning with an
 * explicit element, which shifts the remaining arguments right by one. bind resolves a constant
 * type spec once when the overload has one. evaluate reads the remaining optional arguments by
 * count, cleans the rule array and delegates to GeneratorContext.enumerateFilteredArray.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationRule;

public final class FindElementsByLRules extends FunctionBase {
	private static final String NAME = "findElementsByLRules";

	public static void register(FunctionRegistry reg) {

		FindElementsByLRules o = new FindElementsByLRules();

		// function, name, context types, argument types, argument names
		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE },
				new String[] { "locationRules" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE,
				STRING_TYPE }, new String[] {
				"locationRules", "elementTypeSpec" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE,
				STRING_TYPE, BOOLEAN_QUERY_TYPE }, new String[] {
				"locationRules", "elementTypeSpec", "filterQuery" });

		// The element-first overloads mirror the three above, each with one extra leading element
		// argument.
		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { 
				GOMElement.CLASS, OBJECT_ARRAY_TYPE }, new String[] {
				"element", "locationRules" });
		
		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { 
				GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE }, new String[] {
				"element", "locationRules", "elementTypeSpec" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { 
				GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE, BOOLEAN_QUERY_TYPE }, new String[] {
				"element", "locationRules", "elementTypeSpec", "filterQuery" });
	}

	/**
	 * Set only when bind resolved a constant spec; otherwise evaluate resolves the spec on every
	 * call that supplies one.
	 */
	private boolean elementTypeSet = false;
	private ElementType elementType = null;

	/**
	 * Turns the spec into all matching types and combines them into one composite ElementType.
	 */
	private ElementType resolveElementType(TypeRegistry reg,
			String spec) throws LocationPathException {
		ElementType[] types = reg.resolveElementTypes(spec, "Target Element Type(s)");
		ElementType type = TypeRegistry.toCompositeType(types);
		return type;
	}

	public FindElementsByLRules() {
		super(ENUMERATION_TYPE);
	}
	
	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		// q stays null for overloads without a type spec, so binding is skipped for them; for
		// example, (rules) and (el, rules) leave it null, while (rules, "T") selects arguments[1]
		// and (el, rules, "T") selects arguments[2].
		FlexQuery q = null;
		if (arguments[0].getResultType() == OBJECT_ARRAY_TYPE) {
			if (argumentCount > 1)
				q = arguments[1];
		} else if (argumentCount > 2) {
			q = arguments[2];
		}

		if (q != null && q.isConstant()) {
			// A null registry defers resolution of the spec to evaluate.
			TypeRegistry tr = (TypeRegistry) ctx.getResult();
			if (tr != null) {
				try {
					elementType = resolveElementType(tr, (String) q.evaluate(ctx));
					elementTypeSet = true;
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, q.getDescriptor());
				}
			}
		}

		return this;
	}

	@Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext jctx = (GeneratorContext) ctx.getContext();

		ElementNode element;
		Object[] locRules;
		// Stays null when no type spec is given, so enumerateFilteredArray is called without a
		// required type.
		ElementType reqdElementType = null;
		FlexQuery filterQuery = null;

		// The first argument's declared result type, not its value, distinguishes the two overload
		// shapes.
		if (arguments[0].getResultType() == OBJECT_ARRAY_TYPE) {
			element = jctx.getCurrentElement();
			locRules = (Object[]) arguments[0].evaluate(ctx);

			// The argument count decides which optional arguments exist: two adds the type spec,
			// and three adds the filter as well.
			if (argumentCount > 1) {
				reqdElementType = this.elementTypeSet ? this.elementType :
									resolveElementType(jctx.getDSMContext(),(String) arguments[1].evaluate(ctx));
				if (argumentCount > 2)
					filterQuery = (FlexQuery) arguments[2].evaluate(ctx);
			}
		} else {
			element = (ElementNode) arguments[0].evaluate(ctx);
			locRules = (Object[]) arguments[1].evaluate(ctx);

			// The same rule shifted by one: three arguments add the type spec, and four add the
			// filter.
			if (argumentCount > 2) {
				reqdElementType = this.elementTypeSet ? this.elementType :
								resolveElementType(jctx.getDSMContext(),(String) arguments[2].evaluate(ctx));
				if (argumentCount > 3)
					filterQuery = (FlexQuery) arguments[3].evaluate(ctx);
			}
		}

		// Entries that are not LocationRule instances are set to null in the array returned by the
		// argument itself, and a null array becomes empty, before enumeration.
		if (locRules != null) {
			// remove un-resolved location rules from the array
			for (int c = locRules.length; --c >= 0;) {
				if (!(locRules[c] instanceof LocationRule))
					locRules[c] = null;
			}
		} else {
			locRules = ArrayUtil.EMPTY_ARRAY;
		}

		// filterQuery is null unless the overload with a filter was used.
		return jctx.enumerateFilteredArray(element, locRules, reqdElementType,
				filterQuery);
	}
}
