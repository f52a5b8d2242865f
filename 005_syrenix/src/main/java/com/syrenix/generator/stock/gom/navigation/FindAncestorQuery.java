/*
 * Implements "findAncestor", which starts at a node (given, or the current context node) and
 * returns the result of getParentOf for the matching element types. bind resolves the specifier
 * through TypeRegistry.resolveElementTypes when it can. Otherwise evaluate parses the string on
 * each call with the node registry's parseTypeList. A null node returns null.
 */
package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Finds a context element contained in another by going upwards (towards the
 * root) in the element tree.
 */
final public class FindAncestorQuery extends GOMElementBase {

	// ancestor type specifier - resolved at optimization time when possible
	private ElementType[] ancestorNodes = null;
	
	/**
	 * In both rows the type specifier is the last argument, with an optional node before it.
	 */
	public static void registerFindAncestor(com.syrenix.api.flexquery.QueryFactory registry) {
		registry.defineRows(
				"findAncestor", new com.syrenix.api.flexquery.ArgSpec[][] {
						{ GomQueryNames.elementTypeSpecKey }, { GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey } },
				TemplateConstants.gomContextClasses, new FindAncestorQuery());
	}	
	
	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Index argCount - 1 selects the specifier whether one or two arguments are given.
		FlexQuery ancestorQuery = args[argCount - 1];
		// optimize the ancestor type specifier
		if(!ancestorQuery.isApplicable(context)) {
			return this;
		}
		// The execution context's result serves as the registry. If it is null, or the specifier
		// is not applicable, ancestorNodes stays null and the types are resolved at runtime.
		TypeRegistry mdr = (TypeRegistry)context.getResult();
		if(mdr==null) {
			return this;
		}
		try {
			String ancestorName = (String)ancestorQuery.evaluate(context); 
			this.ancestorNodes = mdr.resolveElementTypes(ancestorName);
		} catch(SyreNixException e) {
			throw new FlexQueryException(e, ancestorQuery.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException {
		final ElementNode node;
		final ElementType[] ancestorNodeTypes;
		if(this.ancestorNodes!=null) {
			// static argument
			if(argCount==1) {
				QueryContext output = (QueryContext)context.getContext();
				node = output.currentContextNode();
			} else {
				FlexQuery nodeQuery = args[0];
				node = (ElementNode)nodeQuery.evaluate(context);
			}
			if(node==null) {
				return null;
			}
			ancestorNodeTypes = this.ancestorNodes;
		} else {
			// dynamic parsing
			String ancestorNodeType;
			if(argCount==1) {
				QueryContext output = (QueryContext)context.getContext();
				node = output.currentContextNode();
				FlexQuery typeQuery = args[0];
				ancestorNodeType = (String)typeQuery.evaluate(context);
			} else {
				FlexQuery nodeQuery = args[0];
				node = (ElementNode)nodeQuery.evaluate(context);
				FlexQuery typeQuery = args[1];
				ancestorNodeType = (String)typeQuery.evaluate(context);
			}
			if(node==null) {
				return null;
			}
			// The runtime path uses the node's own registry and parseTypeList rather than
			// resolveElementTypes as in bind.
			final TypeRegistry mdr = node.getSource();
			ancestorNodeTypes = mdr.parseTypeList(ancestorNodeType);
		}
		
		// now find upwards the correct ancestor node
		return node.getParentOf(ancestorNodeTypes);
	}

}
