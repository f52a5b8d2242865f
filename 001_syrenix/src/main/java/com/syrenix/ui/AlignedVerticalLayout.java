package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Standard Swing <code>LayoutManager</code> to arrange a vertical list
 * of components.  Selected differences from a usual <code>BoxLayout</code>
 * include excluding the invisible components from the layout, the resulting
 * components not stretching past the width of the container except in
 * "fill" mode, and alignment option with default "left" alignment rather
 * than centered.
 */
public final class AlignedVerticalLayout implements LayoutManager {

    /** Left alignment.   */
    public static final int ALIGN_LEFT = 0;

    /** Center alignment.    */
    public static final int ALIGN_CENTER = 1;

    /** Right alignment.  */
    public static final int ALIGN_RIGHT = 2;

    /** Stretch to container width. */
    public static final int ALIGN_FILL = 3;

    private int alignment;
    private int gap;

    /**
     * Constructs the list layout with no gap.
     */
    public AlignedVerticalLayout() {
        gap = 0;
        alignment = ALIGN_LEFT;
    }

    /**
     * Constructs the list layout with default left alignment.
     *
     * @param gap The vertical gap between elements, in pixels.
     */
    public AlignedVerticalLayout(int gap) {
        this.gap = gap;
        alignment = ALIGN_LEFT;
    }

    /**
     * Constructs the list layout.
     *
     * @param gap The vertical gap between elements, in pixels.
     * @param alignment The alignment.
     *
     * @see #ALIGN_LEFT
     * @see #ALIGN_CENTER
     * @see #ALIGN_RIGHT
     * @see #ALIGN_FILL
     */
    public AlignedVerticalLayout(int gap, int alignment) {
        this.gap = gap;
        this.alignment = alignment;
    }

    /**
     * Returns the alignment.
     *
     * @see #ALIGN_LEFT
     * @see #ALIGN_CENTER
     * @see #ALIGN_RIGHT
     * @see #ALIGN_FILL
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets alignment
     *
     * @param alignment The alignment.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Computes the preferred (or minimum) size of the visible components
     * stacked vertically with gaps, plus the insets.
     */
    private Dimension computeSize(Container parent, boolean max) {
        // The tree lock keeps the component list from changing while it is measured.
        synchronized (parent.getTreeLock()) {
            Dimension dim = new Dimension();
            boolean first = true;
            for (int i = parent.getComponentCount() - 1; i >= 0; i--) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    // max selects preferred sizes; otherwise minimum sizes are used.
                    Dimension d = (max ? c.getPreferredSize() : c.getMinimumSize());
                    // Gaps go only between visible components. For example, heights 20 and 30 with
                    // a gap of 5 give 55 before insets.
                    if (first) {
                        first = false;
                    } else {
                        dim.height += gap;
                    }
                    dim.height += d.height;
                    if (dim.width < d.width) {
                        dim.width = d.width;
                    }
                }
            }
            Insets i = parent.getInsets();
            dim.width += (i.left + i.right);
            dim.height += (i.top + i.bottom);
            return dim;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Dimension preferredLayoutSize(Container parent) {
        return computeSize(parent, true);
    }

    /**
     * {@inheritDoc}
     */
    public Dimension minimumLayoutSize(Container parent) {
        return computeSize(parent, false);
    }

    /**
     * Returns the maximum layout size, which is unbounded.
     */
    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * {@inheritDoc}
     */
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets i = parent.getInsets();
            // maxW is the width available inside the insets.
            int maxW = parent.getWidth() - i.left - i.right;
            int maxH = parent.getHeight() - i.top - i.bottom;
            int nComp = parent.getComponentCount();
            int x0 = i.left;
            int y = i.top;
            boolean first = true;
            for (int k = 0; k < nComp; k++) {
                Component c = parent.getComponent(k);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    int w;
                    int x = x0;
                    // Only FILL stretches a component. Every other mode caps the width at the
                    // container width and never widens it.
                    if (alignment == ALIGN_FILL) {
                        w = maxW;
                    } else {
                        w = Math.min(maxW, d.width);
                        // Any alignment value not handled here behaves as left alignment.
                        switch (alignment) {
                            case ALIGN_CENTER:
                                // For example, with maxW 200 and w 50, the component is shifted by
                                // 75.
                                x += (maxW - w) / 2;
                                break;
                            case ALIGN_RIGHT:
                                x += (maxW - w);
                                break;
                        }
                    }
                    // The height is always the preferred height, and components are stacked
                    // regardless of the container's height.
                    c.setSize(w, d.height);
                    c.setLocation(x, y);
                    y += d.height + gap;
                }
            }
        }
    }

    /**
     * No per-component bookkeeping is needed, because layout reads the container's children each
     * time.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }
}
