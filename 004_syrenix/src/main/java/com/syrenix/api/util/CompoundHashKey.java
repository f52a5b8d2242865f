package com.syrenix.api.util;

/**
 * Abstract base class for hashtable key objects that represent a list of
 * elements as a compound hash key. The ordered list of elements defines the
 * object's identity. To obtain a suitable instance use the factory method
 * {@link CompoundHashKey#createInstance(Object[])}.
 *
 * @see ArrayHashKey
 * @see PairHashKey
 */
public abstract class CompoundHashKey
{
    /**
     * Class of this type, looked up by name on first access and cached in compoundHashKeyClass.
     */
    public static final Class CLASS = CompoundHashKey.compoundHashKeyClass == null ? (CompoundHashKey.compoundHashKeyClass = loadClass("com.syrenix.api.util.CompoundHashKey")) : CompoundHashKey.compoundHashKeyClass;

    /**
     * Stays 0 unless a subclass constructor computes it. hashCode is final and only returns this
     * field.
     */
    protected int hash = 0;

    static Class compoundHashKeyClass;

    /** Default constructor.
     * Derived classes must compute their hashcode.
     */
    protected CompoundHashKey(){}

    /** Initializer factory method.
     * @param args List of values that form the hash key
     * @return A <i>PairHashKey</i> for two values, an <i>ArrayHashKey</i>
     * otherwise
     */
    public static CompoundHashKey createInstance(Object[] args){
        // Exactly two elements give a PairHashKey; null or any other length gives an ArrayHashKey.
        // The two types never equal each other, even with the same elements.
        return args == null || args.length != 2 ? new ArrayHashKey(args)
                                                : new PairHashKey(args[0],
                                                                  args[1]);
    }

    /** Returns the predefined hash code.
     * The hash code is defined upon initialization.
     * @return The hashcode
     */
    public final int hashCode()
    {
        return hash;
    }

    /** Returns a copy of this key.
     * @return A copy of this object
     */
    public abstract Object clone();

    protected void appendValue(StringBuffer sb, Object value)
    {
        // Strings are quoted so that "1" and 1 print differently. A null value prints as null.
        if (value instanceof String){
            sb.append('"')
              .append((String )value)
              .append('"');
        }
        else if (value != null)
            sb.append(value.toString());
        else 
            sb.append((String )null);
    }

    static Class loadClass(String className) {

        try{
            return Class.forName(className);
        }
        catch (ClassNotFoundException t){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(t);
        }
    }

}
