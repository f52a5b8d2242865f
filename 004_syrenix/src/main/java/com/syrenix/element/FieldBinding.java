package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.location.LocationPathException;
import com.syrenix.location.LocationPath;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Item;

import java.io.IOException;

/**
 * Field control whose value source is chosen by mode: 0 formula, 1 attribute by name, 2 resolved
 * paths, 3 element value, 4 document field index. Each source key read in readProperty sets the
 * mode, so the last one read wins.
 */
public class FieldBinding extends BaseElement
{
    private int mode;
    private LocationPath[] paths;
    private String pattern;
    private DsmAttribute fieldRef;
    private String attrName;
    private String formula;
    private int fieldIndex;
    
    public FieldBinding() {
        this.mode = 0;
        this.paths = null;
        this.pattern = StringUtils.EMPTY;
        this.fieldRef = null;
        this.attrName = null;
        this.formula = StringUtils.EMPTY;
        this.fieldIndex = -1;
        // Sets the values of properties 84934657 and 84934658 and sets option 32 on both. A clone
        // of definition 84934656 is then registered under the key txtfl.delimiter.listValue.
        final ValueElement property = (ValueElement)this.attributes.getItem(84934657);
        property.setValue(ArrayUtil.boxInt(2));
        property.setFlag(32, true);
        final ValueElement property2 = (ValueElement)this.attributes.getItem(84934658);
        property2.setValue(", ");
        property2.setFlag(32, true);
        final Item listDelimiter = (Item)this.attributes.findEntry(84934656).clone();
        listDelimiter.setLabel("txtfl.delimiter.listValue");
        this.attributes.addEntry(listDelimiter);
    }
    
    /**
     * The copy shares the paths array and the member reference with the source rather than
     * duplicating them.
     */
    private FieldBinding(final FieldBinding fieldElement) {
        super(fieldElement);
        this.mode = 0;
        this.paths = null;
        this.pattern = StringUtils.EMPTY;
        this.fieldRef = null;
        this.attrName = null;
        this.formula = StringUtils.EMPTY;
        this.fieldIndex = -1;
        this.mode = fieldElement.mode;
        this.paths = fieldElement.paths;
        this.pattern = fieldElement.pattern;
        this.fieldRef = fieldElement.fieldRef;
        this.attrName = fieldElement.attrName;
        this.formula = fieldElement.formula;
        this.fieldIndex = fieldElement.fieldIndex;
    }
    
    public final int getMode() {
        return this.mode;
    }
    
    public final void setMode(final int mode) {
        this.mode = mode;
    }
    
    public final LocationPath[] getPaths() {
        return this.paths;
    }
    
    public final void setPaths(final LocationPath[] paths) {
        // An empty array is stored as null, so mode 2 treats it as missing in hasMatchingEt.
        this.paths = ((paths != null && paths.length == 0) ? null : paths);
    }
    
    public final String getPattern() {
        return this.pattern;
    }
    
    public final void setPattern(final String s) {
        // Keep "no pattern" as the StringUtils.EMPTY instance itself, because writeBody
        // compares the pattern with != against it.
        this.pattern = (StringUtils.isNotBlank(s) ? s : StringUtils.EMPTY);
    }
    
    public final DsmAttribute getFieldRef() {
        return this.fieldRef;
    }
    
    public final void setFieldRef(final DsmAttribute fieldRef) {
        this.fieldRef = fieldRef;
        // The name is kept alongside the member, so isContainer can re-resolve it later.
        this.attrName = ((fieldRef != null) ? fieldRef.getAttributeName() : null);
    }
    
    public final String getAttrName() {
        return (this.fieldRef != null) ? this.fieldRef.getAttributeName() : this.attrName;
    }
    
    public final void setAttrName(final String attrName) {
        // Only the name is kept here; isContainer resolves the member from it.
        this.fieldRef = null;
        this.attrName = attrName;
    }
    
    public final String getFormula() {
        return this.formula;
    }
    
    public final void setFormula(final String formula) {
        this.formula = formula;
    }
    
    public final int getDocField() {
        return this.fieldIndex;
    }
    
    public final void setFieldIndex(final int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }
    
    @Override
    public final int getKind() {
        return KIND_DATA_CONTROL;
    }
    
    @Override
    public TemplateComponent copy() {
        return new FieldBinding(this);
    }
    
    @Override
    public boolean acceptsMatch(final ElementType element) {
        // Outside attribute mode any element is accepted. In mode 1 the element must contain the
        // referenced member.
        return this.mode != 1 || element.getChildTable().containsAttribute(this.fieldRef);
    }
    
    @Override
    public boolean hasMatchingEt() {
        // Each mode needs its own source to be complete. Mode 3 needs nothing here, and unknown
        // modes go straight to the superclass check.
        switch (this.mode) {
            case 0: {
                if (StringUtils.isBlank(this.formula)) {
                    return false;
                }
                break;
            }
            case 1: {
                if (this.fieldRef == null) {
                    return false;
                }
                break;
            }
            case 2: {
                if (this.paths == null) {
                    return false;
                }
                break;
            }
            case 4: {
                if (this.fieldIndex < 0) {
                    return false;
                }
                break;
            }
        }
        return super.hasMatchingEt();
    }
    
    @Override
    public void handleEvent(final int n, final Object[] array) {
        super.handleEvent(n, array);
        if (n == 4) {
            this.isContainer();
        }
        switch (n) {
            case 4: {
                this.isContainer();
                break;
            }
            case 9: {
                // array[0] must be an Integer. When it is at most 266 and flag 304152577 is set,
                // flag 304152578 is turned on.
                if (((Integer)array[0]).intValue() <= 266 && this.attributes.getBooleanAt(304152577)) {
                    this.attributes.setValue(304152578, Boolean.TRUE);
                    break;
                }
                break;
            }
        }
    }
    
    // Re-resolves the attribute reference by name; true if it changed while in attribute mode.
    @Override
    public boolean isContainer() {
        boolean b = false;
        // With no template file the member becomes null. A change outside mode 1 updates the
        // member but still returns false.
        if (this.attrName != null) {
            final ElementType templateFile = this.getType();
            final DsmAttribute member = (templateFile != null) ? templateFile.getChild(this.attrName) : null;
            if (this.fieldRef != member) {
                this.fieldRef = member;
                if (this.mode == 1) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    @Override
    public boolean readProperty(final int n, final TemplateTokenizer attributeReader) throws TemplateException, IOException {
        // The template file may be null. ATTR then keeps only the name, and the member stays
        // unresolved until isContainer runs.
        final ElementType templateFile = this.getType();
        switch (n) {
            case -849800658: {
                // This key carries no value, so nothing is read from the reader.
                this.mode = 3;
                return true;
            }
            case 2019825: {
                this.attrName = attributeReader.readString();
                if (templateFile != null) {
                    this.fieldRef = templateFile.getChild(this.attrName);
                }
                this.mode = 1;
                return true;
            }
            case 1630375618: {
                this.fieldIndex = attributeReader.readEnum(TemplateConstants.FIELD_NAMES);
                this.mode = 4;
                return true;
            }
            case 72636017: {
                final String string = attributeReader.readExpression();
                try {
                    this.paths = this.getOwnerTemplate().getDsmSource().resolveChildren(templateFile, string);
                }
                catch (LocationPathException e) {
                    // An unresolvable path leaves paths null while the mode is still set to 2, so
                    // the element reports itself incomplete.
                    this.paths = null;
                }
                this.mode = 2;
                return true;
            }
            case 40557894: {
                this.formula = attributeReader.readExpression();
                this.mode = 0;
                return true;
            }
            case -73107600: {
                this.pattern = attributeReader.readExpression();
                // A missing pattern is normalized to the StringUtils.EMPTY instance so the reference
                // test in writeBody skips it.
                if (StringUtils.isBlank(this.pattern)) {
                    this.pattern = StringUtils.EMPTY;
                }
                return true;
            }
            default: {
                return super.readProperty(n, attributeReader);
            }
        }
    }
    
    @Override
    protected void writeBody(final TemplateDumpWriter indentWriter) {
        super.writeBody(indentWriter);
        // Only the keys of the current mode are written. PATTERN is written only in modes 1 to 3,
        // so a pattern set in mode 0 or 4 is not saved.
        switch (this.mode) {
            case 0: {
                indentWriter.writeQuoted(this.formula, "FORMULA");
                break;
            }
            case 1: {
                if (this.attrName != null) {
                    indentWriter.writeNameRef(this.attrName, "ATTR");
                }
                if (this.pattern != StringUtils.EMPTY) {
                    indentWriter.writeQuoted(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 2: {
                indentWriter.writeQuoted(LocationPath.describeUnion(this.getType(), this.paths), "LPATH");
                if (this.pattern != StringUtils.EMPTY) {
                    indentWriter.writeQuoted(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 3: {
                indentWriter.writeLine("ELEMENT_VALUE");
                if (this.pattern != StringUtils.EMPTY) {
                    indentWriter.writeQuoted(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 4: {
                indentWriter.writeIndexedString(this.fieldIndex, TemplateConstants.FIELD_NAMES, "DOCFIELD");
                break;
            }
        }
    }
}
