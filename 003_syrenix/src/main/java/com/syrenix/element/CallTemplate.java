/*
 * Models a section that calls a template file, keeping the file choice in a TemplateFileSettings
 * object bound to this element. Events and property reads go to both the settings and Section,
 * with the settings offered each field first. The description names the resolved file.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class CallTemplate extends Section
{
   private TemplateFileSettings fileSettings;
   
   public CallTemplate()
   {
      this.fileSettings = new TemplateFileSettings(this);
   }
   
   private CallTemplate(CallTemplate src)
   {
      super(src);
      // The copy gets its own settings object, built from the source's and owned by the new
      // element.
      this.fileSettings = new TemplateFileSettings(this, src.fileSettings);
   }

   public TemplateFileSettings getFileSettings()
   {
      return this.fileSettings;
   }

   public int getKindId()
   {
      return 12;
   }
   
   protected String describe()
   {
      // Falls back to '???' when no file resolves, so the text reads as the parent description
      // followed by '???' in quotes.
      String s = this.fileSettings.getResolvedFile();
      if (s == null) s = "???";
      return StringUtils.format("%1% '%2%'", super.describe(), s);
   }
   

   public int getDefaultType()
   {
      return KIND_CALL_TEMPLATE;
   }
   
   public TemplateComponent copy()
   {
      return new CallTemplate(this);
   }

   public int[] getAllowedChildTypes(int blockType)
   {
      return ALLOWED_CHILD_TYPES[blockType];
   }

   public void dispatchEvent(int action, Object[] arg)
   {
      super.dispatchEvent(action, arg);
      this.fileSettings.handleEvent(action, arg);
   }

   public boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      if (this.fileSettings.readProperty(field, reader)) 
         return true;
      return super.readProperty(field, reader);
   }
   
   public void writeAttributes(ConfigWriter  writer)
   {
      // Settings attributes are written before the inherited ones, the reverse of
      // CallStockSection's order.
      this.fileSettings.writeProperties(writer);
      super.writeAttributes(writer);
   }

   /**
    * The same 21-entry table as in CallStockSection, indexed directly by block type with no range
    * check.
    */
   private static final int[][] ALLOWED_CHILD_TYPES = {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_PROC,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST_ITEMS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_SECTION,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE
   };
   
}
