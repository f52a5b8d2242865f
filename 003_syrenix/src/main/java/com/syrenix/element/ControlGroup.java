/*
 * Models a template element that owns an ordered list of bordered controls inside a CompositeBlock
 * and exposes their border height as a single float property. Parsing, writing, option
 * notification and prepare are forwarded from the element to that block, so the children follow
 * the element's lifecycle. The nested state class answers property and flag lookups for the group:
 * some option codes fall back to related options that are specified, and one float option is
 * routed to maxControlValue and setAllControlValues. Content types map to parent-type arrays
 * through the static typeMap table, and normalizeType folds element types into a few levels.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.option.Option;

import java.io.IOException;

public class ControlGroup extends TemplateElement
{
   private CompositeBlock controls;

   /**
    * Rows are indexed by content type from 0 to 20; getTypes returns a row itself, so callers
    * share these arrays and any other index throws ArrayIndexOutOfBoundsException.
    */
   private final static int[][] typeMap =
   {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_PARAGRAPH,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_LIST,
      BlockTypes.PARENTS_OF_IMAGE,
      BlockTypes.PARENTS_OF_SECTION_TEXT,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_IMAGE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_SECTION_TEXT,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
   };
   
   
   public ControlGroup()
   {
      // Children are read and written between the "<CTRLS>" and "</CTRLS>" tags, and the given
      // token ends their parsing.
      controls = new CompositeBlock(this, "<CTRLS>", "</CTRLS>", -2044314839);
      
      // The cast requires this option to be a ParamOption; the group starts with flag 272 cleared
      // and the value 3.
      ParamOption opt = (ParamOption) options.getOption(1946157056);
      opt.setFlag(272, false);
      opt.setValue(ArrayUtil.boxInt(3));
   }
   
   
   private ControlGroup (ControlGroup blk)
   {
      super(blk);
      // copyFor builds the child block for the new owner, so the copy does not share its control
      // list with blk.
      controls = blk.controls.copyFor(this);
   }
   
   
   public CompositeBlock getControls()
   {
      return controls;
   }
   
   
   public SortableVector getControlParams()
   {
      // Returns the block's own children vector, so changes made through it change the group.
      return controls.children;
   }
   
   
   public int controlCount()
   {
      return controls.children.size();
   }
   
   
   public boolean containsControl (BorderedControl control)
   {
      return controls.indexOfChild(control) >= 0;
   }
   
   
   public void addControl (BorderedControl control, int pos)
   {
      controls.insertChild(control, pos);
   }
   
   
   public boolean removeControl (BorderedControl control)
   {
      return controls.removeChild(control);
   }
   
   
   public int indexOfControl (BorderedControl control)
   {
      return controls.indexOfChild(control);
   }
   

   public float maxControlValue()
   {
      // Starting at 0 means an empty group, or one whose heights are all 0 or below, reports 0;
      // heights 2 and 5 report 5.
      float val = 0;
      Object[] items = controls.getChildList().getElementData();
      int count = controls.getChildCount();
      
      for(int i = 0; i < count; i++)
      {
         BorderedControl ctrl = (BorderedControl) items[i];
         
         if (val < ctrl.getBorderHeight())
         {
            val = ctrl.getBorderHeight();
         }
      }
      
      return val;
   }
   
   
   public void setAllControlValues (float value)
   {
      // Reads the backing array directly and stops at the child count, so any spare slots past the
      // count are not touched.
      Object[] items = controls.getChildList().getElementData();
      int count = controls.getChildCount();
      
      for(int i = 0; i < count; i++)
      {
         ((BorderedControl) items[i]).setBorderHeight(value);
      }
   }
   
   
   public int[] getTypes (int contentType)
   {
      return typeMap[contentType];
   }


   public static int normalizeType (int type)
   {
      // Types 3 and 16 become 3, types 8 and 18 become 8, 13 stays 13, and any other type becomes
      // 0.
      switch(type)
      {
         case 3:
         case 16:
            type = 3;
            break;
         
         case 8:            
         case 18:            
            type = 8;
            break;
         
         case 13:            
            break;
            
         default:
            type = 0;
            break;
      }
      
      return type;
   }


   public int getParentLevel()
   {
      return normalizeType(getElementType());
   }


   public void applyStoredType()
   {
      Option opt = options.getOption(1946157056);
      
      if (opt.hasValue())
      {
         // The stored value must be an Integer; it is cleared when getAllowedTypes() does not
         // contain it, so a type that is no longer allowed is not kept.
         int type = ((Integer) opt.getStoredValue()).intValue();
         int[] types = getAllowedTypes();
         
         if (ArrayUtil.indexOf(types, type) < 0)
         {
            opt.clearValue();
         }
      }
   }



   protected SectionProperties createState()
   {
      return new ControlGroupState(this);
   }


   public int getDefaultType()
   {
      return 6;
   }


   public TemplateNode copyNode()
   {
      return new ControlGroup(this);
   }


   public void notifyOption (int option, Object value[])
   {
      super.notifyOption(option, value);
      // The element handles the option first, and then every control receives the same option and
      // value.
      controls.notifyChildren(option, value);
   }


   public void prepare()
   throws SyreNixException
   {
      super.prepare();
      // Children are finished only after the element's own preparation has succeeded, because an
      // exception from super skips them.
      controls.finishChildren();
   }


   public boolean readField (int token, ElementReader reader)
   throws TemplateException, IOException
   {
      switch (token)
      {
         // This token hands the reader to the control block, which parses the nested children.
         case -586106574 : 
            controls.parseChildren(reader);
            break;
         
         default :
            return super.readField(token, reader);
      }
      
      return true;
   }
   
   
   public void writeControls (ConfigWriter cfgw)
   {
      controls.writeTo(cfgw);
   }




   private final static class ControlGroupState extends TemplateElement.ElementInfo
   {
      private ControlGroup owner;
      

      public ControlGroupState (ControlGroup c)
      {
         super(c);
         owner = c;
      }


      protected ControlGroupState (ControlGroup c, ControlGroupState g)
      {
         super(c, g);
         owner = c;
      }


      public Object copy (Copyable c)
      {
         return new ControlGroupState((ControlGroup) c, this);
      }


      public boolean hasProperty (int option)
      {
         // An option qualifies when its bits under 0x7ff00000 equal 0x7400000 and it has any bit
         // in 0xf00. If the same option with the 0xf00 bits cleared is specified, the answer is
         // true; otherwise the superclass decides.
         return
            (((option & 0x7ff00000) == 0x7400000) &&
               ((option & 0xf00) != 0) &&
               isSpecified(option & (~0xf00))) ?
               true :
               super.hasProperty(option);
      }


      public Object getProperty (int option)
      {
         // Same fallback as hasProperty: the value of the option with the 0xf00 bits cleared is
         // returned when that option is specified.
         if (((option & 0x7ff00000) == 0x7400000) && ((option & 0xf00) != 0))
         {
            int option1 = option & ~0xf00;

            if (isSpecified(option1)) return getSpecifiedValue(option1);
         }

         return super.getProperty(option);
      }


      public boolean checkFlag (int option)
      {
         if ((option & 0x7ff00000) == 0x7400000)
         {
            // Whether 121634817 is specified is read once and makes any of the four cases below
            // true. The last two cases first return false when 121636097 is specified; each case
            // then also accepts its own paired option. Codes that match no case go to the
            // superclass.
            boolean flg = isSpecified(121634817);

            switch(option)
            {
               case 121635072 :
               case 121635328 :
                  if (flg || isSpecified(option + 1)) return true;
                  break;

               case 121639680 :
                  if (isSpecified(121636097))
                  {
                     return false;
                  }
                  if (flg || isSpecified(121635585)) return true;
                  break;

               case 121639936 :
                  if (isSpecified(121636097)) return false;
                  if (flg || isSpecified(121635841)) return true;
                  break;
            }
         }

         return super.checkFlag(option);
      }


      protected Object getFloatProperty (int option)
      {
         // Reading this float option gives the largest control border height; writing it sets
         // every control to the new value, so heights 2 and 5 read as 5, and writing 3 makes both
         // 3.
         if (option == 118489089) return new Float(owner.maxControlValue());
         return super.getFloatProperty(option);
      }
      
      
      protected void setFloatProperty (int option, Object newValue)
      {
         if (option == 118489089) owner.setAllControlValues(((Number) newValue).floatValue());
         else super.setFloatProperty(option, newValue);
      }
      
      
   }

}
