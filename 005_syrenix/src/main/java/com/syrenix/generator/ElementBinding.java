/*
 * Pairs an ElementNode with the data inherited from ImageInfo.
 */
package com.syrenix.generator;

import com.syrenix.render.ElementNode;
/*-----------------------------------------------------------*
 | A binding for an element                                  |
 *-----------------------------------------------------------*/
public final class ElementBinding extends ImageInfo
{
    public ElementNode element; // reference to an element context

    public ElementBinding (ElementNode element)
    {
        super();
        this.element = element;
    }
    public ElementBinding (ElementNode element, String path, int bookmarkRefs)
    {
        super(path);
        this.element = element;
        // The bookmarkRefs value is kept in the inherited flags field.
        this.flags = bookmarkRefs;
    }
    public ElementBinding (ElementBinding orig, String path)
    {
        super(orig, path);
        // The copy shares the same element reference, while ImageInfo receives the original and
        // the new path.
        element = orig.element;
    }
}
