/*
 * A Section that serves as the Selector of its own ConditionFilter. Matching and counting are
 * delegated to its content as a SectionContext, and resolve prepares the filter after the section
 * itself is resolved.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

public final class PanelControlElement extends Section implements Sectioned, Selector
{
   private ConditionFilter conditionFilter;
   
   public PanelControlElement(AbstractGenerator generator)
   {
      super(generator);
      conditionFilter = new ConditionFilter(generator, this);
   }
      
   public ElementQueryBase getSection() {return conditionFilter;}

   public void resolve() throws SyreNixException
   {
      // Does nothing when isVisible() is true; the else-branch check runs only after the filter
      // has been prepared.
      if (isVisible()) return;

      super.resolve();
      
      conditionFilter.prepare();

      if (conditionFilter.hasElseBranch(getContent()))
         conditionFilter.conditional = true;
   }
   
   public boolean matches(QueryContext sys)
      throws GeneratorException
   {
      return ((SectionContext) getContent()).processOn(sys);
   }
   
   public boolean applyFlag(QueryContext sys, boolean turnOn)
      throws GeneratorException
   {
      return ((SectionContext) getContent()).processOn(sys, turnOn);
   }
   
   public int countMatches(QueryContext sys)
      throws GeneratorException
   {
      // When the filter has rules and the layout node's flag is set, the resolved targets are
      // drawn as runs before the content is counted and drawn flat afterwards. The pending-flush
      // result is ORed into the returned value.
      if (conditionFilter.rules != null && sys.layoutNode.flagSet)
      {
         Target[] anchors = conditionFilter.collectRules(sys);
         if (anchors != null)
         {
           AbstractElementGenerator generator = (AbstractElementGenerator) sys.layoutNode;
           int type = generator.flushPending();
           generator.drawRuns(anchors, false);
           type |= ((SectionContext) getContent()).processCount(sys);
           generator.drawRunsFlat(anchors);
           return type;
         }
      }
      
      return ((SectionContext) getContent()).processCount(sys);
   }
}
