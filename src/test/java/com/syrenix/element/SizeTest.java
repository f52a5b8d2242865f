package com.syrenix.element;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The room a document's layout gets, the page size less the page margins
 * (ElementImageGenerator.createRenderState, the width of the outermost layout).
 */
public class SizeTest {

    @Test
    public void pageMarginsComeOffTheirOwnSides() {
        Size page = new Size(100, 50);
        page.subtractMargins(new Margins(10, 1, 20, 2)); // left, top, right, bottom
        assertEquals(70, page.width, 0);
        assertEquals(47, page.height, 0);
    }
}
