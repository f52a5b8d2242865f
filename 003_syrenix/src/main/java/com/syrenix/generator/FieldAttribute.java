/*
 * Exposes an attribute to the generator by combining an optional mapping descriptor with an
 * optional DSM attribute, preferring the descriptor wherever it has one. Instances are pooled:
 * create reuses an object popped from GenerationContext.mapPool or allocates one, and recycle
 * releases the DSM attribute, clears all three fields and pushes the object back, so a recycled
 * instance must not be used again. Value reads go through the descriptor's accessor when one is
 * present, evaluated against the owning element node; otherwise they read the DSM attribute
 * directly.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * An implementation of the GOM attribute interface.
 */
public final class FieldAttribute implements GOMAttribute
{
   private ElementNode context;
   DsmAttribute descriptor;
   DSMAttr dsmAttribute;


   private FieldAttribute()
   {
   }


   /**
    * All three fields are overwritten, so nothing left in a pooled instance carries over into the
    * new one.
    */
   static FieldAttribute create(ElementNode context, DsmAttribute descriptor, DSMAttr dsmAttr)
   {
      FieldAttribute instance = (FieldAttribute)GenerationContext.mapPool.pop();
      if (instance == null) {
         instance = new FieldAttribute();
      }
      instance.context = context;
      instance.descriptor = descriptor;
      instance.dsmAttribute = dsmAttr;
      return instance;
   }


   void recycle()
   {
      // The DSM attribute is released before the reference is dropped; a null one is skipped.
      if (dsmAttribute != null) {
         dsmAttribute.release();
      }
      context = null;
      descriptor = null;
      dsmAttribute = null;
      GenerationContext.mapPool.push(this);
   }


   public DSMAttr getDSMAttr()
   {
      return dsmAttribute;
   }


   /**
    * Returns true if this attribute has no DSM attribute.
    */
   public boolean hasNoDsm()
   {
      return dsmAttribute == null;
   }


   /** Returns true if this attribute has no associated descriptor in a mapping. */
   public boolean hasNoDescriptor()
   {
      return descriptor == null;
   }


   public String getName()
   {
      // Two attributes without DSM attributes get the same constant name here, so equals treats
      // them as equal.
      return dsmAttribute != null ? dsmAttribute.name() : StringUtils.EMPTY;
   }


   public String getDisplayName()
   {
      return descriptor != null ? descriptor.getDisplayName() : getName();
   }


   /**
    * Without a descriptor the value type falls back to 2, and getValueMode falls back to 0.
    */
   public int getValueType()
   {
      return descriptor != null ? descriptor.getValueType() : 2;
   }


   public String getPhysicalType()
   {
      return descriptor != null ? descriptor.getPhysicalType() : null;
   }


   public int getValueMode()
   {
      return descriptor != null ? descriptor.getValueMode() : 0;
   }


   public boolean isEditable()
   {
      return descriptor != null && descriptor.isEditable();
   }


   public Object getValue(GOMContext context) throws GeneratorException, DSMException
   {
      Object value;
      if (descriptor != null && descriptor.hasAccessor()) {
         value = descriptor.getAccessor().getValue(this.context, (GeneratorContext)context);
      }
      else {
         value = dsmAttribute != null ? dsmAttribute.value() : null;
      }
      return value;
   }


   public Object[] getValues(GOMContext context) throws GeneratorException, DSMException
   {
      Object values[];
      if (descriptor != null && descriptor.hasAccessor()) {
         values = descriptor.getAccessor().getValues(this.context, (GeneratorContext)context);
      }
      else {
         // Only this branch turns null into the empty array; the accessor branch returns the
         // accessor's result as it is.
         values = dsmAttribute != null ? dsmAttribute.values() : null;
         if (values == null) {
            values = ArrayUtil.EMPTY_ARRAY;
         }
      }
      return values;
   }


   public Object getFullValue(GOMContext context) throws GeneratorException, DSMException
   {
      Object value;
      if (descriptor != null && descriptor.hasAccessor()) {
         value = descriptor.getAccessor().getDefaultValue(this.context, (GeneratorContext)context);
      }
      else {
         value = dsmAttribute != null ? dsmAttribute.fullValue() : null;
      }
      return value;
   }


   public boolean hasNonBlankValue(GOMContext context) throws GeneratorException, DSMException
   {
      Object[] values = getValues(context);
      // Scans from the last value down and stops at the first non-null value whose text is not
      // blank; an empty array yields false.
      for (int i = values.length; --i >= 0;) {
         Object o = values[i];
         if (o != null && StringUtils.isNotBlank(o.toString())) {
            return true;
         }
      }
      return false;
   }


   public boolean isNumbered()
   {
      return descriptor != null && descriptor.isRequired();
   }


   public boolean equals(Object other)
   {
      // Equality rests on getName alone, so attributes with different descriptors but the same DSM
      // name compare equal.
      return other instanceof FieldAttribute && getName().equals(((FieldAttribute)other).getName());
   }


   public String toString()
   {
      return getName();
   }
}
