/*
 * A name-keyed map of members that also keeps the members in a vector in insertion order, so they
 * can be listed in that order; its entry methods update the map and the vector together.
 */
package com.syrenix.dsm;

import java.util.Enumeration;
import java.util.Vector;

public final class OrderedMap extends KeyedMap {

  private Vector order = new Vector();
  
  @Override
  public Object clone() {
    OrderedMap copy = (OrderedMap) super.clone();
    // The vector is cloned too, so changes to the copy's order do not reach this map.
    copy.order = (Vector) order.clone();
    return copy;
  }
  
  @Override
  public void clear() {
    super.clear();
    order.clear();
  }

  @Override
  public Member putEntry(Member value) {
    Member member = (Member) put(value.getName(), value);
    // A replaced member takes the old one's slot, so the order follows the name's first insertion:
    // putting a, b, then a again gives a (new), b.
    if (member != null)
      order.set(order.indexOf(member), value);
    else
      order.add(value);
    return member;
  }

  @Override
  public void addIfAbsent(Member value) {
    String key = value.getName();
    if (!containsKey(key)) {
      put(key, value);
      order.add(value);
    }
  }

  @Override
  public void removeEntry(Member value) {
    Member member = (Member) remove(value.getName());
    // When the name was absent, member is null; the vector never holds null, so nothing is
    // removed.
    order.removeElement(member);
  }

  @Override
  public void removeKey(String key) {
    Member member = (Member) remove(key);
    order.removeElement(member);
  }

  public Enumeration orderedEntries() {
    return order.elements();
  }

  public Enumeration orderedKeys() {
    // Names are copied into a new vector, so later changes to the map do not alter the returned
    // enumeration.
    Vector keys = new Vector();
    int size = order.size();
    for (int n = 0; n < size; n++) {
      keys.add(((Member) order.get(n)).getName());
    }
    return keys.elements();
  }
  
}
