/*
 * Collects the value-type Class constants used by flex queries, plus a few integer flags, a NONE
 * value and a suffix string. Each Class constant first checks the matching static field in
 * ClassLookup: if that field is already set, its Class is reused; otherwise
 * ClassLookup.lookupClass loads the named class through Class.forName, and the result is stored in
 * that field as well. A name that cannot be loaded makes lookupClass throw NoClassDefFoundError,
 * with the ClassNotFoundException as its cause, which aborts the interface's initialization.
 */
package com.syrenix.api.flexquery;

/**
 * All fields are implicitly public static final and are set in the order written when the
 * interface is initialized; BooleanQuery.getValueType, for one, returns BOOLEAN from here.
 */
public interface FlexTypes {
    /**
     * Void type.
     */
    Class VOID = ClassLookup.voidClass == null ? (ClassLookup.voidClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Void")) : ClassLookup.voidClass;
    /**
     * String type.
     */
    Class STRING = ClassLookup.stringClass == null ? (ClassLookup.stringClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.String")) : ClassLookup.stringClass;
    /**
     * Number type.
     */
    Class NUMBER = ClassLookup.numberClass == null ? (ClassLookup.numberClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Number")) : ClassLookup.numberClass;
    /**
     * Integer type.
     */
    Class INTEGER = ClassLookup.integerClass == null ? (ClassLookup.integerClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Integer")) : ClassLookup.integerClass;
    /**
     * Boolean type.
     */
    Class BOOLEAN = ClassLookup.booleanClass == null ? (ClassLookup.booleanClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Boolean")) : ClassLookup.booleanClass;
    /**
     * Date type.
     */
    Class DATE = ClassLookup.dateClass == null ? (ClassLookup.dateClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.util.Date")) : ClassLookup.dateClass;
    /**
     * Binary type.
     */
    Class BINARY = ClassLookup.binaryClass == null ? (ClassLookup.binaryClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("com.syrenix.api.util.Binary")) : ClassLookup.binaryClass;
    /**
     * Object type.
     */
    Class OBJECT = ClassLookup.objectClass == null ? (ClassLookup.objectClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Object")) : ClassLookup.objectClass;
    /**
     * Object Array type.
     */
    Class OBJECT_ARRAY = ClassLookup.objectArrayClass == null ? (ClassLookup.objectArrayClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("[Ljava.lang.Object;")) : ClassLookup.objectArrayClass;

    /**
     * Vector type.
     */
    Class VECTOR = ClassLookup.vectorClass == null ? (ClassLookup.vectorClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.util.Vector")) : ClassLookup.vectorClass;
    /**
     * Enumeration type.
     */
    Class ENUMERATION = ClassLookup.enumerationClass == null ? (ClassLookup.enumerationClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.util.Enumeration")) : ClassLookup.enumerationClass;

    /**
     * Comparable type.
     */
    Class COMPARABLE = ClassLookup.comparableClass == null ? (ClassLookup.comparableClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.lang.Comparable")) : ClassLookup.comparableClass;

    /**
     * Basic FlexQuery type.
     */
    Class FLEX_QUERY = ClassLookup.flexQueryClass == null ? (ClassLookup.flexQueryClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("com.syrenix.api.flexquery.FlexQuery")) : ClassLookup.flexQueryClass;

    /**
     * Basic FlexVar type.
     */
    Class FLEX_VAR = ClassLookup.flexVarClass == null ? (ClassLookup.flexVarClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("com.syrenix.api.flexquery.FlexVar")) : ClassLookup.flexVarClass;

    /**
     * Argument List type.
     */
    Class ARGUMENT_LIST = ClassLookup.argumentListClass == null ? (ClassLookup.argumentListClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("com.syrenix.api.flexquery.ArgumentList")) : ClassLookup.argumentListClass;

    /**
     * Awt Rectangle type.
     */
    Class RECTANGLE = ClassLookup.rectangleClass == null ? (ClassLookup.rectangleClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("java.awt.Rectangle")) : ClassLookup.rectangleClass;

    /**
     * Base Boolean Query type.
     */
    Class BOOLEAN_QUERY = ClassLookup.booleanQueryClass == null ? (ClassLookup.booleanQueryClass = com.syrenix.api.flexquery.ClassLookup.lookupClass("com.syrenix.api.flexquery.BooleanQuery")) : ClassLookup.booleanQueryClass;

    /**
     * FLAG_1, FLAG_2, FLAG_4, FLAG_8 and FLAG_16 each hold a single distinct bit, so they can be
     * joined with | and tested with &; for example, FLAG_2 | FLAG_8 is 10.
     */
    int FLAG_1 = 1;
    int FLAG_2 = 2;

    /**
     * FLAG_3 equals FLAG_1 | FLAG_2, so (x & FLAG_3) != 0 holds when either bit is set, and (x &
     * FLAG_3) == FLAG_3 only when both are.
     */
    int FLAG_3 = 3;

    int FLAG_4 = 4;
    int FLAG_8 = 8;
    int FLAG_16 = 16;

    // Special constants.
    String ELEMENT_SUFFIX = "_element";

    /**
     * Zero has no bits set, so ANDing NONE with any flag gives 0.
     */
    int NONE = 0;
}
