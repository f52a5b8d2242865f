package com.syrenix.elements;

import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMTypeInfo;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.generator.core.QueryHandler;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 * This class holds a DSM elemental-field definition.
 */
public class DSMField {

	/** The field definition */
	private DSMTypeInfo definition;

	// value type code; 1 means no value
	protected int valueType = 1;

	// an optional physical type, shown in the description
	private String physicalType = null;

	// option flags: bit 1 = multi-valued, bit 2 = fixed value
	private int flags = 0;

	// initialized in the constructor
	protected boolean multiValued = false;

	// a formula expression to calculate the field value, or null
	protected String formulaExpr = null;

	// Compilation of formulaExpr.
	private FlexQuery query = null;

	private ElementType referencedType = null;

	/**
	 Constructor
	 */
	public DSMField(DSMTypeInfo definition) {
		this.definition = definition;
		// The definition stores the value type in its kind, the option flags in its min count,
		// the physical type in its default text and the formula in its format.
		valueType = definition.getKind();
		physicalType = StringUtils.trimToNull(definition.getDefaultText());
		flags = definition.getMinCount();
		// multiValued is derived only here, from bit 1 of flags. For example, flags 3 gives a
		// multi-valued field with a fixed value.
		multiValued = (flags & 1) != 0;
		formulaExpr = definition.getFormat();
	}

	/* package */ DSMField() {}

	/**
	 Return the valueType
	 */
	public final int getValueType() {
		return valueType;
	}

	/**
	 Return the physicalType
	 */
	public final String getPhysicalType() {
		return physicalType;
	}

	/**
	 Return the flags
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 Return the multiValued
	 */
	public final boolean isMultiValued() {
		return multiValued;
	}

	/**
	 Whether a formula is defined or compiled
	 */
	public final boolean hasFormula() {
		// This is true as soon as a formula expression is set, even before compileFormula has run.
		return query != null || formulaExpr != null;
	}

	/**
	 Return the referencedType
	 */
	public final ElementType getReferencedType() {
		return referencedType;
	}

	/**
	 Return the formulaExpr
	 */
	public final String getFormulaExpr() {
		return formulaExpr;
	}

	/* package */ final void compileFormula(DSMModel types) throws FlexQueryException {
		if (StringUtils.isBlank(formulaExpr)) throw new FlexQueryException("Expression is empty !");
		// If compiling throws, the previous query and valueType stay as they were. Otherwise query
		// is replaced before the switch reads it.
		query = new QueryHandler(types).compileUntyped(formulaExpr);
		// Value type 11 is kept. Any other type is replaced by the result type of the compiled
		// formula, so getValueType can change after compileFormula.
		switch (valueType) {
			// reference fields keep their value type
			case 11:
				break;
			default:
				if (query != null) valueType = ArrayUtil.typeOf(query.getResultType());
				break;
		}
	}

	public final FlexQuery getQuery() {
		return query;
	}

	/* package */ final void appendDescription(StringBuffer out, String row1, String row2, String row3) {
		if (formulaExpr != null) {
			out.append(StringUtils.format(row1, "Formula&nbsp;Expr:", StringUtils.replace(StringUtils.escapeHtml(formulaExpr), "\n", "<br>")));
		}
		// valueType is used as an index into TYPE_NAMES, so it must lie within that array's
		// bounds.
		out.append(StringUtils.format(row3, "Value&nbsp;Type:", DSMConstants.TYPE_NAMES[valueType]));
		// no value: nothing more to describe
		if (valueType == 1) {
			return;
		}
		if (physicalType != null) {
			out.append(StringUtils.format(row1, "Physical&nbsp;Type:", physicalType));
		}
		if (multiValued) {
			out.append(StringUtils.format(row2, "Multi-Valued", DocConstants.SEE_BELOW_TEXT));
		}
		Object[] vals = definition.getEnumValues();
		if (vals != null && vals.length > 0) {
			StringBuffer buf = new StringBuffer();
			buf.append("<i>");
			for (int i = 0; i < vals.length; i++) {
				if (i > 0) {
					buf.append(",<br>");
				}
				// Escape first and only then put in &nbsp;, so the inserted entities are not
				// escaped again.
				String v = StringUtils.escapeHtml(vals[i].toString());
				if (valueType == 2) {
					v = StringUtils.quote(v);
				}
				buf.append(StringUtils.replaceChar(v, ' ', "&nbsp;"));
			}
			buf.append("</i>");
			out.append(StringUtils.format(row1, "Enum&nbsp;Values:", buf.toString()));
		}
		Object val = definition.getDefaultObject();
		if (val != null) {
			String text = StringUtils.escapeHtml(val.toString());
			if (valueType == 2) {
				text = StringUtils.quote(text);
			}
			// Bit 2 of flags (value 2) switches the label from Default Value to Fixed Value.
			out.append(StringUtils.format(row1, (flags & 2) != 0 ? "Fixed&nbsp;Value:" : "Default&nbsp;Value:", text));
		}
		// This line shows only after resolveReference has found the named type.
		if (valueType == 11 && referencedType != null) {
			out.append(StringUtils.format(row1, (multiValued ? "References&nbsp;To:" : "Reference&nbsp;To:"), referencedType.getName()));
		}
	}

	/* package */ void resolveReference(DSMModel types) {
		if (valueType == 11) {
			// An unknown data name leaves referencedType null, and the reference line is then
			// omitted from the description.
			this.referencedType = types.findGlobalType(definition.getPattern());
		}
	}
}
