/*
 * Defines one sort criterion for element groups, either a query expression or a set of location
 * paths, plus a direction and case sensitivity. resolve prepares the key. It compiles the
 * expression or evaluates the paths against the template's query engine, and records the result
 * class. It maps that class to a comparisonKind and may switch a single one-step attribute path to
 * direct attribute reading. evaluate then yields one key value for the current context element.
 * compareValues orders two such values by comparisonKind and reverses the result when direction is
 * 1.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.location.AttributeStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.Step;
import com.syrenix.element.DocTemplate;
import com.syrenix.expr.QueryTypes;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Vector;

public final class SortKey extends SortableComparator {

    public static final Class classRef = new SortKey().getClass();

    private static final String ERROR_CONTEXT = "at Sorting Key Formula Expression";

    /**
     * Mode values; resolve can turn MODE_KEYS into MODE_ATTRIBUTE.
     */
    private static final int MODE_EXPRESSION = 0;
    private static final int MODE_ATTRIBUTE = 1;
    private static final int MODE_KEYS = 2;
    private static final int MODE_CONSTANT = 3;
    private static final int MODE_FIELD = 4;
    private static final int MODE_DEFAULT = 5;


    /**
     * Selects how evaluate obtains the key value and which fields equals compares.
     */
    private int mode;

    /**
     * Set by resolve only when it switches a key to MODE_ATTRIBUTE.
     */
    private String attributeName;

    /**
     * Paths used in MODE_KEYS, still held after a switch to MODE_ATTRIBUTE, so equals keeps
     * comparing them.
     */
    private LocationPath keyPaths[] = null;

    private String expression = null;
    /**
     * Compiled form of expression, set by resolve and run by evaluate.
     */
    private FlexQuery query = null;

    /**
     * Class of the key values as found by resolve, narrowed to VECTOR_CLASS, COMPARABLE_CLASS or
     * STRING_CLASS for the broader cases; null until resolve sets it.
     */
    private Class resultType = null;
    // 0 string, 1 int, 2 double, 3 object array, 4 vector, 5 comparable
    private int comparisonKind = 0;

    /**
     * A value of 1 reverses the order in compareValues; any other value keeps it ascending.
     */
    private int direction = 0;
    /**
     * Read by the text, array, vector and Comparable comparisons; the two numeric kinds ignore it.
     */
    private boolean caseSensitive = false;

    public SortKey() {
        mode = MODE_EXPRESSION;
        expression = StringUtils.EMPTY;
    }

    /**
     * A null array is replaced with an empty one, so keyPaths is never null in this mode.
     */
    public SortKey(LocationPath keys[]) {
        mode = MODE_KEYS;
        this.keyPaths = (keys != null) ? keys : new LocationPath[0];
    }

    public SortKey(LocationPath key) {
        mode = MODE_KEYS;
        this.keyPaths = new LocationPath[]{key};
    }

    public SortKey(String expression) {
        mode = MODE_EXPRESSION;
        this.expression = expression;
    }

    public int getMode() {
        return mode;
    }

    public Class getResultType() {
        return resultType;
    }

    public String getResultTypeName() {
        return QueryTypes.getTypeName(resultType);
    }

    public LocationPath[] getKeys() {
        return keyPaths;
    }

    public String getExpression() {
        return expression;
    }

    public FlexQuery getQuery() {
        return query;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Modes are compared first, so a key switched to MODE_ATTRIBUTE by resolve no longer equals an
     * unresolved key built from the same path. Only the fields of the current mode are compared,
     * then direction and case sensitivity.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SortKey)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final SortKey other = (SortKey) obj;
        if (mode != other.mode) {
            return false;
        }
        switch (mode) {
            case MODE_ATTRIBUTE:
            case MODE_KEYS: {
                if (!Arrays.equals(keyPaths, other.keyPaths)) {
                    return false;
                }
            }
            break;
            case MODE_EXPRESSION: {
                if (!expression.equals(other.expression)) {
                    return false;
                }
            }
            break;
        }
        if (direction != other.direction) {
            return false;
        }
        if (caseSensitive != other.caseSensitive) {
            return false;
        }
        return true;
    }

    public SortKey getOperator() {
        return this;
    }

    /**
     * Each call wraps this key in a new ElementGroup.
     */
    public ElementGroup getResult() {
        return new ElementGroup(this);
    }

    public void resolve(DocTemplate doc, ElementType target,
                        TemplateRef tmplRef, boolean allowAttr) throws GeneratorException {
        // Cleared first, so a mode with no case here leaves it null, which yields comparisonKind
        // 0.
        resultType = null;
        switch (mode) {
            case MODE_EXPRESSION: {
                String expr = getExpression();
                try {
                    // A blank expression is reported through the same GeneratorException wrapping
                    // as a compile error.
                    if (StringUtils.isBlank(expr)) {
                        throw new FlexQueryException("Expression is empty !");
                    }
                    query = doc.queryText(expr);
                    resultType = query.getResultType();
                } catch (FlexQueryException ex) {
                    throw new GeneratorException(ex, tmplRef, ERROR_CONTEXT);
                }
            }
            break;

            case MODE_KEYS: {
                try {
                    // All paths are evaluated against the template's query engine; resultType
                    // combines their result classes for the target type.
                    LocationPath.evaluateAll(keyPaths, doc.getQueryEngine());
                    resultType = LocationPath.unionClass(target, keyPaths);
                } catch (SyreNixException ex) {
                    throw new GeneratorException(ex, tmplRef);
                }

                // a single one-step attribute path is read directly from the element
                if (allowAttr && keyPaths.length == 1) {
                    final LocationPath key = keyPaths[0];
                    if (key.size() == 1) {
                        final Step step = key.first();
                        if (step.getAxis() == Step.ATTRIBUTE) {
                            // The switch happens after resultType is set, so the attribute key
                            // keeps the class found for its path while evaluate skips path
                            // evaluation.
                            mode = MODE_ATTRIBUTE;
                            attributeName = ((AttributeStep) step).getName();
                        }
                    }
                }
            }
            break;
        }

        comparisonKind = 0;

        // Order matters: the exact INTEGER_CLASS test precedes NUMBER_CLASS and STRING_CLASS
        // precedes COMPARABLE_CLASS, so each class takes the first kind whose test it passes. A
        // class passing no test is compared as text.
        if (resultType != null) {
            if (resultType == QueryConstants.STRING_CLASS) {
                // nothing
            } else if (resultType == QueryConstants.INTEGER_CLASS) {
                comparisonKind = 1;
            } else if (QueryConstants.NUMBER_CLASS.isAssignableFrom(resultType)) {
                comparisonKind = 2;
            } else if (QueryConstants.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType)) {
                comparisonKind = 3;
            } else if (QueryConstants.VECTOR_CLASS.isAssignableFrom(resultType)) {
                comparisonKind = 4;
                resultType = QueryConstants.VECTOR_CLASS;
            } else if (QueryConstants.COMPARABLE_CLASS.isAssignableFrom(resultType)) {
                comparisonKind = 5;
                resultType = QueryConstants.COMPARABLE_CLASS;
            } else {
                resultType = QueryConstants.STRING_CLASS;
            }
        }
    }

    /**
     * Expects resolve to have run, since expression mode uses the compiled query and attribute
     * mode the stored attribute name.
     */
    Object evaluate(QueryContext qc, TemplateRef tmplRef)
            throws GeneratorException, DSMException {
        Object value = null;

        switch (mode) {
            case MODE_EXPRESSION: {
                try {
                    value = qc.evaluate(query);
                } catch (FlexQueryException ex) {
                    throw new GeneratorException(ex, tmplRef, ERROR_CONTEXT);
                }
            }
            break;

            case MODE_ATTRIBUTE: {
                value = qc.currentContextNode().getAttributeValue(qc, attributeName);
            }
            break;

            default: {
                // Only the first path result is used; with no results the key stays null, and
                // compareValues handles that per kind.
                final Object[] values = qc.evaluateSteps(keyPaths);
                if (values.length > 0) {
                    value = values[0];
                }
            }
            break;
        }

        return value;
    }

    int compareValues(Object value1, Object value2) {
        int rc = 0;

        switch (comparisonKind) {
            case 1: {
                // Nulls count as 0, and explicit comparisons avoid the overflow that subtracting
                // could cause. Example: null against 7 gives 0 < 7, so -1.
                final int int1 = (value1 != null) ? toInt(value1) : 0;
                final int int2 = (value2 != null) ? toInt(value2) : 0;
                rc = (int1 < int2) ? -1 : ((int1 > int2) ? 1 : 0);
            }
            break;

            case 2: {
                // NaN is neither less nor greater than anything, so it ties. Example: the text
                // "abc" fails to parse, counts as 0.0 and sorts before 2.5.
                final double db1 = (value1 != null) ? toDouble(value1) : 0.0;
                final double db2 = (value2 != null) ? toDouble(value2) : 0.0;
                rc = (db1 < db2) ? -1 : ((db1 > db2) ? 1 : 0);
            }
            break;

            case 0: {
                if (value1 == null) {
                    value1 = StringUtils.EMPTY;
                }
                if (value2 == null) {
                    value2 = StringUtils.EMPTY;
                }

                // Example: "apple" against "Banana" ignoring case compares a with b and is
                // negative; case-sensitively 'a' (97) is after 'B' (66), so the result is
                // positive.
                if (caseSensitive) {
                    rc = value1.toString().compareTo(value2.toString());
                } else {
                    rc = value1.toString().compareToIgnoreCase(value2.toString());
                }
            }
            break;

            case 3: {
                // Null arrays are replaced by ArrayUtil.EMPTY_ARRAY. The first unequal element
                // pair decides; if every shared position ties, the shorter array sorts first.
                // Example: [1, 2] against [1, 2, 3] ties twice, then 2 < 3 gives -1.
                final Object[] oar1 = (value1 != null) ?
                        (Object[]) value1 : ArrayUtil.EMPTY_ARRAY;
                final Object[] oar2 = (value2 != null) ?
                        (Object[]) value2 : ArrayUtil.EMPTY_ARRAY;

                final int minlen = Math.min(oar1.length, oar2.length);

                for (int i = 0; i < minlen; i++) {
                    rc = ArrayUtil.compare(oar1[i], oar2[i], caseSensitive);
                    if (rc != 0) {
                        break;
                    }
                }

                if (rc == 0) {
                    rc = (oar1.length < oar2.length) ? -1 : ((oar1.length > oar2.length) ? 1 : 0);
                }
            }
            break;

            case 4: {
                // Same rule as for arrays, applied to Vector elements by index.
                final Vector v1 = (value1 != null) ?
                        (Vector) value1 : ArrayUtil.EMPTY_VECTOR;
                final Vector v2 = (value2 != null) ?
                        (Vector) value2 : ArrayUtil.EMPTY_VECTOR;

                final int minlen = Math.min(v1.size(), v2.size());

                for (int i = 0; i < minlen; i++) {
                    rc = ArrayUtil.compare(v1.get(i), v2.get(i), caseSensitive);
                    if (rc != 0) {
                        break;
                    }
                }

                if (rc == 0) {
                    rc = (v1.size() < v2.size()) ? -1 : (((v1.size() > v2.size())) ? 1 : 0);
                }
            }
            break;

            case 5: {
                // If compareTo throws ClassCastException the pair falls back to text comparison. A
                // null sorts before any non-null value and two nulls tie.
                if (value1 != null && value2 != null) {
                    try {
                        rc = ((Comparable) value1).compareTo(value2);
                    } catch (ClassCastException ex) {
                        if (caseSensitive) {
                            rc = value1.toString().compareTo(value2.toString());
                        } else {
                            rc = value1.toString().compareToIgnoreCase(value2.toString());
                        }
                    }
                } else {
                    rc = (value1 != null) ? 1 : ((value2 != null) ? -1 : 0);
                }
            }
            break;
        }

        // Applied after every kind, so with direction 1 the null-first rule of kind 5 and the
        // shorter-first rule of kinds 3 and 4 are reversed too.
        if (direction == 1) {
            rc = -rc;
        }

        return rc;
    }

    /**
     * Number values are truncated by intValue, so 3.9 gives 3, while the text "3.9" fails
     * Integer.parseInt and gives 0.
     */
    private int toInt(Object value) {
        int result;
        if (value instanceof Number) {
            result = ((Number) value).intValue();
        } else {
            try {
                result = Integer.parseInt(value.toString());
            } catch (NumberFormatException nf) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Non-numbers are parsed from their text; text that does not parse counts as 0.0.
     */
    private double toDouble(Object value) {
        double result;
        if (value instanceof Number) {
            result = ((Number) value).doubleValue();
        } else {
            try {
                result = Double.parseDouble(value.toString());
            } catch (NumberFormatException nf) {
                result = 0.0;
            }
        }
        return result;
    }
}
