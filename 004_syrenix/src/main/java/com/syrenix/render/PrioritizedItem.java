/*
 * Orders styled items first by kind, with PRIORITY_NONE ahead of every other kind and the
 * remaining kinds ascending, then by order within one kind.
 */
package com.syrenix.render;

import com.syrenix.element.DocTemplate;
import com.syrenix.element.Style;

public class PrioritizedItem extends Style {

  public static final int PRIORITY_NONE = 0;

  public static final int PRIORITY_DEFAULT = 10;

  DocTemplate owner;

  int order = -1;

  public String label;

  PrioritizedItem parentItem = null;

  public int compareTo(Object o) {
    PrioritizedItem other = (PrioritizedItem) o;
    if (getKind() != other.getKind()) {
      if (getKind() == PRIORITY_NONE || other.getKind() == PRIORITY_NONE) {
        return (getKind() == PRIORITY_NONE) ? -1 : 1;
      }
      return (getKind() < other.getKind()) ? -1 : 1;
    } else {
      // Within one kind the lower order comes first; e.g. orders 2 and 5 give -3.
      return order - other.order;
    }
  }
}
