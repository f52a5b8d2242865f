package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;

/**
 * Base implementation of DSM that serves as its own FlexQuery context.
 *
 */
public abstract class AbstractDSM implements DSM, FlexQueryContext {


    /**
     * Returns name of specified underlying DSM implementation
     *
     * @return the name
     */
    public String getDSMName() {
        // The name is null unless a subclass overrides this.
        return null;
    }

    //-----------------------------------
    // DSM Context members

    public FlexQueryContext[] getContexts() {
        // A new one-item array holding this DSM on every call, so changing the array has no effect
        // on the DSM.
        return new FlexQueryContext[]{this};
    }

    public CustomDSMElement getCustomImplementation() throws DSMException {
        // Every call fails. Subclasses that support #CUSTOM elements must override this.
        throw new DSMException("#CUSTOM elements are not supported !");
    }

    //-----------------------------------
    // DSM members

    public void initialize() {
        // do nothing by default
    }

    //-----------------------------------
    // DSM context members

    public String getNameAt(int itemIndex) {
        // Null for every index.
        return null;
    }
}
