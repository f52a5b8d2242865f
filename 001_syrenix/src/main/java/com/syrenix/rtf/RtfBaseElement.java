package com.syrenix.rtf;

import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.settings.BaseElement;

/**
 * RtfBaseElement is the base class for RTF elements.  It provides basic functionality
 * used by the different RTF element handlers.
 */
abstract class RtfBaseElement extends BaseElement {

    // Parent write state.
    protected RtfWriteState parent;

    // Style sheet information being used by the document being generated.
    protected RtfStyleWriter info;

    // Initialised from the write state's top-level flag.
    protected boolean styled;

    // Indicates if this element is suppressed.
    protected boolean suppressed;

    // Indicates that rendering of this element has finished.
    protected boolean finished;

    /**
     * Attaches this element to a write state.
     * @param wt The write state used for generating the RTF.
     */
    protected void attach(RtfWriteState wt)
    {
        parent = wt;
        info = wt.document;
        styled = suppressed = wt.isTopLevel();
        finished = false;
    }

    /**
     * Handles the given context.
     *
     * @param gc the content being written.
     */
    protected abstract void handle(GeneratorContextImpl gc);

    /**
     * Resets this element; does nothing by default.
     */
    protected void reset() {}

    /**
     * Sets whether this element is suppressed.
     *
     * @param on true if the element has been hidden.
     */
    protected void setSuppressed(boolean on)
    {
        suppressed = on;
    }

}
