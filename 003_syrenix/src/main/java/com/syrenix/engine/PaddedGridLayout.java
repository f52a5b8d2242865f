package com.syrenix.engine;

import java.awt.GridLayout;

/**
 * A one-column grid whose cells are separated by the given horizontal and vertical gaps; each
 * component is stretched to the width of the container.
 */
public class PaddedGridLayout extends GridLayout
{
	public PaddedGridLayout(int hgap, int vgap)
	{
		super(0, 1, hgap, vgap);
	}
}
