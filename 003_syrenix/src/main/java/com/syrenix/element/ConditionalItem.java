/*
 * Keeps a disabled flag and a condition string for a template item and reads and writes them
 * inside a tag-delimited block. parseFields pulls tokens until the subclass's end token and lets
 * parseField consume the ones it knows. writeTo prints the start tag, the indented attributes and
 * the end tag. Subclasses supply the tags and the end token, and add their own fields by
 * overriding parseField and writeAttributes.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public abstract class ConditionalItem implements Cloneable, FlagHolder
{
   private boolean
   disabled = false;
   
   private String
   condition = StringUtils.EMPTY;
   
   
   public abstract Object clone();
   
   
   public ConditionalItem()
   {
   }
   
   
   protected ConditionalItem (ConditionalItem cond)
   {
      this.disabled = cond.disabled;
      this.condition = cond.condition;
   }

   
   public boolean isDisabled()
   {
      return disabled;
   }
   
   
   public void setDisabled (boolean flag)
   {
      disabled = flag;
   }

 
   public String getCondition()
   {
      return condition;
   }
   
   
   public void setCondition (String data)
   {
      // Null becomes the empty string and other text is trimmed, so this setter never stores null.
      condition = (data != null) ? data.trim() : StringUtils.EMPTY;
   }
   
   
   public boolean hasCondition()
   {
      return StringUtils.isNotBlank(condition);
   }
   
   
   void parseFields (ElementReader reader)
   throws TemplateException, IOException
   {
      int token;
      
      // Each token other than the end token is offered to parseField; if it is refused, its value
      // is skipped so that the next read lands on a token again.
      while ((token = reader.nextToken()) != getEndToken())
      {
         if (!parseField(token, reader)) 
         {
            reader.skipValue();
         }
      }
   }
   
   
   void writeTo (ConfigWriter writer)
   {
      writer.printTagged(getStartTag());
      writer.indent();

      writeAttributes(writer);
      
      writer.unindent();
      writer.printTagged(getEndTag());
   }
   
   
   protected abstract String getStartTag();


   protected abstract String getEndTag();


   protected abstract int getEndToken();


   /**
    * Returns true for the two tokens handled here and false otherwise, so overrides can try super
    * first and then test their own tokens.
    */
   protected boolean parseField(int token, ElementReader reader)
   throws TemplateException, IOException 
   {
      switch(token)
      {
         case 1053567612 : 
            disabled = reader.readBoolean();
            break;
         
         case 2074402 : 
            condition = reader.readLiteral();
            break;

         default :
            return false;
      }

      return true;
   }


   protected void writeAttributes (ConfigWriter writer)
   {
      // Only non-default values are written: a false flag and an empty condition produce no
      // attribute.
      if (disabled) writer.writeBoolAttr(disabled, "DISABLED");
      if (condition.length() > 0) writer.writeRefAttr(condition, "COND");
   }
   
}
