/*
 * Collects the Class constants that FlexQuery code uses as type hints, such as the result types
 * the typed FunctionBase subclasses pass up and the OBJECT_TYPE fallback of QueryBase and
 * ConstantQuery, plus flag values and an element tag string. As interface fields they are all
 * implicitly public static final, and classes such as FunctionBase and ValueAssigner implement the
 * interface to use them unqualified.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.util.Binary;

/**
 * Definitions of the Java types used in the FlexQuery expression compilation
 * and evaluation.
 */
public interface TypeCodes
{
    public Class VOID_TYPE           = Void.class;

    public Class STRING_TYPE         = String.class;
    public Class NUMBER_TYPE         = Number.class;
    public Class INTEGER_TYPE        = Integer.class;
    public Class BOOLEAN_TYPE        = Boolean.class;
    public Class DATE_TYPE           = java.util.Date.class;
    public Class BINARY_TYPE         = Binary.class;
    public Class OBJECT_TYPE         = Object.class;

    public Class OBJECT_ARRAY_TYPE   = Object[].class;
    public Class VECTOR_TYPE         = java.util.Vector.class;
    public Class ENUMERATION_TYPE    = java.util.Enumeration.class;

    public Class COMPARABLE_TYPE     = Comparable.class;

    public Class FLEX_QUERY_TYPE     = FlexQuery.class;
    public Class FLEX_VAR_TYPE       = FlexVar.class;

    public Class ARGUMENT_LIST_TYPE  = ArgumentList.class;
    public Class BOOLEAN_QUERY_TYPE  = BooleanQuery.class;

    public int FLAG_ONE = 1;
    public int FLAG_TWO = 4;
    public int FLAG_THREE = 2;

    public String ELEMENT_TAG = "_element";

    public int FLAG_NONE = 0;
}
