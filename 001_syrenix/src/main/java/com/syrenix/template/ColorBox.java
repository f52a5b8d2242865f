/*
 * A bordered element that reads its alignment, line width and colour from its format by fixed ids.
 * The constructor puts flag 32 and a default of Integer 1 on one format item. Copies go through
 * the private copy constructor. Every category gets the paragraph child types.
 */
package com.syrenix.template;

import java.awt.Color;

/**
 * 색상 상자 구성요소.
 */
public class ColorBox extends BorderedElement
{
    /**
     * 생성자.
     */
    public ColorBox()
    {
        // The fetched item is cast to Operator, so a format item of any other class makes the
        // constructor throw ClassCastException.
        Operator op = (Operator) super.format.getItem(
            67108867);
        op.setFlag(32, true);
        op.setDefaultValue(new Integer(1));
    }

    private ColorBox(ColorBox other)
    {
        super(other);
    }

    public int getAlign()
    {
        return super.format.getInt(
            268435457);
    }

    /**
     * 선의 굵기.
     */
    public float getLineWidth()
    {
        return super.format.getFloat(
            268435458);
    }

    /**
     * 현재 지정된 색상.
     */
    public Color getColor()
    {
        return super.format.getColor(
            268435459);
    }

    // --------------------------------------------------------

    public int getComponentType()
    {
        return 7;
    }

    public TemplateComponent copy()
    {
        return new ColorBox(this);
    }

    // --------------------------------------------------------

    public int[] getChildTypes(int category)
    {
        // The category argument is ignored, so every category gets the same list.
        return ElementTypes.TYPES_PARAGRAPH;
    }
}
