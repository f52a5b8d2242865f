/*
 * A section element whose query condition is decided by its partition, cast to ElementPartition,
 * and whose section state lives in a ScriptedSectionItem. validate returns early for skipped or
 * empty sections and forces the item for stock sections. It then validates, prepares the item, and
 * also forces it when the partition requires it.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.SectionElementBase;

public final class ScriptedSection extends SectionElementBase implements SectionProvider, QueryCondition
{
   private ScriptedSectionItem section;


   public ScriptedSection(TemplateGenerator generator)
   {
      super(generator);
      section = new ScriptedSectionItem(generator, this);
   }


   public AttributeItem getSection()
   {
      return section;
   }


   public void validate() throws SyreNixException
   {
      if (isSkipped() || !hasContent()) {
         return;
      }
      if (isInStockSection()) {
         section.forced = true;
      }
      super.validate();
      section.prepare();
      // Either rule can force the item; once set, forced is not cleared here.
      if (section.isForcedBy(getPartition())) {
         section.forced = true;
      }
   }


   public boolean matches(GeneratorContext context) throws GeneratorException
   {
      return ((ElementPartition)getPartition()).applyTo(context);
   }


   public boolean matchesWith(GeneratorContext context, boolean eraseElement) throws GeneratorException
   {
      return ((ElementPartition)getPartition()).applyWithFlag(context, eraseElement);
   }


   public int countMatches(GeneratorContext context) throws GeneratorException
   {
      return ((ElementPartition)getPartition()).applyCount(context);
   }
}
