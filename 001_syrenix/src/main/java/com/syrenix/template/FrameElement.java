/*
 * Template element for a named frame with a source expression and a percent size, built on
 * ConditionalElement. parseAttribute matches hashed attribute names and passes unknown ones to the
 * parent. writeConditions writes the parent's part first, then only the fields that differ from
 * their defaults, so a default frame adds nothing of its own.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class FrameElement extends ConditionalElement
{
   private int percentSize = 0;
   public String name = StringUtils.EMPTY;
   public String sourceExpr = StringUtils.EMPTY;

   public FrameElement()
   {
   }

   protected FrameElement(FrameElement src)
   {
      // Copy constructor behind clone(); the copy refers to the same String instances.
      super(src);

      percentSize = src.percentSize;
      name = src.name;
      sourceExpr = src.sourceExpr;
   }

   public Object clone()
   {
      return new FrameElement(this);
   }

   public String toString()
   {
      // An empty name shows as Frame "???".
      return StringUtils.format("Frame \"%1%\"", name.length() > 0 ? name : "???");
   }

   public int getPageHeight()
   {
      // Returns percentSize.
      return percentSize;
   }

   public void setPercentSize(int i)
   {
      percentSize = i;
   }

   public boolean isContainer()
   {
      return false;
   }

   protected void validate() throws SyreNixException
   {
   }

   protected String getStartTag()
   {
      return "<FRAME>";
   }

   protected String getEndTag()
   {
      return "</FRAME>";
   }

   protected int getEndTokenId()
   {
      return -1960780348;
   }

   // attrId is the hash code of the attribute name
   protected boolean parseAttribute(int attrId, TemplateTokenizer st) throws TemplateException, IOException
   {
      switch (attrId)
      {
         case 1227288539: // PERCENT_SIZE
            // The cast truncates toward zero, so 33.7 is stored as 33.
            percentSize = (int) st.readFloat();
            return true;

         case 2388619: // NAME
            name = st.readStringValue().trim();
            return true;

         case 2097440665: // SOURCE_EXPR
            sourceExpr = st.readStringValue().trim();
            return true;

         default:
            return super.parseAttribute(attrId, st);
      }
   }

   protected void writeConditions(AttributeWriter out)
   {
      super.writeConditions(out);

      // Only positive sizes are written, and an int is passed as a float; 0 and negative values
      // are omitted.
      if (percentSize > 0)
         out.writeFloat(percentSize, "PERCENT_SIZE");

      if (name.length() > 0)
         out.writeString(name, "NAME");

      if (StringUtils.isNotBlank(sourceExpr))
         out.writeString(sourceExpr, "SOURCE_EXPR");
   }

}
// end FrameElement
