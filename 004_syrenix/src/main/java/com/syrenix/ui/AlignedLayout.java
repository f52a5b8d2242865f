package com.syrenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Implements an aligned layout. The first component of the container is
 * aligned horizontally and vertically within the available space, using no
 * more than its preferred dimensions unless it is set to fill the space.
 */
public final class AlignedLayout
	implements LayoutManager {
	/** Component aligned to start edge. */
	public static final int ALIGN_START = 0;

	/** Component aligned to end edge. */
	public static final int ALIGN_END = 1;

	/** Component aligned to top edge. */
	public static final int ALIGN_TOP = 2;

	/** Component aligned to bottom edge. */
	public static final int ALIGN_BOTTOM = 3;

	/** Component centered along axis. */
	public static final int ALIGN_CENTER = 4;

	/** Component to fill the alignment edges. */
	public static final int ALIGN_FILL = 5;

	/** Array of horizontal alignment options. */
	public static final int[] HORIZONTAL_OPTIONS =
		{ ALIGN_START, ALIGN_CENTER, ALIGN_END };

	/** Array of vertical alignment options. */
	public static final int[] VERTICAL_OPTIONS =
		{ ALIGN_TOP, ALIGN_CENTER, ALIGN_BOTTOM };

	/** The horizontal alignment to use. Defaults to ALIGN_CENTER. */
	private int horizontalAlign;

	/** The vertical alignment to use. Defaults to ALIGN_CENTER. */
	private int verticalAlign;

	/**
	 * Percentage of available width to use for the width of the aligned
	 * component. If this is greater than 0, the component's width will be
	 * constrained by this value; otherwise, the component's preferred width
	 * will be used. The default value is zero.
	 */
	private float widthPercent = 0f;

	/**
	 * Percentage of available height to use for the height of the aligned
	 * component. If this is greater than 0, the component's height will be
	 * constrained by this value; otherwise, the component's preferred height
	 * will be used. The default value is zero.
	 */
	private float heightPercent = 0f;

	/**
	 * Whether the aspect ratio is kept. If set to true and widthPercent is
	 * used, the height of the component will be set to keep the same ratio of
	 * preferred width to preferred height. Likewise if set to true and
	 * heightPercent is used, the width of the component will be set to keep
	 * the same ratio of preferred width to preferred height. If both are
	 * used, heightPercent is applied last.
	 */
	private boolean keepAspect = false;

	/**
	 * Constructs a layout with ALIGN_CENTER for both horizontal and vertical
	 * alignments.
	 */
	public AlignedLayout() {
		horizontalAlign = ALIGN_CENTER;
		verticalAlign = ALIGN_CENTER;
	}

	/**
	 * Constructs a layout with the desired alignments.
	 *
	 * @param horizontalAlign
	 *        The horizontal alignment to use.
	 * @param verticalAlign
	 *        The vertical alignment to use.
	 */
	public AlignedLayout(
		int horizontalAlign, int verticalAlign) {
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
	}

	/**
	 * Returns the horizontal alignment to use.
	 *
	 * @return The horizontal alignment.
	 */
	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	/**
	 * Sets the horizontal alignment to use.
	 *
	 * @param horizontalAlign
	 *        The horizontal alignment to use.
	 */
	public void setHorizontalAlign(int horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	/**
	 * Returns the vertical alignment to use.
	 *
	 * @return The vertical alignment.
	 */
	public int getVerticalAlign() {
		return verticalAlign;
	}

	/**
	 * Sets the vertical alignment to use.
	 *
	 * @param verticalAlign
	 *        The vertical alignment to use.
	 */
	public void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	/**
	 * Sets the percentage of available width to use for the width of the
	 * aligned component. If this is greater than 0, the component's width will
	 * be constrained by this value; otherwise, the component's preferred width
	 * will be used.
	 *
	 * @param widthPercent
	 *        The percentage of available width.
	 */
	public void setWidthPercent(float widthPercent) {
		this.widthPercent = widthPercent;
	}

	/**
	 * Sets the percentage of available height to use for the height of the
	 * aligned component. If this is greater than 0, the component's height
	 * will be constrained by this value; otherwise, the component's preferred
	 * height will be used.
	 *
	 * @param heightPercent
	 *        The percentage of available height.
	 */
	public void setHeightPercent(float heightPercent) {
		this.heightPercent = heightPercent;
	}

	/**
	 * Sets whether the aspect ratio is preserved if either widthPercent or
	 * heightPercent are used.
	 *
	 * @param keepAspect
	 *        true to keep the size proportional (default is false).
	 */
	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	/**
	 * Computes the size necessary to display the component.
	 *
	 * @param container
	 *        The container to use.
	 * @param preferred
	 *        If true, returns the container's preferred size; if false,
	 *        returns its minimum size.
	 *
	 * @return The size necessary to display the component.
	 */
	private Dimension computeSize(Container container, boolean preferred) {
		// The tree lock keeps the child list and sizes stable while they are read, as layout
		// managers must.
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			Dimension size =
				new Dimension(
					insets.left + insets.right, insets.top + insets.bottom);
			// Only the first child counts. Any other children are neither measured nor positioned.
			if (container.getComponentCount() > 0) {
				Component component = container.getComponent(0);
				// An invisible child contributes nothing, so the size is just the insets.
				if (component.isVisible()) {
					Dimension aligneeSize =
						preferred
							? component.getPreferredSize()
							: component.getMinimumSize();
					size.width += aligneeSize.width;
					size.height += aligneeSize.height;
				}
			}
			return size;
		}
	}

	/**
	 * Returns the preferred component size.
	 *
	 * @param container
	 *        The container to get the size for.
	 *
	 * @return The preferred size.
	 */
	public Dimension preferredLayoutSize(Container container) {
		return computeSize(container, true);
	}

	/**
	 * Returns the minimum component size.
	 *
	 * @param container
	 *        The container to get the size for.
	 *
	 * @return The minimum size.
	 */
	public Dimension minimumLayoutSize(Container container) {
		return computeSize(container, false);
	}

	/**
	 * Performs the component layout.
	 *
	 * @param container
	 *        The container to lay out.
	 */
	public void layoutContainer(Container container) {
		synchronized (container.getTreeLock()) {
			Insets insets = container.getInsets();
			int availableWidth =
				container.getWidth() - (insets.left + insets.right);
			int availableHeight =
				container.getHeight() - (insets.top + insets.bottom);
			if (container.getComponentCount() > 0) {
				Component aligneeComponent = container.getComponent(0);
				if (aligneeComponent.isVisible()) {
					Dimension preferredSize =
						aligneeComponent.getPreferredSize();
					// The preferred width and height include the insets of
					// the component. To keep the aspect ratio, the insets are
					// removed when calculating the ratio of the two
					// dimensions to one another.
					int wExtra, hExtra;
					if (aligneeComponent instanceof JComponent) {
						Insets componentInsets =
							((JComponent)aligneeComponent).getInsets();
						wExtra = componentInsets.left + componentInsets.right;
						hExtra = componentInsets.top + componentInsets.bottom;
					}
					else {
						wExtra = hExtra = 0;
					}
					// The ratio excludes the component's own insets. For example, 220x120
					// preferred with 10+10 insets on each axis gives 200 / 100 = 2.0.
					float ratio =
						(float)(preferredSize.width - wExtra) /
						(float)(preferredSize.height - hExtra);
					int width = preferredSize.width;
					int height = preferredSize.height;
					if (widthPercent > 0f) {
						// The percent is on a 0-100 scale and can only shrink the preferred width.
						// For example, 50% of 500 is 250, so a preferred 300 becomes 250.
						width =
							Math.min(
								(int)(availableWidth * widthPercent / 100f),
								width);
						if (keepAspect) {
							// With the ratio above, a width of 250 gives a height of (250 - 20) /
							// 2.0 + 20 = 135.
							height = (int)((width - wExtra) / ratio) + hExtra;
						}
					}
					// This runs after the width step, so with keepAspect the height percent
					// decides the final width.
					if (heightPercent > 0f) {
						height =
							Math.min(
								(int)(availableHeight * heightPercent / 100f),
								height);
						if (keepAspect) {
							width = (int)((height - hExtra) * ratio) + wExtra;
						}
					}
					// The size never exceeds the available space, so the offsets below are not
					// negative when the space is positive.
					int horizontalFill = Math.min(availableWidth, width);
					int verticalFill = Math.min(availableHeight, height);

					int x = insets.left;
					int y = insets.top;
					// Values not listed here, such as the vertical constants, leave x at
					// insets.left.
					switch (horizontalAlign) {
						case ALIGN_END:
							x += availableWidth - horizontalFill;
							break;
						case ALIGN_CENTER:
							// Integer division puts an odd leftover pixel on the right.
							x += (availableWidth - horizontalFill) / 2;
							break;
						case ALIGN_START:
						// x = insets.left
							break;
						// Fill ignores the computed width and spans the whole available width from
						// insets.left.
						case ALIGN_FILL:
							horizontalFill = availableWidth;
							break;
					}
					switch (verticalAlign) {
						case ALIGN_BOTTOM:
							y += availableHeight - verticalFill;
							break;
						case ALIGN_CENTER:
							y += (availableHeight - verticalFill) / 2;
							break;
						case ALIGN_TOP:
						// y = insets.top
							break;
						case ALIGN_FILL:
							verticalFill = availableHeight;
							break;
					}
					aligneeComponent.setSize(horizontalFill, verticalFill);
					aligneeComponent.setLocation(x, y);
				}
			}
		}
	}

	/**
	 * Placement does not depend on per-component constraints, so there is nothing to record.
	 */
	public void addLayoutComponent(String name, Component component) {
	}

	public void removeLayoutComponent(Component component) {
	}
}
