package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.parser.TypeNames;
import com.syrenix.elements.ElementType;
import com.syrenix.locator.LocationPath;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Defines a key used to sort the items of a sequence. Each item of the collection is evaluated with a given
 * definition (an expression or a location path giving a so-called <i>sorting key</i>) and all items are reorganized
 * following the order induced by their respective keys. For example, if the sorting key uses a field containing
 * invoice values for Peter, John and George, and if the increasing order is requested, then the order will be:
 *
 * <pre>
 * 1- John     15
 * 2- George   17
 * 3- Peter    20
 * </pre>
 *
 * 'Peter', 'John' and 'George' being in this case the items of the collection, and 20, 15 and 17, the sorting keys.
 * <p>
 * The programming interface of an instance of this class allows to setup the following direct attributes:
 * <ul>
 * <li><code>order</code> to specify the sort direction</li>
 * <li><code>caseSensitive</code> to specify the sort case sensitivity</li>
 * </ul>
 * The definition of the key is given by the constructor used: either an {@link #getExpression() expression},
 * compiled into a {@link #getQuery() query}, or a sequence of {@link #getParts() location path parts}.
 */
public final class SortKey extends SortElement
{

    /**
     * Contains the canonical class used to describe any instance of this class.
     */
    public static final Class SORT_KEY_CLASS = new SortKey().getClass();
    private static final int KIND_EXPRESSION = 0;
    private static final int KIND_SIMPLE = 1;
    private static final int KIND_DIRECT = 2;
    private static final int KIND_ARRAY = 3;
    private static final int KIND_VECTOR = 4;
    private static final int KIND_COMPARABLE = 5;
    /**
     * Holds the set of location parts.
     */
    private LocationPath[] parts = null;
    /**
     * Holds the simple expression.
     */
    private String expression = null;
    /**
     * Holds the query corresponding to the expression.
     */
    private FlexQuery query = null;
    /**
     * Holds the result type of the query, if known.
     */
    private Class resultType = null;
    /**
     * Holds the kind (a KIND_ constant), depending on the constructor used, and the comparison mode (an int value).
     */
    private int kind, comparisonMode = 0;
    /**
     * Holds the sorting direction.
     */
    private int order = 0;
    /**
     * Indicates if the sorting is case sensitive or not.
     */
    private boolean caseSensitive = false;

    /**
     * Creates a new <code>SortKey</code> with kind EXPRESSION and an empty <code>expression</code>.
     */
    public SortKey()
    {
        // The default instance has no location parts and the EXPRESSION kind.
        expression = StringUtils.EMPTY;
        kind = KIND_EXPRESSION;
    }

    /**
     * Creates a new instance of SortKey containing the given parts set. The newly created instance has a
     * <code>DIRECT</code> kind.
     * @param parts the location parts chain.
     */
    public SortKey(LocationPath[] parts)
    {
        // The caller's array is stored as given, so later changes to it change this key.
        this.parts = parts;
        kind = KIND_DIRECT;
    }

    /**
     * Creates a new instance of SortKey containing the given part as a chain. The newly created instance has a
     * <code>DIRECT</code> kind.
     * @param part a location part.
     */
    public SortKey(LocationPath part)
    {
        parts = new LocationPath[]{part};
        kind = KIND_DIRECT;
    }

    /**
     * Creates a new instance of SortKey containing the specified expression. The newly created instance has an
     * <code>EXPRESSION</code> kind.
     * @param expression the expression source code.
     */
    public SortKey(String expression)
    {
        this.expression = expression;
        kind = KIND_EXPRESSION;
    }

    /**
     * Returns the given kind.
     * @return the given kind - a KIND_ constant.
     */
    public int getKind()
    {
        return kind;
    }

    /**
     * Returns the result type of the key.
     * @return the key result type - may be null.
     */
    public Class getResultType()
    {
        return resultType;
    }

    /**
     * Returns a description of the result type.
     * @return a description of the result type.
     */
    public String getResultTypeName()
    {
        return TypeNames.typeLabel(resultType);
    }

    /**
     * Returns the set of location parts.
     * @return the set of location parts (for a kind == DIRECT), <i>null</i> otherwise.
     */
    public LocationPath[] getParts()
    {
        return parts;
    }

    /**
     * Returns the simple expression creating the sort key. Its compiled version is held by the query attribute.
     * @return The simple expression (for a kind == EXPRESSION), <i>null</i> otherwise.
     */
    public String getExpression()
    {
        return expression;
    }

    /**
     * Returns the query associated with this instance.
     * @return The query (for a kind == EXPRESSION, once compiled), <i>null</i> otherwise.
     */
    public FlexQuery getQuery()
    {
        return query;
    }

    /**
     * Returns the direction of the sort.
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Change sort direction.
     * @param order the new sort direction.
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * Indicates if the sort is subject to case sensitivity for the comparison of string values, or not at the
     * contrary. Default is not-case-sensitive.
     */
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    /**
     * Set case sensitivity for string value sorting.
     * @param caseSensitive the new expected case sensitivity.
     */
    public void setCaseSensitive(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Add to super class object comparison, the comparison of the kind, the definition, the direction and the case
     * sensitivity.
     */
    public boolean equals(Object object)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof SortKey))
        {
            return false;
        }
        if (!super.equals(object))
        {
            return false;
        }
        SortKey other = (SortKey)object;
        // Definitions are compared only when the kinds match. For kinds outside the two cases
        // below, only the super class state, direction and case sensitivity are compared.
        if (kind != other.kind)
        {
            return false;
        }
        switch (kind)
        {
            case KIND_EXPRESSION:
                if (!expression.equals(other.expression))
                {
                    return false;
                }
                break;

            case KIND_DIRECT:
                if (!Arrays.equals(parts, other.parts))
                {
                    return false;
                }
                break;
        }
        // also compare direction and case sensitivity
        if (order != other.order)
        {
            return false;
        }
        if (caseSensitive != other.caseSensitive)
        {
            return false;
        }
        return true;
    }

    /**
     * This returns the instance itself, not a copy, so setter calls through the result affect this
     * key.
     */
    public SortKey createSortKey()
    {
        return this;
    }

    /**
     * Creates a new simple order specification from this instance.
     * @return A new expression - never <i>null</i>.
     * @see TemplateSequence#TemplateSequence(SortKey)
     */
    public TemplateSequence getOrderSpec()
    {
        // Each call builds a new TemplateSequence around this same key.
        return new TemplateSequence(this);
    }

    void collectInto(QueryHandler queryHandler, ElementType collectionType, TemplateInfo templateInfo) throws GeneratorException
    {
        // The type is cleared first, so a kind handled by neither case keeps a null type and falls
        // back to string comparison.
        resultType = null;
        switch (kind)
        {
            case KIND_EXPRESSION:
                String expression = getExpression();
                try
                {
                    // A blank expression is rejected before compiling. It surfaces as a
                    // GeneratorException carrying the template context.
                    if (StringUtils.isBlank(expression))
                    {
                        throw new FlexQueryException("Expression is empty !");
                    }
                    // This is the only place the query is set, so collectInto must run before
                    // extractKey for an expression key.
                    query = queryHandler.compileUntyped(expression);
                    resultType = query.getResultType();
                }
                catch (FlexQueryException e)
                {
                    // The compilation error is wrapped with the template info so the failure
                    // points at the sorting key formula.
                    throw new GeneratorException(e, templateInfo, "at sorting key formula expression");
                }
                break;

            case KIND_DIRECT:
                try
                {
                    // determines the result type of the location path
                    resultType = LocationPath.commonClass(collectionType, parts);
                }
                catch (FlexQueryException e)
                {
                    throw new GeneratorException(e, templateInfo);
                }
                break;

        }
        // chooses the comparison mode from the result type
        comparisonMode = 0;
        if (resultType != null && resultType != FlexTypes.OBJECT)
        {
            // INTEGER is tested before the NUMBER assignability test, so an exact INTEGER type
            // gets integer mode 1 and not double mode 2.
            if (resultType == FlexTypes.INTEGER)
            {
                comparisonMode = 1;
            }
            else if (FlexTypes.NUMBER.isAssignableFrom(resultType))
            {
                comparisonMode = 2;
            }
            else if (FlexTypes.OBJECT_ARRAY.isAssignableFrom(resultType))
            {
                comparisonMode = 3;
            }
            else if (FlexTypes.VECTOR.isAssignableFrom(resultType))
            {
                // VECTOR and COMPARABLE keys have their result type narrowed to the category
                // itself. Unmatched types are reported as OBJECT. So after collection,
                // getResultType names the category and not the exact class.
                comparisonMode = 4;
                resultType = FlexTypes.VECTOR;
            }
            else if (FlexTypes.COMPARABLE.isAssignableFrom(resultType))
            {
                comparisonMode = 5;
                resultType = FlexTypes.COMPARABLE;
            }
            else
            {
                resultType = FlexTypes.OBJECT;
            }
        }
    }

    Object extractKey(GeneratorContextImpl context, TemplateInfo templateInfo) throws GeneratorException, DSMException
    {
        Object value = null;
        switch (kind)
        {
            case KIND_EXPRESSION:
                try
                {
                    // The query evaluated here is the one compiled by collectInto.
                    value = context.evaluateObject(query);
                }
                catch (FlexQueryException e)
                {
                    throw new GeneratorException(e, templateInfo, "at sorting key formula expression");
                }
                break;

            case KIND_DIRECT:
                // evaluate the location path and take the first result
                Object[] values = context.evaluateAll(parts); // may be empty
                // A path with no result yields a null key. Each mode then treats null as its empty
                // value: an empty string, 0, an empty array or vector, or, in Comparable mode, a
                // value before any non-null key.
                value = (values.length > 0) ? values[0] : null;
                break;

        }
        return value;
    }

    /**
     * Compare two key values.
     * @param value1 key one;
     * @param value2 key two;
     * @return a negative value if value one has to come before value two, a positive value in the other case and
     *         <code>0</code> when the two values are equal according to the rule set for the sorting that can be
     *         case-sensitive or not (the sign is inverted if a decreasing order is requested).
     */
    int compareKeys(Object value1, Object value2)
    {
        int result = 0;
        switch (comparisonMode)
        {
            case 0://string
                // Null is compared as the empty string, so a null key and an empty string sort as
                // equal.
                if (value1 == null)
                {
                    value1 = StringUtils.EMPTY;
                }
                if (value2 == null)
                {
                    value2 = StringUtils.EMPTY;
                }
                if (caseSensitive)
                {
                    result = value1.toString().compareTo(value2.toString());
                }
                else
                {
                    result = value1.toString().compareToIgnoreCase(value2.toString());
                }
                break;

            case 1://integer
                // Null and unparsable values both become 0. For example, null, "abc" and 0 all
                // tie.
                int int1 = (value1 == null) ? 0 : toInt(value1);
                int int2 = (value2 == null) ? 0 : toInt(value2);
                result = (int1 < int2) ? -1 : ((int1 > int2) ? 1 : 0);
                break;

            case 2://number
                double number1 = (value1 == null) ? 0 : toDouble(value1);
                double number2 = (value2 == null) ? 0 : toDouble(value2);
                // The comparison uses < and >, so a NaN compares equal to any number.
                result = (number1 < number2) ? -1 : ((number1 > number2) ? 1 : 0);
                break;

            case 3://Object[]
                Object[] array1 = (value1 != null) ? (Object[])value1 : ArrayUtil.EMPTY_ARRAY;
                Object[] array2 = (value2 != null) ? (Object[])value2 : ArrayUtil.EMPTY_ARRAY;
                // Elements are compared pairwise up to the shorter length, and the first non-zero
                // result decides.
                int min = Math.min(array1.length, array2.length);
                for (int index = 0; index < min; index++)
                {
                    result = ArrayUtil.compare(array1[index], array2[index], caseSensitive);
                    if (result != 0)
                    {
                        break;
                    }
                }
                // If every shared element is equal, the shorter sequence comes first. For example,
                // [1, 2] sorts before [1, 2, 3].
                if (result == 0)
                {
                    // length is the decider
                    result = (array1.length < array2.length) ? -1 : ((array1.length > array2.length) ? 1 : 0);
                }
                break;

            case 4://VECTOR
                Vector collection1 = (value1 != null) ? (Vector)value1 : ArrayUtil.EMPTY_VECTOR;
                Vector collection2 = (value2 != null) ? (Vector)value2 : ArrayUtil.EMPTY_VECTOR;
                // This reuses the min variable declared in the array case, since both cases share
                // the switch scope.
                min = Math.min(collection1.size(), collection2.size());
                for (int index = 0; index < min; index++)
                {
                    result = ArrayUtil.compare(collection1.get(index), collection2.get(index), caseSensitive);
                    if (result != 0)
                    {
                        break;
                    }
                }
                if (result == 0)
                {
                    // length is the decider
                    result = (collection1.size() < collection2.size()) ? -1 : ((collection1.size() > collection2.size()) ? 1 : 0);
                }
                break;

            case 5://Comparable
                if (value1 != null && value2 != null)
                {
                    try
                    {
                        // On success the break leaves the switch at once, so the string fallback
                        // below runs only when the two classes cannot be compared.
                        result = ((Comparable)value1).compareTo(value2);
                        break;
                    }
                    catch (ClassCastException e)
                    {
                        // cannot compare value1 and value2's classes !
                        // let's fallback to toString() comparison...
                        result = caseSensitive ? value1.toString().compareTo(value2.toString())
                            : value1.toString().compareToIgnoreCase(value2.toString());
                    }
                }
                else
                {
                    // a null object is always < to a non-null one...!
                    result = (value1 != null) ? 1 : ((value2 != null) ? -1 : 0);
                }
                break;

        }
        // Only an order of 1 reverses the result; any other value keeps ascending order. For
        // example, a raw result of -1 (value1 first) becomes 1, so value2 comes first.
        return (order == 1) ? -result : result;
    }

    /**
     * Converts a value to int, parsing its string form if it is not a Number; 0 if it cannot be parsed.
     */
    private int toInt(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number)value).intValue();
        }
        else
        {
            try
            {
                // Non-Number values are parsed from their string form. For example, "12" gives 12,
                // but "12.5" gives 0 because parseInt rejects decimals.
                return Integer.parseInt(value.toString());
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
    }

    /**
     * Converts a value to double, parsing its string form if it is not a Number; 0 if it cannot be parsed.
     */
    private double toDouble(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number)value).doubleValue();
        }
        else
        {
            try
            {
                // Unlike toInt, this accepts decimals: "12.5" gives 12.5. Anything unparsable
                // gives 0.
                return Double.parseDouble(value.toString());
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
    }
}
