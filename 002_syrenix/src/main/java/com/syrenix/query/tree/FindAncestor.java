package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.TemplateConstants;

public final class FindAncestor extends GOMElementBase {
   // Cached items
   private ElementType foundNodes[] = null;

   public static void register(QueryFactory r) {
      r
	    .defineRows("findAncestor",
		  new ArgSpec[][]{ { GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY } }, TemplateConstants.gomContextClasses,
		  new FindAncestor());
   }

   /**
    * Checks whether the name param is ready. If so, finds the ancestors with
    * that name and stores that list of nodes for future use
    */
   @Override
   public FlexQuery bind(ExecutionContext qc) throws FlexQueryException {
      FlexQuery typeSpecArg = args[argCount - 1];
      if (!typeSpecArg.isApplicable(qc))
	 return this;

      TypeRegistry tsh = (TypeRegistry) qc.getResult();
      if (tsh == null)
	 return this;

      try {
      foundNodes = tsh.resolveElementTypes((String) typeSpecArg.evaluate(qc));
      } catch (SyreNixException e) {
	 throw new FlexQueryException(e, typeSpecArg.getDescriptor());
      }

      return this;
   }

   /**
    * Gets the argument value if String, finds the node
    */

   @Override
   public Object evaluate(ExecutionContext qc) throws SyreNixException {
      ElementType[] matchingNodes;
      ElementNode baseNode;

      if (foundNodes != null) {
	 // If only one parameter, that is the name param
	 // and the basenode is the currentnode
	 baseNode = (argCount == 1) ? ((com.syrenix.render.QueryContext) qc.getContext())
	       .currentContextNode() : (ElementNode) args[0].evaluate(qc);

	 if (baseNode == null)
	    return null;

	 matchingNodes = foundNodes;
      } else {
	 String name;
	 // If only one parameter, that is the name param
	 // and the basenode is the currentnode
	 if (argCount == 1) {
	    baseNode = ((com.syrenix.render.QueryContext) qc.getContext()).currentContextNode();
	    name = (String) args[0].evaluate(qc);
	 } else {
	    baseNode = (ElementNode) args[0].evaluate(qc);
	    name = (String) args[1].evaluate(qc);
	 }

	 if (baseNode == null)
	    return null;

	 matchingNodes = baseNode.getSource().parseTypeList(name);
      }

      return baseNode.getParentOf(matchingNodes);
   }

}
