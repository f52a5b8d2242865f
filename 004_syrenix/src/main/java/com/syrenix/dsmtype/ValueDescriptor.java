/*
 * Describes one field value of an element type, read from a DSMTypeInfo. It holds a value type
 * code, an optional physical type, flags whose bit 1 marks multi-valued, and an optional formula.
 * Two steps run later against a TypeRegistry. compile turns the formula into a FlexQuery and may
 * replace the value type with the code of the query's result class. resolveReference looks up the
 * referenced element type for value type 11. describe fills documentation HTML placeholders with
 * labels and values.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.dsm.DSMConstants;
import com.syrenix.api.dsm.DSMTypeInfo;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.StringUtils;

public class ValueDescriptor {
	/**
	 * Value type code. The constructor overwrites it from the field, and compile may replace it.
	 */
	protected int valueType = 1;
	private DSMTypeInfo dsmField;
	private String physicalType = null;
	private int flags = 0;
	protected boolean multiValued = false;
	protected String formula = null;
	protected FlexQuery formulaQuery = null;
	private ElementType referenceType = null;

	public ValueDescriptor(DSMTypeInfo field) {
		dsmField = field;
		valueType = field.getKind();
		// A blank default text becomes null, so describe leaves out the physical type row.
		physicalType = StringUtils.trimToNull(field.getDefaultText());
		flags = field.getMinCount();
		// bit 1 of the flags marks a multi-valued field
		multiValued = (flags & 1) != 0;
		formula = field.getFormat();
	}

	public final int getValueType() {
		return valueType;
	}

	public final String getPhysicalType() {
		return physicalType;
	}

	public final int getFlags() {
		return flags;
	}

	public final boolean isMultiValued() {
		return multiValued;
	}

	public final boolean hasFormula() {
		// True as soon as formula text is present, even before compile has run.
		return formulaQuery != null || formula != null;
	}

	public final ElementType getReferenceType() {
		return referenceType;
	}

	public final String getFormula() {
		return formula;
	}

	/**
	 * Requires a non-blank formula and otherwise throws. Compiles it through the registry's shared
	 * query context. For any value type except 11, the code then becomes the DSM code of the
	 * query's result class.
	 */
	final void compile(TypeRegistry owner) throws FlexQueryException {
		if (StringUtils.isBlank(formula))
			throw new FlexQueryException("Expression is empty !");
		formulaQuery = owner.compileQuery(formula);
		switch (valueType) {
		default:
			if (formulaQuery != null)
				valueType = owner.getDsmType().getCodeForClass(
						formulaQuery.getResultType());
			break;
		// reference values keep their declared type
		case 11:
			break;
		}
	}

	public final FlexQuery getFormulaQuery() {
		return formulaQuery;
	}

	final void describe(StringBuffer html, String formulaPlaceholder,
			String fixedValuePlaceholder, String valueTypePlaceholder,
			DsmContext config) {
		if (formula != null)
			StringUtils.substitutePlaceholders(html, formulaPlaceholder,
					"Formula&nbsp;Expr:", StringUtils.newlineToBr(StringUtils.escapeHtml(formula)));
		// The value type row comes from TYPE_NAMES indexed by the code. For code 1 nothing is
		// added after this row.
		StringUtils.substitutePlaceholders(html, valueTypePlaceholder,
				"Value&nbsp;Type:", DSMConstants.TYPE_NAMES[valueType]);
		if (valueType == 1)
			return;
		if (physicalType != null)
			StringUtils.substitutePlaceholders(html, formulaPlaceholder,
					"Physical&nbsp;Type:", physicalType);
		if (multiValued)
			StringUtils.substitutePlaceholders(html, fixedValuePlaceholder,
					"Multi-Valued", DocConstants.seeDescriptionText);
		Object[] enumValues = dsmField.getEnumValues();
		if (enumValues != null && enumValues.length > 0) {
			StringBuffer values = new StringBuffer();
			values.append("<i>");
			for (int i = 0; i < enumValues.length; i++) {
				if (i > 0)
					values.append(",<br>");
				String value = StringUtils.escapeHtml(enumValues[i].toString());
				// values of type 2 are shown quoted
				if (valueType == 2)
					value = StringUtils.quote(value);
				// Spaces become &nbsp; so each enum value stays on one line, and values are
				// separated by ",<br>".
				values.append(StringUtils.replaceChar(value, ' ', "&nbsp;"));
			}
			values.append("</i>");
			StringUtils.substitutePlaceholders(html, formulaPlaceholder,
					"Enum&nbsp;Values:", values.toString());
		}
		int myFlags;
		Object myDefault = null;
		// A config whose type object is non-null supplies both the default and the flags;
		// otherwise the field's own default and flags are used. Example: flags 3 marks the value
		// multi-valued (bit 1) and labels the default as fixed (bit 2).
		if (config != null && (myDefault = config.getTypeObject()) != null)
			myFlags = config.getTypeFlags();
		else {
			myFlags = flags;
			myDefault = dsmField.getDefaultObject();
		}
		if (myDefault != null) {
			String value = StringUtils.escapeHtml(myDefault.toString());
			if (valueType == 2)
				value = StringUtils.quote(value);
			StringUtils.substitutePlaceholders(html, formulaPlaceholder,
					(myFlags & 2) != 0 ? "Fixed&nbsp;Value:"
							: "Default&nbsp;Value:", value);
		}
		// The reference row appears only when resolveReference found a target. Its label is plural
		// for multi-valued fields.
		if (valueType == 11 && referenceType != null)
			StringUtils.substitutePlaceholders(html, formulaPlaceholder,
					multiValued ? "References&nbsp;To:" : "Reference&nbsp;To:",
					referenceType.getName());
	}

	/**
	 * Only value type 11 resolves a reference: the field's pattern is looked up as a global name,
	 * and the target is marked annotated. An unknown name leaves referenceType null.
	 */
	void resolveReference(TypeRegistry owner) {
		if (valueType == 11) {
			referenceType = owner.getTypeByGlobalName(dsmField.getPattern());
			if (referenceType != null)
				referenceType.annotated = true;
		}
	}

	/**
	 * Leaves every field at its initializer, including a null dsmField.
	 */
	ValueDescriptor() {
	}

}
