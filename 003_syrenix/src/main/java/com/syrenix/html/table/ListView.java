/*
 * Renders an OL or UL as a selection-node container whose items are written by one nested BodyView
 * reused for every item. beginItem closes any open item, opens a block, activates the body (making
 * it the reader's current view) and opens a paragraph; endItem reverses that and routes callbacks
 * back to the list. The closing tag matching the list type calls the parent body's endList, which
 * deactivates this list, ending any open item, and hands control back. Style ids come from the
 * TYPE attribute.
 */
package com.syrenix.html.table;

import com.syrenix.element.FormatConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.AbstractSelectionNode;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * List node.
 */
public final class ListView extends BaseView {
   /**
    * A TYPE value's index in these arrays selects the entry at the same position in
    * FormatConstants' style arrays.
    */
   private static final String[] bulletTypes = {"disc", "circle", "square"};
   private static final String[] numberTypes = {"1", "I", "i", "A", "a"};

   private AbstractSelectionNode container;
   private int listType;
   /**
    * -1 means no TYPE matched; getValue then returns null and isSet returns false for the style
    * id.
    */
   private int listStyle = -1;
   /**
    * True while an item's block is open and the body is active.
    */
   private boolean pending = false;
   private BodyView body;

   /**
    * Creates a list node.
    * @param parent owner node
    * @param listType list type
    * @param attributeSet list attribute set
    */
   ListView(BodyView parent, int listType, MutableAttributeSet attributeSet) {
      super(parent, 5, parent.context);

      this.listType = listType;
      String typeStr = (String) attributeSet.getAttribute(HTML.Attribute.TYPE);
      if (typeStr != null) {
         int index;
         switch (listType) {
            case 0:
               // bullet style
               if ((index = ArrayUtil.indexOf(bulletTypes, typeStr.toLowerCase())) >= 0) {
                  listStyle = FormatConstants.BULLET_STYLE_VALUES[index];
               }

               break;

            case 1:
               // numbering style
               if ((index = ArrayUtil.indexOf(numberTypes, typeStr)) >= 0) {
                  listStyle = FormatConstants.NUMBERING_STYLE_VALUES[index];
               }

               break;
         }
      }

      container = (AbstractSelectionNode) element;
      // One body is created here and reused for every item.
      body = new BodyView(this, this.context);
   }

   /**
    * @see BaseView#activate
    */
   protected void activate(boolean runState) {
      super.activate(runState);
      // The group opened here is closed in deactivate.
      container.beginGroup();
      reader.setView(this);
   }

   /**
    * @see BaseView#deactivate
    */
   protected void deactivate(boolean runState) {
      // Any open item is ended first so its block closes inside the group.
      endItem();
      container.endGroup();
      super.deactivate(runState);
   }

   private void beginItem() {
      // Closing the previous item first lets an LI with no end tag begin the next item.
      endItem();
      container.beginBlock();
      body.activate(true);
      // activate clears spacePending, then commitSpace opens the item's paragraph with any
      // reserved space.
      body.commitSpace();
      pending = true;
   }

   private void endItem() {
      if (pending) {
         // Order matters: the paragraph, the body and the block close in reverse of opening, then
         // callbacks come back here.
         body.endParagraph();
         body.deactivate(true);
         container.endBlock();
         reader.setView(this);
         pending = false;
      }
   }

   /**
    * @see BaseView#appendText
    */
   protected void appendText(String text) {
      // Each text run that reaches this view starts a new item.
      beginItem();
      body.appendText(text);
   }

   /**
    * @see BaseView#startTag
    */
   protected void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
      // Only LI is handled here; other start tags are ignored.
      if (tag == HTML.Tag.LI) {
         beginItem();
      }
   }

   /**
    * @see BaseView#endTag
    */
   protected void endTag(HTML.Tag tag) {
      if (tag == HTML.Tag.LI) {
         endItem();
      } else if (tag == HTML.Tag.UL) {
         // A closing tag of the other list type is ignored, so </ol> inside a UL does not end it.
         if (listType == 0) {
            // Example: a last item ending with </p> leaves spaceAfter 12, so a nested parent
            // reserves 12.
            int spacing = Math.max(body.pendingSpace, body.spaceAfter);
            ((BodyView) parent).endList(spacing);
         }
      } else if (tag == HTML.Tag.OL) {
         if (listType == 1) {
            int spacing = Math.max(body.pendingSpace, body.spaceAfter);
            ((BodyView) parent).endList(spacing);
         }
      }
   }

   /**
    * @see BaseView#getValue
    */
   public Object getValue(int typeId) {
      final int CATEGORY_MASK = 0x7f000000;

      switch (typeId & CATEGORY_MASK) {
         case 33554432:
            // This category defers to the shared context whenever the context sets the id.
            if (context.isSet(typeId)) {
               return context.getValue(typeId);
            }

            break;

         case 150994944:
            switch (typeId) {
               case 150994945:
                  // 0 for UL and 1 for OL, as passed by BodyView.
                  return ArrayUtil.boxInt(listType);

               case 152043521:
                  return listStyle >= 0 ? ArrayUtil.boxInt(listStyle) : null;

               default:
                  return super.getValue(typeId);
            }

         default:
            break;
      }

      return super.getValue(typeId);
   }

   /**
    * @see BaseView#isSet
    */
   public boolean isSet(int typeId) {
      final int CATEGORY_MASK = 0x7f000000;

      // Mirrors getValue: the type id is always set, the style id only when TYPE matched.
      switch (typeId & CATEGORY_MASK) {
         case 33554432:
            if (context.isSet(typeId)) {
               return true;
            }

            break;

         case 150994944:
            switch (typeId) {
               case 150994945:
                  return true;

               case 152043521:
                  return listStyle >= 0;

               default:
                  return super.isSet(typeId);
            }

         default:
            break;
      }

      return super.isSet(typeId);
   }
}
