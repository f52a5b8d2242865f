/*
 * Bordered control that shows a fixed text; its constructor hides two inherited attributes, and
 * the text is read and written as its own attribute.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class LabelControl extends BorderedControl
{
   private String labelText = StringUtils.EMPTY;

   public LabelControl()
   {
      this.properties.hide(84934657);
      this.properties.hide(84934658);
   }
   
   private LabelControl(LabelControl src)
   {
      super(src);
      this.labelText = src.labelText;
   }

   public final String getLabelText()
   {
      return this.labelText;
   }
   
   public final void setLabelText(String val)
   {
      // Stored as given, without trimming or null mapping.
      this.labelText = val;
   }

   public final int getDefaultType()
   {
      return KIND_LABEL_CONTROL;
   }
   
   public TemplateComponent copy()
   {
      return new LabelControl(this);
   }

   public boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      switch (field) {
      // The text is read with readLiteral and stored untrimmed.
      case 2571565:
         this.labelText = reader.readLiteral();
         break;

      default:
         return super.readProperty(field, reader);
      }
      return true;
   }
   
   public void writeAttributes(ConfigWriter  writer)
   {
      // The TEXT attribute is written on every call, even when the text is empty.
      writer.writeRefAttr(this.labelText, "TEXT");
   }

}
