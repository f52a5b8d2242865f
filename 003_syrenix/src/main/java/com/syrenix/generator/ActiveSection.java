/*
 * Pairs a section block with an ElementMatcher that getSection returns; validate readies that
 * matcher only for sections that are not skipped and have content.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.SectionBlock;

public final class ActiveSection extends SectionBlock implements SectionProvider
{
   private TemplateGenerator host;
   private ElementMatcher contentSection;


   public ActiveSection(TemplateGenerator host)
   {
      super();
      this.host = host;
      contentSection = new ElementMatcher(host, this);
   }


   public AttributeItem getSection()
   {
      return contentSection;
   }


   public void validate() throws SyreNixException
   {
      if (isSkipped() || !hasContent()) {
         return;
      }
      // Content inside a stock section is always forced, and the flag is set before validation and
      // prepare run.
      if (isInStockSection()) {
         contentSection.forced = true;
      }
      super.validate();
      contentSection.prepare();
   }
}
