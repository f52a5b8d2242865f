package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.Element;
import com.syrenix.dsm.Member;
import com.syrenix.path.ResolveException;
import com.syrenix.path.ResolvedReference;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.util.TextUtil;
import com.syrenix.util.prop.PropertyDef;

import java.io.IOException;

/**
 * Field control whose value source is chosen by mode: 0 formula, 1 attribute by name, 2 resolved
 * paths, 3 element value, 4 document field index. Each source key read in readProperty sets the
 * mode, so the last one read wins.
 */
public class FieldElement extends BorderedControl
{
    private int mode;
    private ResolvedReference[] paths;
    private String pattern;
    private Member fieldRef;
    private String attrName;
    private String formula;
    private int fieldIndex;
    
    public FieldElement() {
        this.mode = 0;
        this.paths = null;
        this.pattern = TextUtil.EMPTY;
        this.fieldRef = null;
        this.attrName = null;
        this.formula = TextUtil.EMPTY;
        this.fieldIndex = -1;
        // Sets the values of properties 84934657 and 84934658 and sets option 32 on both. A clone
        // of definition 84934656 is then registered under the key txtfl.delimiter.listValue.
        final Property property = (Property)this.format.lookupProperty(84934657);
        property.setValue(ArrayUtil.boxInt(2));
        property.setOption(32, true);
        final Property property2 = (Property)this.format.lookupProperty(84934658);
        property2.setValue(", ");
        property2.setOption(32, true);
        final PropertyDef listDelimiter = (PropertyDef)this.format.getDefault(84934656).clone();
        listDelimiter.setKey("txtfl.delimiter.listValue");
        this.format.register(listDelimiter);
    }
    
    /**
     * The copy shares the paths array and the member reference with the source rather than
     * duplicating them.
     */
    private FieldElement(final FieldElement fieldElement) {
        super(fieldElement);
        this.mode = 0;
        this.paths = null;
        this.pattern = TextUtil.EMPTY;
        this.fieldRef = null;
        this.attrName = null;
        this.formula = TextUtil.EMPTY;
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
    
    public final ResolvedReference[] getPaths() {
        return this.paths;
    }
    
    public final void setPaths(final ResolvedReference[] paths) {
        // An empty array is stored as null, so mode 2 treats it as missing in isComplete.
        this.paths = ((paths != null && paths.length == 0) ? null : paths);
    }
    
    public final String getPattern() {
        return this.pattern;
    }
    
    public final void setPattern(final String s) {
        // Keep "no pattern" as the TextUtil.EMPTY instance itself, because writeProperties
        // compares the pattern with != against it.
        this.pattern = (TextUtil.isValid(s) ? s : TextUtil.EMPTY);
    }
    
    public final Member getFieldRef() {
        return this.fieldRef;
    }
    
    public final void setFieldRef(final Member fieldRef) {
        this.fieldRef = fieldRef;
        // The name is kept alongside the member, so isTopLevel can re-resolve it later.
        this.attrName = ((fieldRef != null) ? fieldRef.name() : null);
    }
    
    public final String getAttrName() {
        return (this.fieldRef != null) ? this.fieldRef.name() : this.attrName;
    }
    
    public final void setAttrName(final String attrName) {
        // Only the name is kept here; isTopLevel resolves the member from it.
        this.fieldRef = null;
        this.attrName = attrName;
    }
    
    public final String getFormula() {
        return this.formula;
    }
    
    public final void setFormula(final String formula) {
        this.formula = formula;
    }
    
    public final int getFieldIndex() {
        return this.fieldIndex;
    }
    
    public final void setFieldIndex(final int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }
    
    @Override
    public final int getElementType() {
        return 11;
    }
    
    @Override
    public TemplateElement copy() {
        return new FieldElement(this);
    }
    
    @Override
    public boolean canAttach(final Element element) {
        // Outside attribute mode any element is accepted. In mode 1 the element must contain the
        // referenced member.
        return this.mode != 1 || element.getMembers().contains(this.fieldRef);
    }
    
    @Override
    public boolean isComplete() {
        // Each mode needs its own source to be complete. Mode 3 needs nothing here, and unknown
        // modes go straight to the superclass check.
        switch (this.mode) {
            case 0: {
                if (TextUtil.isEmpty(this.formula)) {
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
        return super.isComplete();
    }
    
    @Override
    public void onEvent(final int n, final Object[] array) {
        super.onEvent(n, array);
        if (n == 4) {
            this.isTopLevel();
        }
        switch (n) {
            case 4: {
                this.isTopLevel();
                break;
            }
            case 9: {
                // array[0] must be an Integer. When it is at most 266 and flag 304152577 is set,
                // flag 304152578 is turned on.
                if (((Integer)array[0]).intValue() <= 266 && this.format.hasFlag(304152577)) {
                    this.format.setFlag(304152578, Boolean.TRUE);
                    break;
                }
                break;
            }
        }
    }
    
    // Re-resolves the attribute reference by name; true if it changed while in attribute mode.
    @Override
    public boolean isTopLevel() {
        boolean b = false;
        // With no template file the member becomes null. A change outside mode 1 updates the
        // member but still returns false.
        if (this.attrName != null) {
            final Element templateFile = this.getTemplateFile();
            final Member member = (templateFile != null) ? templateFile.findMember(this.attrName) : null;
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
    public boolean readProperty(final int n, final AttributeReader attributeReader) throws TemplateException, IOException {
        // The template file may be null. ATTR then keeps only the name, and the member stays
        // unresolved until isTopLevel runs.
        final Element templateFile = this.getTemplateFile();
        switch (n) {
            case -849800658: {
                // This key carries no value, so nothing is read from the reader.
                this.mode = 3;
                return true;
            }
            case 2019825: {
                this.attrName = attributeReader.readName();
                if (templateFile != null) {
                    this.fieldRef = templateFile.findMember(this.attrName);
                }
                this.mode = 1;
                return true;
            }
            case 1630375618: {
                this.fieldIndex = attributeReader.readInt(Constants.TYPE_DOCFIELD);
                this.mode = 4;
                return true;
            }
            case 72636017: {
                final String string = attributeReader.readString();
                try {
                    this.paths = this.getContext().getResolver().resolve(templateFile, string);
                }
                catch (ResolveException e) {
                    // An unresolvable path leaves paths null while the mode is still set to 2, so
                    // the element reports itself incomplete.
                    this.paths = null;
                }
                this.mode = 2;
                return true;
            }
            case 40557894: {
                this.formula = attributeReader.readString();
                this.mode = 0;
                return true;
            }
            case -73107600: {
                this.pattern = attributeReader.readString();
                // A missing pattern is normalized to the TextUtil.EMPTY instance so the reference
                // test in writeProperties skips it.
                if (TextUtil.isEmpty(this.pattern)) {
                    this.pattern = TextUtil.EMPTY;
                }
                return true;
            }
            default: {
                return super.readProperty(n, attributeReader);
            }
        }
    }
    
    @Override
    protected void writeProperties(final IndentWriter indentWriter) {
        super.writeProperties(indentWriter);
        // Only the keys of the current mode are written. PATTERN is written only in modes 1 to 3,
        // so a pattern set in mode 0 or 4 is not saved.
        switch (this.mode) {
            case 0: {
                indentWriter.printKeyRef(this.formula, "FORMULA");
                break;
            }
            case 1: {
                if (this.attrName != null) {
                    indentWriter.printKeyValue(this.attrName, "ATTR");
                }
                if (this.pattern != TextUtil.EMPTY) {
                    indentWriter.printKeyRef(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 2: {
                indentWriter.printKeyRef(ResolvedReference.pathsOf(this.getTemplateFile(), this.paths), "LPATH");
                if (this.pattern != TextUtil.EMPTY) {
                    indentWriter.printKeyRef(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 3: {
                indentWriter.printLogged("ELEMENT_VALUE");
                if (this.pattern != TextUtil.EMPTY) {
                    indentWriter.printKeyRef(this.pattern, "PATTERN");
                    break;
                }
                break;
            }
            case 4: {
                indentWriter.printIndexedAttr(this.fieldIndex, Constants.TYPE_DOCFIELD, "DOCFIELD");
                break;
            }
        }
    }
}
