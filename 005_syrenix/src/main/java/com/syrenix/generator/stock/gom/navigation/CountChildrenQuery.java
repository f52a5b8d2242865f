/*
 * Implements the "countChildren" query, which counts a node's children whose types match a type
 * specifier and, optionally, a condition query. If the node argument is omitted, the current
 * context node is used. bind tries once to resolve the specifier against the type registry with no
 * parent type. evaluate then takes one of three paths: it uses those resolved types, re-resolves
 * the stored name against the node's effective type through a one-entry cache, or evaluates and
 * resolves the specifier on every call. A null node returns ArrayUtil.ZERO.
 */
package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Counts the context element children matching the given element type and optional 
 * condition.
 */
final public class CountChildrenQuery extends IntegerQuery {

	// child type specifier
	// attempts to resolve it at optimization time
	// if not successful, the child type specifier is resolved at runtime 
	private String childName = null;
	/**
	 * childNodes is non-null only when bind resolved the specifier. When bind read the name but
	 * resolution threw a STEP_FATAL error, childName is set and childNodes stays null, so evaluate
	 * resolves the name per parent type.
	 */
	private ElementType[] childNodes = null;
	
	// cache for the resolved child type specifier - 
	// shortcut to avoid runtime resolution, when the context node does not change
	private ElementType[] cachedChildNodes = null;
	/**
	 * This is compared by reference with the node's effective type, so the cached types are reused
	 * only while evaluations see the same type object. The cache lives on the instance and
	 * persists across calls.
	 */
	private ElementType cachedParent = null;
	
	/**
	 * There are four rows: specifier; specifier and filter; node and specifier; node, specifier
	 * and filter.
	 */
	public static void registerCountChildren(com.syrenix.api.flexquery.QueryFactory registry) {
		registry.defineRows(
				"countChildren", new com.syrenix.api.flexquery.ArgSpec[][] {
						{ GomQueryNames.elementTypeSpecKey }, { GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey }, 
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey } },
				TemplateConstants.gomContextClasses, new CountChildrenQuery());
	}	

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// If args[0] yields a String, no node argument was given and the specifier is args[0]. For
		// example, countChildren("X") uses index 0, while countChildren(node, "X") uses index 1.
		FlexQuery childTypeQueryParent = args[(args[0].getResultType()==STRING_CLASS)?0:1];
		// optimize the child type specifier
		if(!childTypeQueryParent.isApplicable(context)) {
			// Both fields stay null here, so evaluate takes the fully dynamic branch.
			return this;
		}
		TypeRegistry mdr = (TypeRegistry)context.getResult();
		if(mdr==null) {
			return this;
		}
		try {
			this.childName = (String)childTypeQueryParent.evaluate(context);
			// childName is assigned before this call, so a STEP_FATAL failure still leaves the
			// name for the cached runtime branch.
			this.childNodes = mdr.resolveChildTypes((ElementType) null, this.childName); 
		} catch(LocationPathException ex)
		{
			// failure kind 3 leaves the resolution to runtime
			if(ex.getKind()!=LocationPathException.STEP_FATAL) 
			{
				// Any other failure kind aborts binding, wrapped with the specifier's descriptor.
				throw new FlexQueryException(ex, childTypeQueryParent.getDescriptor());
			}
		} catch(SyreNixException e) {
			throw new FlexQueryException(e, childTypeQueryParent.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException {
		FlexQuery parentQuery = args[0];
		QueryContext output = (QueryContext)context.getContext();
		
		// retrieve and check the context node and the child node types
		final ElementNode contextNode;
		final ElementType[] childPossibilities;
		if(this.childNodes!=null) {
			// This is the same String-result test as in bind: when args[0] is the specifier, the
			// node comes from the query context.
			if(parentQuery.getResultType()==STRING_CLASS){
				contextNode = output.currentContextNode();
			} else {
				contextNode = (ElementNode)parentQuery.evaluate(context);
			}
			if(contextNode==null) {
				return ArrayUtil.ZERO;
			}
			childPossibilities = this.childNodes;
		} else if(this.childName!=null) {
			if(parentQuery.getResultType()==STRING_CLASS){
				contextNode = output.currentContextNode();
			} else {
				contextNode = (ElementNode)parentQuery.evaluate(context);
			}
			if(contextNode==null) {
				return ArrayUtil.ZERO;
			}
			// The child types are resolved again only when the effective type object differs from
			// the one seen last.
			if(this.cachedParent!=contextNode.getEffectiveType()) {
				this.cachedChildNodes = contextNode.getSource().resolveChildTypes(contextNode.getEffectiveType(), this.childName);
				this.cachedParent = contextNode.getEffectiveType();
			}
			childPossibilities = this.cachedChildNodes;
		} else {
			// Nothing was prepared at bind time, so the specifier string is evaluated and resolved
			// on every call.
			String specificator;
			if(parentQuery.getResultType()==STRING_CLASS){
				contextNode = output.currentContextNode();
				specificator = (String)parentQuery.evaluate(context);
			} else {
				contextNode = (ElementNode)parentQuery.evaluate(context);
				FlexQuery childTypeQuery = args[1];
				specificator = (String)childTypeQuery.evaluate(context);
			}
			if(contextNode==null) {
				return ArrayUtil.ZERO;
			}
			childPossibilities = contextNode.getSource().resolveChildTypes(contextNode.getEffectiveType(), specificator);
		}
		
		// check the additional condition
		final FlexQuery filterQuery = args[this.argCount - 1];
		// The last argument is the filter only if it does not yield a String. In rows without a
		// filter, the last argument is the specifier. For example, countChildren(node, "X") has
		// argCount 2, and args[1] is a String, so filtering is skipped.
		if(filterQuery.getResultType()!=STRING_CLASS) {
			final FlexQuery condition = (FlexQuery)filterQuery.evaluate(context);
			if(condition!=null) {
				// A null condition skips this and falls through to the plain count below.
				int count = contextNode.getChildren(childPossibilities).count(output, condition);
				return ArrayUtil.boxInt(count);
			}
		}
		
		// now count the children of the given type
		return ArrayUtil.boxInt((contextNode.countChildren(childPossibilities)));
	}

}
