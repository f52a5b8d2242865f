/*
 * Holds the value settings of one element read from a DSMElement: value type, physical type,
 * flags, the multi-valued bit and a formula. After construction, compileFormula compiles the
 * formula through the registry and, except for value type 11, replaces the value type with the
 * compiled query's result type. bindReference links the referenced element type for value type 11.
 * appendDescription renders these settings as HTML rows through placeholder substitution.
 */
package com.syrenix.dsm;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.ValueTypes;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.StringUtils;

public class ElementProperties {
    private DSMElement dsmElement;
    /**
     * Starts at 1, which appendDescription treats as the case with no physical type, enum, default
     * or reference rows.
     */
    protected int valueType = 1;
    private String physicalType = null;
    private int flags = 0;
    protected boolean multiValued = false;
    protected String formula = null;
    protected FlexQuery query = null;
    private Element referencedType = null;
    
    public ElementProperties(DSMElement dsmElement) {
        this.dsmElement = dsmElement;
        this.valueType = dsmElement.getValueType();
        // A blank physical type becomes null, so appendDescription leaves out that row.
        this.physicalType = StringUtils.trimToNull(dsmElement.getPhysicalType());
        this.flags = dsmElement.getFlags();
        // Bit 1 of the element flags marks the element as multi-valued.
        this.multiValued = (flags & 1) != 0;
        this.formula = dsmElement.getFormula();
    }
    
    ElementProperties() { }
    
    public final int getValueType() { return valueType; }
    public final String getPhysicalType() { return physicalType; }
    public final int getFlags() { return flags; }
    public final boolean isMultiValued() { return multiValued; }
    /**
     * True when either the formula text or a compiled query is present.
     */
    public final boolean hasFormula() { return query != null || formula != null; }
    public final Element getReferencedType() { return referencedType; }
    public final String getFormula() { return formula; }
    
    final void compileFormula(ElementRegistry registry) throws FlexQueryException {
        // An empty or blank formula throws instead of compiling.
        if (StringUtils.isBlank(formula))
            throw new FlexQueryException("Expression is empty !");
        // Compilation goes through the registry's cached ExecutionContext.
        query = registry.compileQuery(formula);
        switch (valueType) {
        case 11:
            break; // References keep their declared value type
        default: // Take the value type from the compiled expression
            if (query != null)
                valueType = registry.getDsmType().getTypeCode(query.getResultType());
        }
    }
    public final FlexQuery getQuery() { return query; }
    
    final void appendDescription(StringBuffer sb, String defaultStyle, 
            String multiStyle, String valueStyle, MemberEntry entry) {
        if (formula != null) 
            StringUtils.substitutePlaceholders(sb, defaultStyle, "Formula&nbsp;Expr:", StringUtils.escapeHtml(formula));
        StringUtils.substitutePlaceholders(sb, valueStyle, "Value&nbsp;Type:", ValueTypes.NAMES[valueType]);
        // For value type 1, only the formula and value type rows are written.
        if (valueType == 1) return;
        if (physicalType != null)
            StringUtils.substitutePlaceholders(sb, defaultStyle, "Physical&nbsp;Type:", physicalType);
        if (multiValued)
            StringUtils.substitutePlaceholders(sb, multiStyle, "Multi-Valued", "(see description below)");
        Object[] enum_ = dsmElement.getEnumValues();
        // Each enum value is HTML-escaped, quoted for value type 2, and has its spaces turned into
        // &nbsp; so it does not wrap; values are joined with ",<br>" inside italics.
        if (enum_ != null && enum_.length > 0) {
            StringBuffer values = new StringBuffer();
            values.append("<i>");
            for(int i=0; i<enum_.length; i++) {
                if (i > 0)
                    values.append(",<br>");
                String value = StringUtils.escapeHtml(enum_[i].toString());
                if (valueType == 2)
                    value = StringUtils.quote(value);
                values.append(StringUtils.replaceChar(value, ' ', "&nbsp;"));
            }
            values.append("</i>");
            StringUtils.substitutePlaceholders(sb, defaultStyle, "Enum&nbsp;Values:", values.toString());
        }
        Object value;
        int flags;
        // A value set on the member entry takes precedence and brings its own flags; otherwise the
        // element's default value and flags are used. Flag bit 2 selects the "Fixed" label instead
        // of "Default".
        if (entry != null && (value = entry.getValue()) != null) {
            flags = entry.getFlags();
        }
        else {
            value = dsmElement.getDefaultValue();
            flags = this.flags;
        }
        if (value != null) {
            String sval = StringUtils.escapeHtml(value.toString());
            if (valueType == 2)
                sval = StringUtils.quote(sval);
            StringUtils.substitutePlaceholders(sb, defaultStyle, (flags & 2) != 0 ? 
                     "Fixed&nbsp;Value:" : "Default&nbsp;Value:", sval);
        }
        // The label is plural for multi-valued references.
        if (valueType == 11 && referencedType != null)
            StringUtils.substitutePlaceholders(sb, defaultStyle, multiValued ? 
                    "References&nbsp;To:" : "Reference&nbsp;To:", referencedType.getName());
    }

    void bindReference(ElementRegistry registry) {
        // An unknown global name leaves referencedType null, and nothing is marked as referenced.
        if (valueType == 11) { // Bind the referenced element type (references only)
            String peer = dsmElement.getReferenceTypeName();
            referencedType = registry.getElementTypeByGlobalName(peer);
            if (referencedType != null)
                referencedType.referenced = true;
        }
    }
}
