/*
 * A container of rule components inside an AREA block, opened and closed by the AREA tags. It
 * reads its rules from a tokenizer until an end keyword, checks them for a TABLE_ROW row count
 * that marks a break, and passes value lookups up to its parent component. A few lookups are
 * blocked, and depth 3 is reported as 8.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ObjectList;

import java.io.IOException;

/** A container of rules within an AREA block. */
public class AreaElement extends ContainerElement {
  /**
   * The end token given to the superclass is one of the two keywords that stop readChildren.
   */
  public AreaElement(TemplateParseContext schema) {
    super(schema, "<AREA>", "</AREA>", -1176243778);
  }

  private AreaElement(TemplateParseContext schema, AreaElement source) {
    super(schema, source);
  }

  public ContainerElement copyFor(TemplateParseContext schema) {
    return new AreaElement(schema, this);
  }

  public ObjectList getElements() {
    return children;
  }

  public int getElementCount() {
    return children.size();
  }

  public boolean acceptsItem(ChildControl rule) {
    return matchesWith(rule);
  }

  public void insertItem(int position, ChildControl rule) {
    insertChild(position, (TemplateComponent) rule);
  }

  /**
   * The range is clamped to the list, so (-5, 100) over three children scans indexes 0 to 2; an
   * empty list gives an end of -1 and returns false without looping.
   */
  public boolean hasBreakBetween(int first, int last) {
    int bi = Math.max(first, 0);
    int ei = Math.min(last, children.size() - 1);
    Object[] elements = children.getElements();
    for (int i = bi; i <= ei; i++) {
      if (((ChildControl) elements[i]).getRowCount() == ElementType.TABLE_ROW) {
        return true;
      }
    }
    return false;
  }

  public boolean hasBreak() {
    return hasBreakBetween(0, Integer.MAX_VALUE);
  }

  /**
   * Only depth 3 is changed, to 8; all other depths pass through, so 2 stays 2.
   */
  public int getDepth() {
    int scopeUnit = super.getDepth();
    if (scopeUnit == 3) {
      scopeUnit = 8;
    }
    return scopeUnit;
  }

  /**
   * The parent must be a TemplateComponent, and all other values come from it.
   */
  public Object getValueAt(int index) {
    // Masking keeps only the group bits, so index 37748741 masks to 37748736 and, under the
    // matching parent, returns null; other indexes ask the parent.
    TemplateComponent parentRule = (TemplateComponent) getParent();
    // group 0x2400000 has no value under a kind-14 parent with row count 8
    if ((index & 0x7ff00000) == 37748736 &&
        parentRule.getKind() == TemplateComponent.KIND_PANEL_CONTROL &&
        parentRule.getRowCount() == ElementType.TEXT) {
      return null;
    }
    return parentRule.getValueAt(index);
  }

  public boolean hasContent() {
    return getType() != null;
  }

  /**
   * Keywords are read in a loop; either end keyword returns, anything else is first offered to
   * readSpecial and, if not consumed, parsed as a rule and appended in read order.
   */
  public void readChildren(TemplateTokenizer tokenizer)
      throws TemplateException, IOException {
    while (true) {
      int token = tokenizer.readKeyword();
      switch (token) {
        case -1176243778:
        case 1780289173:
          return;
        default:
          if (!readSpecial(token, tokenizer)) {
            TemplateComponent rule = tokenizer.parseRule(this, token);
            children.add(rule);
          }
      }
    }
  }
}
