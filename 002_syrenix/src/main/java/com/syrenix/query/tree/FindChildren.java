/*
 * Returns the children of an element node whose types match a type-spec name, optionally narrowed
 * by a filter query. bind tries to resolve the name once against the TypeRegistry with no parent
 * type and keeps the types. evaluate uses those types, or a cache keyed by the base node's
 * effective type when only the name is known, or resolves name and types on each call. The
 * matching children come back from the node's child set as an enumeration, and a null base node
 * gives ArrayUtil.EMPTY_ARRAY.
 */
package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.location.LocationPathException;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

public final class FindChildren extends ParamQuery {

   // Cached items
   private String childName = null;
   /**
    * Parent-independent types from bind. When non-null they take precedence over both childName
    * and the cache.
    */
   private ElementType foundNodes[] = null;

   // Cached for the last base node target
   private ElementType cachedNodes[] = null;
   /**
    * Reference identity of the last base node's effective type. Only one type is cached at a time.
    */
   private ElementType cachedKey = null;

   public FindChildren() {
      // The declared result type is an enumeration, which matches what evaluate returns from
      // elements.
      super(ENUMERATION_CLASS);
   }

   public static void register(QueryFactory r) {
      r.defineRows("findChildren",
	    new ArgSpec[][]{ { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
		  { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
		  { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY, } },
	    TemplateConstants.gomContextClasses, new FindChildren());
   }

   /**
    * Checks whether the name param is ready. If so, finds the nodes with
    * that name and stores that list of nodes for future use
    */
   @Override
   public FlexQuery bind(ExecutionContext qc) throws FlexQueryException {
      // A string result from args[0] means the one- or two-arg form with the context node as base.
      // Otherwise the base is args[0] and the name is args[1].
      int nameIndex = (args[0].getResultType() == STRING_CLASS) ? 0 : 1;
      FlexQuery typeSpecArg = args[nameIndex];
      if (!typeSpecArg.isApplicable(qc))
	 return this;

      // A null registry defers resolution, and evaluate then resolves the name on every call.
      TypeRegistry tsh = (TypeRegistry) qc.getResult();
      if (tsh == null)
	 return this;

      try {
	 // Set before resolving, so that on STEP_FATAL the name remains for evaluate's per-type path.
	 childName = (String) typeSpecArg.evaluate(qc);
      foundNodes = tsh.resolveChildTypes((ElementType) null, childName);
      } catch (LocationPathException e) {
	 // Leave the nodes to be resolved per base node
	 if (e.getKind() == LocationPathException.STEP_FATAL)
	    return this;
	 throw new FlexQueryException(e, typeSpecArg.getDescriptor());
      } catch (SyreNixException e) {
	 throw new FlexQueryException(e, typeSpecArg.getDescriptor());
      }

      return this;
   }

   /**
    * Gets the argument value if String, finds the child nodes with that name
    * and returns them.
    */

   @Override
   public Object evaluate(ExecutionContext qc) throws SyreNixException {
      FlexQuery argQuery;
      String name;

      com.syrenix.render.QueryContext pc = (com.syrenix.render.QueryContext) qc.getContext();

      ElementType[] matchingNodes;
      ElementNode baseNode;

      argQuery = args[0];

      if (foundNodes != null) {
	 baseNode = (argQuery.getResultType() == STRING_CLASS) ? pc.currentContextNode()
	       : (ElementNode) argQuery.evaluate(qc);

	 if (baseNode == null)
	    return ArrayUtil.EMPTY_ARRAY;

	 matchingNodes = foundNodes;
      } else if (childName != null) {
	 baseNode = (argQuery.getResultType() == STRING_CLASS) ? pc.currentContextNode()
	       : (ElementNode) argQuery.evaluate(qc);

	 if (baseNode == null)
	    return ArrayUtil.EMPTY_ARRAY;

	 // Resolves again only when the effective type differs from the cached one, e.g. when the base
	 // switches from one node type to another.
	 if (cachedKey != baseNode.getEffectiveType()) {
	    cachedKey = baseNode.getEffectiveType();
	    cachedNodes = baseNode.getSource().resolveChildTypes(cachedKey,
		  childName);
	 }

	 matchingNodes = cachedNodes;
      } else {
	 if (argQuery.getResultType() == STRING_CLASS) {
	    baseNode = pc.currentContextNode();
	    name = (String) argQuery.evaluate(qc);
	 } else {
	    baseNode = (ElementNode) argQuery.evaluate(qc);
	    name = (String) args[1].evaluate(qc);
	 }

	 if (baseNode == null)
	    return ArrayUtil.EMPTY_ARRAY;

	 matchingNodes = baseNode.getSource().resolveChildTypes(
	       baseNode.getEffectiveType(), name);
      }

      argQuery = args[argCount - 1];
      // The last arg is a filter only when it is not string-typed. Otherwise it is the type spec
      // itself and the filter is null.
      FlexQuery valQuery = (argQuery.getResultType() == STRING_CLASS) ? null
	    : (FlexQuery) argQuery.evaluate(qc);

      // The chosen type list selects the child set, and elements applies the optional filter to it
      // in the query context.
      return baseNode.getChildren(matchingNodes).elements(pc, valQuery);
   }

}
