package com.syrenix.inspector;

import java.awt.Color;
import java.util.Date;

import com.syrenix.ui.StringUtils;
import com.syrenix.settings.NamedItem;
import com.syrenix.settings.Setting;

/**
 * Wrapper for property values displayed in the editor table.
 * Provides methods to obtain the value associated with a property and to
 * change this value. These methods internally delegate to the methods of the
 * bound <code>Setting</code>.
 * <p>
 * This class also propagates property value changes to the user interface
 * and holds some transient display properties of a <code>PropertyTable</code>.
 * </p>
 * 
 * @see com.syrenix.settings.Setting
 * @see com.syrenix.settings.NamedItem
 * 
 * @see PropertyTableModel
 * @see PropertyTable
 */
public final class InspectorRow
{

// --------------------------------------------------------------------------------- Variables

	private PropertyTable   context;	
	private PropertyTableModel model;
	private Setting         value         = null; 	// the property we represent
	private NamedItem       descriptor    = null;	// the descriptor we represent (no value)
	/**
	 * Optional overrides for the allowed choices and their labels. While null, getChoices asks the
	 * model's resolver and getChoiceLabels asks the setting.
	 */
	private int[]           choices       = null;
	private String[]        choiceLabels  = null;
	/**
	 * Uncommitted edit buffer. Only commit or applyTo write it to a setting.
	 */
	private Object          currentValue;
	private int             row;
    /**
     * Only editable rows can become null. A null row clears the stored value on commit, and
     * getValue then reports the model value.
     */
    private boolean         isNull;
    private boolean         editable;
	private boolean         raw           = false;
    private boolean         enabled       = true;
	private boolean         autoRefresh   = true;
    boolean                 selected      = false;


// ------------------------------------------------------------------------------- Construction

    /**
     * Binds the new row to a <code>Setting</code>; all inquiries and operations
     * on the new instance will be delegated to that setting.
     */
    InspectorRow(PropertyTableModel model, Setting value, int row)
    {
        this.model = model;
        this.context = model.getContext();
        this.value = value;
        this.row = row;
        raw = value.hasFlag(16);
        // editable is fixed here and never changes. setRaw can still change raw later.
        editable = (model.hasOverrides() && !value.hasFlag(32)) || value.hasFlag(256);
        currentValue = value.getStoredValue();
        isNull = false; // by default
        // A missing stored value stays null on editable rows. Other rows load the model or
        // fallback value so they always show something.
        if (currentValue==null) {
        	if (editable) isNull = true; else loadValue();	// empty means null and it is permitted
        }
    }
    
    /**
     * Creates a row which is bound to a descriptor only. Such a row has a
     * name and a label but holds no value.
     */
    InspectorRow(PropertyTableModel model, NamedItem descriptor, int row)
    {
        this.model = model;
        this.context = model.getContext();
        this.descriptor = descriptor;
        this.row = row;
        // Descriptor rows have no Setting. setValue, loadValue, loadFrom and getChoiceLabels
        // without overrides reach it unchecked, so they must not be called on these rows.
        raw = true; // force rendering this way
    }
    
    // --------- Quick access methods for important quantities

    public PropertyTable getContext()
    {
        return context;
    }
    
    /**
     * True if bound to a descriptor instead of a <code>Setting</code>.
     */
    public boolean hasDescriptor()
    {
        return descriptor != null;
    }
    
    // localized name, independent of toString() of the object
    public String getLabel() 
    {
    	return descriptor != null ? context.getItemLabel(descriptor) : context.getItemLabel(value);
    }

    int getRow()
    {
        return row;
    }
    
    public Setting getPropertyValue()
    {
        return value;
    }
    
    /**
     * True when the row's value is edited here rather than taken from the model (fixed when the
     * row is built).
     */
    public boolean isEditable()
    {
        return editable;
    }
    
    public int getValueType()
    {
        return value != null ? value.getType() : descriptor.getValueType();
    }
    
    public String getName()
    {
        return value != null ? value.getName() : descriptor.getName();
    }
    
    public int[] getChoices()
    {
        // Choices set through setChoices take precedence over the resolver.
        return choices != null ? choices : model.getChoiceResolver().choicesFor(value);
    }
    
    public void setChoices(int choices[])
    {
        this.choices = choices;
        if (currentValue instanceof Integer)
        {
            // change current value if not allowed
            int val = ((Integer)currentValue).intValue();
            int ix = -1;
            // Searches from the end. ix stays -1 when the current value is not among the choices.
            for (int n=choices.length; --n>=0; ) if (choices[n]==val) { ix=n; break; }
            // A disallowed value falls back to the first choice, or to null for an empty list. For
            // example, 7 with choices {1,2,3} becomes 1.
            if (ix<0) currentValue = choices.length>0 ? new Integer(choices[0]) : null;
        }
    }
                
    public String[] getChoiceLabels()
    {
        return choiceLabels != null ? choiceLabels : value.getAllowedValues();
    }
    
    public void setChoiceLabels(String[] labels)
    {
        this.choiceLabels = labels;
        // Matching uses equals, so only a String current value can match. Any other non-null value
        // is replaced by the first label, or by the empty string for an empty list. labels must be
        // non-null here.
        if (currentValue != null)
        {
            // change current value if not allowed
            int ix = -1;
            for (int n=choiceLabels.length; --n>=0; )
            {
                if (choiceLabels[n].equals(currentValue)) { ix=n; break; }
            }
            if (ix<0) currentValue = choiceLabels.length>0 ? choiceLabels[0] : StringUtils.EMPTY;
        }
    }
    
    
// ---------------------------------------------------------------------------- Value Interface

    /**
     * Returns the value of the associated property. The result type depends on
     * the type of the property, this method returns <code>null</code> for a
     * row bound to a descriptor only.
     */
    public Object getValue()
    {
        if (value==null) return null;		// descriptor row
        Object result;
        // A null row shows the model value. Raw rows and editable tables read from the context.
        // Only otherwise is the uncommitted buffer shown.
        if (isNull) result = model.valueFor(value);
        else
        if (raw || context.isEditable())
        	result = context.getDescriptorValue(value);
        else
            result = currentValue;
        // The fallback applies to every branch, so the result is null only when the fallback is
        // null too.
        if (result==null) result = model.valueForCode(value.getCode());
        return result;
    }
    
    public String getString()
    {
        // These casts throw ClassCastException on a mismatched type. getInt, getFloat and
        // getBoolean also throw on a null result, while getColor and getDate return null.
        return (String)getValue();
    }
    
    public int getInt()
    {
        return ((Number)getValue()).intValue();
    }
    
    public float getFloat()
    {
        return ((Number)getValue()).floatValue();
    }
    
    public boolean getBoolean()
    {
        return ((Boolean)getValue()).booleanValue();
    }
    
    public Color getColor()
    {
        Object v = getValue();
        return v instanceof Color ? (Color)v : null;
    }
    
    public Date getDate()
    {
        Object v = getValue();
        return v instanceof Date ? (Date)v : null;
    }
    
    boolean commit()
    {
        // Returns true only when the setting really changed. The reset event fires only then.
        if (value==null) return false;
        if (isNull || currentValue==null) {
        	// Clearing is skipped when nothing is stored.
        	if (value.getStoredValue()==null) return false;
        	value.clearValue();
        }
        else { 
        	// Editable rows compare against the stored value alone, the others against the
        	// effective value. An unchanged value writes nothing.
        	Object accepted = editable ? value.getStoredValue() : value.getValue();
        	if (currentValue.equals(accepted)) return false;
            // For type 6 the label overrides become the allowed values before the value is
            // written, so the new value is among them.
            if (value.getType()==6 && choiceLabels!=null) {
                value.setAllowedValues(choiceLabels);
            }
            value.setValue(currentValue);
        }
        context.fireReset(this);
        return true;
    }
    
    void reload()
    {
        if (value==null) return;
        // Drops the buffer and re-reads the stored value by the same rules as the constructor.
        currentValue = value.getStoredValue();
       	isNull = false;
       	if (currentValue==null) {
        	if (editable) isNull = true; else loadValue();	// empty means null and it is permitted
        }
    }

// Sets the current property value without committing the change. The set value
// can be written into the associated property using the commit method. A
// refresh is triggered hereby if auto refresh is on.
    
    public void setValue(Object aValue)
    {
        // Normalizes the value by setting type before buffering it.
        switch (value.getType())
        {
        case 0:
            if (aValue!=null)
            {
                String s = aValue.toString();
                // Trimming wins over whitespace normalization. The empty check runs after either,
                // so "  " with flags 8192 and 32768 becomes null.
                if (value.hasFlag(8192)) s = s.trim();
                else if (value.hasFlag(16384)) s = StringUtils.reflowParagraphs(s);
                if (value.hasFlag(32768) && s.length()==0) s = null;
                aValue = s;
            }
            break;
        case 11:
            // With flag 65536, a null date becomes the current time.
            if (aValue==null && value.hasFlag(65536)) aValue = new Date();
            break;
        }
        currentValue = aValue;
        // Non-editable rows never become null through here.
        if (editable) isNull = (aValue==null);
        if (autoRefresh) refresh();
    }
    
    void loadValue()
    {
        Object newValue = null;
        // Flag 512 skips the model value and goes straight to the fallback.
        if (value.hasFlag(512)) {
        	newValue = model.valueForCode(value.getCode());
        }
        else {
        	// Only editable rows consult the model value before the fallback.
        	if (editable) newValue = model.valueFor(value);
        	if (newValue==null) newValue = model.valueForCode(value.getCode());
        }
        setValue(newValue);
    }
    
    void applyTo(Setting setting)
    {
    	// Writes the buffer into another setting without changing the bound one or firing events.
    	if (isNull || currentValue==null) setting.clearValue(); else setting.setValue(currentValue);
    }
    
    void loadFrom(Setting setting)
    {
        Object newValue = setting.getStoredValue();
        if (newValue!=null) {
            switch (value.getType()) {
            // An Integer is copied only if it is among the current choices. Otherwise the buffer
            // and the null state stay unchanged.
            case 5:
                // accept only allowed choices
                int[] ch = getChoices();
                int ix = -1;
                if (newValue instanceof Integer) {
                	int cx = ((Integer)newValue).intValue();
                	for (int i=ch.length; --i>=0; ) if (ch[i]==cx) { ix = i; break; }
                	if (ix>=0) { currentValue = newValue; isNull = false; }
                }
                break;
            // Keeps the matching label instance from the list rather than the stored object.
            case 6:
                // accept only allowed values
                String[] names = getChoiceLabels();	// names or allowed values
                ix = -1;
                for (int i=names.length; --i>=0; ) if (names[i].equals(newValue)) { ix = i; break; }
                if (ix>=0) { currentValue = names[ix]; isNull = false; }
            	break;
            default:
                currentValue = newValue; isNull = false;
                break;
            }
        }
        else {
        	// Same rule as the constructor: editable rows keep null, others load a default.
        	if (editable) isNull = true; // empty means null and it is permitted
        	else {
        		// get default ....
        		loadValue();
        	}
        }
    }
    
    boolean hasEditable()
    {
    	return editable;
    }

// ------------------------------------------------------------------------------------- Locked

    public boolean isNull()
    {
        return isNull;
    }
    
    public void setNull(boolean flag)
    {
        // Ignored for non-editable rows and when the state would not change.
        if (!editable || isNull==flag) return;
        if (flag || currentValue!=null) {
        	isNull = flag;
        	refresh();
        }
        else {
        	// Leaving null with an empty buffer loads a value first. The assignment after it
        	// forces isNull even if loadValue produced null.
        	loadValue();
        	isNull = flag;
        }
    }
    
    
// ------------------------------------------------------------------------------------- RawFlag
    
    public boolean isRaw()
    {
        return raw;
    }
    
	/**
	 * Set raw flag. Properties marked as raw are not taken from the current
	 * value but obtained from the context when the property values are
	 * obtained using the getValue() interface.
	 */
    public void setRaw(boolean flag)
    {
        raw = flag;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }
    
    public boolean isAutoRefresh()
    {
        return autoRefresh;
    }
    
    public void setAutoRefresh(boolean flag)
    {
        autoRefresh = flag;
    }
    
    boolean isDefault()
    {
        return !isNull && !raw;
    }
    
// -------------------------------------------------------------------------------------- Editor
 
    public void refresh()
    {
        // No update event is fired while the model is rebuilding.
        if (model.isRebuilding()) return;
        int index = model.indexOfRow(this);
    	model.fireTableRowsUpdated(index, index);
    }
    
// ------------------------------------------------------------------------------------- Manager
	
    public void selectInTable()
    {
        int index = model.indexOfRow(this);
        context.setRowSelectionInterval(index, index);
        // Selects the value column, index 1, then scrolls it into view and takes focus.
        context.setColumnSelectionInterval(1,1);
        context.scrollRectToVisible(context.getCellRect(index, 1, true));
        context.requestFocus();
    }
}
