package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.Element;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.a.settings.ValueSource;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A section that holds child sections. Types 0 and 3 carry no format item set, so property queries
 * and FMT parsing fall through to the superclass. All other types own a FormatHandler that answers
 * property queries alone.
 */
public class Section2 extends ContainerElement implements SectionType, Formattable {
    private int sectionType;
    private boolean collapsed;
    private String description;
    private boolean disabled;
    private String condition;
    private ValueResolver format;
    private ListMarker layoutCache;

    public Section2(final TemplateParseContext context, final int type, final String s, final String s2, final int n) {
        super(context, s, s2, n);
        this.collapsed = false;
        this.description = StringUtils.EMPTY;
        this.disabled = false;
        this.condition = StringUtils.EMPTY;
        this.format = null;
        this.layoutCache = null;
        this.sectionType = type;
        // Types 3 and 0 return here with format still null. Every later format use tests for null,
        // so a format must not be assumed for these types.
        if (type == 3 || type == 0) {
            return;
        }
        this.format = new FormatHandler(this);
        this.format.setRootSource((ValueSource)context);
    }
    
    /**
     * With no type argument the section becomes type 3 and therefore has no format.
     */
    public Section2(final TemplateParseContext context, final String s, final String s2, final int n) {
        super(context, s, s2, n);
        this.collapsed = false;
        this.description = StringUtils.EMPTY;
        this.disabled = false;
        this.condition = StringUtils.EMPTY;
        this.format = null;
        this.layoutCache = null;
        this.sectionType = 3;
    }
    
    /**
     * Copy constructor. The format is copied with the new section as its copy target and re-owned
     * by the new context, so edits to the copy's format leave the source untouched.
     */
    protected Section2(final TemplateParseContext context, final Section2 section2) {
        super(context, section2);
        this.collapsed = false;
        this.description = StringUtils.EMPTY;
        this.disabled = false;
        this.condition = StringUtils.EMPTY;
        this.format = null;
        this.layoutCache = null;
        this.sectionType = section2.sectionType;
        this.collapsed = section2.collapsed;
        this.description = section2.description;
        this.disabled = section2.disabled;
        this.condition = section2.condition;
        if (section2.format != null) {
            (this.format = (ValueResolver)section2.format.copyFor(this)).setRootSource((ValueSource)context);
        }
    }
    
    @Override
    public ContainerElement cloneFor(final TemplateParseContext cloneTarget) {
        return new Section2(cloneTarget, this);
    }
    
    public ObjectList getChildren2() {
        return this.children;
    }
    
    public int getChildCount() {
        return this.children.size();
    }
    
    public boolean accepts(final Section section) {
        return this.isMatchingChild(section);
    }

    public void insertChild(int n, Section child) {
        super.insertChild(n, child);
        // The child is notified after it is inserted, so while handling event 8 it already sits
        // under this section; the argument is this context's id.
        child.notifyEvent(8, ArrayUtil.boxInt(this.getContext().getId()));
    }

    public void addChild(Section child) {
        super.appendChild(child);
        child.notifyEvent(8, ArrayUtil.boxInt(this.getContext().getId()));
    }
    
    public boolean replaceChild(Section section, Section section2) {
        // Only the incoming section is notified, and only when the replacement took place.
        if (super.replaceChild(section, section2)) {
            section2.notifyEvent(8, ArrayUtil.boxInt(this.getContext().getId()));
            return true;
        }
        return false;
    }
    
    /**
     * Checks children from n through n2 inclusive for a hidden child of type 12. The bounds are
     * clamped to the list: with n = -5, n2 = 100 and 3 children, indexes 0..2 are checked. With no
     * children the upper bound is -1, so the result is false.
     */
    public boolean anyCheckedIn(final int n, final int n2) {
        final int max = Math.max(n, 0);
        final int min = Math.min(n2, this.children.size() - 1);
        final Object[] items = this.children.toArray();
        for (int i = max; i <= min; ++i) {
            final Section child = (Section)items[i];
            if (child.getType() == 12 && child.isHidden()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean anyChecked() {
        // Integer.MAX_VALUE is clamped to the last index, so this covers every child.
        return this.anyCheckedIn(0, Integer.MAX_VALUE);
    }
    
    @Override
    public void applyValues(final int n, final Object[] array) {
        // The format sees the values before the superclass does.
        if (this.format != null) {
            this.format.handleEvent(n, array);
        }
        super.applyValues(n, array);
    }
    
    @Override
    public boolean parseItem(final int n, final TemplateTokenizer attributeReader) throws TemplateException, IOException {
        // Returns true for keys handled here and false so the caller can offer the key elsewhere.
        switch (n) {
            case 371810871: {
                this.collapsed = attributeReader.readOptionalBoolean();
                return true;
            }
            case 64936929: {
                this.description = attributeReader.readString();
                return true;
            }
            case 2074402: {
                this.condition = attributeReader.readString();
                return true;
            }
            case 1053567612: {
                this.disabled = attributeReader.readOptionalBoolean();
                return true;
            }
            case 69741: {
                if (this.format != null) {
                    attributeReader.readFormat(this.format);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public void writeAttributes(final IndentWriter indentWriter) {
        // Only non-default values are written: empty strings, false flags and a null format are
        // omitted. Reading the output back leaves the omitted fields at the constructor defaults,
        // which match.
        if (this.description.length() > 0) {
            indentWriter.printKeyRef(this.description, "DESCR");
        }
        if (this.disabled) {
            indentWriter.printFlag(this.disabled, "DISABLED");
        }
        if (this.condition.length() > 0) {
            indentWriter.printKeyRef(this.condition, "COND");
        }
        if (this.collapsed) {
            indentWriter.printFlag(this.collapsed, "COLLAPSED");
        }
        if (this.format != null) {
            indentWriter.printItems(this.format, "FMT");
        }
    }
    
    @Override
    public Object getProperty(final int n) {
        // When a format exists it alone answers property queries, and super is never consulted;
        // the three methods below follow the same rule.
        return (this.format != null) ? this.format.getValue2(n) : super.getProperty(n);
    }
    
    @Override
    public boolean hasProperty(final int n) {
        return (this.format != null) ? this.format.hasValue(n) : super.hasProperty(n);
    }
    
    @Override
    public boolean isDefined(final int n) {
        return (this.format != null) ? this.format.isDefined(n) : super.isDefined(n);
    }
    
    @Override
    public boolean isInherited(final int n) {
        return (this.format != null) ? this.format.isBound(n) : super.isInherited(n);
    }
    
    public ValueResolver getFormat() {
        return this.format;
    }
    
    public ListMarker getLayoutCache() {
        // One ListMarker is kept per section and reset on every call. Any earlier caller holding
        // it sees the newly reset state.
        if (this.layoutCache == null) {
            this.layoutCache = new ListMarker();
        }
        this.layoutCache.reset(this);
        return this.layoutCache;
    }
    
    public int getSectionType() {
        return this.sectionType;
    }
    
    @Override
    public String toString() {
        // The section type indexes kindNames, so it must be a valid index. A Section parent adds
        // its own kind as a prefix, giving "<parent kind> <own kind>".
        String s = Section2.kindNames[this.getSectionType()];
        if (this.parent instanceof Section) {
            s = StringUtils.format("%1% %2%", Section2.kindNames[((SectionType) this.parent).getSectionType()], s);
        }
        return s;
    }
    
    @Override
    public String getText() {
        return this.description;
    }
    
    /**
     * A null argument keeps the current description rather than clearing it; other text is
     * trimmed.
     */
    public void setDescription(final String s) {
        if (s != null) {
            this.description = s.trim();
        }
    }
    
    public boolean isDisabled() {
        return this.disabled;
    }
    
    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }
    
    public String getCondition() {
        return this.condition;
    }
    
    public void setCondition(final String s) {
        // Unlike setDescription, null clears the condition to empty. Trimming means a
        // whitespace-only condition counts as none in hasCondition.
        this.condition = ((s != null) ? s.trim() : StringUtils.EMPTY);
    }
    
    public boolean hasCondition() {
        return this.condition.length() > 0;
    }
    
    @Override
    public String getLabel() {
        // Types 0 and 3 borrow a label and require a parent. Type 0 takes its own context's label
        // when that context differs from the parent's, otherwise the parent's label. Type 3 always
        // takes the parent's label.
        if (this.sectionType == 0) {
            if (this.context != this.parent.getContext()) {
                return this.context.getLabel();
            }
            return this.parent.getLabel();
        }
        else {
            if (this.sectionType == 3) {
                return this.parent.getLabel();
            }
            return super.getLabel();
        }
    }
    
    public boolean isCollapsed() {
        return this.collapsed;
    }
    
    public void setCollapsed(final boolean collapsed) {
        this.collapsed = collapsed;
    }
    
    public SectionType getParentSection() {
        return (SectionType)this.parent;
    }
    
    public Enumeration childElements() {
        return this.children.elements();
    }
    
    public boolean removeFrom(final SectionType container3) {
        // Removes the given container from this section's children.
        return this.removeChild((TemplateElement)container3);
    }

    @Override
    public Object clone() {
        // The clone is created for this section's parent as the clone target.
        return this.cloneFor(this.parent);
    }

    public String getContextElementExpr() {
        return null;
    }

    public void setContextElementExpr(String s) {
    }

    public boolean hasContextElementExpr() {
        return false;
    }

    public void setMatchingTarget(Element b) {
    }

    public Element getMatchingTarget() {
        return null;
    }

    private static final class FormatHandler extends ValueResolver
    {
        FormatHandler(final Section2 section2) {
            super(DocProperties.propertySetsA, DocProperties.propertySetsB);
        }
        
        private FormatHandler(final Section2 section2, final FormatHandler formatHandler) {
            super(formatHandler);
        }
        
        @Override
        public Object copyFor(final TemplateParseContext cloneTarget) {
            return new FormatHandler((Section2)cloneTarget, this);
        }
        
        // A property id with variant bits (0xf00) also counts as set when its base id is present.
        @Override
        public boolean isSourceBound(final int n) {
            // Only ids in the 0x04200000 and 0x07400000 groups with nonzero bits 8-11 are mapped;
            // the mask clears just those bits. For example 0x04200301 is checked as 0x04200001. If
            // the base id is absent, the id is looked up as given.
            switch (n & 0x7f000000) {
                case 67108864: {
                    if ((n & 0x7ff00000) == 0x4200000 && (n & 0xf00) != 0x0) {
                        final int n2 = n & 0xFFFFF0FF;
                        if (this.hasValue(n2)) {
                            return true;
                        }
                        break;
                    }
                    break;
                }
                case 117440512: {
                    if ((n & 0x7ff00000) == 0x7400000 && (n & 0xf00) != 0x0) {
                        final int n3 = n & 0xFFFFF0FF;
                        if (this.hasValue(n3)) {
                            return true;
                        }
                        break;
                    }
                    break;
                }
            }
            return super.isSourceBound(n);
        }
        
        // Variant property ids fall back to the value stored under their base id.
        @Override
        public Object getSourceValue(final int n) {
            // Uses the same mapping as isSourceBound, so isSourceBound and getSourceValue agree on which variant ids
            // fall back to their base id.
            switch (n & 0x7f000000) {
                case 67108864: {
                    if ((n & 0x7ff00000) == 0x4200000 && (n & 0xf00) != 0x0) {
                        final int n2 = n & 0xFFFFF0FF;
                        if (this.hasValue(n2)) {
                            return this.getValue2(n2);
                        }
                        break;
                    }
                    break;
                }
                case 117440512: {
                    if ((n & 0x7ff00000) == 0x7400000 && (n & 0xf00) != 0x0) {
                        final int n3 = n & 0xFFFFF0FF;
                        if (this.hasValue(n3)) {
                            return this.getValue2(n3);
                        }
                        break;
                    }
                    break;
                }
            }
            return super.getSourceValue(n);
        }
        
        @Override
        public boolean isDefined(final int n) {
            // In the 0x07400000 group, four ids count as defined when id 121634817 or their own
            // companion id is present. The last two are reported undefined whenever 121636097 is
            // present, and that check comes first.
            if ((n & 0x7ff00000) == 0x7400000) {
                final boolean hasProperty = this.hasValue(121634817);
                switch (n) {
                    case 121635072: {
                        if (!hasProperty && !this.hasValue(121635073)) {
                            break;
                        }
                        return true;
                    }
                    case 121635328: {
                        if (!hasProperty && !this.hasValue(121635329)) {
                            break;
                        }
                        return true;
                    }
                    case 121639680: {
                        if (this.hasValue(121636097)) {
                            return false;
                        }
                        if (!hasProperty && !this.hasValue(121635585)) {
                            break;
                        }
                        return true;
                    }
                    case 121639936: {
                        if (this.hasValue(121636097)) {
                            return false;
                        }
                        if (!hasProperty && !this.hasValue(121635841)) {
                            break;
                        }
                        return true;
                    }
                }
            }
            // All other ids, and these four when neither of their ids is present, use the
            // superclass rule.
            return super.isDefined(n);
        }
    }
}
