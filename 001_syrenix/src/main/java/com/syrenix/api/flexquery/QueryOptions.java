package com.syrenix.api.flexquery;

public interface QueryOptions {

    /**
     * These are the result types the typed expression bases pass to ExpressionNode, e.g.
     * StringExpression uses stringType.
     */
    static final Class stringType = String.class;
    static final Class numberType = Number.class;
    static final Class integerType = Integer.class;
    static final Class booleanType = Boolean.class;
    static final Class dateType = java.util.Date.class;
    static final Class binaryType = com.syrenix.api.util.Binary.class;
    static final Class objectType = Object.class;
    static final Class objectArrayType = Object[].class;
    static final Class vectorType = java.util.Vector.class;
    static final Class enumerationType = java.util.Enumeration.class;
    static final Class comparableType = Comparable.class;
    static final Class flexQueryType = FlexQuery.class;
    static final Class flexVarType = FlexVar.class;
    static final Class booleanQueryType = BooleanQuery.class;

    /**
     * Kind codes; NONE_KIND is 0, which is also the default of an unset int field.
     */
    static final int SCALAR_KIND = 1;
    static final int COMPOSITE_KIND = 2;
    static final String elementTag = "_element";
    static final int NONE_KIND = 0;
}
