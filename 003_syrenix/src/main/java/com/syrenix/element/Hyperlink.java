/*
 * Holds the settings shared by the hyperlink kinds: an alternate-link flag, title and target-frame
 * expressions, and an always-use-target-frame flag. Subclasses supply clone() and the kind id, and
 * the protected copy constructor copies all four fields. TemplateComponent calls clone() when it
 * duplicates its hyperlink list. Reading and writing each extend the ConditionalItem versions.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.engine.StringUtil;

import java.io.IOException;

public abstract class Hyperlink extends ConditionalItem
{
   protected boolean altHyperlink = false;
   private String titleExpr = StringUtil.EMPTY;
   private String targetFrameExpr = StringUtil.EMPTY;
   protected boolean targetFrameAlways = false;

   public Hyperlink()
   {
   }

   protected Hyperlink(Hyperlink src)
   {
      super(src);
      this.altHyperlink = src.altHyperlink;
      this.titleExpr = src.titleExpr;
      this.targetFrameExpr = src.targetFrameExpr;
      this.targetFrameAlways = src.targetFrameAlways;
   }
   
   public abstract Object clone();

   public abstract int getKindId();

   public boolean isAltHyperlink()
   {
      return this.altHyperlink;
   }
   
   public void setAltHyperlink(boolean val)
   {
      this.altHyperlink = val;
   }

   public String getTitleExpr()
   {
      return this.titleExpr;
   }
   
   public void setTitleExpr(String val)
   {
      // Null becomes the empty string and other values are trimmed, so " x " is stored as "x";
      // values loaded by readProperty are stored exactly as read.
      this.titleExpr = (val != null) ? val.trim() : StringUtil.EMPTY;
   }

   public String getTargetFrameExpr()
   {
      return this.targetFrameExpr;
   }
   
   public void setTargetFrameExpr(String val)
   {
      this.targetFrameExpr = (val != null) ? val.trim() : StringUtil.EMPTY;
   }

   public boolean isTargetFrameAlways()
   {
      return this.targetFrameAlways;
   }
   
   public void setTargetFrameAlways(boolean val)
   {
      this.targetFrameAlways = val;
   }

   protected boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      // Recognised fields are stored and return true; any other field goes to ConditionalItem,
      // whose answer is returned.
      switch (field) {
      case 2113640972:
         this.altHyperlink = reader.readBoolean();
         break;

      case -1259150436:
         this.titleExpr = reader.readString();
         break;

      case 1234238741:
         this.targetFrameExpr = reader.readString();
         break;

      case 567052591:
         this.targetFrameAlways = reader.readBoolean();
         break;

      default:
         return super.readProperty(field, reader);
      }
      return true;
   }

   protected void writeLinkFields(ConfigWriter writer)
   {
      // After the inherited link fields, only non-default values are written: flags when they are
      // true and expressions when they hold text.
      super.writeLinkFields(writer);

      if (this.altHyperlink) 
         writer.writeBoolAttr(this.altHyperlink, "ALT_HLINK");
      if (StringUtil.hasText(this.titleExpr)) 
         writer.writeRefAttr(this.titleExpr, "TITLE_EXPR");
      if (StringUtil.hasText(this.targetFrameExpr)) 
         writer.writeRefAttr(this.targetFrameExpr, "TARGET_FRAME_EXPR");
      if (this.targetFrameAlways) 
         writer.writeBoolAttr(this.targetFrameAlways, "TARGET_FRAME_ALWAYS");
   }
   
}
