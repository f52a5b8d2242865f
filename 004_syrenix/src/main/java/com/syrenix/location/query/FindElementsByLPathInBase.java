/*
 * Enumerates the nodes that a location path reaches from the element given as first argument,
 * optionally through a filter query and a unique-key query. bind tries to resolve the path
 * argument up front, storing either resolved paths in elements or the text alone in lPath.
 * evaluate uses the bound paths, a per-type copy compiled and cached against the base's effective
 * type, or a fresh compile of the evaluated argument. The result comes from the query context's
 * elementsOf or collectNodes.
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
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * A ParamQuery for finding elements by specification of a location path,
 * starting from the element passed as the first argument.
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>findElementsByLPath(elem, lPath)</CODE></LI>
 *    <LI><CODE>findElementsByLPath(elem, lPath, booleanQuery)</CODE></LI>
 *    <LI><CODE>findElementsByLPath(elem, lPath, booleanQuery, uniqueKeyQuery)</CODE></LI>
 *   </UL>
 *
 */
public final class FindElementsByLPathInBase extends ParamQuery {
   /**
    * Path text fixed at bind time. It is compiled per base type while elements is null.
    */
   private String lPath = null;
   private LocationPath [] elements = null;

   /**
    * Single-entry cache: the paths compiled for cachedBase, compared by reference against each
    * base's effective type.
    */
   private LocationPath [] cachedElements = null;
   private com.syrenix.dsmtype.ElementType cachedBase = null;

   /**
    * The result type is fixed to ENUMERATION_CLASS.
    */
   public FindElementsByLPathInBase() { super(ENUMERATION_CLASS); }

   static public void register(QueryFactory qfactory) {
      qfactory.defineRows("findElementsByLPath", new ArgSpec[][] {
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY, },
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY, GomQueryNames.FILTER_QUERY_KEY, },
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY, GomQueryNames.FILTER_QUERY_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY }, }, 
			   TemplateConstants.gomContextClasses, 
			   new FindElementsByLPathInBase());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      // The path is the second argument in every registered row.
      FlexQuery lpathFQ = args[1];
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
	 // Other failures are wrapped with the path argument's descriptor.
	 throw new FlexQueryException(fe, lpathFQ.getDescriptor());
      }
      return this;
   }

   public Object evaluate(ExecutionContext ectx) throws SyreNixException {
      ElementNode baseElement = (ElementNode)args[0].evaluate(ectx);
      // A null base gives an empty enumeration before any path is compiled.
      if (baseElement == null)
	 return ArrayUtil.EMPTY_ENUMERATION;
      QueryContext ctx = (QueryContext)ectx.getContext();
      LocationPath [] paths;
      if (elements != null)
	 paths = elements;
      else if ((lPath == null) || 
	       (cachedBase != baseElement.getEffectiveType())) {
	 // This branch runs when nothing was bound or when the cached type does not match this base's
	 // effective type.
	 String descriptivePath;
	 if (lPath != null) {
	    // Bound text is compiled and cached. Example: bases of types A, A, B compile for A, reuse
	    // A's paths, then compile for B.
	    descriptivePath = lPath;
	    cachedElements = paths = ctx.compilePaths(baseElement.getEffectiveType(),
						      descriptivePath);
	    cachedBase = baseElement.getEffectiveType();
	 } else {
	    // Unbound text is evaluated and compiled on each call, without caching.
	    descriptivePath = (String)args[1].evaluate(ectx);
	    paths = ctx.compilePaths(baseElement.getEffectiveType(),
				     descriptivePath);
	 }
      } else
	 paths = cachedElements;
      Enumeration elems;
      // Three arguments pass a filter and a null unique-key query to elementsOf. Four arguments
      // pass both.
      if (argCount > 2) {
	 elems = ctx.elementsOf(baseElement, paths,
					 (FlexQuery)args[2].evaluate(ectx),
					 ((argCount > 3)?
					  (FlexQuery)args[3].evaluate(ectx):null));
      } else {
	 // Without queries, the collected nodes are returned through their elements() enumeration.
	 elems = ctx.collectNodes(baseElement, paths).elements();
      }
      return elems;
   }
}
