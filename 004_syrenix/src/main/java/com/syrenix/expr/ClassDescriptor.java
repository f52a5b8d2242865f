/*
 * Describes one Java class as a function descriptor named by its simple type name. Two descriptors
 * are equal when they hold the same class, and they sort by name ignoring case. loadProperties
 * walks a list of resource maps. From each map it loads documentation entries under a "type."
 * prefix and gathers the method names listed under the class's methods key. methodList stays null
 * when no map lists any names.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/** This class describes a Java class of an Expression evaluated at runtime.*/
public final class ClassDescriptor extends FunctionDescriptor implements Comparable
{
    private Class javaClass;
    /**
     * Stays null until loadProperties finds at least one name.
     */
    Vector methodList = null;

    ClassDescriptor(FunctionRegistry registry, Class cls, Class[] paramTypes)
    {
        super(registry, QueryTypes.getSimpleTypeName(cls), paramTypes);
        javaClass = cls;
    }

    public boolean equals(Object obj)
    {
        // Equality depends only on the identity of the Java class, not on the name or the
        // parameter types.
        if (!(obj instanceof ClassDescriptor))
            return false;
        if (javaClass != ((ClassDescriptor)obj).javaClass)
            return false;
        return true;
    }

    public int compareTo(Object obj) {
        // Names that differ only in case compare as 0, even for descriptors of different classes.
        return name.compareToIgnoreCase(((ClassDescriptor)obj).name);
    }

    public Class getJavaClass() {
        return javaClass;
    }

    protected void loadProperties(Vector resources)
    {
        String prefix = (new StringBuffer("type.")).append(ArrayUtil.className(javaClass, false)).toString();
        Enumeration e = resources.elements();
        Vector list = new Vector();

        while (e.hasMoreElements())
        {
            HashMap map = (HashMap)e.nextElement();
            loadDocEntries(map, prefix);
            // Names are appended in the order of the resource maps, and duplicates across maps are
            // kept.
            Vector v = findMethodNames(javaClass, map);
            if (v != null)
                list.addAll(v);
        }
        if (!list.isEmpty())
            methodList = list;
    }

    static Vector findMethodNames(Class cls, HashMap maps)
    {
        String key;

        // Every array type shares the methods entry of the Object array class.
        if (cls.isArray())
            key = ArrayUtil.className(QueryConstants.OBJECT_ARRAY_CLASS, true);
        else
            key = ArrayUtil.className(cls, true);

        key = StringUtils.format("type.%1%.methods", key);
        String methods = (String)maps.get(key);
        Vector v;

        if (methods != null) {
            // An entry that splits on ';' into an empty list counts the same as a missing entry
            // and returns null.
            if (!(v = StringUtils.splitOnCharTrimmed(methods, ';')).isEmpty()) {
                return v;
            }
        }
        return null;
    }
}
