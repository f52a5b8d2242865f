/*
 * Sort key made of several SortKey parts compared in sequence: evaluate collects one value per
 * part into an Object[], and compare walks two such arrays part by part and returns the first
 * nonzero result. Both arrays passed to compare must come from evaluate on the same instance,
 * since values are matched to parts by index.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsm.DocElementType;
import com.syrenix.element.SyrenixTemplate;

import java.util.Vector;

public final class ValueArray extends ElementSorter
{
   private SortKey[] elements;

   public ValueArray()
   {
      elements = new SortKey[0];
   }

   public ValueArray( SortKey element)
   {
      elements = new SortKey[]{ element};
      this.sortMode = element.sortMode;
   }

   public ValueArray( Vector opts)
   {
      elements = (SortKey[])opts.toArray( new SortKey[opts.size()]);
   }

   public SortKey[] getElements()
   {
      return elements;
   }

   public boolean equals( Object o)
   {
      if( !(o instanceof ValueArray)) return false;
      // Equal only when the inherited state matches and the parts are pairwise equal in the same
      // order.
      if( !super.equals( o)) return false;

      ValueArray sk = (ValueArray)o;

      if( elements.length != sk.elements.length)
         return false;

      for( int i= elements.length; --i >= 0;)
         if( !elements[i].equals( sk.elements[i]))
            return false;

      return true;
   }

   /**
    * Writes this array's sortMode onto the first part itself before returning it; with no parts a
    * new default SortKey is returned.
    */
   public SortKey getFirstElement()
   {
      if( elements.length > 0)
      {
         SortKey e = elements[0];
         e.sortMode = sortMode;
         return e;
      }

      return new SortKey();
   }

   public ValueArray asArray()
   {
      return this;
   }

   public void bind( SyrenixTemplate template, DocElementType owner, TemplateRef parent, boolean nested)
      throws GeneratorException
   {
      for( int i= elements.length; --i >= 0;)
         elements[i].bind( template, owner, parent, nested);
   }

   Object evaluate( GeneratorContext gen, TemplateRef replaceRoot) throws GeneratorException, DSMException
   {
      int num= elements.length;

      Object[] objs = new Object[num];
      for( int i=num; --i >= 0;)
         objs[i] = elements[i].evaluate( gen, replaceRoot);

      return objs;
   }

   /**
    * With parts (name, date), rows with different names are ordered by name alone, dates decide
    * only on equal names, and 0 means every part ties.
    */
   int compare( Object values1, Object values2)
   {
      Object[] os1 = (Object[])values1, os2 = (Object[])values2;

      int res;
      for( int i=0, num= elements.length; i < num; i++)
      {
         res = elements[i].compare( os1[i], os2[i]);
         if( res != 0) return res;
      }

      return 0;
   }
}
