/*
 * Implements the element-selecting steps of a location path: child, self, descendant, their
 * or-self unions, link steps named by an attribute, and formula steps driven by an expression.
 * Constructors set the axis first and then store axis-specific text through configure, together
 * with an element type list that acts as the node test; an empty list means no restriction.
 * compile builds the link matcher or the enumeration query before the base class compiles the
 * filter. format prints an abbreviated or an axis::nodes form depending on the flags and on
 * whether the context implies the node test, and validate checks the listed types against a
 * context type for each axis.
 */
package com.syrenix.location;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ExpressionEvaluator;
import com.syrenix.ui.StringUtils;

public final class AxisStep extends Step {

    /**
     * Set by configure for LINK steps; the ElementType[] constructor that takes attrOrPattern also
     * stores it here whatever the axis.
     */
    private String attributeName = null;
    /**
     * Assigned by compile for LINK steps only, so it stays null before compile and on other axes.
     */
    private ExpressionEvaluator attributeMatcher;
    private String formula = StringUtils.EMPTY;
    private FlexQuery compiledFormula = null;
    /**
     * Kept non-null after construction because setElementTypes maps null to ElementType.EMPTY.
     */
    private ElementType[] elementTypes;

    public AxisStep(TypeRegistry schema, int axis) {
        super(schema);
        setAxis(axis);
        elementTypes = ElementType.EMPTY;
    }

    public AxisStep(TypeRegistry schema, int axis, ElementType[] elementTypes, String filter) {
        super(schema);
        setAxis(axis);
        setElementTypes(elementTypes);
        setFilter(filter);
    }

    public AxisStep(TypeRegistry schema, int axis, String attrOrPattern, ElementType[] elementTypes) {
        super(schema);
        configure(axis, attrOrPattern);
        // Unlike the ElementType-context constructor, this one stores attrOrPattern as the
        // attribute name for every axis, so a FORMULA step built here carries the same text in
        // both formula and attributeName.
        setAttributeName(attrOrPattern);
        setElementTypes(elementTypes);
    }

    public AxisStep(TypeRegistry schema, int axis, String attrOrPattern, ElementType context) {
        super(schema);
        configure(axis, attrOrPattern);
        // The context's selfArray is used directly as the node test instead of passing through
        // setElementTypes.
        elementTypes = context.selfArray;
    }

    public AxisStep(TypeRegistry schema, int axis, ElementType[] elementTypes) {
        super(schema);
        setAxis(axis);
        setElementTypes(elementTypes);
    }

    public AxisStep(TypeRegistry schema, ElementType context) {
        super(schema);
        setAxis(Step.CHILD);
        elementTypes = context.selfArray;
    }

    private void configure(int axis, String attrOrPattern) {
        setAxis(axis);
        switch (axis) {
            case LINK:
                setAttributeName(attrOrPattern);
                break;
            case FORMULA:
                setFormula(attrOrPattern);
                break;
            default:
                break;
        }
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String name) {
        attributeName = name;
    }

    public ExpressionEvaluator getAttributeMatcher() {
        return attributeMatcher;
    }

    public void setFormula(String formula) {
        this.formula = (formula != null ? formula.trim() : StringUtils.EMPTY);
    }

    public String getFormula() {
        return formula;
    }

    public FlexQuery getCompiledFormula() {
        return compiledFormula;
    }

    protected void compile(ExecutionContext ctx) throws FlexQueryException {
        switch (axis) {
            case LINK:
                // A link step's attribute name is wrapped in a DelegatingQuery that serves as its
                // attribute matcher.
                attributeMatcher = new DelegatingQuery(attributeName);
                break;
            case FORMULA:
                try {
                    // The formula has to yield an enumeration; on success the new compiled query
                    // replaces any earlier one.
                    compiledFormula = ctx.resolveQuery(formula,
                            QueryConstants.ENUMERATION_CLASS);
                }
                catch (FlexQueryException e) {
                    e.label = "Invalid formula-axis Expression";
                    throw e;
                }
                break;
            default:
                break;
        }
        // The base compile runs last, so an invalid formula throws before the filter is compiled.
        super.compile(ctx);
    }

    public ElementType[] getElementTypes() {
        return elementTypes;
    }

    public void setElementTypes(ElementType[] types) {
        elementTypes = (types != null ? types : ElementType.EMPTY);
    }

    public boolean allowsType(ElementType type) {
        // Types are compared by identity. An empty list accepts every type, including null.
        if (elementTypes.length == 0) return true; //no filter
        for (int i = elementTypes.length; --i >= 0;) {
            if (elementTypes[i] == type) return true;
        }
        return false;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AxisStep)) return false;
        AxisStep step = (AxisStep)obj;
        if (axis != step.axis) {
            return false;
        }
        switch (axis) {
            case LINK:
                // Only the text that belongs to the axis is compared: the attribute name for LINK
                // and the formula for FORMULA.
                if (!attributeName.equals(step.attributeName)) return false;
                break;
            case FORMULA:
                if (!formula.equals(step.formula)) return false;
                break;
            default:
                break;
        }
        if (!filter.equals(step.filter)) return false;

        // Element types must match position by position and by identity, so [A, B] and [B, A]
        // count as different steps.
        if (elementTypes.length != step.elementTypes.length) return false;

        for (int i = elementTypes.length; --i >= 0;) {
            if (elementTypes[i] != step.elementTypes[i]) return false;
        }
        return true;
    }

    /**
     * Decides whether the context type already implies the node test; format uses the result to
     * clear bit 4. A null or pseudo context, or an empty list, never matches. For SELF and
     * CHILD_OR_SELF, a union context matches when it contains every listed type, and a plain
     * context matches when the list is exactly that type. CHILD and CHILD_OR_SELF then match when
     * every listed type is a member of the context.
     */
    private boolean matchesContext(ElementType contextType) {
        if (contextType == null || contextType.isPseudo()
                || elementTypes.length <= 0) {
            return false;
        }
        switch (axis) {
            case SELF:
            case CHILD_OR_SELF:
                if (contextType.isUnion()) {
                    UnionType union = (UnionType)contextType;
                    for (int i = elementTypes.length; --i >= 0;) {
                        if (!union.containsMember(elementTypes[i])) {
                            return false;
                        }
                    }
                    return true;
                } else if (elementTypes.length == 1
                        && elementTypes[0] == contextType) {
                    return true;
                }
                // A CHILD_OR_SELF step that fails the self test still gets the member test below;
                // SELF falls to the default case and does not match.
                break;
            default:
                break;
        }
        switch (axis) {
            case CHILD:
            case CHILD_OR_SELF:
                for (int i = elementTypes.length; --i >= 0;) {
                    if (!contextType.hasMember(elementTypes[i])) {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    public String format(ElementType contextType, int fmtFlags) {
        StringBuffer buf = new StringBuffer();
        // Bit 4 is cleared when the context implies the node test and set otherwise. For example,
        // a CHILD step whose types are all members of the context loses bit 4 even when the caller
        // passed 13.
        int effFlags = (matchesContext(contextType) ? (fmtFlags & ~4)
                : (fmtFlags | 4));
        // The short form is used only when bit 1 is off: "." for a self step with no types, or the
        // bare node list for a child step. Every other case leaves buf empty and falls through to
        // the full form.
        if ((effFlags & 1) == 0) {
            switch (axis) {
                case SELF:
                    if (elementTypes.length == 0) {
                        buf.append('.');
                    }
                    break;
                case CHILD:
                    buf.append(LocationPath.describeNodes(this.elementTypes,
                            effFlags));
                    break;
                default:
                    break;
            }
        }
        // The full form is axis text, "::" and the node list. Link steps print "name^", formula
        // steps "{expr}", and other axes their name, so a descendant step gives "descendant::"
        // followed by describeNodes output. A SELF step with types also ends up here.
        if (buf.length() == 0) {
            switch (axis) {
                case LINK:
                    buf.append(attributeName).append('^');
                    break;
                case FORMULA:
                    buf.append('{');
                    buf.append(this.schema.getChildResolver().normalize(formula,
                            effFlags));
                    buf.append('}');
                    break;
                default:
                    buf.append(Step.axisName(axis));
                    break;
            }
            buf.append("::");
            buf.append(LocationPath.describeNodes(this.elementTypes, effFlags));
        }
        // The filter is normalized and wrapped in brackets; bit 2 adds a space before the opening
        // bracket.
        if (StringUtils.isNotBlank(filter)) {
            if ((effFlags & 2) != 0) {
                buf.append(' ');
            }
            buf.append('[');
            buf.append(schema.getChildResolver().normalize(filter, effFlags));
            buf.append(']');
        }
        return buf.toString();
    }

    public void validate(ElementType contextType) throws LocationPathException {
        // Every listed type is checked against the context, and an empty list always passes. A
        // pseudo context skips the checks on the node axes but not on LINK.
        int i, len = this.elementTypes.length;
        switch (axis) {
            case SELF:
                if (contextType.isPseudo()) return; //NA

                for (i = 0; i < len; ++i) {
                    ElementType type = this.elementTypes[i];
                    if (!contextType.covers(type)) {
                        throw new LocationPathException(
                                StringUtils.format(
                                        "The step's context element type '%1%' is not compatible with '%2%'.",
                                        contextType.getDisplayName(),
                                        type.getDisplayName()));
                    }
                }
                break;

            case CHILD:
                if (contextType.isPseudo()) return; //NA

                for (i = 0; i < len; ++i) {
                    ElementType type = this.elementTypes[i];
                    // A child type is accepted if it is a declared member, or if the context is
                    // extensible and the type is not local.
                    if (!contextType.hasMember(type)
                            && (!contextType.isExtensible() || type.isLocal())) {
                        throw new LocationPathException(
                                StringUtils.format(
                                        "The step's context element type '%1%' has no declared children of '%2%'.",
                                        contextType.getDisplayName(),
                                        type.getDisplayName()));
                    }
                }
                break;

            case CHILD_OR_SELF:
                if (contextType.isPseudo()) return; //NA

                for (i = 0; i < len; ++i) {
                    ElementType type = this.elementTypes[i];
                    if (!contextType.covers(type) && !contextType.hasMember(type)
                            && (!contextType.isExtensible() || type.isLocal())) {
                        throw new LocationPathException(
                                StringUtils.format(
                                        "The step's context element type '%1%' neither is compatible with '%2%' nor has declared children of '%2%'.",
                                        contextType.getDisplayName(),
                                        type.getDisplayName()));
                    }
                }
                break;

            case DESCENDANT:
                if (contextType.isPseudo()) return; //NA

                for (i = 0; i < len; ++i) {
                    ElementType type = this.elementTypes[i];
                    // Unlike CHILD, the descendant check has no extensibility exception; it
                    // depends only on contextType.isSubtypeOf(type).
                    if (!contextType.isSubtypeOf(type)) {
                        throw new LocationPathException(
                                StringUtils.format(
                                        "The step's context element type '%1%' has no declared descendants of '%2%'.",
                                        contextType.getDisplayName(),
                                        type.getDisplayName()));
                    }
                }
                break;

            case DESCENDANT_OR_SELF:
                if (contextType.isPseudo()) return; //NA

                for (i = 0; i < len; ++i) {
                    ElementType type = this.elementTypes[i];
                    // The check passes if either the self relation (covers) or the descendant
                    // relation (isSubtypeOf) holds.
                    if (!contextType.covers(type)
                            && !contextType.isSubtypeOf(type)) {
                        throw new LocationPathException(
                                StringUtils.format(
                                        "The step's context element type '%1%' neither is compatible with '%2%' nor has declared descendants of '%2%'.",
                                        contextType.getDisplayName(),
                                        type.getDisplayName()));
                    }
                }
                break;

            case LINK:
                // Uses the same declared-attribute lookup as AttributeStep.validate, keyed by
                // attributeName.
                com.syrenix.dsmtype.DsmAttribute attr = contextType.getChild(attributeName);
                if (attr == null) {
                    throw new LocationPathException(
                            StringUtils.format(
                                    "The step's context element type '%1%' has no declared attribute '%2%'.",
                                    contextType.getDisplayName(), attributeName));
                }
                break;

            // FORMULA and any other axis codes are not validated.
            default:
                break;
        }
    }

}
