/*
 * A delimiter control whose query condition never matches: matches and matchesWith return false,
 * and countMatches returns 0 for every context. validate still checks the control and initializes
 * its ConditionalGuard unless the control is skipped.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.DelimiterControl;

public final class NullSection extends DelimiterControl implements SectionProvider, QueryCondition
{
   private ConditionalGuard bodySection;


   public NullSection(TemplateGenerator generator)
   {
      bodySection = new ConditionalGuard(generator, this);
   }


   public AttributeItem getSection()
   {
      return bodySection;
   }


   public void validate() throws SyreNixException
   {
      if (!isSkipped()) {
         super.validate();
         bodySection.initialize();
      }
   }


   public boolean matches(GeneratorContext context)
   {
      return false;
   }


   public boolean matchesWith(GeneratorContext context, boolean eraseContext)
   {
      return false;
   }


   public int countMatches(GeneratorContext context)
   {
      return 0;
   }
}
