package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.a.settings.Option;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Data control: a value control whose source depends on the mode: 0 formula, 1 attribute of the
 * element, 2 location paths, 3 element value, 4 document field. Only the field of the current
 * mode is saved.
 */
public class FieldBinding extends BaseElement
{
	private int mode = 0;
	private LocationPath[] paths = null;
	private String pattern = StringUtils.EMPTY;
	private DsmAttribute fieldRef = null;
	private String attribute = null;
	private String formula = StringUtils.EMPTY;
	private int docField = -1;

	/**
	 * Lists of values are delimited by default, with ", ".
	 */
	public FieldBinding()
	{
		Option item = attributes.getItem(84934657);
		item.setValue(ArrayUtil.boxInt(2));
		item.setFlag(32, true);

		item = attributes.getItem(84934658);
		item.setValue(", ");
		item.setFlag(32, true);
	}

	/**
	 * The paths array and the attribute are shared with the source.
	 */
	protected FieldBinding(FieldBinding source)
	{
		super(source);
		mode = source.mode;
		paths = source.paths;
		pattern = source.pattern;
		fieldRef = source.fieldRef;
		attribute = source.attribute;
		formula = source.formula;
		docField = source.docField;
	}

	/**
	 * The mode: 0 formula, 1 attribute, 2 location paths, 3 element value, 4 document field.
	 */
	public final int getMode()
	{
		return mode;
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	public final LocationPath[] getPaths()
	{
		return paths;
	}

	/**
	 * An empty array is stored as null.
	 */
	public final void setPaths(LocationPath[] paths)
	{
		this.paths = (paths == null || paths.length != 0) ? paths : null;
	}

	public final String getPattern()
	{
		return pattern;
	}

	public final void setPattern(String value)
	{
		this.pattern = StringUtils.isNotBlank(value) ? value : StringUtils.EMPTY;
	}

	/**
	 * The attribute shown in mode 1, resolved in the element type; null while unresolved.
	 */
	public final DsmAttribute getFieldRef()
	{
		return fieldRef;
	}

	public final void setFieldRef(DsmAttribute attr)
	{
		fieldRef = attr;
		// The name is kept so that the attribute can be resolved again when the type changes.
		attribute = (attr != null) ? attr.getAttributeName() : null;
	}

	public final String getAttribute()
	{
		return (fieldRef != null) ? fieldRef.getAttributeName() : attribute;
	}

	public final void setAttribute(String attribute)
	{
		fieldRef = null;
		this.attribute = attribute;
	}

	public final String getFormula()
	{
		return formula;
	}

	public final void setFormula(String value)
	{
		formula = value;
	}

	/**
	 * One of the TemplateConstants.FIELD_* codes, or -1 when none is bound.
	 */
	public final int getDocField()
	{
		return docField;
	}

	public final void setDocField(int id)
	{
		docField = id;
	}

	public int getKind()
	{
		return KIND_DATA_CONTROL;
	}

	public BaseElement2 copy()
	{
		return new FieldBinding(this);
	}

	/**
	 * Only mode 1 restricts the element type: it must declare the attribute.
	 */
	public boolean acceptsMatch(ElementType type)
	{
		return mode != 1 || (type != null && fieldRef != null
			&& type.getChild(fieldRef.getAttributeName()) == fieldRef);
	}

	public void handleEvent(int event, Object[] args)
	{
		super.handleEvent(event, args);
		// event 4: template resolved
		if (event == 4)
			refreshFieldRef();
	}

	/**
	 * Resolves the attribute name again in the current element type. Returns true only when the
	 * attribute changed while in mode 1.
	 */
	public boolean refreshFieldRef()
	{
		boolean changed = false;
		if (attribute != null)
		{
			ElementType type = getType();
			DsmAttribute attr = (type != null) ? type.getChild(attribute) : null;
			if (fieldRef != attr)
			{
				fieldRef = attr;
				if (mode == 1)
					changed = true;
			}
		}
		return changed;
	}

	public boolean readField(int id, TemplateTokenizer in)
		throws TemplateException, IOException
	{
		ElementType type = getType();
		switch (id)
		{
			case 72636017: // LPATH
			{
				String text = in.readExpression();
				try
				{
					paths = getTemplate2().getDsmSource().resolveChildren(type, text);
				}
				catch (LocationPathException e)
				{
					// Paths that cannot be resolved still select mode 2, with no paths.
					paths = null;
				}
				mode = 2;
				return true;
			}
			case 2019825: // ATTR
				attribute = in.readString();
				// Without a type only the name is kept; refreshFieldRef binds it later.
				if (type != null)
					fieldRef = type.getChild(attribute);
				mode = 1;
				return true;

			case 1630375618: // DOCFIELD
				docField = in.readEnum(TemplateConstants.FIELD_NAMES);
				mode = 4;
				return true;

			case 40557894: // FORMULA
				formula = in.readExpression();
				mode = 0;
				return true;

			case -849800658: // ELEMENT_VALUE
				in.readOptionalBoolean();
				mode = 3;
				return true;

			case -73107600: // PATTERN
				pattern = in.readExpression();
				if (StringUtils.isBlank(pattern))
					pattern = StringUtils.EMPTY;
				return true;
		}
		return super.readField(id, in);
	}

	/**
	 * Only the source of the current mode is written.
	 */
	protected void writeBody(TemplateDumpWriter out)
	{
		super.writeBody(out);
		switch (mode)
		{
			case 0:
				out.writeQuoted(formula, "FORMULA");
				break;

			case 1:
				if (attribute != null)
					out.writeNameRef(getAttribute(), "ATTR");
				if (pattern.length() > 0)
					out.writeQuoted(pattern, "PATTERN");
				break;

			case 2:
				out.writeQuoted(LocationPath.describeUnion(getType(), paths), "LPATH");
				if (pattern.length() > 0)
					out.writeQuoted(pattern, "PATTERN");
				break;

			case 3:
				out.writeBoolean(true, "ELEMENT_VALUE");
				if (pattern.length() > 0)
					out.writeQuoted(pattern, "PATTERN");
				break;

			case 4:
				out.writeIndexedString(docField, TemplateConstants.FIELD_NAMES, "DOCFIELD");
				break;
		}
	}
}
