/*
 * A FileAttachment that also carries the ElementNode it points at. Its constructors take the bare
 * node, a node with a destination and format mode, or another reference copied under a new
 * destination.
 */
package com.syrenix.render;

//-----------------------------------------------------------------------------
public final class ListItemReference extends FileAttachment {
//-----------------------------------------------------------------------------
  public ElementNode target;
//-----------------------------------------------------------------------------
  public ListItemReference(final ElementNode e) {
    target = e;
  }
//-----------------------------------------------------------------------------
  public ListItemReference(final ElementNode e, final String dst, final int mode) {
    super(dst);
    target = e;
    // format is assigned after super(dst), so mode replaces any value the base constructor set.
    this.format = mode;
  }
//-----------------------------------------------------------------------------
  public ListItemReference(final ListItemReference other, final String dst) {
    super(other, dst);
    // The copy shares the same target node object rather than duplicating it.
    target = other.target;
  }
//-----------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
