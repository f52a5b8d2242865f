package com.syrenix.api.dsm;

import com.syrenix.api.generator.ProgressIndicator;

/**
 * The type of a DSM.
 */

public interface DSMType {

    /**
     * Class constant for this interface, implicitly public static final.
     */
    public static final Class typeClass = DSMType.class;

    /**
     * Loads this type from the given source.
     *
     * @param src Input DSM Source
     */
    void loadFrom(DSMSource src) throws DSMException;

    public String getRootTypeName();

    public DSMElementType[] getElementTypes();

    public boolean isComplex();

    public Class[] getCompatibleClasses(Class objectClass);

    /**
     * Creates a DSM from an argument array, reporting progress to the given indicator.
     */
    public DSM create(Object[] args, ProgressIndicator progress) throws DSMException;

    public DSMImageProvider getImageProvider();

    public boolean hasProviderClass(String className);

    /**
     * The code-to-class and class-to-code mappings are not inverses in AbstractDSMType. TYPE_TIME
     * maps to DATE_CLASS, which maps back to TYPE_DATE.
     */
    public Class getClassForCode(int code);

    public int getCodeForClass(Class objectClass);

    public int getDefaultLength();

    public int getOptions();

}
