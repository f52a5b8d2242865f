package com.syrenix.inspector;

import java.awt.BorderLayout;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

abstract class NumericEditorBase
	extends AbstractEditor
{
	protected JTextField textField;
    
    NumericEditorBase()
    {
    }
    
	public void initEditor(PropertyTable context)
	{
		super.initEditor(context);
		// The field exists only after initEditor, so text access must not happen before it.
		textField = new JTextField();
		add(textField, BorderLayout.CENTER);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		setComponent(textField);
	}
    
    public void setValue(String text)
    {
        setText(text);
    }
    
    protected void setText(String text)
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
