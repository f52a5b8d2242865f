/*
 * Handles the inside of an OL or UL opened by HtmlBlockView: the TYPE attribute becomes a style
 * code, and each LI is bracketed as a ConditionFrame item whose text goes through one reused
 * HtmlBlockView. Only the end tag matching this list's own type hands control back, through the
 * parent's finishList, passing on spacing left over in the item view.
 */
package com.syrenix.html.element;

import com.syrenix.generator.core.ConditionFrame;
import com.syrenix.template.Constants;
import com.syrenix.ui.ArrayUtil;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class ListView extends ElementHandler {

  private static final String[] bulletTypes = {
    "disc",
    "circle",
    "square",
  };

  /**
   * Matched case-sensitively, since "I" and "i" select different codes; the index selects the same
   * position in Constants.numberStyleCodes.
   */
  private static final String[] numberingTypes = {
    "1",
    "I",
    "i",
    "A",
    "a",
  };

  private ConditionFrame container;
  private int listType;
  /**
   * -1 when TYPE is absent or unrecognised; the style property is then reported as absent.
   */
  private int style;
  private HtmlBlockView itemView;
  private boolean itemOpen;

  // -- Construction

  ListView(HtmlBlockView parent, int type, MutableAttributeSet attrs) {
    // Shares the parent's styles, so inline state carries into list items.
    super(parent, 4, parent.styles);
    listType = type;
    style = -1;
    itemOpen = false;

    String styleVal = (String) attrs.getAttribute(HTML.Attribute.TYPE);

    if (styleVal != null) {
      switch (listType) {
      case 0: // bullet list
        // Bullet names are matched after lowercasing. The index selects the value at the same
        // position in Constants.bulletStyleCodes, so both arrays must keep the same order.
        int j = ArrayUtil.indexOf(bulletTypes, styleVal.toLowerCase());
        if (j >= 0) {
          style = Constants.bulletStyleCodes[j];
        }
        break;
      case 1: // numbered list
        // No lowercasing here, unlike bullets.
        j = ArrayUtil.indexOf(numberingTypes, styleVal);
        if (j >= 0) {
          style = Constants.numberStyleCodes[j];
        }
        break;
      }
    }

    container = (ConditionFrame) section;

    itemView = new HtmlBlockView(this, styles);
  }

  // -- ElementHandler overrides

  protected void enterBlock(boolean copyExplicit) {
    super.enterBlock(copyExplicit);
    // beginPending and endPending bracket all items of the list.
    container.beginPending();
    context.notifyChange(this);
  }

  protected void exitBlock(boolean deferred) {
    // An item left open without an LI end tag is closed before the list ends.
    closeItem();
    container.endPending();
    super.exitBlock(deferred);
  }

  protected void addText(String str) {
    openItem();
    itemView.addText(str);
  }

  protected void startTag(HTML.Tag tag, MutableAttributeSet attrs) {
    if (tag == HTML.Tag.LI) {
      openItem();
    }
  }

  protected void endTag(HTML.Tag tag) {
    if (tag == HTML.Tag.LI) {
      closeItem();
    }
    else if (tag == HTML.Tag.UL) {
      if (listType == 0) {
        // Example: if the last item ended with a P end tag, pendingSpaceAfter is 12, so spaceAfter
        // is 12; the parent uses it only for nested lists.
        int spaceAfter = Math.max(itemView.pendingSpaceBefore, itemView.pendingSpaceAfter);
        ((HtmlBlockView) parent).finishList(spaceAfter);
      }
    }
    else if (tag == HTML.Tag.OL) {
      if (listType == 1) {
        int spaceAfter = Math.max(itemView.pendingSpaceBefore, itemView.pendingSpaceAfter);
        ((HtmlBlockView) parent).finishList(spaceAfter);
      }
    }
  }

  public Object getProperty(int propertyId) {
    // Style attributes are answered from the shared styles when present; list type and style are
    // answered directly.
    switch (propertyId & 0x7f000000) {
    case 33554432:
      if (styles.hasAttribute(propertyId)) return styles.getAttribute(propertyId);
      break;
    case 150994944:
      switch (propertyId) {
      case 150994945:
        return new Integer(listType);
      case 152043521:
        return style >= 0 ? new Integer(style) : null;
      default:
        return super.getProperty(propertyId);
      }
    }
    return super.getProperty(propertyId);
  }

  public boolean hasProperty(int propertyId) {
    switch (propertyId & 0x7f000000) {
    case 33554432:
      if (styles.hasAttribute(propertyId)) return true;
      break;
    case 150994944:
      switch (propertyId) {
      case 150994945:
        return true;
      case 152043521:
        return style >= 0;
      default:
        return super.hasProperty(propertyId);
      }
    }
    return super.hasProperty(propertyId);
  }

  // -- Helpers

  private void openItem() {
    // Any open item is closed first, so an LI without an end tag still ends the previous item.
    closeItem();
    container.beginItem();
    itemView.enterBlock(true);
    // endBlock opens the item view's flow and applies spacing pending in it; beginBlock inside is
    // a no-op because closeItem already closed the flow.
    itemView.endBlock();
    itemOpen = true;
  }

  private void closeItem() {
    if (itemOpen) {
      // The item's flow is closed before its view exits and the container item ends.
      itemView.beginBlock();
      itemView.exitBlock(true);
      container.endItem();
      context.notifyChange(this);
      itemOpen = false;
    }
  }

}
