package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.CountFunction;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.Registry;
import com.syrenix.core.NodeException;
import com.syrenix.image.element.query.ArgKind;
import com.syrenix.target.Target;
import com.syrenix.target.TargetSelector;
import com.syrenix.image.element.EvalContext;
import com.syrenix.image.element.Node;
import com.syrenix.image.element.ValueTypes;
import com.syrenix.units.ClassNames;

public final class CountChildren extends CountFunction {

   // Cached items
   private String childName = null;
   private Target foundNodes[] = null;

   // Cached for the last base node target
   private Target cachedNodes[] = null;
   private Target cachedKey = null;

   public static void register(Registry r) {
      r.add("countChildren",
	    new ArgSpec[][]{ { ArgKind.NODE }, { ArgKind.NODE, ArgKind.NAME },
		  { ArgKind.SCOPE, ArgKind.NODE },
		  { ArgKind.SCOPE, ArgKind.NODE, ArgKind.NAME, } },
	    ValueTypes.ANY, new CountChildren());
   }

   /**
    * Checks whether the name param is ready. If so, finds the nodes with
    * that name and stores that list of nodes for future use
    */
   @Override
   public FlexQuery prepare(QueryContext qc) throws FlexQueryException {
      int nameIndex = (args[0].getKind() == NONE) ? 0 : 1;
      FlexQuery nameQ = args[nameIndex];
      if (!nameQ.isReady(qc))
	 return this;

      TargetSelector tsh = (TargetSelector) qc.getSelector();
      if (tsh == null)
	 return this;

      try {
	 childName = (String) nameQ.evaluate(qc);
      foundNodes = tsh.childrenNamed((Target) null, childName);
      } catch (NodeException e) {
	 // Leave the nodes to be resolved per base node
	 if (e.getCode() == 3)
	    return this;
	 throw new FlexQueryException(e, nameQ.getPosition());
      } catch (SyreNixException e) {
	 throw new FlexQueryException(e, nameQ.getPosition());
      }

      return this;
   }

   /**
    * Gets the argument value if Text, finds the child nodes, and counts them
    */

   @Override
   public Object evaluate(QueryContext qc) throws SyreNixException {
      FlexQuery argQuery = args[0];
      Target[] matchingNodes;

      EvalContext pc = (EvalContext) qc.getEvalContext();
      Node baseNode;

      if (foundNodes != null) {
	 baseNode = (argQuery.getKind() == NONE) ? pc.currentNode()
	       : (Node) argQuery.evaluate(qc);

	 if (baseNode == null)
	    return ClassNames.ZERO;

	 matchingNodes = foundNodes;
      } else if (childName != null) {
	 baseNode = (argQuery.getKind() == NONE) ? pc.currentNode()
	       : (Node) argQuery.evaluate(qc);

	 if (baseNode == null)
	    return ClassNames.ZERO;

	 if (cachedKey != baseNode.getTarget()) {
	    cachedKey = baseNode.getTarget();
	    cachedNodes = baseNode.getSelector().childrenNamed(cachedKey,
		  childName);
	 }

	 matchingNodes = cachedNodes;
      } else {
	 String name;
	 if (argQuery.getKind() == NONE) {
	    baseNode = pc.currentNode();
	    name = (String) argQuery.evaluate(qc);
	 } else {
	    baseNode = (Node) argQuery.evaluate(qc);
	    name = (String) args[1].evaluate(qc);
	 }

	 if (baseNode == null)
	    return ClassNames.ZERO;

	 matchingNodes = baseNode.getSelector().childrenNamed(
	       baseNode.getTarget(), name);
      }

      argQuery = args[argCount - 1];
      if (argQuery.getKind() != NONE) {
	 FlexQuery valQuery = (FlexQuery) argQuery.evaluate(qc);
	 if (valQuery != null) {
	    return ClassNames.box(baseNode.comparison(matchingNodes).matches(
		  pc, valQuery));
	 }
      }

      return ClassNames.box(baseNode.count(matchingNodes));
   }

}
