/*
 * Represents a paragraph that holds child elements in a GroupElement and is itself a bordered
 * element, so it can sit inside another paragraph. Events and initialization reach the child group
 * after the paragraph's own handling, and parsing and writing of the children go through the
 * group. The paragraph's type is its layout reduced by normalizeType, and children read that type
 * through getCategory to choose their own layouts. ParagraphProperties adds base-key fallbacks,
 * derived-state rules for keys its children query, and a thickness key that reads as the
 * children's maximum and is written to all children.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.settings.Setting;

import java.io.IOException;

/**
 * Represents a control with paragraph properties
 */
public class Paragraph
        extends BorderedElement {

    /**
     * Created in the constructor with this paragraph as owner. The copy constructor gives each
     * copy its own clone of the group, bound to the copy.
     */
    private GroupElement children;

    /**
     * Constructs a new Paragraph
     */
    public Paragraph() {
        super();
        children = new GroupElement(this, "<CTRLS>",
                                 "</CTRLS>", -2044314839);
        // super() has already built format through createPropertyHandler, so this item exists
        // here. The setting checked in checkSettings gets flag 16 cleared and a default of 2,
        // which is TEXT_PAR among the type ids it is compared with.
        Operator op = (Operator) format.getItem(1946157056);
        op.setFlag(16, false);
        op.setDefault(new Integer(2));
    }

    private Paragraph(Paragraph other) {
        super(other);
        children = other.children.cloneFor(this);
    }

    /**
     * Returns the child group
     * @return child group
     */
    public GroupElement getChildren() { return children; }

    /**
     * Returns the group's list itself rather than a copy. BorderedElement.removeFromParent and
     * setIndexInParent change the children through it.
     */
    public SortableVector getChildList() { return children.children; }

    /**
     * Returns the number of children of this control
     * @return the number of children of this control
     */
    public int getChildCount() { return children.children.size(); }

    //--------------------------------------------------------------------------
    public boolean containsChild(BorderedElement newChild) {
        return children.indexOfChild(newChild) >= 0;
    }

    public boolean insertChild(BorderedElement newChild, int index) {
        return children.insertChild(newChild, index);
    }

    public boolean addChild(BorderedElement newChild) {
        return children.addChild(newChild);
    }

    public int indexOfChild(BorderedElement child) {
        return children.indexOfChild(child);
    }

    public float getMaxThickness() {
        float max = 0.0F;
        // getElementData may hold more slots than there are children, so only the first childCount()
        // entries are read. With no children, or only thicknesses of 0 or less, the result is 0.
        Object[] a = children.getChildren().getElementData();
        final int count = children.childCount();
        for (int i=0; i < count; i++) {
            final BorderedElement child = (BorderedElement) a[i];
            if (max < child.getThickness())
                max = child.getThickness();
        }
        return max;
    }

    /**
     * Each child gets the same thickness through its own setThickness; with no children, nothing
     * changes.
     */
    public void setChildThickness(float thickness) {
        Object[] a = children.getChildren().getElementData();
        final int count = children.childCount();
        for (int i=0; i < count; i++) {
            final BorderedElement child = (BorderedElement) a[i];
            child.setThickness(thickness);
        }
    }

    //--------------------------------------------------------------------------
    private static final int[][] CHILD_TYPES = {
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_TEXT_PAR,
            ElementTypes.TYPES_TEXT,
            ElementTypes.TYPES_TABLE_ROW_OR_TEXT_PAR,
            ElementTypes.TYPES_LIST_ITEM_OR_TEXT_PAR,
            ElementTypes.TYPES_LIST_ITEM_DELIM_OR_TEXT_PAR,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_TEXT,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_TABLE_ROW_OR_TEXT_PAR,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_LIST_ITEM_OR_TEXT_PAR,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_LIST_ITEM_DELIM_OR_TEXT_PAR,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,
            ElementTypes.TYPES_NONE,};

    @Override
    public int[] getChildTypes(int paragraphType) {
        // The table is indexed by the holder's element type through getCategory. Unlike
        // BorderedElement's table, row 12 gives NONE. Container rows hold two-entry lists whose
        // first entry becomes the layout; for example, row 3 gives layout 12.
        return CHILD_TYPES[paragraphType];
    }

    public static int normalizeType(int paragraphType) {
        // Reduces a layout to a paragraph type. LIST_ITEM (15) becomes TEXT_PAR (2),
        // LIST_ITEM_DELIMITED (17) becomes TEXT (7), and TABLE_ROW (12), TEXT_PAR and TEXT keep
        // their values. Any other value, including 13, gives NONE.
        switch (paragraphType) {
            case ElementTypes.TEXT_PAR:
            case ElementTypes.LIST_ITEM:
                return ElementTypes.TEXT_PAR;
            case ElementTypes.TEXT:
            case ElementTypes.LIST_ITEM_DELIMITED:
                return ElementTypes.TEXT;
            case ElementTypes.TABLE_ROW:
                return paragraphType;
            default:
                return ElementTypes.NONE;
        }
    }

    @Override
    public int getElementType() {
        return normalizeType(getLayout());
    }

    @Override
    public void checkSettings() {
        // Only an explicitly stored layout is checked. A value missing from getAllowedTypes is
        // cleared, so the setting falls back to its default.
        Setting setting = format.getItem(1946157056);
        if (setting.hasValue()) {
            final int t = ((Integer) setting.getStoredValue())
                    .intValue();
            if (ArrayUtil.indexOf(getAllowedTypes(), t) < 0)
                setting.clearValue();
        }
    }

    @Override
    protected BindingSet createPropertyHandler() {
        return new ParagraphProperties(this);
    }

    @Override
    public int getComponentType() { return 6; }

    @Override
    public TemplateComponent copy() {
        return new Paragraph(this);
    }

    @Override
    public void handleEvent(int reason, Object[] a) {
        // The paragraph's own handling, including the reason-10 settings in BorderedElement, is
        // done before any child handles the same event.
        super.handleEvent(reason, a);
        children.handleEvent(reason, a);
    }

    @Override
    public void initialize()
            throws SyreNixException {
        // The paragraph is initialized before its child group.
        super.initialize();
        children.initialize();
    }

    //--------------------------------------------------------------------------
    @Override
    public boolean readAttribute(int id, TemplateTokenizer in)
            throws TemplateException, IOException {
        // This token opens the child group, which parseChildren reads up to its own end token.
        // Every other id goes to the superclass.
        if (id == -586106574) {
            children.parseChildren(in);
        } else {
            return super.readAttribute(id, in);
        }
        return true;
    }

    @Override
    public void writeFields(AttributeWriter out) {
        // Nothing but the child group is written here.
        children.writeTo(out);
    }

    //--------------------------------------------------------------------------
    /**
     * Property handler for a Paragraph
     */
    private static final class ParagraphProperties
            extends BorderedElementProperties {

        /**
         * The same object as element, kept with the Paragraph type so getMaxThickness and
         * setChildThickness can be called without a cast.
         */
        private Paragraph owner;

        public ParagraphProperties(Paragraph owner) {
            super(owner);
            this.owner = owner;
        }

        protected ParagraphProperties(Paragraph directOwner,
                                      ParagraphProperties other) {
            super(directOwner, other);
            this.owner = directOwner;
        }

        @Override
        public Object copyFor(TemplateComponent directOwner) {
            return new ParagraphProperties(
                    (Paragraph) directOwner, this);
        }

        @Override
        public boolean isParentAvailable(int key) {
            // Adds a base-key fallback for the 121634816 sub-range: a key with non-zero bits 8 to
            // 11 is available when its base key, with those bits cleared, is set here.
            // getParentValue returns that base value.
            if ((key & 0x7ff00000) == 121634816 &&
                (key & 0xf00) != 0 && isEnabled(key & ~0xf00)) {
                return true;
            }
            return super.isParentAvailable(key);
        }

        @Override
        public Object getParentValue(int key) {
            if ((key & 0x7ff00000) == 121634816 &&
                (key & 0xf00) != 0) {
                int baseKey = key & ~0xf00;
                if (isEnabled(baseKey)) return getValue(baseKey);
            }
            return super.getParentValue(key);
        }

        @Override
        public boolean isDerived(int key) {
            // When key 121634817 is set, all four listed keys are derived, but for the last two a
            // set 121636097 takes precedence and makes them not derived. A child's
            // BorderedElementProperties asks about 121639680 and 121639936 through
            // holder.isPropertyDerived, so these rules decide which base key the child's
            // computeValue chooses.
            if ((key & 0x7ff00000) == 121634816) {
                boolean v = isEnabled(121634817);
                switch (key) {
                    case 121635072:
                        if (v || isEnabled(121635073)) return true;
                        break;
                    case 121635328:
                        if (v || isEnabled(121635329)) return true;
                        break;
                    case 121639680:
                        if (isEnabled(121636097)) return false;
                        if (v || isEnabled(121635585)) return true;
                        break;
                    case 121639936:
                        if (isEnabled(121636097)) return false;
                        if (v || isEnabled(121635841)) return true;
                        break;
                    default:
                        break;
                }
            }
            return super.isDerived(key);
        }

        @Override
        protected Object computeValue(int key) {
            // Key 118489089 is not stored: it reads as the largest child thickness. For example,
            // children at 1.5 and 0.5 give 1.5, and no children give 0.
            if (key == 118489089) {
                return new Float(owner.getMaxThickness());
            } else {
                return super.computeValue(key);
            }
        }

        @Override
        protected void setNewValue(int id, Object value) {
            // Only this key is passed on to the children; other ids go to the superclass.
            if (id == 118489089) {
                // Writing the key sets every child's thickness, so after writing 2 to a paragraph
                // with children, the computed value above reads 2.
                owner.setChildThickness(((Number) value).floatValue());
            } else {
                super.setNewValue(id, value);
            }
        }

    }

}
