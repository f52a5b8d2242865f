package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.Registry;
import com.syrenix.api.generator.NodeFunction;
import com.syrenix.image.element.query.ArgKind;
import com.syrenix.target.Target;
import com.syrenix.target.TargetSelector;
import com.syrenix.image.element.EvalContext;
import com.syrenix.image.element.Node;
import com.syrenix.image.element.ValueTypes;

public final class FindAncestor extends NodeFunction {
   // Cached items
   private Target foundNodes[] = null;

   public static void register(Registry r) {
      r
	    .add("findAncestor",
		  new ArgSpec[][]{ { ArgKind.NODE },
			{ ArgKind.SCOPE, ArgKind.NODE } }, ValueTypes.ANY,
		  new FindAncestor());
   }

   /**
    * Checks whether the name param is ready. If so, finds the ancestors with
    * that name and stores that list of nodes for future use
    */
   @Override
   public FlexQuery prepare(QueryContext qc) throws FlexQueryException {
      FlexQuery nameQ = args[argCount - 1];
      if (!nameQ.isReady(qc))
	 return this;

      TargetSelector tsh = (TargetSelector) qc.getSelector();
      if (tsh == null)
	 return this;

      try {
      foundNodes = tsh.ancestorsNamed((String) nameQ.evaluate(qc));
      } catch (SyreNixException e) {
	 throw new FlexQueryException(e, nameQ.getPosition());
      }

      return this;
   }

   /**
    * Gets the argument value if String, finds the node
    */

   @Override
   public Object evaluate(QueryContext qc) throws SyreNixException {
      Target[] matchingNodes;
      Node baseNode;

      if (foundNodes != null) {
	 // If only one parameter, that is the name param
	 // and the basenode is the currentnode
	 baseNode = (argCount == 1) ? ((EvalContext) qc.getEvalContext())
	       .currentNode() : (Node) args[0].evaluate(qc);

	 if (baseNode == null)
	    return null;

	 matchingNodes = foundNodes;
      } else {
	 String name;
	 // If only one parameter, that is the name param
	 // and the basenode is the currentnode
	 if (argCount == 1) {
	    baseNode = ((EvalContext) qc.getEvalContext()).currentNode();
	    name = (String) args[0].evaluate(qc);
	 } else {
	    baseNode = (Node) args[0].evaluate(qc);
	    name = (String) args[1].evaluate(qc);
	 }

	 if (baseNode == null)
	    return null;

	 matchingNodes = baseNode.getSelector().ancestorTargets(name);
      }

      return baseNode.toValue(matchingNodes);
   }

}
