/*
 * Adds a file URL expression to a bordered control, read from and written to configuration
 * alongside the inherited attributes.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class IncludeTextControl extends BorderedControl
{
   private String fileUrlExpr = StringUtils.EMPTY;

   public IncludeTextControl()
   {
   }
   
   private IncludeTextControl(IncludeTextControl src)
   {
      super(src);
      this.fileUrlExpr = src.fileUrlExpr;
   }

   public String getFileUrlExpr()
   {
      return this.fileUrlExpr;
   }
   
   public void setFileUrlExpr(String val)
   {
      // Stored as given, without the trimming or null mapping that the expression setters in
      // Hyperlink and TemplateComponent apply.
      this.fileUrlExpr = val;
   }
   
   public int getDefaultType()
   {
      return KIND_INCLUDE_TEXT_CONTROL;
   }
   
   public TemplateComponent copy()
   {
      return new IncludeTextControl(this);
   }

   public boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      // Only the file URL field is handled here; every other field falls through to
      // BorderedControl.
      switch (field) {
      case 1897941576:
         this.fileUrlExpr = reader.readLiteral();
         break;
         
      default:
         return super.readProperty(field, reader);
      }
      
      return true;
   }
   
   /**
    * Written only when non-empty.
    */
   public void writeAttributes(ConfigWriter  writer)
   {
      // Inherited attributes come first in the output.
      super.writeAttributes(writer);
      if (this.fileUrlExpr.length() > 0) {
         writer.writeRefAttr(this.fileUrlExpr, "FILE_URL_EXPR");
      }
   }

}
