package com.syrenix.template;

import com.syrenix.settings.DocumentSource;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.Setting;
import com.syrenix.ui.MeasureUnit;

import java.util.Iterator;

/**
 * The settings of a template component or style: a settings collection whose values a subclass
 * may take from elsewhere (isParentAvailable/getParentValue), derive from other settings
 * (isDerived) or compute (getNewValue), and which follows the template's events.
 */
public class BindingSet extends DocumentSource {

    /**
     * The type of a setting whose value is a style of the template's style sheet.
     */
    static final int STYLE_TYPE = 100;

    public BindingSet() {
    }

    public BindingSet(Setting[] items) {
        super(items);
    }

    public BindingSet(Setting[] items, NamedItem[] members) {
        super(items, members);
    }

    public BindingSet(Setting[][] items) {
        super(items);
    }

    public BindingSet(Setting[][] items, NamedItem[][] members) {
        super(items, members);
    }

    protected BindingSet(BindingSet other) {
        super(other);
    }

    public Object clone() {
        return new BindingSet(this);
    }

    /**
     * Completes the set-up once the settings are in place (the constructors call it last); declared
     * here so that the template classes that fill a collection setting by setting can finish it.
     */
    protected void init() {
        super.init();
    }

    /**
     * Returns the copy of these settings that the copy of a component takes over; a subclass that
     * keeps its owner binds the copy to the new owner.
     */
    public Object copyFor(Component2 owner) {
        return clone();
    }

    /**
     * Returns true if the value of the setting is implied by other settings that are set; none
     * are, unless a subclass says so.
     */
    public boolean isDerived(int code) {
        return false;
    }

    /**
     * Returns the value that a derived setting takes from the settings it depends on; a subclass
     * that derives a setting (isDerived) computes it here.
     */
    protected Object computeValue(int code) {
        return super.getValue(code);
    }

    /**
     * The value of a derived setting is computed from the settings it depends on; any other comes
     * from this collection, its parent or its default.
     */
    public Object getValue(int code) {
        return isDerived(code) ? computeValue(code) : super.getValue(code);
    }

    /**
     * Returns true if the setting holds no value here and takes the one of the parent.
     */
    public boolean isInherited(int code) {
        return !isEnabled(code) && isParentAvailable(code);
    }

    /**
     * Follows an event of the template. Event 0 (the measure unit changes; data holds the old and
     * the new unit) converts the length values; event 1 (data[0] is the style sheet) binds every
     * style setting to the sheet's style of the same name and type, or clears it when the sheet
     * has none.
     */
    public void onEvent(int code, Object[] data) {
        switch (code) {
        case 0:
            mapFloatValues((MeasureUnit) data[0], (MeasureUnit) data[1]);
            break;
        case 1:
            if (data.length > 0 && data[0] instanceof StyleSheet) {
                StyleSheet sheet = (StyleSheet) data[0];
                for (Iterator it = getItems().iterator(); it.hasNext();) {
                    Setting item = (Setting) it.next();
                    if (item.getType() == STYLE_TYPE && item.hasValue()
                            && item.getStoredValue() instanceof Style) {
                        Style style = (Style) item.getStoredValue();
                        Style sheetStyle = sheet.findStyleOfType(style.getName(), style.getType());
                        if (sheetStyle != null)
                            item.setValue(sheetStyle);
                        else
                            item.clearValue();
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
