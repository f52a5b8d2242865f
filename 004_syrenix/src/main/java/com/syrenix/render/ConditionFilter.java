/*
 * Decides whether a Selector host matches for a given input node. It enters that node's scope,
 * consults an optional output-index check and then delegates to the host. Every path that switched
 * scope also ends it, including the early returns.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;

final class ConditionFilter extends ContextElementBase
{
   private Selector host;
   
   ConditionFilter(AbstractGenerator context, Selector owner)
   {
      super(context, (BaseElement) owner);
      host = owner;

   }
   
   public boolean matches(QueryContext sys, ElementNode input)
      throws GeneratorException
   {
      boolean pushed, matched;
      
      // switchElement returns true when it opened a new scope, so endScope is called only then. A
      // non-zero output index decides the match by itself: positive gives true and negative gives
      // false, while zero falls back to host.matches.
      if ((pushed = sys.switchElement(input)) == true)
      {
         if (outputCheckerQuery != null)
         {
            int selector = evaluateOutputIndex(sys);
            if (selector != 0)
            {
               sys.endScope();
               return selector > 0;
            }
         }
         
         matched = host.matches(sys);
         sys.endScope();
      }
      else
      {
         if (outputCheckerQuery != null)
         {
            int selector = evaluateOutputIndex(sys);
            if (selector != 0)
               return selector > 0;
         }
         
         matched = host.matches(sys);
      }
      
      return matched;
   }

   public boolean matches(QueryContext sys, ElementNode input, boolean reset)
      throws GeneratorException
   {
      boolean pushed, matched;
   
      // When filters are present the host flag is always reset, and the filters are applied only
      // after a successful match.
      if (hasFilters()) reset = true;
      
      if ((pushed = sys.switchElement(input)) == true)
      {
         matched = host.applyFlag(sys, reset);
         if (matched && hasFilters())
            applyFilters(sys, false);
         
         sys.endScope();
      }
      else
      {
         matched = host.applyFlag(sys, reset);
         if (matched && hasFilters())
            applyFilters(sys, false);
      }
      
      return matched;
   }

   public int computeValue(QueryContext sys)
      throws GeneratorException
   {
      return host.countMatches(sys);
   }
}
