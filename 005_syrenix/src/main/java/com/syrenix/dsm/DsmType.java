/*
 * A fixed-name element that stands for the registry's whole set of element types: its children and
 * members come from the registry, while nested lookup, assignment, alias and compatibility checks
 * all answer no or null.
 */
package com.syrenix.dsm;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.StringUtils;

import java.util.Iterator;

/**
 * Represents the DSM type as an element type.
 */
public final class DsmType extends Element {

  private static final String TYPE_NAME = "DSM Type";

  public DsmType(ElementRegistry registry, int absoluteIndex) {
    super(registry, absoluteIndex);

    // Both names hold the same constant, so getPrintName, which returns getName, gives the same
    // text as the plain name.
    printName = TYPE_NAME;
    name = TYPE_NAME;
  }

  @Override
  public String getDescription(boolean verbose) {
    return StringUtils.format("DSM Type \"%1%\"", registry.getTypeName());
  }

  @Override
  public String getPrintName() {
    return getName();
  }

  @Override
  public String resolveType(Element root, Element outer) {
    // Ignores root and outer and always reports the name of the registry's source.
    return registry.source.getName();
  }

  @Override
  public boolean hasMembers() {
    return registry.getTypeCount() > 0;
  }

  @Override
  public Iterator iterateChildren(boolean regularOnly) {
    return registry.getElementTypeIterator(regularOnly);
  }

  @Override
  public Element findNested(String name) {
    return null;
  }

  @Override
  public boolean canAssign(Element aliasedType) {
    return false;
  }

  @Override
  public boolean isDefinedType() {
    return true;
  }

  @Override
  public boolean canReplace(Element alias) {
    // True for any other element that is not a leaf; this element itself and leaves are refused,
    // and canMerge below keeps the same rule.
    return alias != this && !alias.isLeaf();
  }

  @Override
  public boolean canMerge(Element alias) {
    return alias != this && !alias.isLeaf();
  }

  @Override
  public boolean isAlias(Element dsmType) {
    return false;
  }

  @Override
  public void collectMembers(IntHashMap resultAttrs) {
    addMembersTo(resultAttrs);
  }

  @Override
  public void addMembersTo(IntHashMap resultAttrs) {
    // Local types are skipped, and each remaining type is stored under its own key.
    for (Element t : registry.getElementTypes()) {
      if (!t.isLocal())
        resultAttrs.put(t.key, t);
    }
  }

  @Override
  public Iterator emptyIterator(boolean regularOnly) {
    // Always the shared empty iterator, whatever regularOnly is.
    return ArrayUtil.EMPTY_ITERATOR;
  }

  @Override
  public boolean isCompatible(Element dsmType) {
    return false;
  }

}
