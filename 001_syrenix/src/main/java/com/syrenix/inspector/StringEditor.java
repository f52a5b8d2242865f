/*
 * Text editor that shows a value's toString and returns the edited text as a String.
 */
package com.syrenix.inspector;

final class StringEditor
	extends TextEditor
{
    static final Class EDITOR_CLASS = new StringEditor().getClass();
    
    StringEditor()
    {
    }
    
    public void setValue(Object value)
    {
        // Requires a non-null value.
        setEditorText(value.toString());
    }
    
    /**
     * @return the edited text.
     */
    public Object getValue()
    {
        return getText(); 
    }
}
