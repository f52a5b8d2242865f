/*
 * Holds the child components of a section and reads them from a token stream. readChildren hashes
 * each token and hands it first to parseSpecial, then to the tokenizer's readNode, appending each
 * resulting node to the inherited children vector until a terminating code appears. hasLayoutIn
 * scans a clamped index range for a child whose layout is 12, and getProperty passes property
 * lookups through to the outer component, returning null for one masked property group.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;

import java.io.IOException;

/**
* Container of the child components of a {@link Spacer}.
*/
public class Area extends GroupElement {

  /**
   * The last argument is the same code that readChildren treats as a terminator.
   */
  public Area(TemplateContext context) {
    super(context, "<AREA>", "</AREA>", -1176243778);
  }

    /**
     * Used only by cloneFor, which passes the new context along with this area as the prototype.
     */
    private Area(TemplateContext context, Area prototype) {
    super(context, prototype);
  }

  public GroupElement cloneFor(TemplateContext context) {
    return new Area(context, this);
  }

  /**
   * Returns the live vector rather than a copy, so changes made by callers alter this area's
   * children.
   */
  public SortableVector getChildren() {
    return children;
  }

  public int countChildren() {
    return children.size();
  }

  public boolean canAcceptChild(BorderedElement item) {
    return acceptsChild(item);
  }

  public boolean insertChild(BorderedElement item, int position) {
    return insertChild((TemplateComponent)item, position);
  }

  public boolean hasLayoutIn(int startIndex, int endIndex) {
    // Clamps the range to the list: start below 0 becomes 0 and end past the last index becomes
    // size-1. For example, 3 children and (-5, 10) scan indexes 0 to 2. An empty list gives limit
    // -1, so nothing is scanned and the result is false.
    int index = Math.max(startIndex, 0);
    int limit = Math.min(endIndex, children.size() - 1);
    Object[] items = children.getElementData();
    for (int i = index; i <= limit; i++)
      if (((BorderedElement)items[i]).getLayout() == 12)
        return true;
    return false;
  }

  /**
   * Integer.MAX_VALUE is clamped by hasLayoutIn to the last index, so every child is checked.
   */
  public boolean containsLayout12() {
    return hasLayoutIn(0, Integer.MAX_VALUE);
  }

  public int getContainerKind() {
    int kind = super.getContainerKind();
    // Kind 2 from the superclass is reported as 7; every other kind passes through unchanged.
    return (kind == 2) ? 7 : kind;
  }

  public Object getProperty(int propertyId) {
    // The outer item must be a TemplateComponent, or ClassCastException is thrown.
    TemplateComponent component = (TemplateComponent)getOuter();
    // The mask drops the sign bit and the low 20 bits, so this matches a whole group of property
    // ids rather than one id.
    if ((propertyId & 0x7ff00000) == 37748736
          && component.getComponentType() == 13
          && component.getLayout() == 7)
      return null;
    return component.getProperty(propertyId);
  }

  public boolean hasParams() {
    // Spacer.isResolved relies on this, so a spacer counts as resolved exactly when its area has a
    // context type.
    return (getContextType() != null);
  }

    /**
    * Reads child components until the end of the area.
    */
  public void readChildren(TemplateTokenizer tokenizer) throws TemplateException, IOException {
    String token;
VolatileList:
    while (true) {
      token = tokenizer.readToken();
      int code = ArrayUtil.hashKey(token);
      // Either terminating code leaves the labelled loop, so the closing token is consumed but
      // never added as a child; 1780289173 is also the code that Spacer.readAttribute uses to
      // start this method.
      switch (code) {
        case -1176243778:
        case 1780289173:
          break VolatileList;
        default:
          // parseSpecial gets the first chance at each token, and only tokens that it declines
          // become child nodes parented to this area.
          if (!parseSpecial(code, tokenizer)) {
            TemplateComponent node = tokenizer.readNode(this, token);
            children.add(node);
          }
      }
    }

  }

}
