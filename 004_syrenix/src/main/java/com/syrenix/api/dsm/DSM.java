package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

/**
 * General DSM (data source model) interface.
 */

public interface DSM {

    /**
     * Class constant for this interface. Interface fields are implicitly public, static and final.
     * AbstractDSM serves as its own single FlexQuery context, and its initialize and
     * getCustomImplementation defaults do nothing and throw respectively.
     */
    public static final Class dsmClass = DSM.class;

    /**
     * Gets the DSM implementation name.
     *
     * @return the DSM implementation name
     */
    String getDSMName();

    /**
     * Return this DSM Type
     *
     * @return This DSM type
     */
    DSMType getType();

    /**
     * Gets this DSM root element
     *
     * @return the root element
     */
    DSMElement getRootElement();

    /**
     * Finds the DSM element by the given path.
     *
     * @param path          the path to lookup
     * @param target_type   the target type
     * @return the element found
     */
    DSMElement findElement(Object path, GOMElementType[] target_type);

    /**
     * Gets the array of FlexQueryContexts related to this DSM.
     */
    FlexQueryContext[] getContexts();

    /**
     * Gets the implementation of #CUSTOM elements.
     *
     * @throws DSMException
     */
    CustomDSMElement getCustomImplementation() throws DSMException;

    /**
     * Initializes this DSM.
     *
     * @throws DSMException
     */
    void initialize() throws DSMException;

    /**
     * Releases what this DSM holds once its caller is done with it. Nothing by default;
     * an implementation holding resources (e.g. XmlDSM) frees them here.
     */
    default void dispose() throws DSMException {
    }
}
