/*
 * Default DSMType with no image provider and no options, which maps between DSMConstants type
 * codes and the Java classes in QueryConstants. getClassForCode and getCodeForClass are not
 * inverses: several codes share one class, and subclasses of the number, date and binary classes
 * are folded into a single code.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.QueryConstants;

/**
 * Base implementation of DSMType with default behaviour.
 */
public abstract class AbstractDSMType implements DSMType {

    //--------------------
    // DSMType members

    public boolean isComplex() {
        return false;
    }

    /**
     * Returns a one-element array holding the given class itself.
     */
    public Class[] getCompatibleClasses(Class objectClass) {
        // override this method
        return new Class[]{objectClass};
    }

    public DSMImageProvider getImageProvider() {
        return null;
    }

    public boolean hasProviderClass(String className) {
        // Compares the provider's fully qualified class name. A null provider gives false, so with
        // the default getImageProvider this is always false.
        DSMImageProvider ip = getImageProvider();
        return ip != null && ip.getClass().getName().equals(className);
    }

    /**
     * VOID and UNKNOWN give null, and DATE, TIME and DATETIME all give DATE_CLASS. ID, IDREF,
     * QNAME, OBJECT and any unlisted number give OBJECT_CLASS. For example, 11 (TYPE_IDREF)
     * returns QueryConstants.OBJECT_CLASS.
     */
    public Class getClassForCode(int code) {
        // codes without a case of their own map to the object class
        switch (code) {
            case DSMConstants.TYPE_VOID:
            case DSMConstants.TYPE_UNKNOWN:
                return null;
            case DSMConstants.TYPE_STRING:
                return QueryConstants.STRING_CLASS;
            case DSMConstants.TYPE_NUMBER:
                return QueryConstants.NUMBER_CLASS;
            case DSMConstants.TYPE_INTEGER:
                return QueryConstants.INTEGER_CLASS;
            case DSMConstants.TYPE_BOOLEAN:
                return QueryConstants.BOOLEAN_CLASS;
            case DSMConstants.TYPE_DATE:
            case DSMConstants.TYPE_TIME:
            case DSMConstants.TYPE_DATETIME:
                return QueryConstants.DATE_CLASS;
            case DSMConstants.TYPE_BINARY:
                return QueryConstants.BINARY_CLASS;
            default:
                return QueryConstants.OBJECT_CLASS;
        }
    }

    /**
     * The string, boolean and integer classes match by identity, while number, date and binary use
     * isAssignableFrom, so subclasses also match. Integer is tested before number, so the exact
     * integer class returns TYPE_INTEGER. Any date class returns TYPE_DATE, never TIME or
     * DATETIME. A null argument fails the identity tests and then throws NullPointerException in
     * isAssignableFrom.
     */
    public int getCodeForClass(Class objectClass) {
        if (objectClass == QueryConstants.STRING_CLASS) {
            return DSMConstants.TYPE_STRING;
        } else if (objectClass == QueryConstants.BOOLEAN_CLASS) {
            return DSMConstants.TYPE_BOOLEAN;
        } else if (objectClass == QueryConstants.INTEGER_CLASS) {
            return DSMConstants.TYPE_INTEGER;
        } else if (QueryConstants.NUMBER_CLASS.isAssignableFrom(objectClass)) {
            return DSMConstants.TYPE_NUMBER;
        } else if (QueryConstants.DATE_CLASS.isAssignableFrom(objectClass)) {
            return DSMConstants.TYPE_DATE;
        } else if (QueryConstants.BINARY_CLASS.isAssignableFrom(objectClass)) {
            return DSMConstants.TYPE_BINARY;
        }
        return DSMConstants.TYPE_OBJECT;
    }

    public int getDefaultLength() {
        return DSMConstants.TYPE_INTEGER;
    }

    public int getOptions() {
        return 0;
    }

}
