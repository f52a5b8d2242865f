/*
 * One area of an image map: a rectangle in the image, paired with the GOM element it stands for.
 */
package com.syrenix.api.generator;

import java.awt.Rectangle;

/**
 * Image map area.
 */

public interface GOMImageMapArea
{
    // class/array constants
    public final static Class CLASS = GOMImageMapArea.class;
    public final static Class ARRAY = GOMImageMapArea[].class;

    Rectangle getBounds();

    GOMElement getElement();
}
