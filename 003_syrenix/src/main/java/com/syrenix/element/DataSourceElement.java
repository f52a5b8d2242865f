/*
 * Binds a bordered control to one data source chosen by an integer mode: a formula, a named
 * attribute, location paths, the element value or a document field. Reading any source token sets
 * both its value and the mode, so the last source token read decides the mode. Writing emits only
 * the current mode's data. The attribute name and its resolved DsmAttribute are kept side by side,
 * so the name survives when the target type changes and refreshTarget can resolve it again.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.DsmAttribute;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.OptionBase;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;

import java.io.IOException;

public class DataSourceElement extends BorderedControl{

	private int mode;
	private LocationPath paths[];
	private String pattern;
	/**
	 * Resolved attribute for mode 1. It is null while the name is unresolved or the target type
	 * lacks it.
	 */
	private DsmAttribute target;
	/**
	 * The name is kept even when target is null, so a later refreshTarget can resolve it.
	 */
	private String attribute;
	private String formula;
	/**
	 * -1 means no document field is bound. isComplete treats any negative value as unbound.
	 */
	private int docField;

	{
		mode = 0;
		paths = null;
		pattern = StringUtils.EMPTY;
		target = null;
		attribute = null;
		formula = StringUtils.EMPTY;
		docField = -1;
	}

	/**
	 * Two registry attributes each get a value and flag 32. A clone of an existing option is then
	 * registered with its own label key.
	 */
	public DataSourceElement(){
		ParamOption attr = (ParamOption)attrRegistry.lookupAttribute(0x5100001);
		attr.setValue(ArrayUtil.boxInt(2));
		attr.setFlag(32, true);

		attr = (ParamOption)attrRegistry.lookupAttribute(0x5100002);
		attr.setValue(", ");
		attr.setFlag(32, true);

		OptionBase option = (OptionBase)attrRegistry.lookupOption(0x5100000).clone();
		option.setLabelKey("txtfl.delimiter.listValue");
		attrRegistry.registerOption(option);
	}

	/**
	 * The paths array and the target object are shared with the source by reference, not
	 * duplicated.
	 */
	private DataSourceElement(DataSourceElement source){
		super(source);
		mode = source.mode;
		paths = source.paths;
		pattern = source.pattern;
		target = source.target;
		attribute = source.attribute;
		formula = source.formula;
		docField = source.docField;
	}

	/**
	 * Return the mode: 0 formula, 1 attribute, 2 lpath, 3 element value, 4 document field.
	 */
	public final int getMode(){
		return mode;
	}
	public final void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * Get stored lpaths.
	 */
	public final LocationPath[] getPaths(){
		return paths;
	}
	/**
	 * Set stored lpath.
	 */
	public final void setPaths(LocationPath[] paths){
		// An empty array is stored as null, so isComplete treats it like null for mode 2.
		this.paths = (paths == null || paths.length != 0) ? paths : null;
	}

	public final String getPattern(){
		return pattern;
	}
	public final void setPattern(String value){
		// Blank input is stored as the shared empty constant, so a whitespace-only pattern is
		// never kept.
		this.pattern = StringUtils.isNotBlank(value) ? value : StringUtils.EMPTY;
	}

	/**
	 * Return the stored data type attribute.
	 */
	public final DsmAttribute getFieldRef(){
		return target;
	}
	/**
	 * Устанавливает DataType поле
	 */
	public final void setTarget(DsmAttribute element){
		// Keeps the stored name in step with the attribute. Passing null clears both.
		target = element;
		attribute = element != null ? element.getName() : null;
	}

	/**
	 * Return the stored attribute name.
	 */
	public final String getAttribute(){
		// Prefers the resolved attribute's current name and falls back to the stored name when
		// target is null.
		return target != null ? target.getName() : attribute;
	}
	public final void setAttribute(String attribute){
		// Clearing target means the name must be resolved again, by refreshTarget or during
		// reading.
		target = null;
		this.attribute = attribute;
	}

	/**
	 * Return the formula used in mode 0.
	 */
	public final String getFormula(){
		return formula;
	}
	/**
	 * Set the formula used in mode 0.
	 */
	public final void setFormula(String value){
		formula = value;
	}

	/**
	 * Return one of Constants. DOC_XXXX constant according to the bound field.
	 * If there is none, returns -1.
	 */
	public final int getDocField(){
		return docField;
	}
	public final void setDocField(int id){
		docField = id;
	}

	public final int getType(){
		return 10;
	}

    public TemplateComponent copy(){
        return new DataSourceElement(this);
    }

	/**
	 * Only mode 1 restricts acceptance: the element type must contain the bound attribute. Every
	 * other mode accepts any type.
	 */
	public boolean canAccept(DocElementType element){
		return mode != 1 || element.getAttributes().contains(target);
	}
    public boolean isComplete(){
        // Each mode checks its own required value, and mode 3 needs nothing extra. A mode that
        // passes its check falls through to the superclass check.
        switch (mode)
        {
        case 0:
            if (StringUtils.isBlank(formula)){
                return false;
            }
        break;

        case 4:
            if (docField < 0)
            {
                return false;
            }
            break;
        case 1:
            if (target == null){
                return false;
            }
            break;
        case 2:
            if (paths == null){
                return false;
            }
        }
        return super.isComplete();
    }

    public void handleEvent(int event, Object args[]){
        // The superclass handles the event before this element reacts to it.
        super.handleEvent(event, args);
        if (event == 4){
            refreshTarget();
        }

        switch (event)
        {
        case 4: // '\004'
            refreshTarget();
            break;
        case 9: // '\t'
            // args[0] must be an Integer for event 9, or the cast throws ClassCastException.
            if (((Integer)args[0]).intValue() <= 266 && attrRegistry.hasFlag(0x12210001))
            {
                attrRegistry.setValue(0x12210002, Boolean.TRUE);
            }
            break;
        }
    }

    /**
     * Returns true only when the resolved attribute actually changed and mode is 1, since only
     * then does the binding in use change. Without a stored name nothing is resolved and false is
     * returned. A missing target type, or one lacking the name, sets target to null.
     */
    public boolean refreshTarget(){
        boolean flag = false;
        if (attribute != null)
        {
            DocElementType element = getTarget();
            DsmAttribute af = element != null ? element.getAttribute(attribute) : null;
            if (target != af)
            {
                target = af;
                if (mode == 1)
                    flag = true;
            }
        }
        return flag;
    }

    /**
     * Each source token stores its value and switches the mode, while the pattern token leaves the
     * mode alone. Unknown tokens go to the superclass.
     */
    public boolean readAttribute(int fieldId, ElementReader reader)
        throws TemplateException, IOException
    {
        DocElementType element = getTarget();
        switch (fieldId)
        {
        case 72636017:
            String s = reader.readLiteral();
            try
            {
                // A path text that fails to resolve leaves paths null while mode still becomes 2.
                // The read therefore succeeds, and isComplete later reports the element
                // incomplete.
                paths = getOwnerTemplate().getDataSource().resolvePaths(element, s);
            }
            catch (LocationPathException ex)
            {
                paths = null;
            }
            mode = 2;
            return true;

        case 2019825:
            attribute = reader.readText();
            // With no target type yet, only the name is stored and target keeps its previous value
            // until refreshTarget runs.
            if (element != null)
                target = element.getAttribute(attribute);
            mode = 1;
            return true;

        case 1630375618:
            docField = reader.readEnum(Constants.FIELD_KEYS);
            mode = 4;
            return true;

        case 40557894:
            formula = reader.readLiteral();
            mode = 0;
            return true;

        // Element value mode carries no data, so this token only switches the mode.
        case -849800658:
            mode = 3;
            return true;

        case -73107600:
            pattern = reader.readLiteral();
            if (StringUtils.isBlank(pattern))
                pattern = StringUtils.EMPTY;
            return true;
        }
        return super.readAttribute(fieldId, reader);
    }

    /**
     * Modes 0 and 4 never write the pattern. Modes 1 to 3 add it after their own attribute.
     */
    public void writeAttributes(ConfigWriter templatewriter){
        switch (mode)
        {
        case 0: // '\0'
            templatewriter.writeRefAttr(formula, "FORMULA");
            break;

        case 1: // '\001'
            if (attribute != null)
                templatewriter.writeStringAttr(attribute, "ATTR");
            // This is an identity test. setPattern and readAttribute store the StringUtils.EMPTY
            // constant for empty input, so only non-empty patterns are written.
            if (pattern != StringUtils.EMPTY)
                templatewriter.writeRefAttr(pattern, "PATTERN");
            break;

        case 2: // '\002'
            // The paths are turned back into text relative to the current target type.
            templatewriter.writeRefAttr(LocationPath.describeUnion(getTarget(), paths), "LPATH");
            if (pattern != StringUtils.EMPTY)
                templatewriter.writeRefAttr(pattern, "PATTERN");
            break;

        case 3: // '\003'
            templatewriter.printTagged("ELEMENT_VALUE");
            if (pattern != StringUtils.EMPTY)
                templatewriter.writeRefAttr(pattern, "PATTERN");
            break;

        case 4: // '\004'
            templatewriter.writeIndexedAttr(docField, Constants.FIELD_KEYS, "DOCFIELD");
            break;
        }
    }

}
