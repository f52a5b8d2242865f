/*
 * Base for controls that live inside a ControlGroup and keep their settings in a SectionProperties
 * table built by newAttributes. The table starts with style, thickness and color options for every
 * entry of FormatConstants.controlIds. attachTo must run before the list edits, getContext and the
 * holder-forwarding branches of BorderedAttributes, all of which dereference holder; getDepth
 * instead falls back to 8 while it is null. The type id comes from a per-depth table row chosen by
 * the holder's parent level, and many attribute codes are visible only when that id is 14.
 * BorderedAttributes masks each code into groups, serves some from the control's own stored values
 * and forwards others to the holder under remapped codes.
 */
package com.syrenix.element;

import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.Option;

/**
 * Control placed in a ControlGroup (holder). Its attributes are defined per entry of
 * FormatConstants.controlIds.
 */
public abstract class BorderedControl extends Element3
{
   /**
    * Set only by attachTo; controls made through the copy constructor also start with null here.
    */
   private ControlGroup holder = null;
   
   public BorderedControl()
   {
      // The table must exist before the loop adds options to it; subclasses change its class by
      // overriding newAttributes, which therefore runs during construction.
      this.attrs = newAttributes();
      int i = FormatConstants.controlIds.length;
      // Walks the parallel controlIds and controlNames arrays from the last index down to 0. Each
      // prefix is ORed with 1, 2 and 3 to form the style, thickness and color codes, so only a
      // prefix whose two low bits are clear yields three distinct codes.
      while (--i >= 0)
      {
         int idPrefix = FormatConstants.controlIds[i];
         String attrName = FormatConstants.controlNames[i];
         this.attrs.addAttribute(new ParamOption(idPrefix | 1,
            attrName+".style", FormatConstants2.STYLE_TYPE,
            FormatConstants2.STYLE_DEFAULT, 102, Option.TRIM_ESCAPE));
         this.attrs.addAttribute(new ParamOption(idPrefix | 2,
            attrName+".thickness", FormatConstants2.THICKNESS_TYPE,
            FormatConstants2.THICKNESS_DEFAULT, Option.TRIM_ESCAPE));
         this.attrs.addAttribute(new ParamOption(idPrefix | 3,
            attrName+".color", 8, Option.TRIM_ESCAPE));
      }
   }
   
   protected BorderedControl(BorderedControl source)
   {
      // Only superclass state is copied; holder stays null, so a copy needs attachTo before any
      // list operation.
      super(source);
   }

   /**
    * Requires attachTo to have run; before that holder is null and this throws
    * NullPointerException.
    */
   public void removeFromParent()
   {
      // The result of the removal is discarded, so removing a control that is not in the list
      // changes nothing.
      this.holder.getControlParams().remove(this);
   }

   public int indexInParent()
   {
      return this.holder.getControlParams().indexOf(this);
   }

   public void moveTo(int pos)
   {
      // Re-inserts only when the removal succeeded, so moving a control that is not in the list
      // does nothing. pos is applied to the list after this control has been taken out of it.
      if (this.holder.getControlParams().remove(this))
      {
         this.holder.addControl(this, pos);
      }
   }
                     
   public float getBorderWidth()
   {
      return this.attrs.getFloatValue(303038465);
   }

   public void setBorderWidth(float p)
   {
      this.attrs.setFloatValue(303038465, p);
   }
   
   public float getBorderHeight()
   {
      return this.attrs.getFloatValue(303038466);
   }

   public void setBorderHeight(float p)
   {
      this.attrs.setFloatValue(303038466, p);
   }
   
   /**
    * Writes both dimensions under the same codes that the width and height setters use.
    */
   public void applyBorder(Size size)
   {
      this.attrs.setFloatValue(303038465, size.width);
      this.attrs.setFloatValue(303038466, size.height);
   }

   public void clearBorder()
   {
      // resetValue is applied to both codes, the counterpart of applyBorder.
      this.attrs.resetValue(303038465);
      this.attrs.resetValue(303038466);
   }
   
   /**
    * Clears the stored width and height and reports whether either had a value, so a second call
    * in a row returns false. Type id 14 skips the width, which is neither cleared nor counted:
    * with both set, only the height is cleared and the result is true.
    */
   public boolean takeBorderChanged()
   {
      boolean changed = false;
      
      ParamOption attr;
      if (this.getTypeId() != 14)
      {
         attr = (ParamOption)this.attrs.findOption(303038465);
         if (attr.hasValue())
         {
            attr.clearValue();
            changed = true;
         }
      }

      attr = (ParamOption)this.attrs.findOption(303038466);
      if (attr.hasValue())
      {
         attr.clearValue();
         changed = true;
      }
      
      return changed;
   }
   
   /**
    * ImageControl returns 12, the value handleEvent checks.
    */
   public abstract int getElementType();

   public abstract Element3 copyElement();

   /**
    * Throws ClassCastException when the block's parent is not a ControlGroup; setParent then links
    * this element to that same group.
    */
   public void attachTo(CompositeBlock parent)
   {
      // holder is the parent of the given block, not the block itself.
      this.holder = (ControlGroup)parent.getParent();
      setParent(this.holder);
   }

   public CompositeBlock getContext()
   {
      // The context is the holder's controls block, not the holder itself, mirroring how attachTo
      // climbs from block to group.
      return this.holder.getControls();
   }

   /**
    * Gets the nesting depth (Parent level).
    * @return the nesting depth.
    */
   public int getDepth() //Parent level
   {
      // A detached control reports 8, which selects the table row that getTypeId reads.
      return (this.holder != null) ? this.holder.getParentLevel() : 8;
   }

   /**
    * Indexed by depth with 21 rows, so valid indexes run from 0 to 20 and any other index throws
    * ArrayIndexOutOfBoundsException. Rows 3 and 8 hold PARENTS_OF_TABLE_HEADER and row 13 holds
    * PARENTS_OF_LIST.
    */
   private static final int[][] typeTable = new int[][]
   {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE
   };

   /**
    * Overridable so a subclass can supply its own table; ImageControl does.
    */
   public int[] getTypeRow(int index)
   {
      return typeTable[index];
   }

   public int getTypeId()
   {
      // Only the first entry of the row is used. For a detached control, depth 8 selects
      // PARENTS_OF_TABLE_HEADER, so the id is that array's first element.
      return getTypeRow(getDepth())[0];
   }
   
   public int[] getDefaultTypes()
   {
      // Type id 14 yields paragraph parents and every other id yields table-header parents;
      // clampType and the 0x72000000 lookups both read this list.
      return (this.getTypeId() == 14) ?
         BlockTypes.PARENTS_OF_PARAGRAPH : BlockTypes.PARENTS_OF_TABLE_HEADER;
   }

   /**
    * Clears the stored value of option 1912602624 when it is not among getDefaultTypes, so the
    * stored type ends up either valid for the current type id or unset. The stored value must be
    * an Integer, otherwise the cast throws ClassCastException.
    */
   public void clampType()
   {
      Option option = this.attrs.findOption(1912602624);
      if (option.hasValue())
      {
         int type = ((Integer)option.getStoredValue()).intValue();
         if (ArrayUtil.indexOf(this.getDefaultTypes(), type) < 0)
         {
            option.clearValue();
         }
      }
   }

   public int getParentLevel()
   {
      // Only type id 14 reads the level from the stored attribute; all other ids report 8.
      return (getTypeId() == 14) ?
         this.attrs.getIntValue(1912602624) : 8;
   }

   /**
    * Called from the constructor, so an override must not rely on its own class's fields being
    * initialised yet.
    */
   protected SectionProperties newAttributes()
   {
      return new BorderedAttributes(this);
   }
   
   /**
    * These four queries forward unchanged to the attribute table built by newAttributes.
    */
   public Object getValue(int code)
   {
      return this.attrs.getValue(code);
   }
   
   public boolean hasValue(int code)
   {
      return this.attrs.hasValue(code);
   }
   
   public boolean isDefined(int code)
   {
      return this.attrs.isDefined(code);
   }
   
   public boolean isSet(int code)
   {
      return this.attrs.isSet(code);
   }

   public boolean canAccept(DocElementType child)
   {
      // Every child type is accepted without any check.
      return true;
   }

   public void handleEvent(int event, Object[] params)
   {
      // Superclass handling runs first, so the adjustments below see its results.
      super.handleEvent(event, params);
      
      // On event 9, a stored Boolean flow value adjusts one other attribute. For element type 12,
      // a false flow stores Boolean.TRUE under 187695107; for any other type, a true flow sets
      // 38797313 to 1. The opposite cases change nothing.
      if (event == 9)
      {
         ParamOption flowAttr =
            (ParamOption)this.attrs.findOption(304087041);
         if (flowAttr.hasValue())
         {
            boolean flow = ((Boolean)flowAttr.getStoredValue()).booleanValue();
            if (this.getElementType() == 12)
            {
               if (!flow)
               {
                  this.attrs.putValue(187695107, Boolean.TRUE);
               }
            }
            else
            {
               if (flow)
               {
                  this.attrs.setIntValue(38797313, 1);
               }
            }
         }
      }
   }
   
   /**
    * Attribute table for bordered controls; it needs its owner to gate codes by type id and to
    * reach the holder for forwarded codes.
    */
   protected static class BorderedAttributes extends SectionProperties
   {
      protected BorderedControl owner;

      public BorderedAttributes(BorderedControl owner)
      {
         super(FormatConstants.controlSpecs, FormatConstants.controlGroupsAll);
         this.owner = owner;
      }

      protected BorderedAttributes(BorderedControl owner, BorderedAttributes source)
      {
         super(source);
         // The copy is bound to the owner passed in, not the source's owner, so a copied table
         // answers for the copied control.
         this.owner = owner;
      }

      public Object copy(Copyable that)
      {
         // Throws ClassCastException unless the copy target is a BorderedControl.
         return new BorderedAttributes((BorderedControl)that, this);
      }

      public boolean hasProperty(int code)
      {
         // The mask keeps bits 24 to 30 as the group and ignores the sign bit, so 0x83000000 lands
         // in the same case as 0x03000000.
         switch (code & 0x7F000000)
         {
            case 0x03000000:
            {
               // Group 0x03 is hidden for every type id except 14, which falls through to the
               // superclass.
               if (this.owner.getTypeId() != 14)
               {
                  return false;
               }
               break;
            }
            case 0x04000000:
            {
               // A 0x042 code with a nonzero nibble in bits 8 to 11 is present when the same code
               // with that nibble cleared has a value; for example, 0x04200301 checks 0x04200001.
               // This runs before the type gate, so it applies to any type id.
               if (((code & 0x7FF00000) == 0x04200000) &&
                   ((code & 0xF00) != 0) && hasValue(code & ~0xF00))
               {
                  return true;
               }
               if (this.owner.getTypeId() != 14)
               {
                  return false;
               }
               // For type 14, 0x04000003 is always present; getProperty answers it with the value
               // of 0x08100001.
               if (code == 0x04000003)
               {
                  return true;
               }
               break;
            }
            case 0x08000000:
            {
               // Subgroups 0x081, 0x082 and 0x083 are answered by the holder, keeping the sign bit
               // and low 20 bits and replacing the group; for example, 0x08100005 becomes
               // 0x07200005. These branches need an attached control.
               switch (code & 0x7FF00000)
               {
                  case 0x08100000:
                  {
                     return this.owner.holder.queryChild(
                        (code & 0x800FFFFF) | 0x07200000);
                  }
                  case 0x08200000:
                  {
                     return this.owner.holder.queryChild(
                        (code & 0x800FFFFF) | 0x07300000);
                  }
                  case 0x08300000:
                  {
                     // Only codes with bits 12 to 19 clear check their own base first; for
                     // example, 0x08300201 checks 0x08300001, while 0x08301100 goes straight to
                     // the holder.
                     if (((code & 0x7FFFF000) == 0x08300000) &&
                         ((code & 0xF00) != 0))
                     {
                        if (hasValue(code & ~0xF00)) return true;
                     }
                     return this.owner.holder.queryChild(
                        (code & 0x800FFFFF) | 0x07400000);
                  }
                  case 0x08400000:
                  {
                     // Only 0x084001xx codes forward, keeping the low 12 bits, so 0x08400105
                     // becomes 0x07500105; other 0x084 codes go to the superclass.
                     if ((code & 0x7FFFFF00) == 0x08400100)
                     {
                        return this.owner.holder.queryChild(
                           (code & 0x80000FFF) | 0x07500100);
                     }
                     break;
                  }
               }
               break;
            }
         }
         return super.hasProperty(code);
      }
   
      /**
       * Mirrors hasProperty case for case, returning the value instead of presence, and null
       * wherever hasProperty returns false at a type gate.
       */
      public Object getProperty(int code)
      {
         switch (code & 0x7F000000)
         {
            case 0x03000000:
            {
               if (this.owner.getTypeId() != 14)
               {
                  return null;
               }
               break;
            }
            case 0x04000000:
            {
               if (((code & 0x7FF00000) == 0x04200000) &&
                   ((code & 0xF00) != 0))
               {
                  int id = code & ~0xF00;
                  if (hasValue(id)) return getValue(id);
               }
               if (this.owner.getTypeId() != 14)
               {
                  return null;
               }
               if (code == 0x04000003)
               {
                  return getValue(0x08100001);
               }
               break;
            }
            case 0x08000000:
            {
               switch (code & 0x7FF00000)
               {
                  case 0x08100000:
                  {
                     return this.owner.holder.getGroupValue(
                        (code & 0x800FFFFF) | 0x07200000);
                  }
                  case 0x08200000:
                  {
                     return this.owner.holder.getGroupValue(
                        (code & 0x800FFFFF) | 0x07300000);
                  }
                  case 0x08300000:
                  {
                     if (((code & 0x7FFFF000) == 0x08300000) &&
                         ((code & 0xF00) != 0))
                     {
                        int id = code & ~0xF00;
                        if (hasValue(id)) return getValue(id);
                     }
                     return this.owner.holder.getGroupValue(
                        (code & 0x800FFFFF) | 0x07400000);
                  }
                  case 0x08400000:
                  {
                     if ((code & 0x7FFFFF00) == 0x08400100)
                     {
                        return this.owner.holder.getGroupValue(
                           (code & 0x80000FFF) | 0x07500100);
                     }
                     break;
                  }
               }
               break;
            }
         }
         return super.getProperty(code);
      }
      
      public boolean isDefined(int code)
      {
         // Only the four side codes 0x083011xx to 0x083014xx get custom rules, whatever their low
         // byte. A stored 0x08300601 makes sides 11 and 12 undefined. Otherwise side 11 is defined
         // by 0x08300101 or 0x08300001, and side 12 by 0x08300201 or 0x08300001.
         if ((code & 0x7F000000) == 0x08000000)
         {
            switch (code & 0x7FFFFF00)
            {
               case 0x08301100:
               {
                  if (hasValue(0x08300601))
                  {
                     return false;
                  }
                  return ((hasValue(0x08300101)) ||
                          (hasValue(0x08300001)));
               }
               case 0x08301200:
               {
                  if (hasValue(0x08300601))
                  {
                     return false;
                  }
                  return ((hasValue(0x08300201)) ||
                          (hasValue(0x08300001)));
               }
               case 0x08301300:
               {
                  if (hasValue(0x08300501))
                  {
                     return false;
                  }
                  // Sides 13 and 14 are blocked by 0x08300501 instead, and also count as defined
                  // when the holder defines 0x07401300 or 0x07401400, so they need an attached
                  // control.
                  return ((hasValue(0x08300301)) ||
                          (hasValue(0x08300001)) ||
                          this.owner.holder.queryDefined(0x07401300));
               }
               case 0x08301400:
               {
                  if (hasValue(0x08300501))
                  {
                     return false;
                  }
                  return ((hasValue(0x08300401)) ||
                          (hasValue(0x08300001)) ||
                          this.owner.holder.queryDefined(0x07401400));
               }
            }
         }
         return super.isDefined(code);
      }
      
      /**
       * Group 0x08 codes always end in getValue, rewritten for the four side codes and unchanged
       * otherwise. Groups 0x70, 0x75, 0x71 and 0x72 report computed owner state, and every other
       * group yields null.
       */
      protected Object resolveDefault(int code)
      {
         switch (code & 0x7F000000)
         {
            case 0x08000000:
            {
               switch (code & 0x7FFFFF00)
               {
                  // Picks the stored code that supplies the side, in the same priority isDefined
                  // uses, then restores the original low byte. For example, 0x08301105 with only
                  // 0x08300101 stored reads 0x08300105; with nothing stored, it reads 0x08300605.
                  case 0x08301100:
                  {
                     int id;
                     if (hasValue(0x08300601))
                        id = 0x08300600;
                     else if (hasValue(0x08300101))
                        id = 0x08300100;
                     else if (hasValue(0x08300001))
                        id = 0x08300000;
                     else
                        id = 0x08300600;
                     code = id | (code & 0xFF);
                     break;
                  }
                  case 0x08301200:
                  {
                     int id;
                     if (hasValue(0x08300601))
                        id = 0x08300600;
                     else if (hasValue(0x08300201))
                        id = 0x08300200;
                     else if (hasValue(0x08300001))
                        id = 0x08300000;
                     else
                        id = 0x08300600;
                     code = id | (code & 0xFF);
                     break;
                  }
                  case 0x08301300:
                  {
                     int id;
                     // For sides 13 and 14, a holder definition selects the side's own code even
                     // when nothing is stored locally, matching the holder clause in isDefined.
                     if (hasValue(0x08300501))
                        id = 0x08300500;
                     else if (hasValue(0x08300301))
                        id = 0x08300300;
                     else if (hasValue(0x08300001))
                        id = 0x08300000;
                     else if (owner.holder.queryDefined(0x07401300))
                        id = 0x08300300;
                     else
                        id = 0x08300500;
                     code = id | (code & 0xFF);
                     break;
                  }
                  case 0x08301400:
                  {
                     int id;
                     if (hasValue(0x08300501))
                        id = 0x08300500;
                     else if (hasValue(0x08300401))
                        id = 0x08300400;
                     else if (hasValue(0x08300001))
                        id = 0x08300000;
                     else if (owner.holder.queryDefined(0x07401400))
                        id = 0x08300400;
                     else
                        id = 0x08300500;
                     code = id | (code & 0xFF);
                     break;
                  }
               }
               return getValue(code);
            }
            case 0x70000000:
            case 0x75000000:
               // Both groups report the owner's type id, boxed.
               return ArrayUtil.boxInt(owner.getTypeId());
            case 0x71000000:
               return ArrayUtil.boxInt(owner.getDepth());
            case 0x72000000:
               // Only the first default type is returned; getDefaultIds exposes the full list for
               // the same code.
               return ArrayUtil.boxInt(owner.getDefaultTypes()[0]);
         }
         return null;
      }
      
      public Object getAttribute(Option option)
      {
         // Only code 0x03000000 is overridden, and it reads the source from the owner's template
         // state.
         switch (option.getCode())
         {
            case 0x03000000:
            {
               return owner.getTemplate().getTemplateState().getSource();
            }
         }
         return super.getAttribute(option);
      }

      public int[] getDefaultIds(Option option)
      {
         switch (option.getCode())
         {
            case 0x72000000:
            {
               return owner.getDefaultTypes();
            }
         }
         return super.getDefaultIds(option);
      }
   }
}
