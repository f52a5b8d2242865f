/*
 * Layout cell carrying the span, alignment, width, weight, ratio and padding settings for one
 * element in a layout, with operations to copy a cell or merge another cell into it.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.BorderedElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.settings.BaseElement;
import com.syrenix.settings.PropertyChooser;

public final class LayoutCell extends BaseElement {

    /**
     * Rank of each alignment value 0, 1 and 2 for merge: 1 ranks highest, then 0, then 2. An
     * alignment outside 0..2 makes merge throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ALIGNMENT_PRIORITY = {1, 2, 0};

    int startRow = 0;

    int rowSpan = 0;

    public int index;

    public int columnSpan = 0;

    public int stretch = 1;

    public float minWidth;

    public int alignment;

    public float weight;

    public float ratio;

    public int padding;

    public boolean dirty = false;

    float baseWidth, baseHeight;

    LayoutCell() {
    }

    LayoutCell(BorderedElement element, float base) {
        super(element);
        baseWidth = base;
        baseHeight = element.getStyle();
        alignment = element.getProperty(134217729);
    }

    public LayoutCell(PropertyChooser properties) {
        super(properties);
    }

    public void applyFrame(PropertyChooser chooser) {
        applyChooser(chooser);
    }

    public PropertyChooser getFrame() {
        return getChooser();
    }

    GOMElementImpl resolveElement(GeneratorContextImpl gce) throws GeneratorException {
        return ((RendererHolder)getFrame()).getRenderer().getContext(gce);
    }

    /**
     * Takes the frame and the span, size and alignment fields from the other cell and clears
     * dirty; index, stretch and the base sizes are left unchanged.
     */
    void copyFrom(LayoutCell other) {
        applyFrame(other.getFrame());
        columnSpan = other.columnSpan;
        startRow = other.startRow;
        rowSpan = other.rowSpan;
        alignment = other.alignment;
        minWidth = other.minWidth;
        weight = other.weight;
        ratio = other.ratio;
        padding = other.padding;
        dirty = false;
    }

    void merge(LayoutCell other) {
        columnSpan += other.columnSpan;
        rowSpan += other.rowSpan;
        weight += other.weight;
        padding += other.padding;
        ratio = ArrayUtil.roundTo(ratio + other.ratio, 1);
        // Sums spans, weight and padding, rounds the summed ratio, and keeps the higher-ranked
        // alignment. For example, merging alignment 2 into 0 keeps 0, while merging 1 into 0 gives
        // 1.
        if (ALIGNMENT_PRIORITY[alignment] < ALIGNMENT_PRIORITY[other.alignment])
            alignment = other.alignment;
    }

}
