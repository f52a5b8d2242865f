/*
 * Template element that adds vertical space, whose height can be kept either as an absolute value
 * or as a value relative to the page scale. A private Accessor serves as its properties object: it
 * caches the relative attribute and, on read, derives each form of the spacing from the other.
 * setSpacing writes whichever form is already in use. The allowed child types are the same for
 * every block type.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.MeasureUnit;

public class VerticalSpacer extends TemplateElement
{

   public VerticalSpacer()
   {
      // Adjusts two flags and the initial value of one inherited attribute.
      ParamOption attr = (ParamOption) this.properties.getAttribute(1946157056);
      attr.setFlag(16, false);
      attr.setFlag(32, true);
      attr.setValue(ArrayUtil.boxInt(19));
   }

   private VerticalSpacer(VerticalSpacer src)
   {
      super(src);
   }

   public int getDefaultType()
   {
      return KIND_VERTICAL_SPACER;
   }

   public TemplateComponent copy()
   {
      return new VerticalSpacer(this);
   }

   /**
    * Returns this spacer's height
    */
   public float getSpacing()
   {
      return this.properties.getFloat(286261249);
   }

   public void setSpacing(float val)
   {
      float v;
      // When the relative form is set, the value is converted to internal units, divided by the
      // page scale, multiplied by 100 and rounded. It is then stored in the relative field and the
      // absolute field is cleared; for example, internal 50 with page scale 200 gives 25.
      // Otherwise only the absolute field is set.
      if (this.properties.hasValue(286261250)) {
         TemplateDocument template = this.getOwnerTemplate();
         v = template.getSortInfo().toInternal(val);
         v = v / template.getPageScale() * 100f;
         v = ArrayUtil.round(v);
         this.properties.setFloat(286261250, v);
         this.properties.clear(286261249);
      }
      else {
         this.properties.setFloat(286261249, val);
      }
   }

   public int[] getAllowedChildTypes(int blockType)
   {
      return BlockTypes.PARENTS_OF_FRAME_SET;
   }

   //------------------------------------------------

   protected SectionProperties createProperties()
   {
      return new Accessor(this);
   }

   //-------------------------------------------------------------

   private static final class Accessor extends ElementInfo
   {
      private ParamOption percentAttr;

      public Accessor(VerticalSpacer owner)
      {
         super(owner);
      }

      protected Accessor(VerticalSpacer owner, Accessor src)
      {
         super(owner, src);
      }

      public Object copy(Copyable owner)
      {
         return new Accessor((VerticalSpacer) owner, this);
      }

      protected void initAttributes()
      {
         super.initAttributes();
         // Looked up after the parent's initialisation and cached for getProperty.
         this.percentAttr = (ParamOption) this.getAttribute(286261250);
      }

      public boolean hasProperty(int field)
      {
         switch (field) {
         case 286261249:
         case 286261250:
            return true;

         default:
            return super.hasProperty(field);
         }
      }

      public Object getProperty(int field)
      {
         switch (field) {
         case 286261249:
            // Converts the relative value back as page scale times value over 100, for example 200
            // * 25 / 100 = 50, then applies toInches and roundToUnit. Without a relative value the
            // result is NO_VALUE.
            if (this.percentAttr.hasValue()) {
               TemplateDocument template = owner.getOwnerTemplate();
               MeasureUnit ic = template.getSortInfo();
               float val = ((Number) this.percentAttr.getStoredValue()).floatValue();
               val = template.getPageScale() * val / 100f;
               return new Float(ic.roundToUnit(ic.toInches(val)));
            }
            return ArrayUtil.NO_VALUE;

         case 286261250:
            // Always derived from the absolute spacing, using the same formula as setSpacing.
            TemplateDocument template = owner.getOwnerTemplate();
            float val = this.getFloat(286261249);
            val = template.getSortInfo().toInternal(val);
            val = val / template.getPageScale() * 100f;
            val = ArrayUtil.round(val);
            return new Float(val);

         default:
            return super.getProperty(field);
         }
      }

   }

}
