/*
 * Defines the common base of location path steps: an axis code, an optional filter expression, and
 * the type registry the step works against. Axis codes are bit values, so the combined axes are
 * unions; CHILD_OR_SELF is 3. AXIS_CODES and AXIS_NAMES are parallel arrays that map codes to
 * names and to kind indexes. Subclasses supply format and validate, and they override compile and
 * call it last so the filter is compiled as a boolean query.
 */
package com.syrenix.location;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

public abstract class Step implements Cloneable {

    public static final int SELF = 1;
    public static final int CHILD = 2;
    public static final int DESCENDANT = 4;
    public static final int LINK = 8;
    public static final int FORMULA = 16;
    public static final int ATTRIBUTE = 32;

    public static final int CHILD_OR_SELF = CHILD | SELF;
    public static final int DESCENDANT_OR_SELF = DESCENDANT | SELF;

    /**
     * This order must match AXIS_NAMES index for index, and getKind returns these indexes.
     */
    static final int[] AXIS_CODES = {CHILD, CHILD_OR_SELF, DESCENDANT, DESCENDANT_OR_SELF, SELF, LINK, FORMULA, ATTRIBUTE};

    static final String[] AXIS_NAMES = {"child", "child-or-self", "descendant", "descendant-or-self", "self", "link", "formula", "attribute"};

    protected TypeRegistry schema;

    protected int axis = CHILD;
    protected String filter = StringUtils.EMPTY;
    private FlexQuery compiledFilter = null;

    public Step(TypeRegistry schema) {
        this.schema = schema;
    }

    /**
     * The copy is shallow: a clone shares the schema and the compiled filter with its original.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null; //Cannot happen
        }
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    /**
     * The axis as its index in AXIS_CODES (0 child, 1 child-or-self, 2 descendant,
     * 3 descendant-or-self, 4 self, 5 link, 6 formula, 7 attribute): the numbering GeneratorContext
     * generator switches on. -1 for an axis code not listed there.
     */
    public int getKind() {
        for (int i = 0; i < AXIS_CODES.length; ++i) {
            if (AXIS_CODES[i] == axis) return i;
        }
        return -1;
    }

    public void setFilter(String filter) {
        // Null becomes the empty string and other text is trimmed, so compile treats a blank
        // filter as having no filter.
        this.filter = (filter != null ? filter.trim() : StringUtils.EMPTY);
    }

    public String getFilter() {
        return filter;
    }

    public FlexQuery getCompiledFilter() {
        return compiledFilter;
    }

    protected void compile(ExecutionContext ctx) throws FlexQueryException {
        // An empty filter clears any earlier compiled query, so recompiling after setFilter(null)
        // leaves getCompiledFilter null.
        if (filter.length() > 0) {
            try {
                compiledFilter = ctx.resolveQuery(filter,
                        QueryConstants.BOOLEAN_CLASS);
            }
            catch (FlexQueryException e) {
                // The same exception is rethrown with only its label changed, so callers can see
                // which expression failed.
                e.label = "Invalid Location Step Filter Expression";
                throw e;
            }
        }
        else {
            compiledFilter = null;
        }
    }

    public abstract String format(ElementType contextType, int fmtFlags);

    public abstract void validate(ElementType contextType)
            throws LocationPathException;

    public String toString() {
        // 13 sets bits 1, 4 and 8. Bit 1 makes both subclasses print the verbose axis form, and no
        // context type is supplied.
        return format(null, 13);
    }

    public static String axisName(int axisId) {
        for (int i = 0; i < AXIS_CODES.length; ++i) {
            if (AXIS_CODES[i] == axisId) return AXIS_NAMES[i];
        }
        // Any code missing from AXIS_CODES, including 0, gives "???".
        return "???";
    }

}
