package com.syrenix.inspector;

import java.awt.BorderLayout;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

abstract class TextEditor
	extends BaseEditor
{
	protected JTextField textField;
    
    TextEditor()
    {
    }
    
	public void setContext(PropertyTable context)
	{
		super.setContext(context);
		// The field exists only after setContext, so text access must not happen before it.
		textField = new JTextField();
		add(textField, BorderLayout.CENTER);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		bindComponent(textField);
	}
    
    protected void setEditorText(String text)
    {
        textField.setText(text);
        // Caret at the start so long text shows its beginning.
        textField.setCaretPosition(0);     
    }
    
    protected String getText()
    {
        return textField.getText();
    }
}
