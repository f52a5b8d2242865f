package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.ui.SortableVector;
import com.syrenix.engine.ValueComparingMap;
import com.syrenix.api.template.TemplateRef;

import java.util.Comparator;

/**
 * A base class for sorting element lists by key values.
 */
public abstract class ElementSorter implements Cloneable, Comparator {
  /**
   * When true, sort() drops every element whose key compares equal to the preceding kept one.
   */
  protected boolean sorted = false;
  private ValueComparingMap keyAccessor;

  public boolean isSorted() {
    return sorted;
  }

  /** Sets whether elements with equal keys are removed after sorting. */
  public void setSorted(boolean sorted) {
    this.sorted = sorted;
  }

  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException exc) {
      // Unreachable while this class implements Cloneable.
      return null;
    }
  }

  public boolean equals(Object eo) {
    // Only the flag is compared. The argument must be an ElementSorter or the cast throws
    // ClassCastException.
    if (this.sorted != ((ElementSorter) eo).sorted)
      return false;
    return true;
  }

  // Implements the Comparator interface.
  public final int compare(Object k1, Object k2) {
    return compareKeys(keyAccessor.get(k1), keyAccessor.get(k2));
  }

  final void sort(SortableVector elemList, ValueComparingMap keys) {
    // compare() reads keyAccessor, so it is only usable during applySort; the field is cleared
    // right after.
    keyAccessor = keys;
    elemList.sort(this);
    keyAccessor = null;
    //skip duplicates
    if (sorted && elemList.size() > 1) {
      // Walking backwards keeps the first of each equal run: keys 1,2,2,3 become 1,2,3.
      int i = elemList.size() - 1;
      Object last_k = keys.get(elemList.get(i));
      do {
        i--;
        Object key = keys.get(elemList.get(i));
        if (compareKeys(key, last_k) == 0)
          elemList.remove(i + 1);
        else
          last_k = key;
      }
      while (i > 0);
    }
  }

  abstract public SortKey createState();

  abstract public ValueArray getKeyType();

  public abstract void collectInto(SyrenixTemplate context, DocElementType type,
    TemplateRef flow, boolean all) throws GeneratorException;

  abstract Object evaluateKey(GeneratorContext ctx, TemplateRef iterator)
    throws GeneratorException, DSMException;

  /** Performs comparison between two key values. */
  abstract int compareKeys(Object k1, Object k2);

}
