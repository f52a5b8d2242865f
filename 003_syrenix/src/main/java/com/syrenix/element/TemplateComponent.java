/*
 * Base for every template element. It keeps a description, a disabled flag, shared expressions
 * (condition, context, output checker, init, finish), an optional matched document type, a
 * SectionProperties set, and optional hyperlink and target lists. Subclasses chain onto
 * readProperty, which returns false for fields it does not know, so a subclass can try its own
 * fields before or after it. writeFields emits only non-default values, in a fixed order. Kind
 * constants index KIND_LABELS for describe() and toString(), and the copy constructor duplicates
 * properties and list entries for the new owner.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.UnionType;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

import java.io.IOException;

public abstract class TemplateComponent
   extends NestedElement implements RangeSource, FlagHolder
{
   /**
    * Each kind id equals its position in KIND_LABELS and KIND_IDS, from 0 to 16, and describe()
    * depends on this: for example KIND_LABEL_CONTROL is 9 and maps to "Label Control".
    */
   public static final int KIND_AREA_SECTION     = 0;
   public static final int KIND_FOLDER_SECTION   = 1;
   public static final int KIND_ELEMENT_ITERATOR = 2;
   public static final int KIND_ATTRIBUTE_ITERATOR = 3;
   public static final int KIND_CALL_STOCK_SECTION = 4;
   public static final int KIND_CALL_TEMPLATE    = 5;
   public static final int KIND_CONTROL_GROUP    = 6;
   public static final int KIND_HORIZONTAL_RULE  = 7;
   public static final int KIND_VERTICAL_SPACER  = 8;
   public static final int KIND_LABEL_CONTROL    = 9;
   public static final int KIND_DATA_CONTROL     = 10;
   public static final int KIND_DELIMITER_CONTROL= 11;
   public static final int KIND_IMAGE_CONTROL    = 12;
   public static final int KIND_PANEL_CONTROL    = 13;
   public static final int KIND_CALL_STOCK_SECTION_CONTROL = 14;
   public static final int KIND_CALL_TEMPLATE_CONTROL = 15;
   public static final int KIND_INCLUDE_TEXT_CONTROL  = 16;

   public static final String[] KIND_LABELS = {
         "Area Section",
         "Folder Section",
         "Element Iterator",
         "Attribute Iterator",
         "Call Stock-Section",
         "Call Template",
         "Control Group",
         "Horizontal Rule",
         "Vertical Spacer",
         "Label Control",
         "Data Control",
         "Delimiter Control",
         "Image Control",
         "Panel Control",
         "Call Stock-Section Control",
         "Call Template Control",
         "IncludeText Control"
   };

   public static final int[] KIND_IDS = {
         KIND_AREA_SECTION,
         KIND_FOLDER_SECTION,
         KIND_ELEMENT_ITERATOR,
         KIND_ATTRIBUTE_ITERATOR,
         KIND_CALL_STOCK_SECTION,
         KIND_CALL_TEMPLATE,
         KIND_CONTROL_GROUP,
         KIND_HORIZONTAL_RULE,
         KIND_VERTICAL_SPACER,
         KIND_LABEL_CONTROL,
         KIND_DATA_CONTROL,
         KIND_DELIMITER_CONTROL,
         KIND_IMAGE_CONTROL,
         KIND_PANEL_CONTROL,
         KIND_CALL_STOCK_SECTION_CONTROL,
         KIND_CALL_TEMPLATE_CONTROL,
         KIND_INCLUDE_TEXT_CONTROL
   };
   
   /**
    * Subsets of kinds grouped by role; the six block kinds are the four section kinds plus the two
    * call kinds.
    */
   public static final int[] BLOCK_KINDS = {
         KIND_AREA_SECTION,
         KIND_FOLDER_SECTION,
         KIND_ELEMENT_ITERATOR,
         KIND_ATTRIBUTE_ITERATOR,
         KIND_CALL_STOCK_SECTION,
         KIND_CALL_TEMPLATE
   };
   
   public static final int[] SECTION_KINDS = {
         KIND_AREA_SECTION,
         KIND_FOLDER_SECTION,
         KIND_ELEMENT_ITERATOR,
         KIND_ATTRIBUTE_ITERATOR
   };

   public static final int[] SPACER_KINDS = {
         KIND_CONTROL_GROUP,
         KIND_VERTICAL_SPACER,
         KIND_HORIZONTAL_RULE
   };

   public static final int[] CONTROL_KINDS = {
         KIND_LABEL_CONTROL,
         KIND_DATA_CONTROL,
         KIND_DELIMITER_CONTROL,
         KIND_IMAGE_CONTROL,
         KIND_PANEL_CONTROL,
         KIND_CALL_STOCK_SECTION_CONTROL,
         KIND_CALL_TEMPLATE_CONTROL
   };


   /**
    * The setters never store null in these strings, so the length checks in writeFields and the
    * has methods are safe to call directly.
    */
   protected String description = StringUtils.EMPTY;
   private boolean disabled = false;
   private String condition = StringUtils.EMPTY;
   private String contextExpr = StringUtils.EMPTY;
   /**
    * Null means no particular type is bound; canAccept then accepts any type and getTarget falls
    * back to the inherited target.
    */
   protected DocElementType docType = null;
   private String outputCheckerExpr = StringUtils.EMPTY;
   private String initExpr = StringUtils.EMPTY;
   private String finishExpr = StringUtils.EMPTY;
   /**
    * Assigned by code outside this class; the copy constructor, getHandler, setParent,
    * dispatchEvent and writeFields all dereference it.
    */
   protected SectionProperties properties;
   /**
    * Null stands for an empty list. The getters substitute SortableVector.EMPTY, and the setters
    * store null for an empty list.
    */
   private SortableVector hyperlinks = null;
   /**
    * Follows the same null-for-empty rule as hyperlinks.
    */
   private SortableVector targets = null;


   public TemplateComponent()
   {
   }

   protected TemplateComponent(TemplateComponent src)
   {
      this.description = src.description;
      this.disabled = src.disabled;
      this.condition = src.condition;
      this.contextExpr = src.contextExpr;
      this.docType = src.docType;
      this.outputCheckerExpr = src.outputCheckerExpr;
      this.initExpr = src.initExpr;
      this.finishExpr = src.finishExpr;
      // The properties are copied with the new component passed as owner.
      this.properties = (SectionProperties)src.properties.copy(this);
      // Each hyperlink and target is replaced by its clone() in the same order, and a null list in
      // the source stays null.
      if (src.hyperlinks != null) {
         Object[] array = src.hyperlinks.toArray();
         int size = src.hyperlinks.size();
         this.hyperlinks = new SortableVector(size);
         for (int i = 0; i < size; i++) {
            Hyperlink hlink = (Hyperlink)array[i];
            this.hyperlinks.add(hlink.clone());
         }
      }
      if (src.targets != null) {
         Object[] array = src.targets.toArray(); 
         int size = src.targets.size();
         this.targets = new SortableVector(size);
         for (int i = 0; i < size; i++) {
            HtmlTarget target = (HtmlTarget)array[i];
            this.targets.add(target.clone());
         }
      }
   }

   public abstract int  getDefaultType();
   public abstract TemplateComponent copy();
   public abstract void setParentContainer(CompositeBlock content);
   public abstract CompositeBlock getParentBlock();

   
   public String toString()
   {
      String s;
      if (this.docType != null) {
         // With a type the text becomes, for example, "Label Control for 'Item'" when describe()
         // is not overridden and the type's display name is Item; without a type it is just
         // describe().
         s = StringUtils.format("%1% for '%2%'", describe(), this.docType.resolveDisplayName(true));
      }
      else {
         s = describe();
      }
      return s;
   }

   protected String describe()
   {
      // Relies on getDefaultType() returning a value from 0 to 16; any other value throws
      // ArrayIndexOutOfBoundsException.
      return KIND_LABELS[getDefaultType()];
   }
   
   public String getLocale()
   {
      return this.description;
   }
   
   public void setLocale(String val)
   {
      // A null argument leaves the current value in place instead of clearing it; any other value
      // is trimmed.
      if (val != null) this.description = val.trim();
   }

   public boolean isDisabled()
   {
      return this.disabled;
   }
   
   public void setDisabled(boolean val)
   {
      this.disabled = val;
   }

   public String getCondition()
   {
      return this.condition;
   }
   
   public void setCondition(String val)
   {
      // Null becomes empty and text is trimmed, so a whitespace-only condition such as "  " is
      // stored empty and hasCondition() returns false.
      this.condition = (val != null) ? val.trim() : StringUtils.EMPTY;
   }
   
   public boolean hasCondition()
   {
      return this.condition.length() > 0;
   }

   public String getContextExpr()
   {
      return this.contextExpr;
   }
   
   public void setContextExpr(String val)
   {
      this.contextExpr = (val != null) ? val.trim() : StringUtils.EMPTY;
   }

   public boolean hasContextExpr()
   {
      return this.contextExpr.length() > 0;
   }

   public final String getOutputCheckerExpr()
   {
      return this.outputCheckerExpr;
   }
   
   public void setOutputCheckerExpr(String val)
   {
      this.outputCheckerExpr = (val != null) ? val.trim() : StringUtils.EMPTY;
   }
   
   public final String getInitExpr()
   {
      return this.initExpr;
   }
   
   public final void setInitExpr(String val)
   {
      this.initExpr = (val != null) ? val.trim() : StringUtils.EMPTY;
   }
   
   public final String getFinishExpr()
   {
      return this.finishExpr;
   }
   
   public final void setFinishExpr(String val)
   {
      this.finishExpr = (val != null) ? val.trim() : StringUtils.EMPTY;
   }
   
   public int getRepeatCount()
   {
      return 1;
   }
   
   public abstract int getContextType();
   
   public abstract int[] getAllowedChildTypes(int blockType);

   public abstract int getCurrentType();

   public void validateType()
   {
   }

   public SectionProperties getProperties()
   {
      return this.properties;
   }

   public ActionHandler getHandler()
   {
      return this.properties.getHandler();
   }
   
   public void setHandler(ActionHandler handler)
   {
      this.properties.setHandler(handler);
   }
   
   public void setParent(Copyable val)
   {
      super.setParent(val);
      // The parent is also installed as the properties' action handler, so it must implement
      // ActionHandler or the cast throws ClassCastException.
      this.properties.setHandler((ActionHandler)val);
   }
   
   public boolean acceptsType(DocElementType type)
   {
      return true;
   }

   
   public void setDocType(DocElementType val)
   {
      this.docType = val;
   }

   public DocElementType getDocType()
   {
      return this.docType;
   }
   
   public DocElementType getTarget()
   {
      // Falls back to the inherited target only when no type of its own is set.
      return (this.docType != null) ? this.docType : super.getTarget();
   }

   public boolean canAccept(DocElementType type)
   {
      // True when a context expression is set, when no type is bound, or when the bound type
      // contains the given one. For example, with an empty contextExpr and a docType that does not
      // contain the type, the result is false.
      return (this.contextExpr.length() > 0) 
          || (this.docType == null) 
          || (this.docType.contains(type));
   }

   public SortableVector getHyperlinks()
   {
      return (this.hyperlinks != null) ? this.hyperlinks : SortableVector.EMPTY;
   }
   
   public void setHyperlinks(SortableVector list)
   {
      // An empty list is stored as null; the argument itself must not be null, because isEmpty()
      // is called on it.
      this.hyperlinks = list.isEmpty() ? null : list;
   }
   
   public SortableVector getTargets()
   {
      return (this.targets != null) ? this.targets : SortableVector.EMPTY;
   }
   
   public void setTargets(SortableVector list)
   {
      this.targets = list.isEmpty() ? null : list;
   }
   
   public boolean hasTarget()
   {
      // Subclasses can add conditions; CallStockSection also requires a valid section reference.
      return (getTarget() != null);
   }
   
   public void dispatchEvent(int action, Object[] arg)
   {
      // The properties see every action first; action 2 then also triggers validateType(), which
      // does nothing here.
      this.properties.applyAction(action, arg);
      if (action == 2) {
         validateType();
      }
   }

   public boolean updateSelection()
   {
      return false;
   }

   // field ids are hash codes of the attribute names
   public boolean readProperty(int field, ElementReader reader)
      throws TemplateException, IOException
   {
      switch (field) {
      case 2074402: // condition
         this.condition = reader.readLiteral();
         break;

      case 64936929: // description
         this.description = reader.readLiteral();
         break;

      case 737350184: // contextExpr
         this.contextExpr = reader.readLiteral();
         break;

      // Either form of type field replaces docType, so the one read last wins.
      case -357789118:
         this.docType = reader.readTypeList();
         break;

      case 127005745:
         this.docType = reader.readSingleType();
         break;

      case -227915043: // outputCheckerExpr
         this.outputCheckerExpr = reader.readLiteral();
         break;

      case -1736919100: // initExpr
         this.initExpr = reader.readLiteral();
         break;

      case -764981727: // finishExpr
         this.finishExpr = reader.readLiteral();
         break;

      // Loads element properties into the existing properties object instead of replacing it.
      case 69741: // FMT - element properties
         reader.readProperties(this.properties);
         break;

      case -624479617:
         {
            // The reader's element creates the hyperlink. The list is created on the first entry,
            // so an element without links keeps null.
            Hyperlink hlink = reader.getElement().createHyperlink();
            hlink.readFrom(reader);
            if (this.hyperlinks == null) {
               this.hyperlinks = new SortableVector();
            }
            this.hyperlinks.add(hlink);
         }
         break;

      case 2002753128:
         {
            // Same as the case above, except that an external hyperlink is created.
            Hyperlink hlink = reader.getElement().createExternalHyperlink();
            hlink.readFrom(reader);
            if (this.hyperlinks == null) {
               this.hyperlinks = new SortableVector();
            }
            this.hyperlinks.add(hlink);
         }
         break;

      case -965087295:
         {
            // Targets follow the same lazy list creation.
            HtmlTarget target = reader.getElement().createTarget();
            target.readFrom(reader);
            if (this.targets == null) {
               this.targets = new SortableVector();
            }
            this.targets.add(target);
         }
         break;

      case 1053567612: // disabled
         this.disabled = reader.readBoolean();
         break;

      default:
         // Unknown field: returning false lets the caller or subclass try its own fields.
         return false;
      }
      return true;
   }
   
   /**
    * Empty here; subclasses override it to add their own attributes.
    */
   public void writeAttributes(ConfigWriter writer)
   {
   }

   public void writeFields(ConfigWriter writer)
   {
      // Strings are written only when non-empty and the flag only when true, so default values are
      // left out of the output.
      if (this.description.length() > 0) {
         writer.writeRefAttr(this.description, "DESCR");
      }

      if (this.disabled) 
         writer.writeBoolAttr(this.disabled, "DISABLED");
      
      if (this.condition.length() > 0) 
         writer.writeRefAttr(this.condition, "COND");
      
      if (this.contextExpr.length() > 0) 
         writer.writeRefAttr(this.contextExpr, "CONTEXT_ELEMENT_EXPR");

      if (this.docType != null) {
         // A union type is written as a list of global names under MATCHING_ETS; any other type is
         // written as one name under MATCHING_ET.
         if (this.docType.isUnion()) {
            writer.writeExprListAttr(((UnionType)this.docType).globalNamesEnumeration(), "MATCHING_ETS");
         }
         else {
            writer.writeStringAttr(this.docType.getGlobalName(), "MATCHING_ET");
         }
      }
      
      if (this.outputCheckerExpr.length() > 0) 
         writer.writeRefAttr(this.outputCheckerExpr, "OUTPUT_CHECKER_EXPR");
      
      if (this.initExpr.length() > 0) 
         writer.writeRefAttr(this.initExpr, "INIT_EXPR");
      
      if (this.finishExpr.length() > 0) 
         writer.writeRefAttr(this.finishExpr, "FINISH_EXPR");

      // The properties are written on every call, unlike the optional fields above.
      writer.writeAttrs(this.properties, "FMT");
      
      // Hyperlinks and then targets are written in list order, each through its own writeTo.
      if (this.hyperlinks != null) {
         Object[] array = this.hyperlinks.toArray();
         int size = this.hyperlinks.size();
         for (int i = 0; i < size; i++) {
            Hyperlink hlink = (Hyperlink)array[i];
            hlink.writeTo(writer);
         }
      }
      if (this.targets != null) {
         Object[] array = this.targets.toArray();
         int size = this.targets.size();
         for (int i = 0; i < size; i++) {
            HtmlTarget target = (HtmlTarget)array[i];
            target.writeTo(writer);
         }
      }
   }

}
