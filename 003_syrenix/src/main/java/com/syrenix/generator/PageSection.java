/*
 * A control group that supplies a NoOpResult as its section. validate initializes that result and
 * forces it when getControls requires it, and getItems evaluates its items or returns null when it
 * has none.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ControlGroup;
import com.syrenix.element.ListMarker;

public final class PageSection extends ControlGroup implements SectionProvider
{
   private NoOpResult section;
   private ListMarker listing = null;


   public PageSection(TemplateGenerator generator)
   {
      section = new NoOpResult(generator, this);
   }


   public AttributeItem getSection()
   {
      return section;
   }


   public void validate() throws SyreNixException
   {
      if (isSkipped()) {
         return;
      }
      super.validate();
      section.initialize();
      if (section.isForcedBy(getControls())) {
         section.forced = true;
      }
   }


   ListMarker getListing()
   {
      // The ListMarker is created on first use and reused afterwards.
      if (listing == null) {
         listing = new ListMarker(this);
      }
      return listing;
   }


   ChainLink[] getItems(GeneratorContext context) throws GeneratorException
   {
      return section.hasItems() ? section.evaluateItems(context, false) : null;
   }
}
