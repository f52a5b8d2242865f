package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;

import java.awt.Shape;

/**
 * An interface for user components capable of painting elements
 * within a shape.
 */

public interface ShapeElementPainter {
    /**
     * Paints the element within the given shape.
     */
    void paint( Shape _page, DSMElement _shapeElement ) throws Exception;
}
