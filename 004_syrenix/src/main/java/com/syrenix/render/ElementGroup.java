/*
 * Combines several SortKey objects into one composite key that behaves like a single sort key.
 * evaluate computes every key's value into an Object array with one slot per key. compareValues
 * walks two such arrays in key order and returns the first nonzero comparison, so earlier keys
 * decide and later keys only break ties. resolve hands the same template context to each key.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.DocTemplate;

import java.util.Vector;

public final class ElementGroup extends SortableComparator {

  public ElementGroup() {
    items = new SortKey[0];
  }

  public ElementGroup(SortKey key) {
    items = new SortKey[] { key };
    // Only the single-key form copies the key's enabled flag; the other constructors leave the
    // inherited flag unchanged.
    enabled = key.enabled;
  }

  public ElementGroup(Vector keys) {
    items = (SortKey[]) keys.toArray(new SortKey[keys.size()]);
  }

  private SortKey[] items; // never null

  public SortKey[] getItems() {
    return items;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ElementGroup)) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    ElementGroup other = (ElementGroup) obj;
    if (items.length != other.items.length) {
      return false;
    }
    for (int i = items.length; --i >= 0;) {
      if (!items[i].equals(other.items[i])) {
        return false;
      }
    }
    return true;
  }

  public SortKey getOperator() {
    SortKey result;
    if (items.length > 0) {
      result = items[0];
      // Writes the group's enabled flag into the first key itself, so the returned operator is
      // that same key object.
      result.enabled = enabled;
    } else {
      result = new SortKey();
    }
    return result;
  }

  public ElementGroup getResult() {
    return this;
  }

  public void resolve(DocTemplate owner, ElementType startElement, 
      TemplateRef ref, boolean first) throws GeneratorException {
    for (int i = items.length; --i >= 0;) {
      items[i].resolve(owner, startElement, ref, first);
    }
  }

  Object evaluate(QueryContext context, TemplateRef ref)
      throws GeneratorException, DSMException {
    int size = items.length;
    Object[] values = new Object[size];
    for (int i = size; --i >= 0;) {
      values[i] = items[i].evaluate(context, ref);
    }
    return values;
  }

  /**
   * Both arguments must be arrays from evaluate, at least as long as items; e.g. keys (name, size)
   * with values {"a", 3} and {"a", 5} tie on name, and the result comes from size.
   */
  int compareValues(Object value1, Object value2) {
    Object[] values1 = (Object[]) value1;
    Object[] values2 = (Object[]) value2;
    for (int i = 0, size = items.length; i < size; i++) {
      int result = items[i].compareValues(values1[i], values2[i]);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
}
