/*
 * Models a section of a template tree that sits under a Group, keeping a name, a break level, an
 * on-output expression and a collapsed flag. Its layout is the value stored in the state option of
 * SectionAttributes if getTypes allows it for the parent's depth; otherwise it is the first
 * allowed type. getValueAt, hasValue, isDefined and isBound use that layout and the id's group to
 * choose between the superclass and the attributes. attachTo must run before any method that
 * touches parentGroup. Sections under a StockSectionList are listed by name in its sectionMap and
 * keep break level 0. readField and writeBody move the fields to and from template text.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Option;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

public abstract class BaseControl extends TemplateComponent implements SectionType {
    /**
     * Null until attachTo runs. detachFromParent, indexInParent, moveTo and insertAfter all
     * dereference it, so calling them on an unattached control throws NullPointerException.
     */
    protected Group parentGroup = null;
    private String name = StringUtils.EMPTY;
    /**
     * Zero means no break. Any other value is written as an index into BREAK_PARENT_BLOCK_NAMES.
     */
    private int breakLevel = 0;
    private String onOutputExpr = StringUtils.EMPTY;
    /**
     * Exposed through isSkippable and setSkippable, and written as COLLAPSED only when true.
     */
    private boolean collapsed = false;

    public BaseControl() {
        // The attributes keep a back-reference to this control, because their default values
        // depend on its current layout.
        attributes = new SectionAttributes(this);
    }

    protected BaseControl(BaseControl source) {
        // Copies the four own fields but not parentGroup, so a copy stays unattached until
        // attachTo is called.
        super(source);

        name = source.name;
        breakLevel = source.breakLevel;
        onOutputExpr = source.onOutputExpr;
        collapsed = source.collapsed;
    }

    /**
     * parentGroup must be set. Removing a stock section refreshes the template.
     */
    public void detachFromParent() {
        // parentGroup is not cleared here, so the isStockSection check below still sees the group
        // the section was just removed from.
        parentGroup.removeChild(this);

        if (isStockSection()) {
            getOwnerTemplate().notifyCreated();
        }
    }

    public int indexInParent() {
        return parentGroup.indexOfChild(this);
    }

    /**
     * Reinserts only if the section was found and removed. The position counts within the list
     * without this section, so in [A,B,C] moving A to 2 gives [B,C,A].
     */
    public void moveTo(int where) {
        if (parentGroup.removeChild(this)) {
            parentGroup.insertChild(where, this);
        }
    }

    public void insertAfter(BaseControl element) {
        // Places element at this section's index plus one, directly after it in the same group.
        parentGroup.insertChild(parentGroup.indexOfChild(this) + 1, element);
    }

    public boolean isStockSection() {
        return parentGroup instanceof StockSectionList;
    }

    public String getSectionName() {
        return name;
    }

    public void setSectionName(String name) {
        // Setting the current name again does nothing. A real rename under a stock list moves the
        // map entry from the old key to the new key before the template is notified, so lookups by
        // the new name work once listeners run.
        if (!this.name.equals(name)) {
            if (parentGroup instanceof StockSectionList) {
                StockSectionList o = (StockSectionList)parentGroup;
                // The stock list's map is keyed by section name, the same value getKey returns.
                HashMap sections = o.sectionMap;

                sections.remove(this.name);
                sections.put(name, this);
                this.name = name;
                getOwnerTemplate().notifyCreated();
            } else {
                this.name = name;
            }
        }
    }

    public final boolean hasBreak() {
        return breakLevel != 0;
    }

    public final int getBreakLevel() {
        return breakLevel;
    }

    public final void setBreakLevel(int breakLevel) {
        // Ignored while the parent is a stock section list. attachTo also resets the level to 0
        // when a section joins such a list.
        if (!(parentGroup instanceof StockSectionList)) {
            this.breakLevel = breakLevel;
        }
    }

    public final String getOnOutputExpr() {
        return onOutputExpr;
    }

    public final void setOnOutputExpr(String expr) {
        // Null becomes empty and whitespace is trimmed, so "  x " is stored as "x". A blank
        // expression ends up empty and writeBody then skips it.
        onOutputExpr = expr != null ? expr.trim() : StringUtils.EMPTY;
    }

    boolean isSpecial() {
        return false;
    }

    public abstract int getTypeId();

    public boolean isSkippable() {
        return collapsed;
    }

    /**
     * The key of a section is its name, under which a stock section is listed.
     */
    public String getKey() {
        return name;
    }

    public void setSkippable(boolean value) {
        collapsed = value;
    }

    public SectionType getParentSection() {
        return parentGroup;
    }

    public Enumeration getChildren() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public boolean contains(SectionType child) {
        return false;
    }

    public Object clone() {
        return copy();
    }

    public Object getValueAt(int id) {
        // Masking with 0x7f000000 keeps bits 24 to 30 as the id's group. Ids in groups 50331648
        // and 67108864 go to the superclass only under the two delimited list-item layouts. Group
        // 100663296 goes to the superclass unless the layout is TABLE. Group 150994944 goes to the
        // attributes only under LIST or LIST_DELIMITED. Every other id goes to the attributes.
        // getRowCount is recomputed on each call.
        switch (id & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getRowCount()) {
                    case ElementType.LIST_ITEMS_DELIMITED:
                    case ElementType.LIST_ITEM_DELIMITED:
                        return super.getValueAt(id);

                    default:
                        return attributes.getValueAt(id);
                }

            case 100663296:
                if (getRowCount() != ElementType.TABLE) {
                    return super.getValueAt(id);
                }
                // Under TABLE the id falls through to the attribute lookup at the end.
                break;

            case 150994944:
                switch (getRowCount()) {
                    case ElementType.LIST:
                    case ElementType.LIST_DELIMITED:
                        return attributes.getValueAt(id);

                    default:
                        return super.getValueAt(id);
                }
        }

        return attributes.getValueAt(id);
    }

    /**
     * Same routing as getValueAt; keep the four lookups in step.
     */
    public boolean hasValue(int id) {
        switch (id & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getRowCount()) {
                    case ElementType.LIST_ITEMS_DELIMITED:
                    case ElementType.LIST_ITEM_DELIMITED:
                        return super.hasValue(id);

                    default:
                        return attributes.hasValue(id);
                }

            case 100663296:
                if (getRowCount() != ElementType.TABLE) {
                    return super.hasValue(id);
                }
                break;

            case 150994944:
                switch (getRowCount()) {
                    case ElementType.LIST:
                    case ElementType.LIST_DELIMITED:
                        return attributes.hasValue(id);

                    default:
                        return super.hasValue(id);
                }
        }

        return attributes.hasValue(id);
    }

    /**
     * Same routing as getValueAt; keep the four lookups in step.
     */
    public boolean isDefined(int id) {
        switch (id & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getRowCount()) {
                    case ElementType.LIST_ITEMS_DELIMITED:
                    case ElementType.LIST_ITEM_DELIMITED:
                        return super.isDefined(id);

                    default:
                        return attributes.isDefined(id);
                }

            case 100663296:
                if (getRowCount() != ElementType.TABLE) {
                    return super.isDefined(id);
                }
                break;

            case 150994944:
                switch (getRowCount()) {
                    case ElementType.LIST:
                    case ElementType.LIST_DELIMITED:
                        return attributes.isDefined(id);

                    default:
                        return super.isDefined(id);
                }
        }

        return attributes.isDefined(id);
    }

    /**
     * Same routing as getValueAt; keep the four lookups in step.
     */
    public boolean isBound(int id) {
        switch (id & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getRowCount()) {
                    case ElementType.LIST_ITEMS_DELIMITED:
                    case ElementType.LIST_ITEM_DELIMITED:
                        return super.isBound(id);

                    default:
                        return attributes.isBound(id);
                }

            case 100663296:
                if (getRowCount() != ElementType.TABLE) {
                    return super.isBound(id);
                }
                break;

            case 150994944:
                switch (getRowCount()) {
                    case ElementType.LIST:
                    case ElementType.LIST_DELIMITED:
                        return attributes.isBound(id);

                    default:
                        return super.isBound(id);
                }
        }

        return attributes.isBound(id);
    }

    public int getDepth() {
        // Converts the layout to a depth: LIST_ITEM becomes PARS, TEXT_PAR and LIST_ITEM_DELIMITED
        // become TEXT, and any other layout is its own depth. Child sections read this through
        // getChildCount to choose their allowed layouts.
        int rows = getRowCount();
        int depth;

        switch (rows) {
            case ElementType.LIST_ITEM:
                depth = ElementType.PARS;
                break;

            case ElementType.TEXT_PAR:
            case ElementType.LIST_ITEM_DELIMITED:
                depth = ElementType.TEXT;
                break;

            default:
                depth = rows;
        }

        return depth;
    }

    public String getTemplateName() {
        String location;

        if (isStockSection()) {
            // A stock section reports its own name, then the parent's template name on the next
            // line. It uses the inherited parent field rather than parentGroup.
            location = StringUtils.format("at Stock Section '%1%'\n%2%", name, parent.getTemplateName());
        } else {
            location = super.getTemplateName();
        }

        return location;
    }


    public abstract int getKind();

    public abstract TemplateComponent copy();

    public ContainerElement getParentContainer() {
        return parentGroup;
    }

    /**
     * The parent must be a Group, or the cast throws ClassCastException. parentGroup is set before
     * onAttached, because onAttached checks the stored layout against the new parent's depth.
     */
    public void attachTo(ContainerElement parent) {
        parentGroup = (Group)parent;
        setParent(parent);
        onAttached();

        if (parent instanceof StockSectionList) {
            // The reset comes after onAttached and bypasses setBreakLevel, which would refuse the
            // change under a stock list.
            breakLevel = 0;
        }
    }

    public int getChildCount() {
        // Returns the parent's depth, or 2 when there is no parent. The result is passed to
        // getTypes to pick the allowed layouts.
        return parent != null ? parent.getDepth() : 2;
    }

    public abstract int[] getTypes(int childCount);

    private int[] getTypesForLayout() {
        return getTypes(getChildCount());
    }

    public int getRowCount() {
        // getTypes must return at least one type, because supported[0] is the fallback in both
        // branches.
        int[] supported = getTypesForLayout();
        Option state = ((SectionAttributes)attributes).state;
        int layout;

        if (state.hasValue()) {
            layout = (Integer)state.getStoredValue();
            if (ArrayUtil.indexOf(supported, layout) >= 0) {
                // LIST_DELIMITED is never stored; it is derived from LIST. For example, a stored
                // LIST with attribute 150994945 equal to 2 returns LIST_DELIMITED, while a stored
                // layout that is not in supported returns supported[0].
                if (layout == ElementType.LIST && attributes.getIntAt(150994945) == 2) {
                    layout = ElementType.LIST_DELIMITED;
                }
            } else {
                layout = supported[0];
            }
        } else {
            layout = supported[0];
        }

        return layout;
    }

    public void onAttached() {
        Option state = ((SectionAttributes)attributes).state;

        if (state.hasValue()) {
            int layout = (Integer)state.getStoredValue();
            int[] supported = getTypesForLayout();

            // getRowCount would already ignore a stored layout the new parent does not allow.
            // Clearing it here drops the value for good, so the state option falls back to its
            // source default.
            if (ArrayUtil.indexOf(supported, layout) < 0) {
                state.clearValue();
            }
        }
    }

    public void setValues(HashMap newValues) {
        // Forwarded as event type 5, with the map as the only parameter. What happens with it is
        // decided by handleEvent.
        handleEvent(5, new Object[]{newValues});
    }

    /**
     * Name and output expression are stored as read, untrimmed. The break level goes through
     * setBreakLevel, so it is dropped when parentGroup is already a StockSectionList.
     */
    public boolean readField(int id, TemplateTokenizer input) throws TemplateException, IOException {
        switch (id) {
            // Unmatched ids fall through to the superclass reader, so subclass fields are read
            // there.
            case -1180263158:
                name = input.readExpression();
                return true;

            case -482594824:
                setBreakLevel(input.readEnum(TemplateConstants.BREAK_PARENT_BLOCK_NAMES));
                return true;

            case -1959401453:
                onOutputExpr = input.readExpression();
                return true;

            case 371810871:
                collapsed = input.readOptionalBoolean();
                return true;
        }

        return super.readField(id, input);
    }

    protected void writeBody(TemplateDumpWriter out) {
        // Stock sections write their name before the inherited body and never write a break level
        // or output expression. Other sections write those only when they are non-zero or
        // non-empty.
        if (isStockSection()) {
            out.writeQuoted(name, "SS_NAME");
            super.writeBody(out);
        } else {
            super.writeBody(out);

            if (breakLevel != 0) {
                out.writeIndexedString(breakLevel, TemplateConstants.BREAK_PARENT_BLOCK_NAMES,
                        "BREAK_PARENT_BLOCK");
            }

            if (onOutputExpr.length() > 0) {
                out.writeQuoted(onOutputExpr, "ON_OUTPUT_EXPR");
            }
        }

        if (collapsed) {
            out.writeBoolean(collapsed, "COLLAPSED");
        }
    }


    /**
     * Attribute set for a section, built on secProperties and secGroups. It overrides the source
     * (default) values of several id groups according to the owner's current layout.
     */
    private static final class SectionAttributes extends ValueResolver {
        private BaseControl owner;
        /**
         * The item holding the stored layout. It is null until init runs, and getRowCount and
         * onAttached dereference it.
         */
        Option state;

        public SectionAttributes(BaseControl owner) {
            super(DocProperties.secProperties, DocProperties.secGroups);
            this.owner = owner;
        }

        protected SectionAttributes(BaseControl owner, SectionAttributes source) {
            super(source);
            this.owner = owner;
        }

        protected void init() {
            super.init();
            state = getItem(1929379840);
        }

        public Object copyFor(TemplateParseContext parser) {
            // The parse context passed in must be the new owner control, or the cast throws
            // ClassCastException.
            return new SectionAttributes((BaseControl)parser, this);
        }

        public boolean isSourceBound(int id) {
            // Reports which ids take a default from getSourceValue. Its cases must stay in step
            // with those in getSourceValue.
            switch (id & 0x7f000000) {
                case 50331648:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        return true;
                    }
                    break;

                case 67108864:
                    // ids with any of the 0xf00 bits fall back to their base id
                    if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0 && hasValue(id & ~0xf00)) {
                        return true;
                    }

                    if (owner.getRowCount() == ElementType.TABLE) {
                        // Under TABLE, ids of this group count as bound when the group-50331648
                        // node binds them.
                        return getNodeAt(50331648).isBound(id);
                    }
                    break;

                case 100663296:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        // Under TABLE, group 100663296 is limited to these cases. 0x6102002 and
                        // 0x6102003 follow whether 0x6102001 has a value. 0x6103001 is always
                        // bound, and 0x6103002 and 0x6103003 follow it. Ids in 0x6300000 are bound
                        // when any 0xf00 bit is set. Everything else is unbound.
                        switch (id & 0x7ff00000) {
                            case 101711872:
                                switch (id) {
                                    case 101720066:
                                    case 101720067:
                                        return hasValue(101720065);

                                    case 101724161:
                                        return true;

                                    case 101724162:
                                    case 101724163:
                                        return hasValue(101724161);

                                    default:
                                        return false;
                                }

                            case 103809024:
                                return (id & 0xf00) != 0;

                            default:
                                break;
                        }

                        return false;
                    }
                    break;

                case 117440512:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        // redirect to the matching id of group 0x6000000
                        switch (id & 0x7ff00000) {
                            case 119537664:
                                // Masking with 0x800fffff keeps the sign bit and the low 20 bits,
                                // and the OR sets the target group. For example, 0x7200005 becomes
                                // 0x6100005.
                                return isBound(id & 0x800fffff | 0x6100000);

                            case 120586240:
                                return isBound(id & 0x800fffff | 0x6200000);

                            case 121634816:
                                return isBound(id & 0x800fffff | 0x6300000);

                            case 122683392:
                                return isBound(id & 0x800fffff | 0x6500000);

                            default:
                                return false;
                        }
                    }

                    // Outside TABLE, an id such as 0x7400301 is bound when its base id 0x7400001
                    // has a value.
                    if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0 && hasValue(id & ~0xf00)) {
                        return true;
                    }
                    break;

                case 167772160:
                    if ((id & 0x7ff00000) == 168820736 && owner.getRowCount() == ElementType.LIST) {
                        // Only under LIST: an id such as 0xA100001 is redirected to 0x9310001.
                        return isBound(id & 0x800fffff | 0x9310000);
                    }
                    break;

                case 1929379840:
                    // The state option always has a default: the first allowed layout.
                    return true;

                default:
                    break;
            }

            return super.isSourceBound(id);
        }

        public Object getSourceValue(int id) {
            switch (id & 0x7f000000) {
                case 50331648:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        // Every id of this group gets the template state's header settings as its
                        // default.
                        return owner.getOwnerTemplate().getTemplateState().getHeaderSettings();
                    }
                    break;

                case 67108864:
                    if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0) {
                        int baseId = id & ~0xf00;
                        if (hasValue(baseId)) {
                            return getValueAt(baseId);
                        }
                    }

                    if (owner.getRowCount() == ElementType.TABLE) {
                        // Mirrors isSourceBound. A derived id first takes its base id's value;
                        // otherwise, under TABLE, the group-50331648 node supplies the value.
                        return getNodeAt(50331648).getValueAt(id);
                    }
                    break;

                case 100663296:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        switch (id & 0x7ff00000) {
                            case 101711872:
                                switch (id) {
                                    case 101720066:
                                    case 101720067:
                                        return getValueAt(101720065);

                                    case 101724161: {
                                        LengthUnit unit = owner.getOwnerTemplate().getModel();
                                        // The default is 2 points converted to the template's
                                        // length unit, rounded, and boxed as a Float.
                                        return new Float(unit.roundedValue(unit.fromPoints(2.0F)));
                                    }

                                    case 101724162:
                                    case 101724163:
                                        return getValueAt(101724161);

                                    default:
                                        return null;
                                }

                            case 103809024:
                                if ((id & 0xf00) != 0) {
                                    return getValueAt(id & ~0xf00);
                                }
                                break;

                            default:
                                break;
                        }

                        // Any other id of this group has no default under TABLE.
                        return null;
                    }
                    break;

                case 117440512:
                    if (owner.getRowCount() == ElementType.TABLE) {
                        switch (id & 0x7ff00000) {
                            case 119537664:
                                return getValueAt(id & 0x800fffff | 0x6100000);

                            case 120586240:
                                return getValueAt(id & 0x800fffff | 0x6200000);

                            case 121634816:
                                return getValueAt(id & 0x800fffff | 0x6300000);

                            case 122683392:
                                return getValueAt(id & 0x800fffff | 0x6500000);

                            default:
                                return null;
                        }
                    }

                    if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0) {
                        int baseId = id & ~0xf00;
                        if (hasValue(baseId)) {
                            return getValueAt(baseId);
                        }
                    }
                    break;

                case 167772160:
                    if ((id & 0x7ff00000) == 168820736 && owner.getRowCount() == ElementType.LIST) {
                        return getValueAt(id & 0x800fffff | 0x9310000);
                    }
                    break;

                case 1929379840:
                    // Matches the fallback in getRowCount, so an unset state reads as the layout
                    // actually in use.
                    return ArrayUtil.boxInt(owner.getTypesForLayout()[0]);

                default:
                    break;
            }

            return super.getSourceValue(id);
        }

        public boolean isDefined(int id) {
            // Under TABLE nothing in group 117440512 counts as defined. Outside TABLE, ids
            // 0x7400100, 0x7400200, 0x7401300 and 0x7401400 are defined when 0x7400001 or their
            // own companion id has a value. The last two become undefined whenever 0x7400501 has a
            // value, even if 0x7400001 is set.
            if ((id & 0x7f000000) == 117440512) {
                if (owner.getRowCount() == ElementType.TABLE) {
                    return false;
                }

                if ((id & 0x7ff00000) == 121634816) {
                    boolean heightSet = hasValue(121634817);

                    switch (id) {
                        case 121635072:
                            if (heightSet || hasValue(121635073)) {
                                return true;
                            }
                            break;

                        case 121635328:
                            if (heightSet || hasValue(121635329)) {
                                return true;
                            }
                            break;

                        case 121639680:
                            if (hasValue(121636097)) {
                                return false;
                            }

                            if (heightSet || hasValue(121635585)) {
                                return true;
                            }
                            break;

                        case 121639936:
                            if (hasValue(121636097)) {
                                return false;
                            }

                            if (heightSet || hasValue(121635841)) {
                                return true;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            return super.isDefined(id);
        }

        protected Object resolveValue(int id) {
            // Supplies computed values: 1879048192 gives the layout, 1895825408 the child count
            // and 1912602624 the depth. Any other id gives null.
            Object data;

            switch (id) {
                case 1879048192:
                    data = ArrayUtil.boxInt(owner.getRowCount());
                    break;

                case 1895825408:
                    data = ArrayUtil.boxInt(owner.getChildCount());
                    break;

                case 1912602624:
                    data = ArrayUtil.boxInt(owner.getDepth());
                    break;

                default:
                    data = null;
                    break;
            }

            return data;
        }

        public int[] getItemLinks(Option item) {
            int[] links;

            switch (item.getKey()) {
                // Offers NUMBER_STYLES when attribute 150994945 is 1, otherwise BULLET_STYLES. The
                // same attribute equal to 2 turns LIST into LIST_DELIMITED in getRowCount.
                case 152043521:
                    links = getIntAt(150994945) == 1
                            ? ElementConstants.NUMBER_STYLES : ElementConstants.BULLET_STYLES;
                    break;

                case 1929379840:
                    // The state option may only take layouts allowed at the current parent depth.
                    links = owner.getTypes(owner.getChildCount());
                    break;

                default:
                    links = super.getItemLinks(item);
                    break;
            }

            return links;
        }
    }
}
