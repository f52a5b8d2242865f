package com.syrenix.api.flexquery;

/**
 * A support class to help lookup a class corresponding to a name
 */

class ClassLookup
{
    /**
     * Cache slots filled by the FlexTypes initializers; null means not yet loaded. They are
     * package-private, so only this package can set them.
     */
    static Class voidClass = null;

    static Class stringClass = null;

    static Class numberClass = null;

    static Class integerClass = null;

    static Class booleanClass = null;

    static Class dateClass = null;

    static Class binaryClass = null;

    static Class objectClass = null;

    static Class objectArrayClass = null;

    static Class vectorClass = null;

    static Class enumerationClass = null;

    static Class comparableClass = null;

    static Class flexQueryClass = null;

    static Class flexVarClass = null;

    static Class argumentListClass = null;

    static Class rectangleClass = null;

    static Class booleanQueryClass = null;

    /**
     * Return the class given its basic name
     *
     * @param name the class name
     * @return the class that correspond to the given name
     * @throws NoClassDefFoundError if the class can not be loaded
     */
    static Class lookupClass(String name)
    {
        try
        {
            // Loads through the class loader that defined ClassLookup.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // Converted to an Error so that interface constant initializers, which cannot throw
            // checked exceptions, can call this. The original exception is kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
