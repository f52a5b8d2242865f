/*
 * Provides the shared base for elements held in a Paragraph. Each element keeps a back-reference
 * to its holder paragraph, and its layout, type and many property answers are derived from that
 * holder. The constructor registers style, thickness and color settings for every inside-border id
 * in the BindingSet that createPropertyHandler returns. getCategory reads the holder's element
 * type, and getLayout turns it into a layout through a child-type table; getAllowedTypes,
 * getElementType and the property handler then branch on that layout. BorderedElementProperties
 * answers parent lookups either from a base key in the same set or by forwarding a remapped key to
 * the holder.
 */
package com.syrenix.template;

import com.syrenix.elements.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.settings.Setting;

/**
 * Serves as a base class for controls contained in a Paragraph
 */
public abstract class BorderedElement
extends TemplateComponent {

    /**
     * Null until applyTo runs; getCategory is the only method here that checks it for null.
     */
    private Paragraph holder = null;

    /**
     * Construcs a new BorderedElement
     */
    public BorderedElement() {
        // createPropertyHandler is overridable and runs here before any subclass constructor body,
        // so an override such as Paragraph's must not rely on the subclass's own fields. The items
        // added below go into whichever handler it returned.
        format = createPropertyHandler();
        final int m
            = StyleConstants.cellInsideBorderIds.length;
        // Walks both tables from the last index down to 0 with the same index, so
        // cellInsideBorderKeys must be at least as long as cellInsideBorderIds. Each source id
        // gets settings at source|1, source|2 and source|3; these three ids are distinct only when
        // the two lowest bits of the source id are zero.
        for (int i=m; --i >= 0; ) {
            final int source
                = StyleConstants.cellInsideBorderIds[i];
            final String keyPrefix
                = StyleConstants.cellInsideBorderKeys[i];
            format.addItem(
                new Operator(source | 1,
                             keyPrefix + ".style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
                             102, Setting.OPT_STORED_ABSOLUTE));
            format.addItem(
                new Operator(source | 2,
                             keyPrefix + ".thickness", Constants.borderWidthCodes, Constants.borderWidthKeywords,
                             Setting.OPT_STORED_ABSOLUTE));
            format.addItem(
                new Operator(source | 3,
                             keyPrefix + ".color", 7,
                             Setting.OPT_STORED_ABSOLUTE));
        }
    }

    /**
     * Copies through TemplateComponent's copy constructor but leaves holder null, so a copy is
     * detached until applyTo attaches it.
     */
    protected BorderedElement(BorderedElement other) {
        super(other);
    }

    //--------------------------------------------------------------------------
    //                   O W N E R    H A N D L I N G
    //--------------------------------------------------------------------------

    public void removeFromParent() {
        // holder is set only by applyTo, so this method and every other use of holder need the
        // element attached first.
        holder.getChildList().remove(this);
    }

    //--------------------------------------------------------------------------
    //                          B O R D E R
    //--------------------------------------------------------------------------

    public int getIndexInParent() {
        return holder.getChildList().indexOf(this);
    }

    public void setIndexInParent(int i) {
        // The element is reinserted only if it was actually removed from the holder's list, so an
        // element missing from that list is not added. Because removal happens first, i is taken
        // against the list without this element.
        if (holder.getChildList().remove(this))
            holder.insertChild(this, i);
    }

    /**
     * The style and thickness accessors, applyBorder, resetBorder and clearBorder all share the
     * keys 303038465 (style) and 303038466 (thickness), so a value written through one is read by
     * the others.
     */
    public float getStyle() {
        return format.getFloat(303038465);
    }

    public void setStyle(float style) {
        format.setFloat(303038465, style);
    }

    public float getThickness() {
        return format.getFloat(303038466);
    }

    public void setThickness(float thickness) {
        format.setFloat(303038466, thickness);
    }

    /**
     * Maps a Size onto the two border values: width goes to the style key and height to the
     * thickness key. For example, a 2 by 0.5 size stores style 2 and thickness 0.5.
     */
    public void applyBorder(Size size) {
        format.setFloat(303038465, size.width);
        format.setFloat(303038466, size.height);
    }

    /**
     * Clears both values unconditionally and reports nothing. clearBorder is the variant that
     * keeps the style in layout 13 and reports whether anything was present.
     */
    public void resetBorder() {
        format.getItem(303038465).clearValue();
        format.getItem(303038466).clearValue();
    }

    // Returns true if anything was cleared.
    public boolean clearBorder() {
        boolean b = false;
        // In layout 13 the style value is kept and only the thickness can be cleared. b ends true
        // if at least one checked value was stored before clearing.
        if (getLayout() != 13) {
            Operator op = (Operator) format.getItem(303038465);
            if (op.hasValue()) { op.clearValue(); b = true; }
        }
        Operator op = (Operator) format.getItem(303038466);
        if (op.hasValue()) { op.clearValue(); b = true; }
        return b;
    }

    //--------------------------------------------------------------------------

    /**
     * Returns the type of this element
     * @return the type of this element
     */
    public abstract int getComponentType();

    public abstract TemplateComponent copy();

    /**
     * Attaches this element to the paragraph owning the specified group
     * @param group the group element to which this element is added
     */
    public void applyTo(GroupElement group) {
        // The group's owner must be a Paragraph, or a ClassCastException is thrown. holder and
        // the TemplateComponent parent are set together so they point to the same paragraph.
        holder = (Paragraph) group.getOuter();
        setParent(holder);
    }

    /**
     * Returns the holder paragraph's child group, so holder must already be set by applyTo.
     */
    public GroupElement getAttributes() {
        return holder.getChildren();
    }

    /**
     * Type of the parent paragraph, or TEXT if there is no parent
     */
    public int getCategory() {
        // For a plain Paragraph holder, getElementType goes through normalizeType, so an attached
        // element's category is 0, 2, 7 or 12. A detached element reports 7.
        return this.holder != null ? this.holder.getElementType()
                                    : ElementTypes.TEXT;
    }

    //--------------------------------------------------------------------------
    private static final int[][] CHILD_TYPES = {
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_TEXT,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_TEXT,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_TABLE_CELL,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE,
                ElementTypes.TYPES_NONE
              };

    @Override
    public int[] getChildTypes(int index) {
        // The table is indexed by category and has 20 rows, one per ElementTypes ordinal, so an
        // index outside 0..19 throws ArrayIndexOutOfBoundsException. Subclasses replace the table
        // to change what getLayout returns.
        return CHILD_TYPES[index];
    }

    //--------------------------------------------------------------------------
    @Override
    public int getLayout() {
        // Takes entry 0 of the row for the current category. With this class's table, category 12
        // gives 13, categories 2 and 7 give 7, and every other category gives 0; a detached
        // element therefore has layout 7. Subclasses overriding getChildTypes get their own
        // mapping; ImageElement, for example, yields 19 for categories 2 and 7.
        return getChildTypes(getCategory())[0];
    }

    //--------------------------------------------------------------------------
    public int[] getAllowedTypes() {
        // Layout 13 allows only TEXT_PAR, and every other layout allows only TEXT. checkSettings,
        // getItemCodes and the parent value of key 1912602624 all read this list, and the parent
        // value takes its first entry.
        return getLayout() == 13
                ? ElementTypes.TYPES_TEXT_PAR
                : ElementTypes.TYPES_TEXT;
    }

    @Override
    public void checkSettings() {
        // A stored type in 0x72000000 survives only if getAllowedTypes contains it;
        // getItemCodes offers the same list.
        Setting setting = format.getItem(1912602624);
        if (setting.hasValue()) {
            int t = ((Integer) setting.getStoredValue()).intValue();
            if (ArrayUtil.indexOf(getAllowedTypes(), t) < 0)
                setting.clearValue();
        }
    }

    @Override
    public int getElementType() {
        // Only in layout 13 is the format value of key 1912602624 used. In every other layout the
        // type is TEXT, whatever is stored.
        return getLayout() == 13 ? format.getInt(1912602624)
                                  : ElementTypes.TEXT;
    }

    //--------------------------------------------------------------------------
    protected BindingSet createPropertyHandler() {
        // Called from the constructor. The handler keeps a reference to this element, which its
        // lookups use to reach getLayout and holder.
        return new BorderedElementProperties(this);
    }

    @Override
    public Object getProperty(int key) { return format.getValue(key); }

    /**
     * Indicates whether the specified property is set at this object
     * @param key property key with or w/o modifiers
     * @return boolean value
     */
    @Override
    public boolean isPropertySet(int key) {
        return format.isEnabled(key);
    }

    @Override
    public boolean isPropertyDerived(int key) {
        return format.isDerived(key);
    }

    @Override
    public boolean isPropertyInherited(int key) {
        return format.isInherited(key);
    }

    //--------------------------------------------------------------------------
    public boolean isMatching(ElementType etype) { return true; }

    @Override
    public void handleEvent(int reason, Object[] a) {
        super.handleEvent(reason, a);
        // After the superclass handles the event, reason 10 acts only when key 304087041 holds a
        // stored Boolean. For component type 12 (ImageElement), a false flag sets key 187695107 to
        // TRUE. For any other component type, a true flag sets key 38797313 to 1. The remaining
        // combinations change nothing.
        if (reason == 10) {
            BindingSet fd = format;
            Operator op = (Operator) fd.getItem(304087041);
            if (op.hasValue()) {
                final boolean pp = ((Boolean) op.getStoredValue())
                                        .booleanValue();
                if (getComponentType() == 12) {
                    if (!pp)
                        fd.setValue(
                            187695107, Boolean.TRUE);
                } else if (pp) {
                        fd.setInt(
                            38797313, 1);
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Property handler
     */
    protected static class BorderedElementProperties
            extends BindingSet {

        /**
         * Back-reference to the served element. copyFor passes the new owner here, so a copied set
         * reads the new owner's layout and holder.
         */
        protected BorderedElement element;

        public BorderedElementProperties(BorderedElement element) {
            super(StyleConstants.ctrlFormatDescriptors, StyleConstants.ctrlGroupDescriptors);
            this.element = element;
        }

        protected BorderedElementProperties(BorderedElement directOwner,
                BorderedElementProperties other) {
            super(other);
            this.element = directOwner;
        }

        @Override
        public Object copyFor(TemplateComponent directOwner) {
            // The cast requires the target owner to be a BorderedElement.
            return new BorderedElementProperties((BorderedElement) directOwner, this);
        }

        @Override
        public boolean isParentAvailable(int key) {
            // Dispatches on bits 24 to 30 of the key, ignoring the sign bit. getParentValue below
            // follows the same branches, so each key reported here as available is resolved there
            // by the matching branch.
            switch (key & 0x7f000000) {
                case 50331648:
                    if (element.getLayout() != 13)
                        return false;
                    break;
                case 67108864:
                    // For keys in the 0x04200000 sub-range with non-zero bits 8 to 11, the base
                    // key with those bits cleared is used when it is set in this set; for example,
                    // 0x04200305 falls back to 0x04200005. This check runs before the layout gate,
                    // so it applies in every layout.
                    if ((key & 0x7ff00000) == 69206016 &&
                        (key & 0xf00) != 0 && isEnabled(key & ~0xf00))
                        return true;
                    if (element.getLayout() != 13)
                        return false;
                    // In layout 13 this key is always available. getParentValue answers it with
                    // this set's own value of 135266305, not with a holder value.
                    if (key == 67108867)
                        return true;
                    break;
                case 134217728:
                    // delegated to the parent paragraph under the corresponding key
                    switch (key & 0x7ff00000) {
                        // Each range maps to a paragraph range that keeps the sign bit and the low
                        // 20 bits. Example: 0x08100005 becomes 0x07200005 and 0x08300123 becomes
                        // 0x07400123. These calls need holder set.
                        case 135266304:
                            return element.holder.isPropertyInherited(
                                    key & 0x800fffff | 0x7200000);
                        case 136314880:
                            return element.holder.isPropertyInherited(
                                    key & 0x800fffff | 0x7300000);
                        case 137363456:
                            if ((key & 0x7ffff000) == 137363456 &&
                                (key & 0xf00) != 0 && isEnabled(key & ~0xf00))
                                return true;
                            return element.holder.isPropertyInherited(
                                    key & 0x800fffff | 0x7400000);
                        case 138412032:
                            // Only keys matching 138412288 in bits 8 to 30 are forwarded, keeping
                            // the sign bit and the low 12 bits. For example, 0x08400105 becomes
                            // 0x07500105; other keys in this range go to the superclass.
                            if ((key & 0x7fffff00) == 138412288)
                                return element.holder.isPropertyInherited(
                                        key & 0x80000fff | 0x7500100);
                            return super.isParentAvailable(key);
                        default:
                            return super.isParentAvailable(key);
                    }
                case 184549376:
                    // This sub-range never reaches the superclass. A key with non-zero bits 8 to
                    // 11 is available only through its set base key, and every other key here,
                    // including the base key itself, is unavailable.
                    if ((key & 0x7ff00000) == 186646528) {
                        if ((key & 0xf00) != 0 && isEnabled(key & ~0xf00))
                            return true;
                        return false;
                    }
                    break;
                case 1912602624:
                    return true;
                default:
                    break;
            }
            return super.isParentAvailable(key);
        }

        @Override
        public Object getParentValue(int key) {
            switch (key & 0x7f000000) {
                case 50331648:
                    if (element.getLayout() != 13)
                        return null;
                    break;
                case 67108864:
                    if ((key & 0x7ff00000) == 69206016 &&
                        (key & 0xf00) != 0) {
                        int baseKey = key & ~0xf00;
                        if (isEnabled(baseKey)) return getValue(baseKey);
                    }
                    if (element.getLayout() != 13)
                        return null;
                    if (key == 67108867)
                        return getValue(135266305);
                    break;
                case 134217728:
                    switch (key & 0x7ff00000) {
                        case 135266304:
                            return element.holder.getProperty(
                                    key & 0x800fffff | 0x7200000);
                        case 136314880:
                            return element.holder.getProperty(
                                    key & 0x800fffff | 0x7300000);
                        case 137363456:
                            if ((key & 0x7ffff000) == 137363456 &&
                                (key & 0xf00) != 0) {
                                int baseKey = key & ~0xf00;
                                if (isEnabled(baseKey)) return getValue(baseKey);
                            }
                            return element.holder.getProperty(
                                    key & 0x800fffff | 0x7400000);
                        case 138412032:
                            if ((key & 0x7fffff00) == 138412288)
                                return element.holder.getProperty(
                                        key & 0x80000fff | 0x7500100);
                            return super.getParentValue(key);
                        default:
                            return super.getParentValue(key);
                    }
                case 184549376:
                    if ((key & 0x7ff00000) == 186646528) {
                        if ((key & 0xf00) != 0) {
                            int baseKey = key & ~0xf00;
                            if (isEnabled(baseKey)) return getValue(baseKey);
                        }
                        return null;
                    }
                    break;
                case 1912602624:
                    // The parent type is the first allowed type: 2 (TEXT_PAR) in layout 13, 7
                    // (TEXT) otherwise, and 19 (IMAGE) for an ImageElement.
                    return new Integer(element.getAllowedTypes()[0]);
                default:
                    break;
            }
            return super.getParentValue(key);
        }

        @Override
        public boolean isDerived(int key) {
            // Each of the four grouped keys, compared with its low 8 bits cleared, is derived when
            // one of its source keys is set. It is not derived when its override key is set:
            // 137364993 for the first two and 137364737 for the last two. The last two also count
            // as derived when the holder reports the matching key as derived, which needs holder.
            // computeValue picks its base key through the same tests.
            if ((key & 0x7f000000) == 134217728) {
                switch (key & 0x7fffff00) {
                    case 137367808:
                        if (isEnabled(137364993))
                            return false;
                        return isEnabled(137363713) || isEnabled(137363457);
                    case 137368064:
                        if (isEnabled(137364993))
                            return false;
                        return isEnabled(137363969) || isEnabled(137363457);
                    case 137368320:
                        if (isEnabled(137364737))
                            return false;
                        return isEnabled(137364225) || isEnabled(137363457)
                            || element.holder.isPropertyDerived(121639680);
                    case 137368576:
                        if (isEnabled(137364737))
                            return false;
                        return isEnabled(137364481) || isEnabled(137363457)
                            || element.holder.isPropertyDerived(121639936);
                    default:
                        break;
                }
            }
            return super.isDerived(key);
        }

        @Override
        protected Object computeValue(int key) {
            // For the four grouped keys, the key is rewritten to the chosen base key and then read
            // with getValue. Any other key in the 134217728 group is read unchanged.
            switch (key & 0x7f000000)
            {
                case 134217728:
                    // the value is taken from the first key of the chain that is set
                    switch (key & 0x7fffff00) {
                        case 137367808: {
                            int baseKey;
                            if (isEnabled(137364993))
                                baseKey = 137364992;
                            else if (isEnabled(137363713))
                                baseKey = 137363712;
                            else if (isEnabled(137363457))
                                baseKey = 137363456;
                            else
                                baseKey = 137364992;
                            // Because & binds tighter than |, the low 8 bits of the requested key
                            // are kept on the chosen base. Example: for 137367810 with only
                            // 137363713 set, baseKey is 137363712 and the key read is 137363714.
                            // With nothing set, the override base is used.
                            key = baseKey | key & 0xff;
                            break;
                        }
                        case 137368064: {
                            int baseKey;
                            if (isEnabled(137364993))
                                baseKey = 137364992;
                            else if (isEnabled(137363969))
                                baseKey = 137363968;
                            else if (isEnabled(137363457))
                                baseKey = 137363456;
                            else
                                baseKey = 137364992;
                            key = baseKey | key & 0xff;
                            break;
                        }
                        case 137368320: {
                            int baseKey;
                            if (isEnabled(137364737))
                                baseKey = 137364736;
                            else if (isEnabled(137364225))
                                baseKey = 137364224;
                            else if (isEnabled(137363457))
                                baseKey = 137363456;
                            else if (element.holder.isPropertyDerived(121639680))
                                baseKey = 137364224;
                            else
                                baseKey = 137364736;
                            key = baseKey | key & 0xff;
                            break;
                        }
                        case 137368576: {
                            int baseKey;
                            if (isEnabled(137364737))
                                baseKey = 137364736;
                            else if (isEnabled(137364481))
                                baseKey = 137364480;
                            else if (isEnabled(137363457))
                                baseKey = 137363456;
                            else if (element.holder.isPropertyDerived(121639936))
                                baseKey = 137364480;
                            else
                                baseKey = 137364736;
                            key = baseKey | key & 0xff;
                            break;
                        }
                        default:
                            break;
                    }
                    return getValue(key);
                // These keys are computed from the element, not stored: 1879048192 and 1962934272
                // give getLayout, and 1895825408 gives getCategory. All other groups compute null.
                case 1879048192:
                case 1962934272:
                    return new Integer(element.getLayout());
                case 1895825408:
                    return new Integer(element.getCategory());
                default:
                    return null;
            }
        }

        @Override
        public Object getDefaultValue(Setting setting) {
            // This code defaults to the defaults object of the template context reached through
            // getTemplate, instead of the descriptor default.
            if (setting.getCode() == 50331648) {
                return element.getTemplate()
                              .getContext()
                              .getDefaults();
            }
            return super.getDefaultValue(setting);
        }

        @Override
        public int[] getItemCodes(Setting setting) {
            if (setting.getCode() == 1912602624)
            {
                return element.getAllowedTypes();
            }
            return super.getItemCodes(setting);
        }

    }

}
