/*
 * Edits Date properties as text through the table's date format: setValue formats the date,
 * getValue parses the text, and isAutoFocus checks it.
 */
package com.syrenix.inspector;

import java.text.ParseException;
import java.util.Date;

import javax.swing.JOptionPane;

import com.syrenix.ui.StringUtils;

final class DateEditor
	extends TextEditor
{
    static final Class EDITOR_CLASS = new DateEditor().getClass();
    
    DateEditor()
    {
    }
    
    public void setValue(Object value)
    {
        setEditorText(value!=null ? context.getDateFormat().format((Date)value) : StringUtils.EMPTY);
    }
    
    public Object getValue()
    {
        Date date = null;
        // Unparsable text returns null instead of throwing.
        try { date = context.getDateFormat().parse(getText()); }
        catch (ParseException exc) {}
        return date;
    }
    
    protected boolean isAutoFocus()
    {
        String txt = getText().trim();
        // Blank text passes; non-blank text that fails to parse shows the parser's message in an
        // error dialog and returns false.
        if (txt.length()>0)
        {
           try { context.getDateFormat().parse(txt); }
           catch (ParseException exc)
           {
               JOptionPane.showMessageDialog(context, exc.getMessage(), "Property Inspector", JOptionPane.ERROR_MESSAGE);
               return false;
           }
        }
        return true;
    }
}
