package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.SortableVector;

import java.util.Comparator;

/** Base comparator for sorting elements by their extracted keys. */
public abstract class SortElement implements Cloneable, Comparator {
  protected boolean distinct = false;
  private SortableMap keyTable;

  public boolean isDistinct () {
    return distinct;
  } // isDistinct()

  public void setDistinct (boolean distinct) {
    this.distinct = distinct;
  } // setDistinct()

  /**
   * This class implements Cloneable, so super.clone() does not throw here. The copy is shallow.
   */
  public Object clone () {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    } // try
  } // clone()

  /**
   * Only the distinct flag is compared, and obj must be a SortElement.
   */
  public boolean equals (Object obj) {
    SortElement another = (SortElement)obj;
    if (distinct != another.distinct)
      return false;
    return true;
  } // equals()

  /**
   * @param data data model to query.
   * @param type Type of element to be collected.
   * @param renderer template info passed on to collectInto().
   */
  public void collect (DSMModel data, ElementType type, TemplateInfo renderer)
    throws GeneratorException {
    QueryHandler handler = new QueryHandler (data);
    collectInto (handler, type, renderer);
  } // collect()

  // implement Comparator
  public final int compare (Object pkey1, Object pkey2) {
    Object key1 = keyTable.get (pkey1);
    Object key2 = keyTable.get (pkey2);
    return compareKeys (key1, key2);
  } // compare()

  /**
   * The key table is held only for the duration of the sort. In distinct mode, later items whose
   * key equals an earlier one are removed; sorted keys A, A, B, B, B become A, B.
   */
  final void sort (SortableVector array, SortableMap ktable) {
    keyTable = ktable;
    array.sort (this);
    keyTable = null;

    // remove following duplicates if distinct mode
    if (distinct && array.size() > 1) {
      int k = array.size() - 1;
      Object prev, next;
      prev = ktable.get (array.get (k));
      do {
        --k;
        next = ktable.get (array.get (k));
        // Sorting puts equal keys side by side, so comparing neighbours is enough. Removing k + 1
        // keeps the earliest item of each run.
        if (compareKeys (next, prev) == 0)
          array.remove (k + 1);
        else
          prev = next;
      } while (k > 0);
    } // if
  } // sort()

  public abstract SortKey createSortKey ();

  public abstract TemplateSequence getOrderSpec ();

  /** Implementation template for collect() method. */
  abstract void collectInto (QueryHandler handler, ElementType type, TemplateInfo renderer)
    throws GeneratorException;

  /** Extracts the sort key for the current element. */
  abstract Object extractKey (GeneratorContextImpl ctx, TemplateInfo renderer)
    throws GeneratorException, DSMException;

  abstract int compareKeys (Object key1, Object key2);

} // SortElement
