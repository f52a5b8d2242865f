/*
 * Enumerates the nodes that a location path reaches from the current context node, optionally
 * through a filter query and a unique-key query. bind tries once to turn the first argument into
 * resolved paths and keeps the outcome in fields. evaluate picks the bound paths, or a copy
 * compiled per type and cached against the current node's effective type, or a compile of the
 * evaluated argument on each call. The nodes come from the query context's elementsOf or
 * collectNodes.
 */
package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;

import java.util.Enumeration;

/**
 * A ParamQuery for finding elements by specification of a location path,
 * starting from the current element.
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>findElementsByLPath(lPath)</CODE></LI>
 *    <LI><CODE>findElementsByLPath(lPath, booleanQuery)</CODE></LI>
 *    <LI><CODE>findElementsByLPath(lPath, booleanQuery, uniqueKeyQuery)</CODE></LI>
 *   </UL>
 *
 */
public final class FindElementsByLPathInCurrent extends ParamQuery {
   /**
    * Path text fixed at bind time. While elements is null, it is compiled per node type in
    * evaluate.
    */
   private String lPath = null;
   private LocationPath [] elements = null;

   /**
    * Paths compiled for cachedBase. Only the most recent type is kept.
    */
   private LocationPath [] cachedElements = null;
   private com.syrenix.dsmtype.ElementType cachedBase = null;

   /**
    * The result type is fixed to ENUMERATION_CLASS.
    */
   public FindElementsByLPathInCurrent() { super(ENUMERATION_CLASS); }

   static public void register(QueryFactory qfactory) {
      qfactory.defineRows("findElementsByLPath", new ArgSpec[][] {
	 { GomQueryNames.LPATH_KEY, },
	 { GomQueryNames.LPATH_KEY, GomQueryNames.FILTER_QUERY_KEY, },
	 { GomQueryNames.LPATH_KEY, GomQueryNames.FILTER_QUERY_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY }, }, 
     TemplateConstants.gomContextClasses, 
     new FindElementsByLPathInCurrent());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      // The path is always the first argument here.
      FlexQuery lpathFQ = args[0];
      if (!lpathFQ.isApplicable(ectx)) return this;
      TypeRegistry registry = (TypeRegistry) ectx.getResult();
      if (registry == null) return this;

      try {
	 lPath = (String)lpathFQ.evaluate(ectx);
	 elements = registry.resolveChildren((ElementType)null, lPath);
	 LocationPath.evaluateAll(elements, ectx);
      } catch(LocationPathException lfe) {
	 // this kind of failure is not reported at bind time
	 if(lfe.getKind() == LocationPathException.STEP_FATAL)
	    return this;
	 else throw new FlexQueryException(lfe, lpathFQ.getDescriptor());
      } catch(SyreNixException fe) {
	 // Non-path failures are reported against the path argument's descriptor.
	 throw new FlexQueryException(fe, lpathFQ.getDescriptor());
      }
      return this;
   }

   public Object evaluate(ExecutionContext ectx) throws SyreNixException {
      QueryContext ctx = (QueryContext)ectx.getContext();
      ElementNode baseElement = ctx.currentContextNode();
      LocationPath [] paths;
      // Bound paths are used unchanged for every current node.
      if (elements != null)
	 paths = elements;
      else if ((lPath == null) || 
	       (cachedBase != baseElement.getEffectiveType())) {
	 String descriptivePath;
	 // Bound text is compiled and cached with its type. Example: nodes of types A, B, A compile
	 // three times, since only one type is remembered.
	 if (lPath != null) {
	    descriptivePath = lPath;
	    cachedElements = paths = ctx.compilePaths(baseElement.getEffectiveType(),
						      descriptivePath);
	    cachedBase = baseElement.getEffectiveType();
	 } else {
	    // Unbound text is evaluated and compiled afresh on each call.
	    descriptivePath = (String)args[0].evaluate(ectx);
	    paths = ctx.compilePaths(baseElement.getEffectiveType(),
				     descriptivePath);
	 }
      } else
	 paths = cachedElements;
      Enumeration elems;
      // Two arguments give a filter with a null unique-key query. Three arguments give both.
      if (argCount > 1) {
	 elems = ctx.elementsOf(baseElement, paths,
					 (FlexQuery)args[1].evaluate(ectx),
					 ((argCount > 2)?
					  (FlexQuery)args[2].evaluate(ectx):null));
      } else {
	 // Without queries, the collected nodes are returned through their elements() enumeration.
	 elems = ctx.collectNodes(baseElement, paths).elements();
      }
      return elems;
   }
}
