package com.syrenix.element;

import com.syrenix.target.Target;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.Option;
import com.syrenix.util.props.PropertySource;

/**
 * Template element whose properties come from createState(). Its parent is a Container kept in
 * parentContainer, which stays null until attachTo.
 */
public abstract class TemplateElement extends ModelElement {

    protected Container parentContainer = null;

    public TemplateElement() {
        // createState() is overridable and runs here, so an override runs before subclass field
        // initializers.
        props = createState();
    }

    protected TemplateElement(TemplateElement instance) {
        super(instance);
    }

    public void detach() {
        // Requires the element to be attached, since parentContainer is null until attachTo.
        parentContainer.getChildren().remove(this);
    }

    public int indexInParent() {
        return parentContainer.getChildren().indexOf(this);
    }

    public void moveTo(int index) {
        // Reinserts only if the element was in the parent's list. The index therefore counts
        // positions with this element already removed.
        if (parentContainer.getChildren().remove(this))
            parentContainer.insertChild(this, index);
    }

    public ElementFilter getSsNameAttr() {
        return ElementFilter.of((PropertySource)props, PropertyKeys.SS_NAME_KEYS);
    }

    public boolean matchesSsName(ElementFilter filter) {
        return filter.matches(props, PropertyKeys.SS_NAME_KEYS);
    }

    public boolean matchesIndexes(ElementFilter filter, int[] indexes) {
        return filter.matches(props, indexes);
    }

    public ElementFilter getElementExprAttr() {
        return ElementFilter.of((PropertySource)props, PropertyKeys.ELEMENT_EXPR_KEYS);
    }

    public boolean matchesElementExpr(ElementFilter filter) {
        return filter.matches(props, PropertyKeys.ELEMENT_EXPR_KEYS);
    }

    public int getStepValue() {
        return props.getInt(67108867);
    }

    /**
     * Returns the type id of this template element.
     * @return a template element type id.
     */
    public abstract int getTypeId();

    /**
     * Creates a copy of this template element.
     * @return the copy.
     */
    public abstract ModelElement copyElement();

    // ----- Containment relationship implementation

    /**
     * Specifies a parent element of this element.
     * @param parent a parent to attach the element to.
     */
    public void attachTo(ParentElement parent) {
        // Set before setParent and validateType so both already see the new parent and its level.
        parentContainer = (Container)parent;
        setParent(parent);
        validateType();
    }

    /**
     * Returns a parent element, if defined.
     * @return a parent element, or null if this element is not attached to
     *         a parent.
     */
    public ParentElement getParentContainer() {
        return parentContainer;
    }

    /**
     * Returns the level reported by the parent element, or 2 if no parent
     * is defined.
     * @return level of the parent element.
     */
    public int getLevel() {
        // Level 2 stands for "no parent", so unattached elements still get a definite set of
        // allowed types.
        return parentContainer != null ? parentContainer.getParentLevel() : 2;
    }

    int[] getAllowedTypes() {
        return getAllowedChildTypes(getLevel());
    }

    public int getElementType() {
        return props.getInt(1946157056);
    }

    /**
     * Returns 0 by default.
     * @return a parent element level value.
     */
    public int getParentLevel() {
        return 0;
    }

    /**
     * Called after the element is attached to a parent. This default
     * implementation does nothing.
     */
    public void validateType() {
    }

    // ----- Value-accessing methods

    protected SectionProperties createState() {
        return new ElementInfo(this);
    }

    public Object getValue(int id) {
        // Ids in the 50331648 and 67108864 groups go to the superclass only for element types 17
        // and 18; every other id reads props. hasValue, isDefined and isSet repeat this routing
        // and must stay in step.
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getElementType()) {
            case 17:
            case 18:
                return super.getValue(id);
            }
        }
        return props.getValue(id);
    }

    public boolean hasValue(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getElementType()) {
            case 17:
            case 18:
                return super.hasValue(id);
            }
        }
        return props.hasValue(id);
    }

    public boolean isDefined(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getElementType()) {
            case 17:
            case 18:
                return super.isDefined(id);
            }
        }
        return props.isDefined(id);
    }

    public boolean isSet(int id) {
        switch (id & 0x7f000000) {
        case 50331648:
        case 67108864:
            switch (getElementType()) {
            case 17:
            case 18:
                return super.isSet(id);
            }
        }
        return props.isSet(id);
    }

    public boolean canAccept(Target target) {
        return true;
    }

    public PassedElement getPassedElement() {
        return null;
    }

    public void setPassedElement(PassedElement passedElement) {
    }

    /** Properties of a template element. */
    protected static class ElementInfo extends SectionProperties {

        protected TemplateElement element;

        public ElementInfo(TemplateElement element) {
            super(PropertyKeys.ELEMENT_KEYS, PropertyKeys.ELEMENT_DEFAULTS);
            this.element = element;
        }

        protected ElementInfo(TemplateElement element, ElementInfo instance) {
            super(instance);
            this.element = element;
        }

        public Object copy(Copyable element) {
            // The copy is bound to the new element, not to the one this set came from.
            return new ElementInfo((TemplateElement)element, this);
        }

        public boolean hasProperty(int id) {
            switch (id & 0x7f000000) {
            case 67108864:
                // An id in this range with nonzero 0xf00 bits exists when its base id (those bits
                // cleared) has a value. For example, 69206784 falls back to 69206016.
                if ((id & 0x7ff00000) == 69206016 &&
                    (id & 0xf00) != 0 && hasValue(id & ~0xf00)) return true;
                break;
            case 1946157056:
                // Always reported as present, since a value can be derived when none is stored.
                return true;
            }
            return super.hasProperty(id);
        }

        public Object getProperty(int id) {
            switch (id & 0x7f000000) {
            case 67108864:
                if ((id & 0x7ff00000) == 69206016 &&
                    (id & 0xf00) != 0) {
                    int baseId = id & ~0xf00;
                    if (hasValue(baseId)) return getValue(baseId);
                }
                break;
            case 1946157056:
                // With nothing stored, the value is the first child type allowed at the parent
                // level.
                return ArrayUtil.boxInt(
                    element.getAllowedChildTypes(element.getLevel())[0]);
            }
            return super.getProperty(id);
        }

        /**
         * Computed values for keys with nothing stored; any other key yields null.
         */
        protected Object getPropertyFallback(int key) {
            switch (key) {
            case 1879048192:
                return ArrayUtil.boxInt(element.getElementType());
            case 1895825408:
                return ArrayUtil.boxInt(element.getLevel());
            case 1912602624:
                return ArrayUtil.boxInt(element.getParentLevel());
            case 1946157056:
                return ArrayUtil.boxInt(
                    element.getAllowedChildTypes(element.getLevel())[0]);
            }
            return null;
        }

        public int[] indexesFor(Option key) {
            // For this kind, the choices are the child types allowed at the parent level.
            if (key.getId() == 1946157056) {
                return element.getAllowedChildTypes(element.getLevel());
            }
            return super.indexesFor(key);
        }

    }


}
