/*
 * Gives GOMContext implementations a base in which every accessor declared here answers null. The
 * two exceptions are getDsmType, which reads the type from getTemplate(), and getDSM, which
 * forwards to getDsm. A subclass therefore overrides only what its context actually holds. Callers
 * of any method it leaves alone must handle null, including the array getters, which return null
 * rather than an empty array.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;

/**
 * Abstract base class for GOM contexts whose accessors return null
 * by default.
 */
public abstract class AbstractGOMContext implements GOMContext {
    public GOMElement getContextElement() {
        return null;
    }

    public GOMElement getImageMapElement() {
        return null;
    }

    public GOMElement getRootElement() {
        return null;
    }

    public GOMContext getParentContext() {
        return null;
    }

    public GOMContext getRootContext() {
        return null;
    }

    public GOMContext getMainContext() {
        return null;
    }

    public GOMIterator getIterator() {
        return null;
    }

    public GOMIterator[] getIterators() {
        return null;
    }

    public GOMSectionBlock getSectionBlock() {
        return null;
    }

    public GOMSectionBlock[] getSectionBlocks() {
        return null;
    }

    public GOMStockSection getStockSectionCall() {
        return null;
    }

    public GOMStockSection[] getStockSectionCalls() {
        return null;
    }

    public GOMOutputInfo getOutputInfo() {
        return null;
    }

    public ProgressIndicator getProgressIndicator() {
        return null;
    }

    public GOMElement createElement( DSMElement _dsmElement ) {
        return null;
    }

    public DSMType getDsmType() {
        // This is the one accessor that depends on state: if a subclass's getTemplate() returns
        // null, this call throws NullPointerException.
        return getTemplate().getDsmType();
    }

    public DSM getDsm() {
        return null;
    }

    /**
     * The GOMContext name of getDsm.
     */
    public DSM getDSM() {
        // Overriding getDsm is enough, since both spellings then give the same value.
        return getDsm();
    }

    public String getNameAt( int _index ) {
        return null;
    }
}
