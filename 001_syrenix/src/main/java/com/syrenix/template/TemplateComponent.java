/*
 * Holds the state shared by all template components (text settings, a matching target, a binding
 * set of format items, and optional lists of subsections and attribute items) and copies, parses
 * and writes it. Subclasses supply the component type, which indexes TYPE_NAMES, and their copy
 * constructors chain to this one. Parsing goes through readAttribute, which subclasses extend and
 * fall back on. Writing goes through writeAttributes, whose default writes only the common set.
 * setParent passes the new parent on to the format as well.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.PropertyChooser;

import java.io.IOException;

public abstract class TemplateComponent extends AbstractElement implements Attributed, OptionHolder
{
	/**
	 * Codes 0 to 16, each the index of its name in TYPE_NAMES, so typeName maps DELIMITER_CONTROL
	 * (11) to Delimiter Control.
	 */
	public static final int AREA_SECTION = 0;
	public static final int FOLDER_SECTION = 1;
	public static final int ELEMENT_ITERATOR = 2;
	public static final int ATTRIBUTE_ITERATOR = 3;
	public static final int CALL_STOCK_SECTION = 4;
	public static final int CALL_TEMPLATE = 5;
	public static final int CONTROL_GROUP = 6;
	public static final int HORIZONTAL_RULE = 7;
	public static final int VERTICAL_SPACER = 8;
	public static final int LABEL_CONTROL = 9;
	public static final int DATA_CONTROL = 10;
	public static final int DELIMITER_CONTROL = 11;
	public static final int IMAGE_CONTROL = 12;
	public static final int PANEL_CONTROL = 13;
	public static final int CALL_STOCK_SECTION_CONTROL = 14;
	public static final int CALL_TEMPLATE_CONTROL = 15;
	public static final int INCLUDE_TEXT_CONTROL = 16;

	/**
	 * Seventeen names in code order. A new type needs a name at the matching index, or typeName
	 * returns the wrong name or throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] TYPE_NAMES = {

			"Area Section", "Folder Section", "Element Iterator", "Attribute Iterator",

			"Call Stock-Section", "Call Template",

			"Control Group",

			"Horizontal Rule", "Vertical Spacer",

			"Label Control", "Data Control", "Delimiter Control", "Image Control", "Panel Control",
			"Call Stock-Section Control", "Call Template Control", "IncludeText Control"

	};

	/**
	 * The same 17 codes in ascending order, one per entry of TYPE_NAMES.
	 */
	public static final int[] TYPE_CODES = {

			AREA_SECTION, FOLDER_SECTION, ELEMENT_ITERATOR, ATTRIBUTE_ITERATOR, CALL_STOCK_SECTION, CALL_TEMPLATE, CONTROL_GROUP, HORIZONTAL_RULE, VERTICAL_SPACER,

			LABEL_CONTROL, DATA_CONTROL, DELIMITER_CONTROL, IMAGE_CONTROL, PANEL_CONTROL, CALL_STOCK_SECTION_CONTROL, CALL_TEMPLATE_CONTROL, INCLUDE_TEXT_CONTROL

	};

	public static final int[] CONTAINER_KINDS = {

			AREA_SECTION, FOLDER_SECTION, ELEMENT_ITERATOR, ATTRIBUTE_ITERATOR, CALL_STOCK_SECTION, CALL_TEMPLATE

	};

	public static final int[] ITERATOR_KINDS = {

			AREA_SECTION, FOLDER_SECTION, ELEMENT_ITERATOR, ATTRIBUTE_ITERATOR

	};

	public static final int[] RULE_KINDS = {

			CONTROL_GROUP, VERTICAL_SPACER, HORIZONTAL_RULE

	};

	public static final int[] CONTROL_KINDS = {

			LABEL_CONTROL, DATA_CONTROL, DELIMITER_CONTROL, IMAGE_CONTROL, PANEL_CONTROL, CALL_STOCK_SECTION_CONTROL, CALL_TEMPLATE_CONTROL

	};

	protected String description = StringUtils.EMPTY;

	private boolean disabled = false;

	private String condition = StringUtils.EMPTY;

	private String contextElementExpr = StringUtils.EMPTY;

	protected ElementType matchingTarget = null;

	private String outputCheckerExpr = StringUtils.EMPTY;

	private String initExpr = StringUtils.EMPTY;
	private String finishExpr = StringUtils.EMPTY;

	protected BindingSet format;

	/**
	 * null stands for an empty list. The getters return SortableVector.EMPTY and the setters store
	 * null for an empty vector, so writeCommonAttributes only tests for null.
	 */
	private SortableVector subsections = null;
	private SortableVector attributeItems = null;

	public TemplateComponent()
	{
	}

	/**
	 * Strings and matchingTarget are shared with the source, the format is copied with this
	 * component as its new owner, and each subsection and attribute item is cloned. source.format
	 * must not be null.
	 */
	protected TemplateComponent(TemplateComponent source)
	{
		description = source.description;
		disabled = source.disabled;
		condition = source.condition;

		contextElementExpr = source.contextElementExpr;
		matchingTarget = source.matchingTarget;

		outputCheckerExpr = source.outputCheckerExpr;
		initExpr = source.initExpr;
		finishExpr = source.finishExpr;

		format = (BindingSet) source.format.copyFor(this);

		if (source.subsections != null)
		{
			// The backing array can be longer than the list, so only the first size() entries are
			// read.
			Object[] elements = source.subsections.getElementData();
			int n = source.subsections.size();

			subsections = new SortableVector(n);
			for (int i = 0; i < n; i++)
				subsections.add(((HyperlinkBase) elements[i]).clone());
		}

		if (source.attributeItems != null)
		{
			Object[] elements = source.attributeItems.getElementData();
			int n = source.attributeItems.size();

			attributeItems = new SortableVector(n);
			for (int i = 0; i < n; i++)
				attributeItems.add(((HtmlTarget) elements[i]).clone());
		}

	}

	// Component type, an index into TYPE_NAMES

	public abstract int getComponentType();

	/**
	 * Subclasses return a new instance built by their copy constructor, as DelimiterControl and
	 * ElementIterator do.
	 */
	public abstract TemplateComponent copy();

    public abstract void applyTo(GroupElement attributes);

	// Attributes

    public abstract GroupElement getAttributes();

	// Identification

	@Override
    public String toString()
	{
		String message;

		if (matchingTarget != null)
			message = StringUtils.format("%1% for '%2%'", typeName(), matchingTarget.displayNameOf(false));
		else
			message = typeName();

		return message;
	}

	protected String typeName()
	{
		return TYPE_NAMES[getComponentType()];
	}

	// Description

	public String getDescription()
	{
		return description;
	}

	/**
	 * A null argument leaves the description unchanged, whereas the other setters store an empty
	 * string.
	 */
	public void setDescription(String description)
	{
		if (description != null)
			this.description = description.trim();
	}

	// Options

	@Override
    public boolean isEnabledFlag()
	{
		// Returns the disabled state: true after DISABLED was read as true or after
		// setEnabledFlag(true) was called.
		return disabled;
	}

	@Override
    public void setEnabledFlag(boolean disabled)
	{
		this.disabled = disabled;
	}

	// Condition

	public String getLabel()
	{
		return condition;
	}

	public void setLabel(String condition)
	{
		this.condition = condition != null ? condition.trim() : StringUtils.EMPTY;
	}

	/**
	 * True for any non-empty condition. setLabel and readAttribute both trim, so a condition of
	 * only spaces counts as empty.
	 */
	public boolean isHidden()
	{
		return condition.length() > 0;
	}

	// Context element expression

	public String getContextElementExpr()
	{
		return contextElementExpr;
	}

	public void setContextElementExpr(String condition)
	{
		this.contextElementExpr = condition != null ? condition.trim() : StringUtils.EMPTY;
	}

	public boolean hasContextElementExpr()
	{
		return contextElementExpr.length() > 0;
	}

	public String getOutputCheckerExpr()
	{
		return outputCheckerExpr;
	}

	public void setOutputCheckerExpr(String outputCheckerExpr)
	{
		this.outputCheckerExpr = outputCheckerExpr != null ? outputCheckerExpr.trim() : StringUtils.EMPTY;
	}

	// Execution hooks

	public final String getInitExpr()
	{
		return initExpr;
	}

	public final void setInitExpr(String initExpr)
	{
		this.initExpr = initExpr != null ? initExpr.trim() : StringUtils.EMPTY;
	}

	public final String getFinishExpr()
	{
		return finishExpr;
	}

	public final void setFinishExpr(String finishExpr)
	{
		this.finishExpr = finishExpr != null ? finishExpr.trim() : StringUtils.EMPTY;
	}

	public int getSpan()
	{
		return 1;
	}

	public abstract int getCategory();

	public abstract int[] getChildTypes(int category);

	public abstract int getLayout();

	public void refresh()
	{
	}

	// Binding set

	public BindingSet getFormat()
	{
		return format;
	}

	public PropertyChooser getFormatStyle()
	{
		return format.getParent();
	}

	public void setFormatStyle(PropertyChooser style)
	{
		format.setParent(style);
	}

	// Parent

	@Override
    public void setParent(TemplateContext parent)
	{
		super.setParent(parent);

		// The format takes the same parent, so format lookups follow the component tree;
		// setFormatStyle also sets the format's parent.
		format.setParent(parent);
	}

	public boolean acceptsTarget(ElementType contextType)
	{
		return true;
	}

	// Element type matching

	public void setMatchingTarget(ElementType matchingTarget)
	{
		this.matchingTarget = matchingTarget;
	}

	public ElementType getMatchingTarget()
	{
		return matchingTarget;
	}

	@Override
    public ElementType getContextType()
	{
		// Once set, a matching target replaces the inherited context type, and isResolved and the
		// subclasses see it.
		return matchingTarget != null ? matchingTarget : super.getContextType();
	}

	public boolean isMatching(ElementType type)
	{
		// Matches when a context expression is set, when no matching target is set, or when the
		// target is compatible with type. For example, with an empty expression and a target set,
		// the result rests on isCompatibleWith alone.
		return contextElementExpr.length() > 0 || matchingTarget == null || matchingTarget.isCompatibleWith(type);
	}

	// Subsections

	public SortableVector getSubsections()
	{
		return subsections != null ? subsections : SortableVector.EMPTY;
	}

	public void setSubsections(SortableVector subsections)
	{
		// The argument must not be null, since isEmpty is called on it.
		this.subsections = subsections.isEmpty() ? null : subsections;
	}

	// Attribute items

	public SortableVector getAttributeItems()
	{
		return attributeItems != null ? attributeItems : SortableVector.EMPTY;
	}

	public void setAttributeItems(SortableVector attributeItems)
	{
		this.attributeItems = attributeItems.isEmpty() ? null : attributeItems;
	}

	public boolean isResolved()
	{
		return getContextType() != null;
	}

	// Events

	public void handleEvent(int id, Object[] args)
	{
		// The format sees every event before the component does. Only id 2 also calls refresh,
		// which does nothing unless a subclass overrides it.
		format.onEvent(id, args);

		if (id == 2)
		{
			refresh();
		}
	}

	// Reading

	public boolean readAttribute(int code, TemplateTokenizer reader) throws TemplateException, IOException
	{
		// Returns false for any code not handled here, so the caller can tell the attribute was
		// not consumed. INIT_EXPR, FINISH_EXPR and DESCRIPTION are stored as read, while the
		// setters and the other text codes trim.
		switch (code)
		{
		case Codes.INIT_EXPR:
			initExpr = reader.readStringValue();
			return true;
		case Codes.FINISH_EXPR:
			finishExpr = reader.readStringValue();
			return true;

		case Codes.SUBSECTIONS_ALT:
		{
			HyperlinkBase section = reader.getFactory().createSequence();
			section.parseChildren(reader);

			// Each SUBSECTIONS or SUBSECTIONS_ALT occurrence appends one parsed child, so repeated
			// codes build the list in input order.
			if (subsections == null)
				subsections = new SortableVector();
			subsections.add(section);
			return true;
		}
		case Codes.SUBSECTIONS:
		{
			HyperlinkBase section = reader.getFactory().createSwitch();
			section.parseChildren(reader);

			if (subsections == null)
				subsections = new SortableVector();
			subsections.add(section);
			return true;
		}

		case Codes.ATTRIBUTES:
		{
			HtmlTarget item = reader.getFactory().createTheme();
			item.parseChildren(reader);

			if (attributeItems == null)
				attributeItems = new SortableVector();
			attributeItems.add(item);
			return true;
		}

		case Codes.OUTPUT_CHECKER_EXPR:
			outputCheckerExpr = reader.readStringValue().trim();
			return true;

		case Codes.DESCRIPTION:
			description = reader.readStringValue();
			return true;
		case Codes.CONTEXT_ELEMENT_EXPR:
			contextElementExpr = reader.readStringValue().trim();
			return true;
		case Codes.CONDITION:
			condition = reader.readStringValue().trim();
			return true;
		case Codes.MATCHING_TARGET:
			matchingTarget = reader.readTypeList();
			return true;
		case Codes.MATCHING_TARGET_ALT:
			matchingTarget = reader.readTypeByName();
			return true;
		case Codes.DISABLED:
			disabled = reader.readOptionalBoolean();
			return true;

		case Codes.FMT:
			// Reads into the existing binding set, so format must already be set when FMT is
			// parsed.
			reader.readInto(format);
			return true;
		}

		return false;
	}

	// Writing

	public void writeAttributes(AttributeWriter writer)
	{
		// A subclass that overrides this writes the common set only if it calls
		// super.writeAttributes.
		writeCommonAttributes(writer);
	}

	/**
	 * Writes the component's content, which AttributeWriter.writeComponent puts before the
	 * attributes. A component without content of its own writes nothing here.
	 */
	public void writeFields(AttributeWriter writer)
	{
	}

	public void writeCommonAttributes(AttributeWriter writer)
	{
		// Empty strings, a false flag and a null target are skipped, but the format set is always
		// passed to the writer.
		if (description.length() > 0)
			writer.writeString(description, "DESCR");

		if (disabled)
			writer.writeFlag(disabled, "DISABLED");

		if (condition.length() > 0)
			writer.writeString(condition, "COND");

		if (contextElementExpr.length() > 0)
			writer.writeString(contextElementExpr, "CONTEXT_ELEMENT_EXPR");

		if (matchingTarget != null)
		{
			// A union target is written as the quoted global names of its members, and any other
			// type as its single global name.
			if (matchingTarget.isUnion())
				writer.writeQuotedValues(((UnionType) matchingTarget).getMemberGlobalNames(), "MATCHING_ETS");
			else
				writer.writeString(matchingTarget.getGlobalName(), "MATCHING_ET");
		}

		if (outputCheckerExpr.length() > 0)
			writer.writeString(outputCheckerExpr, "OUTPUT_CHECKER_EXPR");

		if (initExpr.length() > 0)
			writer.writeString(initExpr, "INIT_EXPR");
		if (finishExpr.length() > 0)
			writer.writeString(finishExpr, "FINISH_EXPR");

		writer.writeAttributeSet(format, "FMT");

		// Subsections and attribute items come last, each writing itself as its own element in
		// list order.
		if (subsections != null)
		{
			Object[] elements = subsections.getElementData();
			int n = subsections.size();

			for (int i = 0; i < n; i++)
				((HyperlinkBase) elements[i]).writeElement(writer);
		}

		if (attributeItems != null)
		{
			Object[] elements = attributeItems.getElementData();
			int n = attributeItems.size();

			for (int i = 0; i < n; i++)
				((HtmlTarget) elements[i]).writeElement(writer);
		}
	}
}
