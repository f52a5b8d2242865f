/*
 * Combo editor for string properties limited to the row's choice labels. It shows display names
 * but keeps the values in a parallel array, so index i maps a name to its value.
 */
package com.syrenix.inspector;

import com.syrenix.ui.StringUtils;

public class StringChoiceEditor
	extends ComboEditor
{
    static final Class EDITOR_CLASS = new StringChoiceEditor().getClass();

    private String[]  values;
    
    public StringChoiceEditor()
    {
    }
	
	public void onPropertyBound(InspectorRow row)
	{
		super.onPropertyBound(row);
		values = row.getChoiceLabels();  // values/allowed
		String[] names = row.getPropertyValue().getNames();
		int nn = names!=null ? names.length : 0;
		combo.removeAllItems();
		// Names are used while they last; with 3 values and 2 names, the third entry shows its raw
		// value.
		for (int i=0; i<values.length; i++) combo.addItem(i<nn ? names[i] : values[i]);
	}
    
    public void setValue(Object value)
    {
        String val = (String)value;
        int ix = -1;
        for (int n=values.length; --n>=0; ) {
        	if (values[n].equals(val)) { ix = n; break; }
        }
        // A value not in the list gives -1, which clears the selection, and getValue then returns
        // an empty string.
        combo.setSelectedIndex(ix);
    }
    
    public Object getValue()
    {
        int ix = combo.getSelectedIndex();
        return ix>=0 ? values[ix] : StringUtils.EMPTY;
    }
}
