/*
 * Implements findElementByLRules, which searches from a start element through an array of location
 * rules for an element of a required type that passes a filter query, and returns whatever
 * GeneratorContext.findLastFiltered yields. It is registered with three arguments, which start at
 * the current element, or with four, which take an explicit element first. bind resolves a
 * constant type spec once into a composite ElementType, and evaluate falls back to resolving it
 * per call. Before the search, entries of the rule array that are not LocationRule objects are set
 * to null.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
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

public final class FindElementByLRules extends
		com.syrenix.api.generator.ElementMapFunctionBase {
	private static final String NAME = "findElementByLRules";

	public static void register(FunctionRegistry reg) {
		FindElementByLRules o = new FindElementByLRules();

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] {
				OBJECT_ARRAY_TYPE, STRING_TYPE, BOOLEAN_QUERY_TYPE }, new String[] {
				"locationRules", "elementTypeSpec", "filterQuery" });
		
		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { 
				GOMElement.CLASS, OBJECT_ARRAY_TYPE, STRING_TYPE, BOOLEAN_QUERY_TYPE }, new String[] {
				"element", "locationRules", "elementTypeSpec", "filterQuery" });
	}

	/**
	 * Set only by a successful bind; once true, evaluate ignores the spec argument's runtime
	 * value.
	 */
	private boolean elementTypeSet = false;
	private ElementType elementType = null;

	/**
	 * Looks up all element types matching the spec and folds them into one composite type, so a
	 * spec naming several types yields a single ElementType.
	 */
	private ElementType resolveElementType(TypeRegistry reg,
			String spec) throws LocationPathException {
		ElementType[] types = reg.resolveElementTypes(spec, "Target Element Type(s)");
		ElementType type = TypeRegistry.toCompositeType(types);
		return type;
	}

	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		// the element type spec is the argument before the filter query
		FlexQuery q = arguments[argumentCount - 2];		
		// For example, three arguments bind arguments[1] and four bind arguments[2]; a
		// non-constant spec is left for evaluate to resolve.
		if (q != null && q.isConstant()) {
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
		ElementType elementType;
		FlexQuery filterQuery;
		
		// Exactly three arguments means there is no element argument, so the search starts at the
		// current element and every index is one lower than in the four-argument form.
		if (argumentCount == 3) {
			element = jctx.getCurrentElement();
			locRules = (Object[]) arguments[0].evaluate(ctx);
			// The local elementType shadows the field, so the bound value must be read as
			// this.elementType.
			elementType = this.elementTypeSet ? this.elementType : resolveElementType(jctx.getDSMContext(),(String) arguments[1].evaluate(ctx));
			filterQuery = (FlexQuery) arguments[2].evaluate(ctx);
		} else {
			element = (ElementNode) arguments[0].evaluate(ctx);
			locRules = (Object[]) arguments[1].evaluate(ctx);
			elementType = this.elementTypeSet ? this.elementType :
				resolveElementType(jctx.getDSMContext(),(String) arguments[2].evaluate(ctx));
			// The filter query is required in both overloads, so it is always read.
			filterQuery = (FlexQuery) arguments[3].evaluate(ctx);
		}
		
		// The rule array is changed in place, and a null array becomes empty, so findLastFiltered
		// always receives an array.
		if (locRules != null) {
			// remove un-resolved location rules from the array
			for (int c = locRules.length; --c >= 0;) {
				if (!(locRules[c] instanceof LocationRule))
					locRules[c] = null;
			}
		} else {
			locRules = ArrayUtil.EMPTY_ARRAY;
		}

		// The search result is returned as is, with no boxing or null substitution.
		return jctx.findLastFiltered(element, locRules,
				elementType, filterQuery);
	}
}
