/*
 * An element model that keeps its own border, cell, section, table and list settings, and hands
 * child content, attribute reading, writing, events and initialization to an Area delegate made by
 * the ModelFactory. Property queries first mask the id down to its group bits. When the effective
 * kind is 3 or 4, two groups are suppressed, or answered from the template context's style sheet
 * or from a redirected setting. The nested FormattedTextView adds preset values derived from other
 * properties. copy() goes through the private constructor, which clones the delegate for the new
 * owner.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.settings.Setting;
import com.syrenix.util.props.GroupDescriptor;
import com.syrenix.util.props.PropertyDescriptor;

import java.io.IOException;

/**
 * Formatted text model.
 */
public class FormattedTextModel
    extends BorderedElement {

    /**
     * Created by the factory in the public constructor; the copy constructor replaces it with
     * cloneFor(this), so a copy's delegate is bound to the copy.
     */
    private Area delegate;

    public FormattedTextModel(ModelFactory factory) {
        // The wrapper is built from this model before any settings work, and the later methods use
        // delegate without a null check.
        delegate = factory.createWrapper(this);
        // Registers extra setting and group descriptor tables on top of those that BorderedElement
        // provides.
        settings.applyDescriptors(new Setting[][] {StyleConstants.cellInsideBorderKeys,
            StyleConstants.secFormatDescriptors});
        settings.applyDescriptors(new GroupDescriptor[][] {StyleConstants.tableFormatDescriptors,
            StyleConstants.liFormatDescriptors});

        // override default value from borders:
        Setting paintStyleSetting = (Setting)settings.getSetting(1912602624);
        // Changes flags 16 and 32 and the default of the setting looked up above, on this model's
        // settings.
        paintStyleSetting.setFlag(16, false);
        paintStyleSetting.setFlag(32, true);
        paintStyleSetting.setDefaultValue(new Integer(1));
    }

    /**
     * super copies the inherited state first, then the delegate is re-created for this new
     * instance instead of being shared with model.
     */
    private FormattedTextModel(FormattedTextModel model) {
        super(model);

        delegate = (Area)model.delegate.cloneFor(this);
    }

    public Area getDelegate() {
        return delegate;
    }

    /**
     * Has no effect for this element.
     */
    public void reset() { }

    /**
     * Reports and clears in one step: returns true only if the setting held a value, and clears
     * that value before returning.
     */
    public boolean consumeFlag() {
        Setting setting = (Setting)settings.getSetting(303038466);
        if (setting.hasValue()) {
            setting.clearValue();
            return true;
        }
        return false;
    }

    public int getKind() {
        return 13;
    }

    public ElementModel copy() {
        return new FormattedTextModel(this);
    }

    /**
     * Answered entirely by the delegate, not by this model's own settings.
     */
    public boolean matchesAll(ElementType elementType) {
        return delegate.matchesAll(elementType);
    }

    /**
     * Counts children held by the delegate, so a delegate with no children makes this false.
     */
    public boolean hasContent() {
        return delegate.countChildren() > 0;
    }

    /**
     * With layout 13 the element accepts container types, and with any other layout it accepts
     * text types.
     */
    public int[] getSupportedTypes() {
        return getLayout() == 13 ?
            ElementTypes.TYPES_CONTAINERS :
            ElementTypes.TYPES_TEXT;
    }

    /**
     * Refines the inherited kind: 4 becomes 5 only when setting 150994945 holds 2. For example,
     * kind 4 with value 1 stays 4, and kinds other than 4 pass through unchanged.
     */
    public int getEffectiveKind() {
        int kind = super.getEffectiveKind();
        if (kind == 4) {
            if (settings.getInt(150994945) == 2) {
                return 5;
            }
        }
        return kind;
    }

    /**
     * The binding set for this model is the nested view, which supplies the presets described
     * below.
     */
    protected BindingSet createPropertyHandler() {
        return new FormattedTextView(this);
    }

    public Object getProperty(int propertyId) {
        // Mask 0x7f000000 keeps bits 24 to 30 and drops the sign bit and the low id bits; e.g.
        // 67108867 & 0x7f000000 = 67108864, so every id of a group takes the same branch.
        switch (propertyId & 0x7f000000) {
            case 50331648:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        // For effective kinds 3 and 4, every id in this group returns the template
                        // context's style sheet rather than a local value.
                        return getTemplate().getContext().getStyleSheet();
                    default:
                        return settings.getValue(propertyId);
                }
            case 67108864:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        // Redirect: under layout 13, id 67108867 reads setting 135266305. Other
                        // ids of this group give null for kinds 3 and 4.
                        if (propertyId == 67108867 && getLayout() == 13) {
                            return settings.getValue(135266305);
                        }
                        return null;
                    default:
                        return settings.getValue(propertyId);
                }
            default:
                break;
        }
        // Reached by every group except the two above, and those two fall back to the local value
        // for other kinds.
        return settings.getValue(propertyId);
    }

    /**
     * Uses the same group test as getProperty. For effective kinds 3 and 4, ids in both groups
     * report false; otherwise settings.hasValue decides.
     */
    public boolean hasProperty(int propertyId) {
        switch (propertyId & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        return false;
                    default:
                        return settings.hasValue(propertyId);
                }
            default:
                break;
        }
        return settings.hasValue(propertyId);
    }

    /**
     * Same branching as hasProperty, but the fallback asks isValueSet.
     */
    public boolean isPropertySet(int propertyId) {
        switch (propertyId & 0x7f000000) {
            case 50331648:
            case 67108864:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        return false;
                    default:
                        return settings.isValueSet(propertyId);
                }
            default:
                break;
        }
        return settings.isValueSet(propertyId);
    }

    /**
     * For kinds 3 and 4, the 50331648 group always counts as local, matching the style sheet that
     * getProperty returns. The 67108864 group follows getProperty's redirect for 67108867 under
     * layout 13.
     */
    public boolean hasLocalProperty(int propertyId) {
        switch (propertyId & 0x7f000000) {
            case 50331648:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        return true;
                    default:
                        return settings.isValueAvailable(propertyId);
                }
            case 67108864:
                switch (getEffectiveKind()) {
                    case 3:
                    case 4:
                        if (propertyId == 67108867 && getLayout() == 13) {
                            return settings.isValueAvailable(135266305);
                        }
                        return false;
                    default:
                        return settings.isValueAvailable(propertyId);
                }
            default:
                break;
        }
        return settings.isValueAvailable(propertyId);
    }

    /**
     * Binding set that answers presets, values a property takes from elsewhere when it has none of
     * its own. The answers depend on the owner's layout and template.
     */
    private final static class FormattedTextView
        extends BorderedElementProperties {

        public FormattedTextView(BorderedElement element) {
            super(element);
        }

        /**
         * Copy form used by copyFor, pairing the given element with the state of original.
         */
        protected FormattedTextView(BorderedElement element, FormattedTextView original) {
            super(element, original);
        }

        /**
         * Used when the owning model is copied, so the new view belongs to the new element.
         */
        public Object copyFor(ElementModel element) {
            return new FormattedTextView((BorderedElement)element, this);
        }

       /**
        * Returns if the given symbol represents a preset of a property.
        */
        public boolean hasPreset(int symbolId) {
            // Dispatches first on the group bits, then on bits 20 to 30 (mask 0x7ff00000) inside
            // groups 100663296 and 117440512, and then on the full id.
            switch (symbolId & 0x7f000000) {
                case 50331648:
                {
                    // Layout 3 gives no preset here; other layouts fall through to the superclass.
                    if (owner.getLayout() == 3) {
                        return false;
                    }
                    break;
                }
                case 67108864:
                {
                    if (owner.getLayout() == 3) {
                        // Under layout 3, the preset exists when the owner's 50331648-group
                        // binding has a value for this same id.
                        return ownerProperty(50331648).isValueAvailable(symbolId);
                    }
                    break;
                }
                case 100663296:
                {
                    switch (symbolId & 0x7ff00000) {
                        case 101711872:
                            switch (symbolId) {
                                case 101711874:
                                case 101711875:
                                    // 101711874 and 101711875 borrow from 101711873, so they have
                                    // a preset only while that id has a value.
                                    return hasValue(101711873);
                                default:
                                    return false;
                            }
                        case 102760448:
                            switch (symbolId) {
                                case 102760449:
                                    // 102760449 always has a preset, computed in getPreset from
                                    // the measure unit, and its two siblings follow it.
                                    return true;
                                case 102760450:
                                case 102760451:
                                    return hasValue(102760449);
                                default:
                                    return false;
                            }
                        case 105906176:
                            // Any id here with a nonzero 0xf00 part is a sub-property whose preset
                            // is its base id.
                            return (symbolId & 0xf00) != 0;
                        default:
                        {
                            if (symbolId == 100663299) {
                                // Id 100663299 has a preset only under layout 13.
                                return owner.getLayout() == 13;
                            }
                            break;
                        }
                    }
                    // All other ids in group 100663296 end here without consulting the superclass.
                    return false;
                }
                case 117440512:
                {
                    // these presets are taken from the corresponding properties of other groups
                    switch (symbolId & 0x7ff00000) {
                        // Moves the id to another subgroup by replacing bits 20 to 30 while
                        // keeping the sign bit and the low 20 bits. For example, 120586241 &
                        // 0x800fffff = 1, and 1 | 0x6400000 = 104857601.
                        case 120586240:
                            return isValueAvailable(symbolId & 0x800fffff | 0x6400000);
                        case 121634816:
                            return isValueAvailable(symbolId & 0x800fffff | 0x6500000);
                        case 122683392:
                            return isValueAvailable(symbolId & 0x800fffff | 0x6200000);
                        case 123731968:
                            return isValueAvailable(symbolId & 0x800fffff | 0x6600000);
                        default:
                            return false;
                    }
                }
                // This group never has a preset and never reaches the superclass.
                case 150994944:
                    return false;
                default:
                    break;
            }
            // Reached by unlisted groups and by the first two groups under layouts other than 3.
            return super.hasPreset(symbolId);
        }

        /**
         * Follows the same group, subgroup and id dispatch as hasPreset to produce the value.
         */
        public Object getPreset(int symbolId) {
            switch (symbolId & 0x7f000000) {
                case 50331648:
                {
                    if (owner.getLayout() == 3) {
                        // Under layout 3, the preset is the style sheet of the template's context.
                        return owner.getTemplate().getContext().getStyleSheet();
                    }
                    break;
                }
                case 67108864:
                {
                    if (owner.getLayout() == 3) {
                        // Reads the same id from the owner's 50331648-group binding.
                        return ownerProperty(50331648).getValue(symbolId);
                    }
                    break;
                }
                case 100663296:
                {
                    switch (symbolId & 0x7ff00000) {
                        case 101711872:
                            switch (symbolId) {
                                case 101711874:
                                case 101711875:
                                    // Returns null when 101711873 has no value.
                                    if (hasValue(101711873)) {
                                        return getValue(101711873);
                                    }
                                    return null;
                                default:
                                    return null;
                            }
                        case 102760448:
                            switch (symbolId) {
                                case 102760449:
                                {
                                    // The preset is 2.0 converted into the template's measure
                                    // unit, normalized, and boxed as a Float, so it follows the
                                    // template's unit.
                                    MeasureUnit unit = owner.getTemplate().getMeasureUnit();
                                    return new Float(unit.normalize(unit.convert(2.0F)));
                                }
                                case 102760450:
                                case 102760451:
                                    if (hasValue(102760449)) {
                                        return getValue(102760449);
                                    }
                                    return null;
                                default:
                                    return null;
                            }
                        case 105906176:
                        {
                            if ((symbolId & 0xf00) != 0) {
                                // Example: 105906433 has 0xf00 part 0x100, so the call reads its
                                // base id 105906177.
                                return getValue(symbolId & ~0xf00);
                            }
                            // Ids without sub-property bits leave the inner switch and get null
                            // below instead of reaching the superclass.
                            break;
                        }
                        default:
                        {
                            if (symbolId == 100663299 && owner.getLayout() == 13) {
                                // Under layout 13, id 100663299 takes the value of setting
                                // 135266305, the same setting the model uses for 67108867.
                                return getValue(135266305);
                            }
                            break;
                        }
                    }
                    return null;
                }
                case 117440512:
                {
                    switch (symbolId & 0x7ff00000) {
                        case 120586240:
                            // Reads the remapped id, computed the same way as in hasPreset.
                            return getValue(symbolId & 0x800fffff | 0x6400000);
                        case 121634816:
                            return getValue(symbolId & 0x800fffff | 0x6500000);
                        case 122683392:
                            return getValue(symbolId & 0x800fffff | 0x6200000);
                        case 123731968:
                            return getValue(symbolId & 0x800fffff | 0x6600000);
                        default:
                            return null;
                    }
                }
                case 150994944:
                    return null;
                default:
                    break;
            }
            return super.getPreset(symbolId);
        }

        /**
         * The bare group id 117440512 is never reported as set; every other id uses the inherited
         * test.
         */
        public boolean isValueSet(int propertyId) {
            if (propertyId == 117440512) {
              return false;
            }
            return super.isValueSet(propertyId);
        }

        public int[] getListValues(PropertyDescriptor descriptor) {
            int[] values;
            // For descriptor 152043521, the choices depend on setting 150994945: value 1 gives
            // numberStyleCodes, and any other value gives bulletStyleCodes.
            if (descriptor.getId() == 152043521) {
                // the list values depend on another setting
                values = getInt(150994945) == 1 ?
                    Constants.numberStyleCodes :
                    Constants.bulletStyleCodes;
            } else {
                values = super.getListValues(descriptor);
            }
            return values;
        }
    }

// Delegate element model

    public void handleEvent(int type, Object [ ] properties) {
        // Each event reaches this model's own handling first and then the delegate.
        super.handleEvent(type, properties);
        delegate.handleEvent(type, properties);
    }

    public void initialize()
        throws SyreNixException {
        // Own settings initialize before the delegate, so an exception from super stops the
        // delegate's initialization.
        super.initialize();
        delegate.initialize();
    }

    public boolean readAttribute(int event, TemplateTokenizer tz)
        throws TemplateException, IOException {
        // Event 1780289173 hands the tokenizer to the delegate to read children and reports the
        // attribute as consumed; other events go to the superclass.
        if (event == 1780289173) {
            delegate.readChildren(tz);
            return true;
        }
        return super.readAttribute(event, tz);
    }

    public void writeFields(AttributeWriter out) {
        // Only the delegate writes here, and super.writeFields is not called.
        delegate.writeTo(out);
    }
}
