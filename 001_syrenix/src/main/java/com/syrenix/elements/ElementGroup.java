/*
 * Groups an element type with the field paths, held as ArrayKeys, under which it appears, plus an
 * optional parent and a kind flag.
 */
package com.syrenix.elements;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Internal helper class - carries element and its members.
 */
final class ElementGroup
{
  static final int KIND_PLAIN    = 1;
  static final int KIND_LINK     = 2;

  int elemKind; // KIND_PLAIN or KIND_LINK

  ElementType element = null; // grouped element
  Vector members = new Vector(); // of ArrayKey
  ElementType parent = null; // parent element


  ElementGroup(ElementType element, ArrayKey member, ElementType parent)
  {
    this.elemKind = KIND_PLAIN;
    this.element = element;
    this.members.add(member);
    this.parent = parent;
  }


  ElementGroup(ElementGroup prev) // copies element and parent, not the members
  {
    // The copy is always plain, whatever the kind of prev.
    this.elemKind = KIND_PLAIN;
    this.element = prev.element;
    this.parent = prev.parent;
  }


  ElementGroup(ElementType element, int kind)
  {
    this.elemKind = kind;
    this.element = element;
  }


  public String getElementName() {  return element.getName();  }


  public Enumeration getMembers()
  {
    return members.elements();
  }


  public void addMember(ArrayKey member)
  {
    // Duplicates are skipped by content, because ArrayKey compares its entries, so two keys for
    // the same path are stored once.
    if (members.indexOf(member) < 0)
      members.add(member);
  }


  public void addMembers(Vector memberVect)
  {
    Enumeration e = memberVect.elements();
    while (e.hasMoreElements()) {
      ArrayKey member = (ArrayKey) e.nextElement();

      if (members.indexOf(member) < 0)
        members.add(member);
    }
  }

}
