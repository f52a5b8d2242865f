/*
 * An abstract template section that sits in a parent block and carries a name, a break type, an
 * output expression and a collapsed flag. Its effective type is worked out on every call: the
 * parent element's level gives a context, the abstract getAllowedChildTypes lists the types
 * allowed there, and the stored type option counts only when it is in that list, otherwise the
 * first allowed type is used. getValue, hasValue, isDefined and isSet send each property id either
 * to the section's own properties or to the superclass, by the id's top-bit group and the current
 * type. The nested BlockProperties derives values for table and list types, and a StockSectionList
 * parent changes naming, break handling and output.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.Option;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

public abstract class Section extends TemplateComponent implements ElementKind {
    /**
     * Null until setParentContainer runs. detach, indexInParent, moveTo and insertAfter
     * dereference it, so they need the section to be attached.
     */
    protected FieldElement parentBlock;
    private String name;
    private int breakType;
    private String outputExpr;
    private boolean collapsed;

    public Section() {
        parentBlock = null;
        name = StringUtils.EMPTY;
        breakType = 0;
        outputExpr = StringUtils.EMPTY;
        collapsed = false;
        properties = new BlockProperties(this);
    }

    /**
     * Fields are set to their defaults and then overwritten from section. The copy keeps the name,
     * break type, expression and flag but has no parent block until setParentContainer.
     */
    protected Section(final Section section) {
        super(section);
        parentBlock = null;
        name = StringUtils.EMPTY;
        breakType = 0;
        outputExpr = StringUtils.EMPTY;
        collapsed = false;
        name = section.name;
        breakType = section.breakType;
        outputExpr = section.outputExpr;
        collapsed = section.collapsed;
    }

    /**
     * The stock-section refresh runs only after the removal, so updateStockSections sees the list
     * without this section.
     */
    public void detach() {
        parentBlock.removeChild(this);
        if (isInStockSection()) {
            getTemplate().updateStockSections();
        }
    }

    public int indexInParent() {
        return parentBlock.indexOfChild(this);
    }

    /**
     * The index applies to the list after removal; for example, moving A to 2 in [A, B, C] gives
     * [B, C] and then [B, C, A]. Nothing happens if the section is not found.
     */
    public void moveTo(final int n) {
        if (parentBlock.removeChild(this)) {
            parentBlock.insertChild(this, n);
        }
    }

    /**
     * The new section goes right after this one. With CompositeBlock.insertChild it is also
     * re-parented and receives onAttached.
     */
    public void insertAfter(final Section section) {
        parentBlock.insertChild(section, parentBlock.indexOfChild(this) + 1);
    }

    public boolean isInStockSection() {
        return parentBlock instanceof StockSectionList;
    }

    public String getName() {
        return name;
    }

    /**
     * An equal name changes nothing. Under a stock section list the name map is re-keyed before
     * the template refresh, and HashMap.put replaces any other section already stored under the
     * new name.
     */
    public void setName(final String name) {
        if (!this.name.equals(name)) {
            if (parentBlock instanceof StockSectionList) {
                final HashMap sectionsByName = ((StockSectionList)parentBlock).sectionsByName;
                sectionsByName.remove(this.name);
                sectionsByName.put(name, this);
                this.name = name;
                getTemplate().updateStockSections();
            }
            else {
                this.name = name;
            }
        }
    }

    public final boolean hasBreak() {
        return breakType != 0;
    }

    public final int getBreakType() {
        return breakType;
    }

    /**
     * Ignored while the parent is a stock section list. setParentContainer also resets the break
     * type to 0 when attaching there, so it stays 0 while the section is attached.
     */
    public final void setBreakType(final int breakType) {
        if (!(parentBlock instanceof StockSectionList)) {
            this.breakType = breakType;
        }
    }

    public final String getOutputExpr() {
        return outputExpr;
    }

    /**
     * Null becomes empty and anything else is trimmed; for example, "  x > 1 " becomes "x > 1".
     */
    public final void setOutputExpr(final String s) {
        outputExpr = (s != null) ? s.trim() : StringUtils.EMPTY;
    }

    boolean isTopLevel() {
        return false;
    }

    public abstract int getKindId();

    public boolean isFlagged() {
        return collapsed;
    }

    public void setFlagged(final boolean collapsed) {
        this.collapsed = collapsed;
    }

    public ElementKind getParentNode() {
        return parentBlock;
    }

    public Enumeration getChildren() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * No other kind counts as compatible, and getChildren yields an empty enumeration, so in this
     * view a section has no children.
     */
    public boolean isCompatibleWith(final ElementKind other) {
        return false;
    }

    public Object clone() {
        return copy();
    }

    /**
     * Routes by group, n & 0x7f000000. Groups 67108864 and 50331648 go to the superclass only for
     * types 17 and 18. Group 150994944 uses the section's own properties only for types 5 and 6,
     * group 100663296 only for type 4, and every other group always uses own properties. For
     * example, 150994945 masks to 150994944, so a type 5 section answers it from properties.
     * hasValue, isDefined and isSet repeat this routing and must change along with it.
     */
    public Object getValue(final int n) {
        switch (n & 0x7f000000) {
            case 67108864:
            case 50331648: {
                switch (getCurrentType()) {
                    case 17:
                    case 18: {
                        return super.getValue(n);
                    }
                    default: {
                        return properties.getValue(n);
                    }
                }
            }
            case 150994944: {
                switch (getCurrentType()) {
                    case 5:
                    case 6: {
                        return properties.getValue(n);
                    }
                    default: {
                        return super.getValue(n);
                    }
                }
            }
            case 100663296: {
                if (getCurrentType() == 4) {
                    return properties.getValue(n);
                }
                return super.getValue(n);
            }
        }
        return properties.getValue(n);
    }

    public boolean hasValue(final int n) {
        switch (n & 0x7f000000) {
            case 67108864:
            case 50331648: {
                switch (getCurrentType()) {
                    case 17:
                    case 18: {
                        return super.hasValue(n);
                    }
                    default: {
                        return properties.hasValue(n);
                    }
                }
            }
            case 150994944: {
                switch (getCurrentType()) {
                    case 5:
                    case 6: {
                        return properties.hasValue(n);
                    }
                    default: {
                        return super.hasValue(n);
                    }
                }
            }
            case 100663296: {
                if (getCurrentType() == 4) {
                    return properties.hasValue(n);
                }
                return super.hasValue(n);
            }
        }
        return properties.hasValue(n);
    }

    public boolean isDefined(final int n) {
        switch (n & 0x7f000000) {
            case 67108864:
            case 50331648: {
                switch (getCurrentType()) {
                    case 17:
                    case 18: {
                        return super.isDefined(n);
                    }
                    default: {
                        return properties.isDefined(n);
                    }
                }
            }
            case 150994944: {
                switch (getCurrentType()) {
                    case 5:
                    case 6: {
                        return properties.isDefined(n);
                    }
                    default: {
                        return super.isDefined(n);
                    }
                }
            }
            case 100663296: {
                if (getCurrentType() == 4) {
                    return properties.isDefined(n);
                }
                return super.isDefined(n);
            }
        }
        return properties.isDefined(n);
    }

    public boolean isSet(final int n) {
        switch (n & 0x7f000000) {
            case 67108864:
            case 50331648: {
                switch (getCurrentType()) {
                    case 17:
                    case 18: {
                        return super.isSet(n);
                    }
                    default: {
                        return properties.isSet(n);
                    }
                }
            }
            case 150994944: {
                switch (getCurrentType()) {
                    case 5:
                    case 6: {
                        return properties.isSet(n);
                    }
                    default: {
                        return super.isSet(n);
                    }
                }
            }
            case 100663296: {
                if (getCurrentType() == 4) {
                    return properties.isSet(n);
                }
                return super.isSet(n);
            }
        }
        return properties.isSet(n);
    }

    /**
     * The level handed to children as their context: types 3 and 18 report 8, type 16 reports 2,
     * and any other type reports itself, so a type 4 section gives 4.
     */
    public int getParentLevel() {
        final int currentType = getCurrentType();
        int n;
        switch (currentType) {
            case 3:
            case 18: {
                n = 8;
                break;
            }
            case 16: {
                n = 2;
                break;
            }
            default: {
                n = currentType;
                break;
            }
        }
        return n;
    }

    /**
     * For a stock section the text is "at Stock Section '<name>'", then a line break, then the
     * parent element's template name.
     */
    public String getTemplateName() {
        String s;
        if (isInStockSection()) {
            s = StringUtils.format("at Stock Section '%1%'\n%2%", name, parentElement.getTemplateName());
        }
        else {
            s = super.getTemplateName();
        }
        return s;
    }

    public abstract int getDefaultType();

    public abstract TemplateComponent copy();

    public CompositeBlock getParentBlock() {
        return parentBlock;
    }

    /**
     * The parent must be a FieldElement, or the cast throws ClassCastException. The parent is
     * stored and attached before validateType, so the type is checked against the new context;
     * attaching under a stock section list then clears the break type.
     */
    public void setParentContainer(final CompositeBlock parent) {
        parentBlock = (FieldElement)parent;
        attachTo(parent);
        validateType();
        if (parent instanceof StockSectionList) {
            breakType = 0;
        }
    }

    /**
     * Uses parentElement rather than parentBlock, and falls back to 2 when there is no
     * parentElement.
     */
    public int getContextType() {
        return (parentElement != null) ? parentElement.getParentLevel() : 2;
    }

    public abstract int[] getAllowedChildTypes(final int p0);

    private int[] getAllowedTypes() {
        return getAllowedChildTypes(getContextType());
    }

    /**
     * getAllowedChildTypes must return at least one type, since its first entry is the fallback.
     * For example, with allowed types {2, 5}, a stored 5 stays 5, or becomes 6 when setting
     * 150994945 is 2, while a stored 4 or no stored value gives 2. The 5-to-6 swap happens after
     * the allowed check.
     */
    public int getCurrentType() {
        final int[] allowedTypes = getAllowedTypes();
        final Option typeOption = ((BlockProperties)properties).propertyState;
        int i;
        if (typeOption.hasValue()) {
            i = (Integer)typeOption.getStoredValue();
            if (ArrayUtil.indexOf(allowedTypes, i) >= 0) {
                // a list whose setting 150994945 is 2 is treated as a delimited list
                if (i == 5 && properties.getIntValue(150994945) == 2) {
                    i = 6;
                }
            }
            else {
                i = allowedTypes[0];
            }
        }
        else {
            i = allowedTypes[0];
        }
        return i;
    }

    /**
     * getCurrentType only falls back while reading, but this method clears a stored type the new
     * context does not allow, so moving the section back does not restore that type.
     */
    public void validateType() {
        final Option typeOption = ((BlockProperties)properties).propertyState;
        if (typeOption.hasValue()) {
            final int i = (Integer)typeOption.getStoredValue();
            if (ArrayUtil.indexOf(getAllowedTypes(), i) < 0) {
                typeOption.clearValue();
            }
        }
    }

    /**
     * Hands the map to notifyChildren with code 5, wrapped in a one-element array.
     */
    public void applyProperties(final HashMap map) {
        notifyChildren(5, new Object[] { map });
    }

    /**
     * name and outputExpr are assigned directly, without setName's map update or setOutputExpr's
     * trimming. The break type goes through setBreakType, so it is dropped if the parent is
     * already a stock section list.
     */
    public boolean readProperty(final int n, final ElementReader reader) throws TemplateException, IOException {
        switch (n) {
            case -1180263158: {
                name = reader.readLiteral();
                return true;
            }
            case -482594824: {
                setBreakType(reader.readChoice(Constants.BREAK_TYPES));
                return true;
            }
            case -1959401453: {
                outputExpr = reader.readLiteral();
                return true;
            }
            case 371810871: {
                collapsed = reader.readBoolean();
                return true;
            }
            default: {
                return super.readProperty(n, reader);
            }
        }
    }

    /**
     * A stock section writes only its name and the flag. Other sections write the break type and
     * output expression only when they are non-zero or non-empty, so default values are left out
     * of the output.
     */
    public void writeProperties(final ConfigWriter writer) {
        if (isInStockSection()) {
            writer.writeString(name, "SS_NAME");
        }
        else {
            if (breakType != 0) {
                writer.writeChoice(breakType, Constants.BREAK_TYPES, "BREAK_PARENT_BLOCK");
            }
            if (outputExpr.length() > 0) {
                writer.writeString(outputExpr, "ON_OUTPUT_EXPR");
            }
        }
        if (collapsed) {
            writer.writeFlag(collapsed, "COLLAPSED");
        }
    }

    /**
     * Property set of a Section that answers some ids from other ids or from template defaults,
     * depending on the owning section's current type; hasProperty and getProperty must agree case
     * by case. Within an id, n & 0x7f000000 gives the group, n & 0x7ff00000 the sub-group, and n &
     * 0xf00 a variant part that n & ~0xf00 strips to leave a base id.
     */
    private static final class BlockProperties extends SectionProperties
    {
        private Section block;
        /**
         * The type option, cached by initialize after super.initialize(); getCurrentType and
         * validateType read it.
         */
        Option propertyState;

        public BlockProperties(final Section block) {
            super(FormatConstants.COMPONENT_SPECS, FormatConstants.COMPONENT_GROUPS);
            this.block = block;
        }

        protected BlockProperties(final Section block, final BlockProperties blockProperties) {
            super(blockProperties);
            this.block = block;
        }

        protected void initialize() {
            super.initialize();
            propertyState = getOption(1929379840);
        }

        /**
         * The copy is bound to the given section, so type-dependent lookups in the copy use that
         * section's type rather than the source's.
         */
        public Object copy(final Copyable copyable) {
            return new BlockProperties((Section)copyable, this);
        }

        /**
         * Reports whether an id has a derived value, and anything not handled falls through to the
         * superclass. For type 4, group 50331648 is always present, and group 67108864 follows the
         * table-style object stored under 50331648.
         */
        public boolean hasProperty(final int n) {
            switch (n & 0x7f000000) {
                case 50331648: {
                    if (block.getCurrentType() == 4) {
                        return true;
                    }
                    break;
                }
                case 67108864: {
                    // A variant id counts as present when its base id has a value; for example,
                    // 69206272 strips to 69206016.
                    if ((n & 0x7ff00000) == 69206016 && (n & 0xf00) != 0 && hasValue(n & ~0xf00)) {
                        return true;
                    }
                    if (block.getCurrentType() == 4) {
                        return getPropertyValue(50331648).isSet(n);
                    }
                    break;
                }
                case 100663296: {
                    if (block.getCurrentType() == 4) {
                        switch (n & 0x7ff00000) {
                            case 101711872: {
                                switch (n) {
                                    case 101711874:
                                    case 101711875: {
                                        return hasValue(101711873);
                                    }
                                    default: {
                                        return false;
                                    }
                                }
                            }
                            case 102760448: {
                                switch (n) {
                                    case 102760449: {
                                        return true;
                                    }
                                    case 102760450:
                                    case 102760451: {
                                        return hasValue(102760449);
                                    }
                                    default: {
                                        return false;
                                    }
                                }
                            }
                            case 105906176: {
                                return (n & 0xf00) != 0;
                            }
                        }
                        return false;
                    }
                    break;
                }
                // For type 4, four sub-groups are redirected into group 100663296, keeping the
                // sign bit and the low 20 bits, so 0x07300005 (120586245) is read as 0x06400005
                // (104857605); other sub-groups have no value. For other types, variant ids of
                // sub-group 121634816 fall back to their base id.
                case 117440512: {
                    if (block.getCurrentType() == 4) {
                        switch (n & 0x7ff00000) {
                            case 120586240: {
                                return isSet(n & 0x800fffff | 0x6400000);
                            }
                            case 121634816: {
                                return isSet(n & 0x800fffff | 0x6500000);
                            }
                            case 122683392: {
                                return isSet(n & 0x800fffff | 0x6200000);
                            }
                            case 123731968: {
                                return isSet(n & 0x800fffff | 0x6600000);
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                    if ((n & 0x7ff00000) == 121634816 && (n & 0xf00) != 0 && hasValue(n & ~0xf00)) {
                        return true;
                    }
                    break;
                }
                case 167772160: {
                    // For a type 5 section this sub-group mirrors other ids the same way; for
                    // example, 168820737 reads 154206209.
                    if ((n & 0x7ff00000) == 168820736 && block.getCurrentType() == 5) {
                        return isSet(n & 0x800fffff | 0x9310000);
                    }
                    break;
                }
                // The type option always exists, and getProperty gives the first allowed type as
                // its value, matching getCurrentType's fallback.
                case 1929379840: {
                    return true;
                }
            }
            return super.hasProperty(n);
        }

        /**
         * Returns the derived value for the same cases hasProperty accepts; handled cases that
         * have no value return null, and unhandled ids go to the superclass.
         */
        public Object getProperty(final int n) {
            switch (n & 0x7f000000) {
                case 50331648: {
                    if (block.getCurrentType() == 4) {
                        return block.getTemplate().getDefaults().getTableStyle();
                    }
                    break;
                }
                case 67108864: {
                    if ((n & 0x7ff00000) == 69206016 && (n & 0xf00) != 0) {
                        final int n2 = n & ~0xf00;
                        if (hasValue(n2)) {
                            return getValue(n2);
                        }
                    }
                    if (block.getCurrentType() == 4) {
                        return getPropertyValue(50331648).getValue(n);
                    }
                    break;
                }
                case 100663296: {
                    if (block.getCurrentType() == 4) {
                        switch (n & 0x7ff00000) {
                            case 101711872: {
                                switch (n) {
                                    case 101711874:
                                    case 101711875: {
                                        return getValue(101711873);
                                    }
                                    default: {
                                        return null;
                                    }
                                }
                            }
                            case 102760448: {
                                switch (n) {
                                    case 102760449: {
                                        // Built by passing 2.0 through the inspector context's
                                        // toInches and then roundToUnit; 102760450 and 102760451
                                        // reuse this value.
                                        final MeasureUnit context = block.getTemplate().getInspectorContext();
                                        return new Float(context.roundToUnit(context.toInches(2.0f)));
                                    }
                                    case 102760450:
                                    case 102760451: {
                                        return getValue(102760449);
                                    }
                                    default: {
                                        return null;
                                    }
                                }
                            }
                            // Variant ids in this sub-group read their base id, and the base id
                            // itself has no derived value.
                            case 105906176: {
                                if ((n & 0xf00) != 0) {
                                    return getValue(n & ~0xf00);
                                }
                                break;
                            }
                        }
                        return null;
                    }
                    break;
                }
                case 117440512: {
                    if (block.getCurrentType() == 4) {
                        switch (n & 0x7ff00000) {
                            case 120586240: {
                                return getValue(n & 0x800fffff | 0x6400000);
                            }
                            case 121634816: {
                                return getValue(n & 0x800fffff | 0x6500000);
                            }
                            case 122683392: {
                                return getValue(n & 0x800fffff | 0x6200000);
                            }
                            case 123731968: {
                                return getValue(n & 0x800fffff | 0x6600000);
                            }
                            default: {
                                return null;
                            }
                        }
                    }
                    if ((n & 0x7ff00000) == 121634816 && (n & 0xf00) != 0) {
                        final int baseId = n & ~0xf00;
                        if (hasValue(baseId)) {
                            return getValue(baseId);
                        }
                    }
                    break;
                }
                case 167772160: {
                    if ((n & 0x7ff00000) == 168820736 && block.getCurrentType() == 5) {
                        return getValue(n & 0x800fffff | 0x9310000);
                    }
                    break;
                }
                case 1929379840: {
                    return ArrayUtil.boxInt(block.getAllowedTypes()[0]);
                }
            }
            return super.getProperty(n);
        }

        /**
         * In group 117440512 nothing is defined for type 4. In sub-group 121634816, four ids count
         * as defined when 121634817 or an id of their own has a value, and two of them are
         * undefined whenever 121636097 has a value, which is checked first. Everything else goes
         * to the superclass.
         */
        public boolean isDefined(final int n) {
            if ((n & 0x7f000000) == 117440512) {
                if (block.getCurrentType() == 4) {
                    return false;
                }
                if ((n & 0x7ff00000) == 121634816) {
                    final boolean hasValue = hasValue(121634817);
                    switch (n) {
                        case 121639936: {
                            if (hasValue(121636097)) {
                                return false;
                            }
                            if (hasValue || hasValue(121635841)) {
                                return true;
                            }
                            break;
                        }
                        case 121635328: {
                            if (hasValue || hasValue(121635329)) {
                                return true;
                            }
                            break;
                        }
                        case 121639680: {
                            if (hasValue(121636097)) {
                                return false;
                            }
                            if (hasValue || hasValue(121635585)) {
                                return true;
                            }
                            break;
                        }
                        case 121635072: {
                            if (hasValue || hasValue(121635073)) {
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
            return super.isDefined(n);
        }

        /**
         * These computed ids expose the section's context type, current type and parent level,
         * boxed; any other id gives null.
         */
        protected Object getSpecialValue(final int n) {
            switch (n) {
                case 1895825408: {
                    return ArrayUtil.boxInt(block.getContextType());
                }
                case 1879048192: {
                    return ArrayUtil.boxInt(block.getCurrentType());
                }
                case 1912602624: {
                    return ArrayUtil.boxInt(block.getParentLevel());
                }
                default: {
                    return null;
                }
            }
        }

        public int[] getCodesFor(final Option option) {
            // The type option offers only the types allowed in the current context. The marker
            // codes switch to NUMBERING_STYLE_VALUES when setting 150994945 is 1.
            switch (option.getId()) {
                case 1929379840: {
                    return block.getAllowedChildTypes(block.getContextType());
                }
                case 152043521: {
                    return (getIntValue(150994945) == 1) ? FormatConstants.NUMBERING_STYLE_VALUES : FormatConstants.BULLET_STYLE_VALUES;
                }
                default: {
                    return super.getCodesFor(option);
                }
            }
        }
    }
}
