package com.syrenix.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty icon useful for indenting content in trees, cells, tool tips, etc.
 */
public final class Indent
	implements Icon {

	//----------------------------------------------------------------------------
	// Instance data
	//----------------------------------------------------------------------------

	/** Width of empty space. */
	public int width;

	/** Height of empty space. */
	public int height;

	//----------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------

	/** Constructs an empty icon with a width and height of zero. */
	public Indent() {

		// A zero-size icon takes no space but still counts as an icon for layout.
		width = 0;
		height = 0;
	}

	/**
	 * Constructs an empty icon with a given width and height.
	 *
	 * @param width
	 *        The icon width.
	 * @param height
	 *        The icon height.
	 */
	public Indent(int width, int height) {

		// The sizes are not checked. The public fields can change later, and the new values are
		// used on the next size query.
		this.width = width;
		this.height = height;
	}

	/**
	 * Nothing to paint for this icon.
	 * 
	 * @param c
	 *        The component to paint on.
	 * @param g
	 *        The graphics context to paint with.
	 * @param x
	 *        The x position to paint at.
	 * @param y
	 *        The y position to paint at.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	}

	/**
	 * Returns the icon's width.
	 *
	 * @return an int specifying the fixed width of the icon.
	 */
	public int getIconWidth() {

		// This is read on every layout, so a change to the field takes effect then.
		return width;
	}

	/**
	 * Returns the icon's height.
	 *
	 * @return an int specifying the fixed height of the icon.
	 */
	public int getIconHeight() {

		return height;
	}
}
