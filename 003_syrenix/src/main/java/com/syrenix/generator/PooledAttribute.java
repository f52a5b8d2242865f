/*
 * Reusable iterator item pairing a parent ItemIterator with a FieldAttribute: obtain pops an
 * instance from GenerationContext.fragmentPool or creates one when the pool yields null, and
 * release clears the attribute and pushes it back, where obtain may hand it out again.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GOMAttribute;

public final class PooledAttribute extends ItemIterator
{
   private FieldAttribute attribute = null;

   private PooledAttribute() {}

   static PooledAttribute obtain( ItemIterator item, FieldAttribute attr)
   {
      PooledAttribute pa = (PooledAttribute)GenerationContext.fragmentPool.pop();
      if( pa == null) pa = new PooledAttribute();

      pa.startChild( item);
      pa.attribute = attr;
      return pa;
   }

   void initItems()
   {
      items = null;
   }

   void release()
   {
      super.release();
      attribute = null;
      GenerationContext.fragmentPool.push( this);
   }

   FieldAttribute getNodeValue()
   {
      return attribute;
   }

   public GOMAttribute getAttr()
   {
      return attribute;
   }

   public Object getValue()
   {
      return currentItem;
   }
}
