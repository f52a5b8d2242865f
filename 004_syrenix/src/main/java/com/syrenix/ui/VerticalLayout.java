package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class VerticalLayout implements LayoutManager {
  // Well known alignment values.
  public static final int LEFT = 0; //default
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  /**
   * FILL stretches each child to the container width. It is not listed in VALID_ALIGNMENTS.
   */
  public static final int FILL = 3;

  // Array of the alignment values LEFT, CENTER and RIGHT.
  public static final int[] VALID_ALIGNMENTS = {
    LEFT, CENTER, RIGHT
  };

  // Members.
  private int alignment;
  private int gap;

  // Constructs this layout with default no gap and left alignment.
  public VerticalLayout() {
    this.gap = 0;
    this.alignment = LEFT;
  }

  // Constructs this layout with the specified gap between widgets and
  // default left alignment.
  public VerticalLayout(int gap) {
    this.gap = gap;
    this.alignment = LEFT;
  }

  // Constructs this layout with the specified gap between widgets and
  // alignment.
  public VerticalLayout(int gap, int alignment) {
    this.gap = gap;
    this.alignment = alignment;
  }

  // Returns the current alignment.
  public int getAlignment() {
    return alignment;
  }

  // Sets the specified alignment.
  public void setAlignment(int alignment) {
    // Takes effect at the next layoutContainer call.
    this.alignment = alignment;
  }

  // Helper method computing the minimum or preferred size over all
  // visible components in the target container.
  private Dimension computeSize(Container target, boolean preferred) {
    Dimension size = null;
    // The tree lock keeps the component list stable while sizes are read.
    synchronized (target.getTreeLock()) {
      size = new Dimension(); //fits exactly all children
      boolean isFirst = true;
      int m = target.getComponentCount();
      // Gaps fall only between visible children. For example, heights 20, 30 and 10 with gap 5
      // give 70 plus insets.
      while (--m >= 0) {
        Component child = target.getComponent(m);
        if (!child.isVisible())
          continue;
        Dimension d = preferred ? child.getPreferredSize() : child.getMinimumSize();
        if (isFirst)
          isFirst = false;
        else
          size.height += gap;
        size.height += d.height;
        if (size.width < d.width)
          size.width = d.width;
      }

      // Add insets.
      Insets insets = target.getInsets();
      size.width += (insets.left + insets.right);
      size.height += (insets.top + insets.bottom);
    }
    return size;
  }

  // Returns the preferred dimensions for this layout.
  public Dimension preferredLayoutSize(Container target) {
    return computeSize(target, true);
  }

  // Returns the minimum dimensions needed to layout the components.
  public Dimension minimumLayoutSize(Container target) {
    return computeSize(target, false);
  }

  // Returns the maximum dimensions for this layout.
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  // Lays out the components in the specified target container.
  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int containerWidth = target.getWidth() - insets.left - insets.right; //x to x + width
      int number = target.getComponentCount();
      int y = insets.top; //top alignment

      for (int i = 0; i < number; ++i) {
        // Skip invisible components.
        Component child = target.getComponent(i);
        if (!child.isVisible())
          continue;

        // Get size and alignment and layout logic.
        Dimension childSize = child.getPreferredSize();
        int x = insets.left;
        int width;
        if (alignment == FILL)
          width = containerWidth;
        else {  //LEFT, CENTER or RIGHT
          // A child wider than the container is narrowed to the container width.
          width = Math.min(containerWidth, childSize.width);
          // Any value other than CENTER or RIGHT keeps the child at the left inset.
          switch (alignment) {
            case CENTER:
              // Integer division: a container 101 wide with a child 50 wide gives an offset of 25.
              x += (containerWidth - width)/2;
              break;
            case RIGHT:
              x += (containerWidth - width);
              break;
          }
        }

        // Layout component and advance current position.
        child.setSize(width, childSize.height);
        child.setLocation(x, y);
        // The gap after the last visible child is never used for layout.
        y += (childSize.height + gap);
      }
    }
  }

  // Required by LayoutManager.
  public void addLayoutComponent(String name, Component comp) {
    // Do nothing.
  }

  // Required by LayoutManager.
  public void removeLayoutComponent(Component comp) {
    // Do nothing.
  }
}
