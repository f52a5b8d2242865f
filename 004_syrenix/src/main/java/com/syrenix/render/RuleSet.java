/*
 * Builds and applies the hyperlink rules and target filters of a renderable owner. prepare takes
 * each non-visible text child as a HyperlinkProvider rule, but only when the output format's stock
 * sections are loaded, and each non-visible element child as a HyperTargetElement filter.
 * collectRules resolves the rules into Targets with at most one per frame. collectFilters builds
 * filter values, dropping stale ones and repeated orders, and applyFilters registers the built
 * filters as macros of the current image file. collectRules needs rules to be non-null and both
 * filter methods need filters, so callers check first.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.HyperTarget;
import com.syrenix.element.Hyperlink;
import com.syrenix.element.Renderable;

class RuleSet
{
   protected AbstractGenerator context;
   private Renderable owner;
   /**
    * rules and filters stay null when the owner has no matching non-visible children.
    */
   protected HyperlinkProvider[] rules = null;
   private HyperTargetElement[] filters = null;
   
   RuleSet(AbstractGenerator context, Renderable owner)
   {
      this.context = context;
      this.owner = owner;
   }
   

   protected void prepare() throws GeneratorException
   {
      if (context.outputFormat.stockSectionsLoaded)
         initRules();
      
      initFilters();
   }
   
   private void initRules() throws GeneratorException
   {
      Object[] elements = owner.getTextChildren().toArray();
      int children = owner.getTextChildren().size();

      // Works in two passes: it first counts the non-visible children to size the array exactly,
      // then initialises them and stores them in child order.
      int deleted = 0;
      for (int i = children; --i >= 0; )
         if (! ((Hyperlink) elements[i]).isVisible())
            ++deleted;
      
      if (deleted > 0)
      {
         
         rules = new HyperlinkProvider[deleted];
         
         for (int i = 0, count = 0; i < children; i++)
         {
            HyperlinkProvider link = (HyperlinkProvider) elements[i];
            if (! ((Hyperlink) link).isVisible())
            {
               link.init(this.context, this.owner);
               rules[count++] = link;
            }
         }
      }
   }
   
   /**
    * Until one rule resolves, each rule is tried with preferBackward false. Later rules use
    * preferBackward true, skip special targets and add only anchors whose frame is not already
    * covered. A rule with a fixed frame name is checked against the existing anchors before it is
    * resolved at all.
    */
   protected Target[] collectRules(QueryContext sys)
      throws GeneratorException
   {
      int size = rules.length;
      Target[] anchors;
      
      int count = 0;
      anchors = new Target[size];
      
      for (int i = 0; i < size; i++)
      {
         HyperlinkProvider link = rules[i];

         if (count == 0)
         {
            Target anchor;
            if ((anchor = link.resolve(sys, false)) != null)
               anchors[count++] = anchor;
         }
         else
         {
            String frame = link.getFrameName();
         
            if (frame != null)
            {
               for (int j = count; --j >= 0; )
                  if (anchors[j].matchesTarget(frame))
                  {
                     frame = null;
                     break;
                  }

               if (frame != null)
               {
                  Target anchor;
                  if ((anchor = link.resolve(sys, true)) != null)
                     if (! anchor.isSpecialTarget())
                        anchors[count++] = anchor;
               }
            }
            else
            {
               Target anchor;
               if ((anchor = link.resolve(sys, true)) != null)
               {
                  if (! anchor.isSpecialTarget())
                  {
                     frame = anchor.target;
                     boolean known = false;
                     for (int j = count; --j >= 0; )
                        if (anchors[j].matchesTarget(frame))
                        {
                           known = true;
                           break;
                        }

                     if (! known)
                        anchors[count++] = anchor;
                  }
               }
            }
         }
      }
         
      // The array is trimmed to the resolved count, or set to null when nothing resolved. For
      // example, size 3 with 2 anchors gives a new array of 2, while size 1 with 1 anchor is
      // returned as it is.
      switch (count)
      {
         case 0: anchors = null; break;
         case 1: if (size > 1)
                 {
                    anchors = new Target[]{ anchors[0]};
                 }
                 break;
         default: if (count < size)
                  {
                     Target[] actual = new Target[count];
                     System.arraycopy(anchors, 0, actual, 0, count);
                     anchors = actual;
                  }
                  break;
      }
      
      return anchors;
   }

   /**
    * Follows the same two-pass pattern as initRules, over the element children.
    */
   private void initFilters() throws GeneratorException
   {
      Object[] elements = owner.getElementChildren().toArray();
      int children = owner.getElementChildren().size();

      int deleted = 0;
      for (int i = children; --i >= 0; )
         if (! ((HyperTarget) elements[i]).isVisible())
            ++deleted;
      
      if (deleted > 0)
      {
         
         filters = new HyperTargetElement[deleted];
         
         for (int i = 0, count = 0; i < children; i++)
         {
            HyperTargetElement anchor = (HyperTargetElement) elements[i];
            if (! anchor.isVisible())
            {
               anchor.compile(this.context, this.owner);
               filters[count++] = anchor;
            }
         }
      }
   }
   
   protected boolean hasFilters() {return filters != null;}
   
   /**
    * Null and stale results are dropped. With several filters only the first one for each order
    * value is kept, so orders 5, 5, 7 give two masks. A single filter skips the order check. The
    * result is trimmed as in collectRules and is null when nothing remains.
    */
   protected GeneratorTarget[] collectFilters(QueryContext sys, boolean emptyTarget)
      throws GeneratorException
   {
      GeneratorTarget[] masks = null;
      
      int size = filters.length;
      
      if (size == 1)
      {
        GeneratorTarget filter;
        if ((filter = filters[0].buildValues(sys, emptyTarget)) != null)
           if (! filter.stale) masks = new GeneratorTarget[]{ filter};
      }
      else
      {
         int count = 0;
         masks = new GeneratorTarget[size];
         
         nextFilter:
         for (int i = 0; i < size; i++)
         {
            GeneratorTarget filter;
            if ((filter = filters[i].buildValues(sys, emptyTarget)) != null)
            {
               if (! filter.stale)
               {
                  if (count > 0)
                  {
                     int order = filter.order;
                     for (int j = count; --j >= 0; )
                        if (masks[j].order == order)
                           continue nextFilter;
                  }
                  
                  masks[count++] = filter;
               }
            }
         }
         
         switch (count)
         {
            case 0: masks = null; break;
            case 1: if (size > 1)
                    {
                       masks = new GeneratorTarget[]{ masks[0]};
                    }
                    break;
            default: if (count < size)
                     {
                        GeneratorTarget[] actual =
                           new GeneratorTarget[count];
                        System.arraycopy(masks, 0, actual, 0, count);
                        masks = actual;
                     }
                     break;
         }
      }
      
      return masks;
   }
   
   protected void applyFilters(QueryContext sys, boolean reset)
      throws GeneratorException
   {
      // Nothing is registered once the query context has been aborted.
      if (sys.isAborted()) return;

      SourceFile file = context.outputTarget.currentImage;

      int size = filters.length;

      if (size == 1)
      {
        GeneratorTarget filter;
        if ((filter = filters[0].build(sys, reset)) != null)
        {
           // A name not yet in the file registers the filter as a macro and ends its handling. A
           // name that is already taken is cleared, so the filter is numbered like an unnamed one.
           if (filter.name != null)
           {
              if (! file.hasMacro(filter.name))
              {
                 file.addMacro(filter);
                 return;
              }
              else
                 filter.name = null;
           }

           if (filter.name == null)
              filter.order = ++file.macroCount;
        }
      }
      else
      {
         for (int i = 0, order = 0; i < size; i++)
         {
            GeneratorTarget filter;
            if ((filter = filters[i].build(sys, reset)) != null)
            {
               if (filter.name != null)
               {
                  if (! file.hasMacro(filter.name))
                  {
                     file.addMacro(filter);
                     continue;
                  }
                  else
                     filter.name = null;
               }

               if (filter.name == null)
               {
                  // All unnamed filters of one call share a single order number, allocated when
                  // first needed: with macroCount 4 and three unnamed filters, each gets order 5
                  // and macroCount becomes 5.
                  if (order == 0) order = ++file.macroCount;
                  filter.order = order;
               }
            }
         }
      }
   }
}
