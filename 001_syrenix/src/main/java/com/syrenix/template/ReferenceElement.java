/*
 * Holds a bordered template element whose value comes from one source picked by mode: a formula
 * (0), an attribute of the context element type (1), location paths (2), the element value (3) or
 * a document field type (4). readAttribute sets the mode from whichever source token it reads.
 * isResolved checks that the chosen source is filled in before deferring to the superclass, and
 * writeAttributes writes only the tokens that belong to the current mode. On event 5 the attribute
 * is looked up again by name so it follows the current context type.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.Attribute;
import com.syrenix.elements.ElementType;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.Setting;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class ReferenceElement extends BorderedElement
{
    /**
     * Defaults to 0, the formula source; setMode takes any int without checking it.
     */
    private int mode = 0;
    private LocationPath[] paths = null;
    private String pattern = StringUtils.EMPTY;
    private Attribute attribute = null;
    private String formula = StringUtils.EMPTY;
    private int fieldType = -1;

    public ReferenceElement()
    {
        // These calls adjust this element's own settings (format): defaults and flags of the value
        // and delimiter settings, and a copy of setting 84934656 under the list-value name.
        Operator stringValue = (Operator)format.getItem(84934657);
        stringValue.setDefaultValue(new Integer(2));
		stringValue.setFlag(32, true);

		Operator delimiter = (Operator)format.getItem(84934658);
        delimiter.setDefaultValue(", ");
        delimiter.setFlag(32, true);

		// The setting is cloned before renaming, so setting 84934656 keeps its name and the copy
		// is added beside it.
		Object clazz = format.getItem(84934656).clone();
		((NamedItem)clazz).setName("txtfl.delimiter.listValue");
        format.addItem((Setting)clazz);
    }

    private ReferenceElement(ReferenceElement element)
    {
        super(element);
        mode = element.mode;
        // The path array and the attribute object are shared with the original, not copied.
        paths = element.paths;
        pattern = element.pattern;
        attribute = element.attribute;
        formula = element.formula;
		fieldType = element.fieldType;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public LocationPath[] getPaths()
    {
        return paths;
    }

    public void setPaths(LocationPath[] paths)
    {
        // An empty array is stored as null, so isResolved treats it the same as no paths.
        this.paths = (paths!=null && paths.length==0? null : paths);
    }

    public String getPattern()
    {
        return pattern;
    }

    public void setPattern(String pattern)
    {
        // Blank input becomes the shared EMPTY constant; writeAttributes tests pattern by identity
        // against that constant, so this is what keeps PATTERN out of the output.
        this.pattern = (StringUtils.isNotBlank(pattern)? pattern : StringUtils.EMPTY);
    }

    public Attribute getAttribute()
    {
        return attribute;
    }

    public void setAttribute(Attribute attribute)
    {
        this.attribute = attribute;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public int getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * Returns the component type: a data control.
     *
     * @return the component type
     */
    public int getComponentType()
    {
        return 10;
    }

    public TemplateComponent copy()
    {
        return new ReferenceElement(this);
	}

    public boolean isMatching(ElementType params)
    {
        // Matches for every mode except 1; in mode 1 only when the given type's child index
        // contains the attribute.
        return mode!=1
            || params.getChildIndex().contains(attribute);
    }

    public boolean isResolved()
    {
        // Modes 0, 1, 2 and 4 fail when their source is missing; mode 3 and any other value go
        // straight to the superclass check.
        switch (mode)
        {
        case 0:
            if (StringUtils.isBlank(formula))
            {
                return false;
            }
            break;
        case 1:
            if (attribute==null)
            {
                return false; // Not specified
            }
            break;
        case 2:
            if (paths==null)
            {
                return false; // Not specified
            }
            break;
        case 4:
            if (fieldType<0)
            {
                return false; // Not specified
            }
            break;
        }
        return super.isResolved();
    }

    public void handleEvent(int eventCode, Object[] data)
    {
        super.handleEvent(eventCode, data);

        if (eventCode==5)
        {
			ElementType params = getContextType();
            // Remove invalid attribute references
			if (attribute!=null)
			{
	            // The attribute is replaced by the entry of the same name in the current context
	            // type; it becomes null when there is no context type or no such name, which makes
	            // mode 1 unresolved.
	            attribute = (params==null? null : params.getChildIndex().get(attribute.getAttrName()));
	        }
         }
   }

	/**
	 * @see com.syrenix.template.TemplateComponent#readAttribute(int, TemplateTokenizer)
	 */
	public boolean readAttribute(int token, TemplateTokenizer tz)
		throws TemplateException, IOException
	{
		// May be null; each case below that uses it handles that.
		ElementType params = getContextType();

		switch (token)
        {
        default:
            return super.readAttribute(token, tz);

        case 2019825:
            // Attribute from ATTR block
            String name = tz.readStringValue();
            // Without a context type the name is read but the attribute is left as it was, while
            // the mode still becomes 1.
            if (params!=null)
            {
	            attribute = params.getChildIndex().get(name);
    	    }
            mode = 1;
            break;
        case 72636017:
            // Location paths from LPATH block
            String value = tz.readStringValue();
            try
            {
                paths = getTemplate().getDsmDocument().parsePaths(params, value);
            }
            catch (LocationPathException x)
            {
                // A parse failure leaves paths null, so isResolved reports mode 2 as unresolved.
                paths = null;
            }
            mode = 2;
            break;
        case -73107600:
            // Optional format pattern from PATTERN block
            pattern = tz.readStringValue();
            // Same normalisation as setPattern, so the identity test in writeAttributes still
            // works.
            if (StringUtils.isBlank(pattern))
            {
                pattern = StringUtils.EMPTY;
            }
            break;
        case 40557894:
            formula = tz.readStringValue();
            mode = 0;
            break;
        case -849800658:
            // Field value from ELEMENT_VALUE block
            mode = 3;
            break;
        case 1630375618:
            // The value is matched against fieldKeys; writeAttributes writes it back with the same
            // table.
            fieldType = tz.readEnum(TemplateConstants.fieldKeys);
			mode = 4;
            break;
        }
		return true;
	}

    public void writeAttributes(AttributeWriter attrs)
    {
        // Only the current mode's tokens are written; PATTERN can appear in modes 1, 2 and 3,
        // never in 0 or 4.
        switch (mode)
        {
        case 0:
            attrs.writeString(formula, "FORMULA");
            break;
        case 3:
            // Written as a bare token line because readAttribute reads no value for it.
            attrs.println("ELEMENT_VALUE");
            if (pattern!=StringUtils.EMPTY)
            {
                attrs.writeString(pattern, "PATTERN");
            }
            break;
        case 1:
            if (attribute!=null)
            {
                attrs.writeString(attribute.getAttrName(), "ATTR");
            }
            if (pattern!=StringUtils.EMPTY)
            {
                attrs.writeString(pattern, "PATTERN");
            }
            break;
        case 2:
            attrs.writeString(LocationPath.formatAll(getContextType(), paths),
                    "LPATH");
            if (pattern!=StringUtils.EMPTY)
            {
                attrs.writeString(pattern, "PATTERN");
            }
            break;
        case 4:
            attrs.writeEnum(fieldType, TemplateConstants.fieldKeys,
                "DOCFIELD");
            break;
        }
    }
}
