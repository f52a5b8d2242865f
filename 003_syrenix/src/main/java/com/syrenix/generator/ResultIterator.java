package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The base iterator is always empty. Subclasses override hasMore, next and reset, and EMPTY is a
 * shared instance.
 */
public class ResultIterator
{
   static final ResultIterator EMPTY = new ResultIterator();


   public boolean hasMore()
   throws DSMException
   {
      return false;
   }


   public ElementNode next()
   throws DSMException
   {
      return null;
   }

   public void reset()
   {
   }


   /**
    * Collects the elements of this iterator that match the optional filter expression.
    * @param context Context object of the generator.
    * @param queryExpr The compiled FlexQuery expression that is used to filter the elements.
    * @return The matching elements.
    */
   public final Enumeration collect(GeneratorContext context, FlexQuery queryExpr)
   throws FlexQueryException, DSMException
   {
      // Returning early means no scope is pushed and the filter is never evaluated for an empty
      // iterator.
      if (!hasMore()) {
         return ArrayUtil.EMPTY_ENUMERATION; // do not touch the expr
      }
      Vector vector = new Vector();
      if (queryExpr != null) {
         context.pushScope();
         try {
            ExecutionContext expr = context.queryEvaluator;
            // A do-while is valid here because hasMore was already checked above.
            do {
               ElementNode node = next();
               context.setCurrentElement(node);
               if (expr.test(queryExpr)) {
                  vector.add(node);
               }
               else {
                  // Rejected nodes are released here. Collected nodes stay unreleased and belong
                  // to the caller.
                  node.release();
               }
            }
            while (hasMore());
         }
         catch (FlexQueryException ex) {
            // Tags the exception with its location before rethrowing it unchanged.
            ex.label = "at Filter Expression";
            throw ex;
         }
         context.exitScope();
      }
      else {
         // Without a filter, every node is collected and none is released.
         do {
            vector.add(next());
         }
         while (hasMore());
      }
      return vector.elements();
   }


   /**
    * Returns the number matching elements in this iterator.
    * @param context Context object of the generator.
    * @param queryExpr The compiled FlexQuery expression that is used to filter the elements.
    * @return The number of matching elements.
    */
   public final int count(GeneratorContext context, FlexQuery queryExpr)
   throws FlexQueryException, DSMException
   {
      // Consumes the whole iterator and releases every node, whether or not it matched.
      int count = 0;
      if (queryExpr != null) {
         context.pushScope();
         try {
            ExecutionContext expr = context.queryEvaluator;
            while (hasMore()) {
               ElementNode node = next();
               context.setCurrentElement(node);
               if (expr.test(queryExpr)) {
                  ++count;
               }
               node.release();
            }
         }
         catch (FlexQueryException ex) {
            ex.label = "at Filter Expression";
            throw ex;
         }
         context.exitScope();
      }
      else {
         while (hasMore()) {
            next().release();
            ++count;
         }
      }
      return count;
   }


   /**
    * Returns the first matching element in this iterator, or null if no matching element exists. 
    * @param context Context object of the generator.
    * @param queryExpr The compiled FlexQuery expression that is used to filter the elements.
    * @return The first matching node or null.
    */
   public ElementNode first(GeneratorContext context, FlexQuery queryExpr)
   throws FlexQueryException, DSMException
   {
      // The returned node is not released and belongs to the caller. After a match, the remaining
      // elements are left unconsumed.
      ElementNode resultNode = null;
      if (queryExpr != null) {
         context.pushScope();
         try {
            ExecutionContext expr = context.queryEvaluator;
            while (hasMore()) {
               ElementNode node = next();
               context.setCurrentElement(node);
               if (expr.test(queryExpr)) {
                  resultNode = node;
                  break;
               }
               node.release();
            }
         }
         catch (FlexQueryException ex) {
            ex.label = "at Filter Expression";
            throw ex;
         }
         context.exitScope();
      }
      else if (hasMore()) {
         resultNode = next();
      }
      return resultNode;
   }


   /**
    * Checks iff there is at least one element in this iterator that matches the optional filter expression. 
    * 
    * @param context Context object of the generator.
    * @param queryExpr The compiled FlexQuery expression that is used to filter the elements.
    * @return true if there is at least one matching element, false if not.
    */
   public boolean exists(GeneratorContext context, FlexQuery queryExpr)
   throws FlexQueryException, DSMException
   {
      // Nodes are released even on a match, and the scope is exited before the early return.
      if (queryExpr != null) {
         context.pushScope();
         try {
            ExecutionContext expr = context.queryEvaluator;
            while (hasMore()) {
               ElementNode node = next();
               context.setCurrentElement(node);
               if (expr.test(queryExpr)) {
                  node.release();
                  context.exitScope();
                  return true;
               }
               node.release();
            }
         }
         catch (FlexQueryException ex) {
            ex.label = "at Filter Expression";
            throw ex;
         }
         context.exitScope();
      }
      else {
         // Without a filter, nothing is consumed.
         return hasMore();
      }
      return false;
   }
}
