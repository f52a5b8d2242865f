/*
 * A named, collapsible template component that sits in a CollapsibleGroup and answers property
 * queries through its own SectionProperties binding set. getLayout picks the layout: it keeps the
 * stored value in typeSlot if the current category allows it, and otherwise uses the first entry
 * of getChildTypes. The property methods then send each id to the superclass or to the format
 * according to the id's top-byte group and that layout. applyTo attaches the section and drops a
 * stored layout the new category rejects. Sections inside a StockSections group fire the
 * template's change event on rename and detach, and save their name.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.Setting;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * 하나 이상의 구성요소로 이루어진 스톡 섹션.
 */
public abstract class StockSection extends TemplateComponent implements Child
{
    /**
     * 이 스톡 섹션을 포함한 그룹.
     */
    protected CollapsibleGroup parentGroup = null;

    /** 스톡 섹션의 이름. */
    private String name = StringUtils.EMPTY;

    /**
     * 스톡 섹션의 접힘 여부.
     */
    private boolean collapsed = false;

    /**
     * 생성자.
     */
    public StockSection()
    {
        // Each section owns its binding set, which keeps a back-reference so derived values and
        // defaults can consult this section's current layout and category.
        this.format = new SectionProperties(this);
    }

    /**
     * 복제.
     */
    protected StockSection(StockSection other)
    {
        // The copy has no group until applyTo attaches it. detach, getIndex, moveTo and
        // insertAfter all dereference parentGroup and must not be called before then.
        super(other);
        this.name = other.name;
        this.collapsed = other.collapsed;
        // parentGroup 복제 금지.
    }

    // --------------------------------------------------------
    // 스톡 섹션의 그룹화 여부에 따라 처리
    // --------------------------------------------------------

    /**
     * 이 스톡 섹션을 소속 그룹에서 분리한다.
     * StockSections 그룹에 속해 있었다면 템플릿에 변경을 알린다.
     */
    public void detach()
    {
        // The listed check runs after removal. removeChild leaves parentGroup set, so a section
        // removed from a StockSections group still fires the change event.
        this.parentGroup.removeChild(this);
        if (isListed()) getTemplate().fireStockSectionsChanged();
    }

    /**
     * 소속 그룹 내에서 이 스톡 섹션의 순서를 리턴한다.
     */
    public int getIndex()
    {
        return this.parentGroup.indexOfChild(this);
    }

    /**
     * 소속 그룹 내에서 이 스톡 섹션의 위치를 바꾼다.
     */
    public void moveTo(int index)
    {
        // The section is reinserted only if it was in the group, and the index counts positions
        // after removal. For example, moving b from index 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e].
        if (this.parentGroup.removeChild(this))
        {
            this.parentGroup.insertChild(this, index);
        }
    }

    public boolean insertAfter(StockSection next)
    {
        // The new section lands directly after this one: with this section at index 2, next is
        // inserted at 3 and later siblings shift up by one.
        return this.parentGroup.insertChild(next,
            this.parentGroup.indexOfChild(this) + 1);
    }

    /**
     * 이 스톡 섹션이 StockSections 그룹에 포함되어 있는지 여부.
     */
    public boolean isListed()
    {
        // False while parentGroup is null.
        return this.parentGroup instanceof StockSections;
    }

    // --------------------------------------------------------
    // 구성요소 상태정보
    // --------------------------------------------------------

    public String getName()
    {
        return this.name;
    }

    /**
     * 스톡 섹션의 이름을 지정한다.
     */
    public void setName(String name)
    {
        // Setting the same name again does nothing; a real change fires the stock-sections event
        // only when the section is listed.
        if (!this.name.equals(name))
        {
            this.name = name;
            if (isListed()) getTemplate().fireStockSectionsChanged();
        }
    }

    boolean isLocked()
    {
        return false;
    }

    /**
     * 구성요소의 종류.
     */
    public abstract int getKind();

    public boolean isCollapsed()
    {
        return this.collapsed;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    // --------------------------------------------------------
    // Child 구현
    // --------------------------------------------------------

    public Child getParentSection()
    {
        return this.parentGroup;
    }

    public Enumeration getChildSections()
    {
        // A stock section is a leaf in the Child tree: it reports no child sections and
        // removeElement refuses every child.
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public boolean removeElement(Child child)
    {
        return false;
    }

    // --------------------------------------------------------

    public Object clone()
    {
        // Cloning goes through the abstract copy, so each subclass decides what a clone carries.
        return copy();
    }

    // --------------------------------------------------------
    // 프로퍼티정보 참조
    //
    // 프로퍼티 영역과 양식에 따라 구성요소 자신 또는 양식정보에서 값을 찾는다.
    // --------------------------------------------------------

    public Object getProperty(int id)
    {
        // The mask keeps bits 24 to 30 of the id, which selects the id's group; layout is
        // recomputed on every call. Example: 67108867 & 0x7f000000 is 67108864, so with layout 16
        // or 17 the superclass answers and with any other layout the format does. Group 100663296
        // goes to the superclass unless the layout is 3. Group 150994944 uses the format only for
        // layouts 4 and 5. Ids of any other group use the format.
        switch (id & 0x7f000000)
        {
            case 50331648:
            case 67108864:
                switch (getLayout())
                {
                    case 16:
                    case 17:
                        return super.getProperty(id);
                    default:
                        return this.format.getValue(id);
                }
            case 100663296:
                if (getLayout() != 3) return super.getProperty(id);
                break;
            case 150994944:
                switch (getLayout())
                {
                    case 4:
                    case 5:
                        return this.format.getValue(id);
                    default:
                        return super.getProperty(id);
                }
        }
        return this.format.getValue(id);
    }

    /**
     * Same routing as getProperty, so hasProperty consults the same side that getProperty would
     * read from.
     */
    public boolean hasProperty(int id)
    {
        switch (id & 0x7f000000)
        {
            case 50331648:
            case 67108864:
                switch (getLayout())
                {
                    case 16:
                    case 17:
                        return super.hasProperty(id);
                    default:
                        return this.format.isAvailable(id);
                }
            case 100663296:
                if (getLayout() != 3) return super.hasProperty(id);
                break;
            case 150994944:
                switch (getLayout())
                {
                    case 4:
                    case 5:
                        return this.format.isAvailable(id);
                    default:
                        return super.hasProperty(id);
                }
        }

        return this.format.isAvailable(id);
    }

    /**
     * Same routing again; on the format side the answer comes from the binding set's isEnabled.
     */
    public boolean isPropertyEnabled(int id)
    {
        switch (id & 0x7f000000)
        {
            case 50331648:
            case 67108864:
                switch (getLayout())
                {
                    case 16:
                    case 17:
                        return super.isPropertyEnabled(id);
                    default:
                        return this.format.isEnabled(id);
                }
            case 100663296:
                if (getLayout() != 3) return super.isPropertyEnabled(id);
                break;
            case 150994944:
                switch (getLayout())
                {
                    case 4:
                    case 5:
                        return this.format.isEnabled(id);
                    default:
                        return super.isPropertyEnabled(id);
                }
        }

        return this.format.isEnabled(id);
    }

    /**
     * Mirrors the routing above; wherever the format side answers, isEnabled decides the result.
     */
    public boolean isPropertySet(int id)
    {
        switch (id & 0x7f000000)
        {
            case 50331648:
            case 67108864:
                switch (getLayout())
                {
                    case 16:
                    case 17:
                        return super.isPropertySet(id);
                    default:
                        return this.format.isEnabled(id);
                }
            case 100663296:
                if (getLayout() != 3) return super.isPropertySet(id);
                break;
            case 150994944:
                switch (getLayout())
                {
                    case 4:
                    case 5:
                        return this.format.isEnabled(id);
                    default:
                        return super.isPropertySet(id);
                }
        }

        return this.format.isEnabled(id);
    }

    // --------------------------------------------------------
    // 반영대상 서식 번호
    // --------------------------------------------------------

    /**
     * 현재 양식값을 하위 구성요소가 참조하는 분류값으로 바꾸어 리턴한다.
     * 양식 2와 17은 7로, 15는 1로 바뀌며 그 외는 양식값 그대로이다.
     */
    public int getContainerKind()
    {
        int category;

        // The mapping works on getLayout's result, so a stored layout the category rejects is
        // first replaced by the default. The default branch passes values through, for example 4
        // stays 4.
        switch (getLayout())
        {
            case 2:
            case 17:
                category = 7;
                break;
            case 15:
                category = 1;
                break;
            default:
                category = getLayout();
        }

        return category;
    }

    // --------------------------------------------------------

    /** 이 구성요소의 위치정보 문자열을 제공한다. */
    public String getLocation()
    {
        // 구성요소 이름 표시
        if (isListed())
        {
            // A listed section puts its own name first and then appends the parent's location on a
            // new line, so the message reads from innermost to outermost.
            return StringUtils.format("at Stock Section '%1%'\n%2%",
                this.name, this.parent.getLocation());
        }
        else
        {
            return super.getLocation();
        }
    }

    // --------------------------------------------------------
    // 양식 분류
    // --------------------------------------------------------


    // --------------------------------------------------------
    // 생성 및 복제
    // --------------------------------------------------------

    /**
     * 이 구성요소의 복제본을 만든다.
     */
    public abstract TemplateComponent copy();

    // --------------------------------------------------------
    // 부모 그룹의 설정
    // --------------------------------------------------------

    public GroupElement getAttributes()
    {
        // Returns null until applyTo has attached the section to a group.
        return this.parentGroup;
    }

    /**
     * 이 스톡 섹션을 주어진 그룹에 소속시키고 저장된 양식값을 검사한다.
     */
    public void applyTo(GroupElement parent)
    {
        // Both parent references are set before validateLayout, because that method reaches
        // getCategory, which reads this.parent. A group that is not a CollapsibleGroup makes the
        // cast throw ClassCastException.
        this.parentGroup = (CollapsibleGroup) parent;
        setParent(parent);
        validateLayout();
    }

    // --------------------------------------------------------
    // 종류 설정 및 호환성 검사
    // --------------------------------------------------------

    /** 단락 종류값을 조회한다. 부모가 없으면 1이다. */
    public int getCategory()
    {
        // Without a parent the category falls back to 1, so getChildTypes(1) decides which layouts
        // an unattached section may use.
        return (this.parent != null) ? this.parent.getContainerKind() :
            1;
    }

    /**
     * 주어진 단락 종류에 적용 가능한 모든 양식값.
     * 가장 기본적인 양식값은 0번 인덱스에 저장되어야 한다.
     */
    public abstract int[] getChildTypes(int category);

    private int[] computeTypes()
    {
        // Nothing is cached; every call asks getChildTypes again, so a new parent changes the
        // allowed layouts at once.
        return getChildTypes(getCategory());
    }

    /**
     * 현재 적용되는 양식값을 결정한다.
     *
     * @return 저장된 양식값이 허용되지 않거나 없으면 기본 양식값.
     */
    public int getLayout()
    {
        // A stored value is kept only if the current category allows it; otherwise the first
        // allowed entry is used. For this reason getChildTypes must never return an empty array.
        // The slot itself is not changed here.
        int[] typeDefs = computeTypes();
        int layoutKind;

        // The slot is bound in SectionProperties.init, and its stored value is read as an Integer.
        Setting slot = ((SectionProperties) this.format).typeSlot;
        if (slot.hasValue())
        {
            layoutKind = ((Integer) slot.getStoredValue()).intValue();
            // 양식 유효성 검사: 실패하면 기본 양식을 지정
            if (ArrayUtil.indexOf(typeDefs, layoutKind) < 0)
            {
                layoutKind = typeDefs[0];
            }
            else if (layoutKind == 4 &&
                     this.format.getInt(150994945) == 2)
            {
                // An allowed stored 4 is reported as 5 when the format's int at 150994945 is 2.
                // That 5 is returned without being checked against typeDefs.
                layoutKind = 5;
            }
        }
        else
        {
            layoutKind = typeDefs[0];
        }

        return layoutKind;
    }

    /**
     * 저장된 양식값이 현재 단락 종류에 허용되지 않으면 이를 제거한다.
     */
    public void validateLayout()
    {
        int[] typeDefs;
        Setting slot = ((SectionProperties) this.format).typeSlot;
        // Only a rejected stored value is removed; an allowed one stays, and the 4-to-5
        // substitution in getLayout does not happen here. For example, stored 4 with allowed types
        // {1, 2} is cleared, and getLayout then falls back to 1.
        if (slot.hasValue())
        {
            int layoutKind = ((Integer) slot.getStoredValue()).intValue();
            typeDefs = computeTypes();
            if (ArrayUtil.indexOf(typeDefs, layoutKind) < 0)
            {
                slot.clearValue();
            }
        }
    }

    // --------------------------------------------------------
    // 스타일 셋
    // --------------------------------------------------------

    public void setAttributes(HashMap attrs)
    {
        // The attribute map becomes the single parameter of event code 6 and goes through this
        // component's own handleEvent.
        handleEvent(6, new Object[] {attrs});
    }

    // --------------------------------------------------------

    public boolean readAttribute(int tokenId, TemplateTokenizer tokenizer)
        throws TemplateException, IOException
    {
        // Returning true marks the token as consumed; any other token is handed to the superclass.
        switch (tokenId)
        {
            case -1180263158:
                this.name = tokenizer.readStringValue();
                return true;

            case 371810871:
                this.collapsed = tokenizer.readOptionalBoolean();
                return true;

            default:
                return super.readAttribute(tokenId, tokenizer);
        }
    }

    public void writeAttributes(AttributeWriter writer)
    {
        // The name is written only for listed sections. A section outside a StockSections group is
        // saved without it, and when read back it keeps the empty default name.
        if (isListed())
            writer.writeString(this.name,
                                      "SS_NAME");

        // COLLAPSED is written only when true, so on reading, a missing flag leaves the field at
        // its initial false.
        if (this.collapsed) writer.writeFlag(this.collapsed, "COLLAPSED");
        super.writeAttributes(writer);
    }

    // --------------------------------------------------------
    // 프로퍼티 정책 클래스
    // --------------------------------------------------------

    private static final class SectionProperties extends BindingSet
    {
        /**
         * Every layout-dependent answer below calls getLayout on this section again rather than
         * caching it.
         */
        private StockSection section;
        Setting typeSlot;

        // 생성자
        public SectionProperties(StockSection sec)
        {
            super(StyleConstants.secFormatDescriptors,
                  StyleConstants.secGroupDescriptors);
            this.section = sec;
        }

        /**
         * The copy is bound to its new owner, so its derived values follow the copy's layout
         * rather than the original's.
         */
        protected SectionProperties(StockSection sec, SectionProperties other)
        {
            super(other);
            this.section = sec;
        }

        protected void init()
        {
            super.init();
            // typeSlot is bound here, so getLayout and validateLayout need init to have run.
            this.typeSlot = getItem(1929379840);
        }

        public Object copyFor(TemplateComponent owner)
        {
            return new SectionProperties((StockSection) owner, this);
        }

        // 양식에 따라 계산되는 값의 존재 여부
        public boolean isDerived(int id)
        {
            // Decides, group by group, whether an id's value is computed by computeValue instead
            // of being stored. Group 50331648 is derived whenever the layout is 3. Ids this switch
            // does not claim fall back to super.
            switch (id & 0x7f000000)
            {
                case 50331648:
                    if (this.section.getLayout() == 3)
                        return true;
                    break;
                case 67108864:
                {
                    // An id in the 69206016 block with bits 8 to 11 set is derived when its base
                    // id, with those bits cleared, is available. For example, 69206273 has the
                    // base 69206017.
                    if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0 &&
                        isAvailable(id & ~0xf00))
                        return true;

                    if (this.section.getLayout() == 3)
                        return getGroup(50331648).isPropertySet(id);
                    break;
                }
                case 100663296:
                {
                    if (this.section.getLayout() == 3)
                    {
                        // Under layout 3 every id of this group is decided here and never reaches
                        // super: sub-blocks depend on the availability of a leading id, 102760449
                        // is derived unconditionally, and unlisted ids are not derived.
                        switch (id & 0x7ff00000)
                        {
                            case 101711872:
                                switch (id)
                                {
                                    case 101711874:
                                    case 101711875:
                                        return isAvailable(101711873);
                                    default:
                                        return false;
                                }
                            case 102760448:
                                switch (id)
                                {
                                    case 102760449:
                                        return true;
                                    case 102760450:
                                    case 102760451:
                                        return isAvailable(102760449);
                                    default:
                                        return false;
                                }
                            case 105906176:
                                return (id & 0xf00) != 0;
                        }
                        return false;
                    }
                    break;
                }
                case 117440512:
                {
                    if (this.section.getLayout() == 3)
                    {
                        switch (id & 0x7ff00000)
                        {
                            case 120586240:
                                // Keeping the sign bit and the low 20 bits and then OR-ing in a
                                // block moves the id into group 100663296. For example, 0x07300005
                                // becomes 0x06400005, and that counterpart's enabled state
                                // decides.
                                return isEnabled(id & 0x800fffff | 0x6400000);
                            case 121634816:
                                return isEnabled(id & 0x800fffff | 0x6500000);
                            case 122683392:
                                return isEnabled(id & 0x800fffff | 0x6200000);
                            case 123731968:
                                return isEnabled(id & 0x800fffff | 0x6600000);
                            default:
                                return false;
                        }
                    }
                    if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0 &&
                        isAvailable(id & ~0xf00))
                        return true;
                    break;
                }
                case 167772160:
                {
                    // This branch requires getLayout to be exactly 4, so it does not apply when
                    // getLayout reports 5 in place of a stored 4.
                    if ((id & 0x7ff00000) == 168820736 && this.section.getLayout() == 4)
                        return isEnabled(id & 0x800fffff | 0x9310000);
                    break;
                }
                // The layout slot is derived in all cases, and its computed value comes from
                // computeValue.
                case 1929379840:
                    return true;
            } // switch

            return super.isDerived(id);
        }

        // 양식에 따라 계산되는 프로퍼티 값
        public Object computeValue(int id)
        {
            // Produces the values that isDerived reports as computed, following the same groups,
            // layouts and id mappings, so a derived id has a matching value here.
            switch (id & 0x7f000000)
            {
                case 50331648:
                    if (this.section.getLayout() == 3)
                    {
                        // Under layout 3 every id of this group gets the style sheet of the
                        // template's context as its value.
                        return this.section.getTemplate().getContext().
                            getStyleSheet();
                    }
                    break;

                case 67108864:
                {
                    if ((id & 0x7ff00000) == 69206016 && (id & 0xf00) != 0)
                    {
                        int baseId = id & ~0xf00;
                        if (isAvailable(baseId))
                            return getValue(baseId);
                    }

                    if (this.section.getLayout() == 3)
                        return getGroup(50331648).getProperty(id);
                    break;
                }
                case 100663296:
                {
                    if (this.section.getLayout() == 3)
                    {
                        switch (id & 0x7ff00000)
                        {
                            case 101711872:
                                switch (id)
                                {
                                    case 101711874:
                                    case 101711875:
                                        return getValue(101711873);
                                    default:
                                        return null;
                                }
                            case 102760448:
                                switch (id)
                                {
                                    case 102760449:
                                    {
                                        // The value is 2.0 passed through the template's
                                        // MeasureUnit toInches and then roundToUnit, boxed as a
                                        // Float; the next two ids in this block reuse it.
                                        MeasureUnit unit = this.section.getTemplate().getFormatVersion();
                                        return new Float(
                                            unit.roundToUnit(unit.
                                            toInches(2.0f)));
                                    }
                                    case 102760450:
                                    case 102760451:
                                        return getValue(102760449);
                                    default:
                                        return null;
                                }
                            case 105906176:
                                if ((id & 0xf00) != 0)
                                    return getValue(id & ~0xf00);
                                // With bits 8 to 11 clear, break leaves only the inner switch, so
                                // the method returns null below instead of asking super.
                                break;
                        }
                        return null;
                    }
                    break;
                }
                case 117440512:
                {
                    if (this.section.getLayout() == 3)
                    {
                        switch (id & 0x7ff00000)
                        {
                            case 120586240:
                                return getValue(id & 0x800fffff | 0x6400000);
                            case 121634816:
                                return getValue(id & 0x800fffff | 0x6500000);
                            case 122683392:
                                return getValue(id & 0x800fffff | 0x6200000);
                            case 123731968:
                                return getValue(id & 0x800fffff | 0x6600000);
                            default:
                                return null;
                        }
                    }
                    if ((id & 0x7ff00000) == 121634816 && (id & 0xf00) != 0)
                    {
                        int baseId = id & ~0xf00;
                        if (isAvailable(baseId))
                            return getValue(baseId);
                    }
                    break;
                }
                case 167772160:
                {
                    if ((id & 0x7ff00000) == 168820736 && this.section.getLayout() == 4)
                        return getValue(id & 0x800fffff | 0x9310000);
                    break;
                }
                case 1929379840:
                    // This is the same fallback getLayout uses when nothing is stored: the first
                    // entry of getChildTypes for the current category.
                    return new Integer(
                        this.section.computeTypes()[0]);
            } // switch

            return super.computeValue(id);
        }

        /**
         * In group 117440512, layout 3 disables every id. Otherwise four ids in the 121634816
         * block are enabled when the base 121634817 or their own counterpart is available, and
         * everything else is left to super.
         */
        public boolean isPropertyEnabled(int id)
        {
            if ((id & 0x7f000000) == 117440512)
            {
                if (this.section.getLayout() == 3)
                {
                    return false;
                }
                if ((id & 0x7ff00000) == 121634816)
                {
                    boolean hasBase = isAvailable(121634817);
                    switch (id)
                    {
                        case 121635072:
                            // Here break leaves the switch, so the result comes from super rather
                            // than being false.
                            if (!hasBase && !isAvailable(121635073))
                                break;
                            return true;
                        case 121635328:
                            if (!hasBase && !isAvailable(121635329))
                                break;
                            return true;
                        case 121639680:
                            // These two ids are disabled outright while 121636097 is available,
                            // before the base check is reached.
                            if (isAvailable(121636097))
                                return false;
                            if (!hasBase && !isAvailable(121635585))
                                break;
                            return true;
                        case 121639936:
                            if (isAvailable(121636097))
                                return false;
                            if (!hasBase && !isAvailable(121635841))
                                break;
                            return true;
                    }
                }
            }

            return super.isPropertyEnabled(id);
        }

        // 프로퍼티의 기본값 제공
        protected Object getDefaultValue(int id)
        {
            // Each call recomputes from the section, so these defaults follow the current parent
            // and stored layout; any other id has no default.
            switch (id)
            {
                case 1879048192:
                    return new Integer(this.section.getLayout());
                case 1895825408:
                    return new Integer(this.section.getCategory());
                case 1912602624:
                    return new Integer(this.section.getContainerKind());
                default:
                    return null;
            }
        }

        // 지정된 슬롯에 지원되는 값 목록을 리턴한다.
        public int[] getItemCodes(Setting slot)
        {
            // The choices for slot 152043521 switch with the format's int at 150994945: a value of
            // 1 gives numberStyleCodes and anything else gives bulletStyleCodes. The layout slot
            // offers exactly the list that getLayout validates against.
            int id = slot.getCode();
            switch (id)
            {
                case 152043521:
                    return (getInt(150994945) == 1)
                        ? Constants.numberStyleCodes
                        : Constants.bulletStyleCodes;

                case 1929379840:
                    return section.getChildTypes(section.getCategory());
                default:
                    return super.getItemCodes(slot);
            }
        }
    }
}
