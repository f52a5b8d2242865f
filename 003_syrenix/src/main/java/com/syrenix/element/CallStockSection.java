/*
 * Models a section whose content comes from a referenced section, held in a SectionRef bound to
 * this element. Event dispatch, validation and writing each run the Section behaviour first and
 * then pass the same call to the reference. Reading works the other way round: the reference gets
 * the first chance at each field. A copy gets its own SectionRef, built from the source's and tied
 * to the new element.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;

import java.io.IOException;

public class CallStockSection extends Section
{
   private SectionRef sectionRef;
   
   public CallStockSection()
   {
      this.sectionRef = new SectionRef(this);
   }
   
   private CallStockSection(CallStockSection src)
   {
      super(src);
      // A new SectionRef owned by the copy is built from the source's one instead of reusing the
      // source object.
      this.sectionRef = new SectionRef(this, src.sectionRef);
   }

   public SectionRef getSectionRef()
   {
      return this.sectionRef;
   }

   public int getKindId()
   {
      return 11;
   }
   
   protected String describe()
   {
      return super.describe() + ' ' + this.sectionRef.toString();
   }
   

   public int getDefaultType()
   {
      return KIND_CALL_STOCK_SECTION;
   }
   
   public TemplateComponent copy()
   {
      return new CallStockSection(this);
   }

   /**
    * Returns true only when the inherited check and the reference's match both agree; a rejection
    * from either one returns false.
    */
   public boolean canAccept(DocElementType type)
   {
      if (!super.canAccept(type)) return false;
      if (!this.sectionRef.matches(type)) return false;
      return true;
   }

   /**
    * Needs both a resolved target type and a valid section reference.
    */
   public boolean hasTarget() 
   {
      return (getTarget() != null) && this.sectionRef.isValid();
   }
   
   public int[] getAllowedChildTypes(int blockType)
   {
      return ALLOWED_CHILD_TYPES[blockType];
   }

   public void dispatchEvent(int action, Object[] arg)
   {
      super.dispatchEvent(action, arg);
      this.sectionRef.onEvent(action, arg);
   }

   public void validate() throws SyreNixException
   {
      super.validate();
      this.sectionRef.resolve();
   }

   public boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      // Fields the reference recognises are consumed here and never reach Section.
      if (this.sectionRef.readField(field, reader)) 
         return true;
      return super.readProperty(field, reader);
   }
   
   public void writeAttributes(ConfigWriter  writer)
   {
      super.writeAttributes(writer);
      this.sectionRef.writeTo(writer);
   }

   /**
    * Indexed by block type, with 21 entries: for example block type 17 gives PARENTS_OF_SECTION
    * and 1 gives PARENTS_OF_PROC. A block type outside 0..20 throws
    * ArrayIndexOutOfBoundsException.
    */
   private static final int[][] ALLOWED_CHILD_TYPES = {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_PROC,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_PARS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST_ITEMS,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_SECTION,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE
   };
   
}
