package com.syrenix.rtf;

import com.syrenix.generator.GeneratorContext;
import com.syrenix.engine.option.OptionEntry;

/***
 * Base class for RTF handlers. It keeps the parent handler
 * and its writer.
 */
abstract class RtfBaseHandler extends OptionEntry {

    protected RtfHandler parent;

    protected RtfWriter contentState; // a shortcut to the parent's writer
    protected boolean initialFlag;
    protected boolean pendingFlag;

    protected boolean finished;

    /***
     * Attaches this handler to the given parent.
     * 
     * @param parent  the parent of the current handler.
     */
    protected void attach(RtfHandler parent) {
        this.parent = parent;
        this.contentState = parent.writer;

        this.initialFlag = this.pendingFlag = parent.getInitialFlag();
        this.finished = false;
    }

    /***
     * Handles the given generator context.
     */
    protected abstract void handleElement(GeneratorContext genState);

    /***
     * Resets the state of the handler.
     * This method does nothing by default.
     */
    protected void reset() {
    }

    /***
     * Sets the pending flag.
     * 
     * @param pendingFlag  the new value of the flag.
     */
    protected void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }
}
