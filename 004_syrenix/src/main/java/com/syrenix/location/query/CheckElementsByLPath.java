/*
 * Answers true when a location path leads from a base element to at least one node. The base is
 * the current context node for the one-argument form, or the first argument's value for the
 * two-argument form. bind tries to resolve the path once, when the path argument can be evaluated
 * early and the execution result is a TypeRegistry, and it stores the outcome in fields. evaluate
 * then takes one of three routes: the bound paths as they are, the bound path text compiled per
 * base type through a one-entry cache, or both arguments evaluated and compiled on every call.
 */
package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.BoolQuery;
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

/**
 * A BoolQuery for finding out if any element can be found
 * by specification of a location path (starting from the current element,
 * or from an element passed as the first argument).
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>checkElementsByLPath(lPath)</CODE></LI>
 *    <LI><CODE>checkElementsByLPath(elem, lPath)</CODE></LI>
 *    <LI><CODE>checkElementByLPath(lPath)</CODE></LI>
 *    <LI><CODE>checkElementByLPath(elem, lPath)</CODE></LI>
 *   </UL>
 *
 */
public final class CheckElementsByLPath extends BoolQuery {
   /**
    * Path text read at bind time. If it is set while elements is still null, evaluate compiles it
    * against each base element's effective type.
    */
   private String lPath = null;
   /**
    * Paths resolved at bind time without a base type. When set, evaluate uses them for every base
    * element and ignores lPath.
    */
   private LocationPath [] elements = null;

   /**
    * One-entry cache of the paths compiled for cachedBase, the last effective type seen. Types are
    * compared by reference, so bases that alternate between two types force a recompile on every
    * call.
    */
   private LocationPath [] cachedElements = null;
   private com.syrenix.dsmtype.ElementType cachedBase = null;

   static public void register(QueryFactory qfactory) {
      qfactory.defineManyRows(new String [] { "checkElementsByLPath",
					      "checkElementByLPath" }, 
			      new ArgSpec[][] {
				 { GomQueryNames.LPATH_KEY },
				 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY } },
			      new int [] { 0, 3 },
			      TemplateConstants.gomContextClasses, 
			      new CheckElementsByLPath());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      // The path is always the last argument: index 0 with one argument, index 1 when a base
      // element comes first.
      FlexQuery lpathFQ = args[argCount-1];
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
	 // Any failure other than a location-path one is wrapped with the path argument's descriptor,
	 // so the error points at that argument.
	 throw new FlexQueryException(fe, lpathFQ.getDescriptor());
      }
      return this;
   }

   public Object evaluate(ExecutionContext ectx) throws SyreNixException {
      QueryContext ctx = (QueryContext)ectx.getContext();
      ElementNode baseElement;
      LocationPath [] paths;
      if (elements != null) {
	 baseElement = (argCount == 1)? ctx.currentContextNode():
	    (ElementNode)args[0].evaluate(ectx);
	 if (baseElement == null)
	    return Boolean.FALSE;
	 paths = elements;
      } else if (lPath != null) {
	 baseElement = (argCount == 1)? ctx.currentContextNode():
	    (ElementNode)args[0].evaluate(ectx);
	 if (baseElement == null)
	    return Boolean.FALSE;
	 // Example: two successive bases of the same type compile once and then reuse cachedElements.
	 // A base of another type recompiles and replaces the cache.
	 if (cachedBase != baseElement.getEffectiveType()) {
	    cachedElements = ctx.compilePaths(baseElement.getEffectiveType(),
					      lPath);
	    cachedBase = baseElement.getEffectiveType();
	 }
	 paths = cachedElements;
      } else {
	 // With nothing bound, the base and the path are both evaluated on every call before the null
	 // test. The compiled paths are not kept.
	 String descriptivePath;
	 if (argCount == 1) {
	    baseElement = ctx.currentContextNode();
	    descriptivePath = (String)args[0].evaluate(ectx);
	 } else {
	    baseElement = (ElementNode)args[0].evaluate(ectx);
	    descriptivePath = (String)args[1].evaluate(ectx);
	 }
	 if (baseElement == null)
	    return Boolean.FALSE;
	 paths = ctx.compilePaths(baseElement.getEffectiveType(),
				  descriptivePath);
      }
      // The found node is released at once, because the caller only receives a Boolean.
      ElementNode occ = ctx.findFirstNode(baseElement, paths);

      if (occ != null) {
	 occ.release();
	 return Boolean.TRUE;
      } else return Boolean.FALSE;
   }
}
