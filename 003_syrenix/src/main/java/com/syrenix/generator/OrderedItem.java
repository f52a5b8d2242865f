/*
 * Orders styled items: compareTo puts items of type NONE first, orders other differing types
 * numerically, and orders items of one type by order.
 */
package com.syrenix.generator;

import com.syrenix.element.Style;

public final class OrderedItem extends Style
{
   public static final int NONE      = 0;
   public static final int TYPE_LIST = 10;

   String label;
   int counter;
   public int order;
   public String displayName;

   public int compareTo( Object o)
   {
      OrderedItem oi = (OrderedItem)o;

      if( getType() != oi.getType())
         return getType() == NONE?  -1 : oi.getType() == NONE? 1 : Integer.compare( getType(), oi.getType());

      return order - oi.order;
   }
}
