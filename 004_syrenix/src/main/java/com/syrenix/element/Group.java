package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.ValueSource;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A section that holds child sections. Types 0 and 3 carry no format item set, so property queries
 * and FMT parsing fall through to the superclass. All other types own a FormatHandler that answers
 * property queries alone.
 */
public class Group extends ContainerElement implements SectionType {
    private int sectionType;
    private boolean collapsed;
    private String description;
    private boolean disabled;
    private String condition;
    private ValueResolver format;
    private ListMarker layoutCache;

    public Group(final TemplateParseContext context, final int type, final String s, final String s2, final int n) {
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
    public Group(final TemplateParseContext context, final String s, final String s2, final int n) {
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
    protected Group(final TemplateParseContext context, final Group source) {
        super(context, source);
        this.collapsed = false;
        this.description = StringUtils.EMPTY;
        this.disabled = false;
        this.condition = StringUtils.EMPTY;
        this.format = null;
        this.layoutCache = null;
        this.sectionType = source.sectionType;
        this.collapsed = source.collapsed;
        this.description = source.description;
        this.disabled = source.disabled;
        this.condition = source.condition;
        if (source.format != null) {
            (this.format = (ValueResolver)source.format.copyFor(this)).setRootSource((ValueSource)context);
        }
    }
    
    @Override
    public ContainerElement copyFor(final TemplateParseContext cloneTarget) {
        return new Group(cloneTarget, this);
    }
    
    public ObjectList getChildList() {
        return this.children;
    }
    
    public int childCount() {
        return this.children.size();
    }
    
    public boolean canAccept(final BaseControl section) {
        return this.matchesWith(section);
    }

    public void writeIndexed(int n, BaseControl child) {
        super.insertChild(n, child);
        // The child is notified after it is inserted, so while handling event 8 it already sits
        // under this section; the argument is this context's id.
        child.dispatchEvent(8, ArrayUtil.boxInt(this.getOwnerTemplate().getVersion()));
    }

    public void writeContent(BaseControl child) {
        super.addChild(child);
        child.dispatchEvent(8, ArrayUtil.boxInt(this.getOwnerTemplate().getVersion()));
    }
    
    public boolean linkChildren(BaseControl oldChild, BaseControl newChild) {
        // Only the incoming section is notified, and only when the replacement took place.
        if (super.replaceChild(oldChild, newChild)) {
            newChild.dispatchEvent(8, ArrayUtil.boxInt(this.getOwnerTemplate().getVersion()));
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
            final BaseControl child = (BaseControl)items[i];
            if (child.getRowCount() == com.syrenix.element.ElementType.TABLE_ROWS && child.isSpecial()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasFieldChild() {
        // Integer.MAX_VALUE is clamped to the last index, so this covers every child.
        return this.anyCheckedIn(0, Integer.MAX_VALUE);
    }
    
    @Override
    public void handleEvent(final int n, final Object[] array) {
        // The format sees the values before the superclass does.
        if (this.format != null) {
            this.format.handleEvent(n, array);
        }
        super.handleEvent(n, array);
    }
    
    @Override
    public boolean readSpecial(final int n, final TemplateTokenizer attributeReader) throws TemplateException, IOException {
        // Returns true for keys handled here and false so the caller can offer the key elsewhere.
        switch (n) {
            case 371810871: {
                this.collapsed = attributeReader.readOptionalBoolean();
                return true;
            }
            case 64936929: {
                this.description = attributeReader.readExpression();
                return true;
            }
            case 2074402: {
                this.condition = attributeReader.readExpression();
                return true;
            }
            case 1053567612: {
                this.disabled = attributeReader.readOptionalBoolean();
                return true;
            }
            case 69741: {
                if (this.format != null) {
                    attributeReader.readBlock(this.format);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public void writeOpenExtras(final TemplateDumpWriter indentWriter) {
        // Only non-default values are written: empty strings, false flags and a null format are
        // omitted. Reading the output back leaves the omitted fields at the constructor defaults,
        // which match.
        if (this.description.length() > 0) {
            indentWriter.writeQuoted(this.description, "DESCR");
        }
        if (this.disabled) {
            indentWriter.writeBoolean(this.disabled, "DISABLED");
        }
        if (this.condition.length() > 0) {
            indentWriter.writeQuoted(this.condition, "COND");
        }
        if (this.collapsed) {
            indentWriter.writeBoolean(this.collapsed, "COLLAPSED");
        }
        if (this.format != null) {
            indentWriter.writeElements(this.format, "FMT");
        }
    }
    
    @Override
    public Object getValueAt(final int n) {
        // When a format exists it alone answers property queries, and super is never consulted;
        // the three methods below follow the same rule.
        return (this.format != null) ? this.format.getValueAt(n) : super.getValueAt(n);
    }
    
    @Override
    public boolean hasValue(final int n) {
        return (this.format != null) ? this.format.hasValue(n) : super.hasValue(n);
    }
    
    @Override
    public boolean isDefined(final int n) {
        return (this.format != null) ? this.format.isDefined(n) : super.isDefined(n);
    }
    
    @Override
    public boolean isBound(final int n) {
        return (this.format != null) ? this.format.isBound(n) : super.isBound(n);
    }
    
    public ValueResolver getFormat() {
        return this.format;
    }
    
    public ListMarker getLayout() {
        // One ListMarker is kept per section and reset on every call. Any earlier caller holding
        // it sees the newly reset state.
        if (this.layoutCache == null) {
            this.layoutCache = new ListMarker();
        }
        this.layoutCache.reset(this);
        return this.layoutCache;
    }
    
    public int getTypeId() {
        return this.sectionType;
    }

    /**
     * The name of the section type.
     */
    public String getKey() {
        return TYPE_NAMES[this.sectionType];
    }
    
    @Override
    public String toString() {
        // The section type indexes TYPE_NAMES, so it must be a valid index. A BaseControl parent adds
        // its own kind as a prefix, giving "<parent kind> <own kind>".
        String s = Group.TYPE_NAMES[this.getTypeId()];
        if (this.parent instanceof BaseControl) {
            s = StringUtils.format("%1% %2%", Group.TYPE_NAMES[((SectionType) this.parent).getTypeId()], s);
        }
        return s;
    }
    
    @Override
    public String getAuthor() {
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
    
    public boolean isVisible() {
        return this.disabled;
    }
    
    public void setVisible(final boolean disabled) {
        this.disabled = disabled;
    }
    
    public String getLabel() {
        return this.condition;
    }
    
    public void setCondition(final String s) {
        // Unlike setDescription, null clears the condition to empty. Trimming means a
        // whitespace-only condition counts as none in isRepeating.
        this.condition = ((s != null) ? s.trim() : StringUtils.EMPTY);
    }
    
    public boolean isRepeating() {
        return this.condition.length() > 0;
    }
    
    @Override
    public String getTemplateName() {
        // Types 0 and 3 borrow a label and require a parent. Type 0 takes its own context's label
        // when that context differs from the parent's, otherwise the parent's label. Type 3 always
        // takes the parent's label.
        if (this.sectionType == 0) {
            if (this.cachedContext != this.parent.getOwnerTemplate()) {
                return this.cachedContext.getTemplateName();
            }
            return this.parent.getTemplateName();
        }
        else {
            if (this.sectionType == 3) {
                return this.parent.getTemplateName();
            }
            return super.getTemplateName();
        }
    }
    
    public boolean isSkippable() {
        return this.collapsed;
    }
    
    public void setSkippable(final boolean collapsed) {
        this.collapsed = collapsed;
    }
    
    public SectionType getParentSection() {
        return (SectionType)this.parent;
    }
    
    public Enumeration getChildren() {
        return this.children.elements();
    }

    public boolean contains(final SectionType child) {
        // Removes the given container from this section's children.
        return this.removeChild((TemplateComponent)child);
    }

    @Override
    public Object clone() {
        // The clone is created for this section's parent as the clone target.
        return this.copyFor(this.parent);
    }

    public String getContextElementExpr() {
        return null;
    }

    public void setContextElementExpr(String s) {
    }

    public boolean hasContextElementExpr() {
        return false;
    }

    public void setMatchingTarget(ElementType b) {
    }

    public ElementType getMatchingTarget() {
        return null;
    }

    private static final class FormatHandler extends ValueResolver
    {
        FormatHandler(final Group group) {
            super(DocProperties.commonProperties, DocProperties.commonGroups);
        }
        
        private FormatHandler(final Group group, final FormatHandler formatHandler) {
            super(formatHandler);
        }
        
        @Override
        public Object copyFor(final TemplateParseContext cloneTarget) {
            return new FormatHandler((Group)cloneTarget, this);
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
                        final int baseId = n & 0xFFFFF0FF;
                        if (this.hasValue(baseId)) {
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
                            return this.getValueAt(n2);
                        }
                        break;
                    }
                    break;
                }
                case 117440512: {
                    if ((n & 0x7ff00000) == 0x7400000 && (n & 0xf00) != 0x0) {
                        final int baseId = n & 0xFFFFF0FF;
                        if (this.hasValue(baseId)) {
                            return this.getValueAt(baseId);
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
