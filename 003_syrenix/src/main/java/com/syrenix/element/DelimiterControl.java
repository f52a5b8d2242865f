/*
 * Configures a bordered control as a delimiter by changing flags and defaults of inherited
 * attributes in its constructor, and exposes one of those attributes as a list marker's collapsed
 * state.
 */
package com.syrenix.element;

public class DelimiterControl extends BorderedControl
{

   public DelimiterControl()
   {
      ParamOption attr;
      attr = (ParamOption)this.properties.getAttribute(84934657);
      attr.setFlag(32, true);
      attr = (ParamOption)this.properties.getAttribute(84934658);
      attr.setFlag(32, true);
      attr = (ParamOption)this.properties.getAttribute(84934659);
      attr.setValue(Boolean.TRUE);
      attr.setFlag(512, true);
      attr.setFlag(128, false);
      this.properties.remove(84934656);
   }
   
   private DelimiterControl(DelimiterControl src)
   {
      super(src);
   }

   public final ListMarker getListMarker()
   {
      ListMarker marker = new ListMarker(this);
      // Each call builds a new marker, and its collapsed value comes from the attribute that the
      // constructor sets to TRUE.
      marker.collapsed = this.properties.createAttribute(84934659);
      return marker;
   }

   public final int getDefaultType()
   {
      return KIND_DELIMITER_CONTROL;
   }
   
   public TemplateComponent copy()
   {
      return new DelimiterControl(this);
   }

   public void writeAttributes(ConfigWriter  writer)
   {
   }

}
