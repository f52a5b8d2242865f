/*
 * Wraps a JComboBox as a property cell editor. setContext builds a read-only combo, while
 * setContextEditable builds an editable one whose text field gets the key listener and the
 * binding. Subclasses then fill the list through the setItems overloads and map values to
 * selections. keyPressed and actionPerformed share acceptActions: a key press clears it, so the
 * action event fired by keyboard selection does not end editing, and actionPerformed sets it back.
 * Binding a new property also restores acceptActions, and focusGained opens the popup for
 * non-editable combos.
 */
package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import com.syrenix.ui.SwingUtils;

public abstract class ComboEditor 
extends BaseEditor
implements KeyListener, ActionListener
{
    protected JComboBox combo;
    protected JTextField textField;
    /**
     * Set only by setContextEditable; when it is true, focusGained does not open the popup.
     */
    protected boolean editableCombo = false;
    /**
     * False between a key press and the next action event, so that one event does not stop
     * editing.
     */
    protected boolean acceptActions = true;
    
    // ------------------------------------------------------------------------------------------
    //
    // ------------------------------------------------------------------------------------------
    
    public void setContext(PropertyTable context)
    {
        super.setContext(context);
        combo = new JComboBox();
        SwingUtils.setSmallFont(combo);
        combo.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
        combo.addActionListener(this);
        combo.addKeyListener(this);
		bindComponent(combo);
        add(combo, BorderLayout.CENTER);
    } 
    
    protected void setContextEditable(PropertyTable context)
    {
        super.setContext(context);
        editableCombo = true;
        combo = new JComboBox();
        SwingUtils.setSmallFont(combo);
        combo.addActionListener(this);
        combo.addKeyListener(this);
        
        combo.setEditable(true);
        // The default combo editor component is a JTextField; binding it and listening to it lets
        // Enter and Escape typed into the text reach keyPressed.
        textField = (JTextField)((combo.getEditor()).getEditorComponent());
        textField.addKeyListener(this);
        bindComponent(textField);
        
        add(combo, BorderLayout.CENTER);
    }
	
	public void onPropertyBound(InspectorRow row)
	{
		super.onPropertyBound(row);
		this.acceptActions = true;
	}    
    
    // ------------------------------------------------------------------------------------------
    //
    // ------------------------------------------------------------------------------------------
    
    protected void setItems(Object items[])
    {
        // Each overload clears the list first, so a call replaces the items rather than appending;
        // adding to an empty combo selects the first item and fires an action event that reaches
        // actionPerformed.
        combo.removeAllItems();
        for (int i=0; i<items.length; i++) combo.addItem(items[i]);
    }
    
    protected void setItems(int[] items)
    {
        combo.removeAllItems();
        // Ints are boxed, so subclasses see Integer items.
        for (int i=0; i<items.length; i++) combo.addItem(new Integer(items[i]));
    }
    
    protected void setItems(Enumeration en)
    {
        combo.removeAllItems();
        while (en.hasMoreElements()) combo.addItem(en.nextElement());
    }

    protected void setItems(Iterator i)
    {
        combo.removeAllItems();
        while (i.hasNext()) combo.addItem(i.next());
    }
    
    protected void setItems(Vector en)
    {
        combo.removeAllItems();
        for (Enumeration e=en.elements(); e.hasMoreElements(); ) {
        	combo.addItem(e.nextElement());
        }
    }

    // ------------------------------------------------------- Basic Editor-Related

    void onPrepare(boolean selected)
    {
        // A one-pixel border in the background colour keeps the same size as the focus border of
        // onPrepareEditing while staying invisible.
        this.setBorder(new LineBorder(this.getBackground()));
    }
    
    void onPrepareEditing(boolean selected)
    {
        this.setBackground(Color.white);        
        this.setBorder(new LineBorder(selected ? context.focusColor : this.getBackground()));
    }
    
    // ------------------------------------------------------- External Event / Action Handling
     
    public void keyPressed(KeyEvent e)
    {
        // Cleared for every key, so the action event that arrow-key selection fires is ignored
        // once instead of ending the edit.
        acceptActions = false;
        switch (e.getKeyCode())
        {
        case KeyEvent.VK_ENTER:
            fireEditingStopped();
            break;
        case KeyEvent.VK_ESCAPE:
            fireEditingCanceled();
            break;
        case KeyEvent.VK_SPACE:
            // Space with the popup open defers the stop through stopEditingLater rather than
            // stopping at once.
            if (combo.isPopupVisible()) stopEditingLater(); // cycling ...
            break;
        default:
            break;
        }
    }
    
    public void keyTyped(KeyEvent e)
    {
    }
    
    public void keyReleased(KeyEvent e)
    {
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // An action not preceded by a key press, such as a mouse pick, commits the edit.
        if (acceptActions) fireEditingStopped();
        acceptActions = true; 
    }
     
    // ------------------------------------------------------- Focus Management
    
    public void focusGained(FocusEvent e)
    {
        // Temporary focus changes and editable combos are ignored; otherwise the popup opens
        // before the base handling runs.
        if (!e.isTemporary() && !editableCombo && combo.hasFocus())
        {
            combo.setPopupVisible(true);
            super.focusGained(e);
        }
    }  
}
