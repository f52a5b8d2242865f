/*
 * Read-only renderer panel for rows without their own editor. setContext must run first, since it
 * creates the label and picks the backgrounds. onPropertyBound stores the row that setValue
 * checks, and getRendererComponent only redraws the border. Descriptor rows show the icon
 * centered, or placeholder text when the icon is missing. Other rows show formatted text
 * left-aligned, copied into the tooltip when the table enables tooltips.
 */
package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.syrenix.ui.StringUtils;

/**
 * The renderer for properties without direct editor support.
 * It displays the value as text; rows bound to a descriptor only show
 * an icon instead.
 */
public final class ValueLabel
	extends JPanel
	implements RowEditor
{
    static final Class LABEL_CLASS = new ValueLabel().getClass();
    	
    // ------------------------------------------------------------------------------------- Variables
    
    private PropertyTable context;
	private InspectorRow row;
    
    private JLabel label;
    private Icon icon; 
    private Color editableBackground;
    private Color plainBackground;
     
    // ------------------------------------------------------------------------------------------
    //
    // ------------------------------------------------------------------------------------------
    
    public ValueLabel()
    {
        super(new BorderLayout());
    }
    
    // ------------------------------------------------------------------------------------------
    // --- handling all sorts of coupling ...
 
    public void setContext(PropertyTable context)
    {
        this.context = context;
        icon = context.getDictionary().getIcon("com/syrenix/icons/dialogs/blobs.gif");
        // When the table is editable, an enabled row keeps the panel's default background;
        // otherwise enabled rows are painted white.
        editableBackground = context.isEditable() ? this.getBackground() : Color.white;
        plainBackground = this.getBackground();
		label = new JLabel();
		SwingUtils.setSmallFont(label);
		label.setForeground(context.getForeground());
		add(label, BorderLayout.CENTER);
    }
    
	public void onPropertyBound(InspectorRow row)
	{
		this.row = row;
	}
	
    public Component getRendererComponent(boolean flag)
    {
        // The one-pixel line uses the focus color when flag is true and the background color
        // otherwise, so the size never changes; the empty inner border adds two pixels of left
        // padding.
        setBorder(BorderFactory.createCompoundBorder(
                flag ? BorderFactory.createLineBorder(context.focusColor) : BorderFactory.createLineBorder(this.getBackground()),
                BorderFactory.createEmptyBorder(0, 2, 0, 0)));
        return this;
    }

    // ------------------------------------------------------------------------------------------
    // ---
    
    public void setValue(Object value)
    {
        if (row.hasDescriptor())
        {
            if (icon!=null)
            {
                label.setIcon(icon);
                label.setDisabledIcon(icon);
                // Clearing the text leaves only the icon.
                label.setText(null);
            }
            else
            {
                label.setText("# # #"); // missing icon ...
            }
            label.setHorizontalAlignment(JLabel.CENTER);
            this.setBackground(plainBackground);
            // Descriptor rows carry no tooltip.
            if (context.tooltipsEnabled) this.setToolTipText(null);
        }
        else
        {
            label.setIcon(null);
            label.setDisabledIcon(null);
            label.setHorizontalAlignment(JLabel.LEFT);
            String text;
            if (value instanceof Number)
            {
                // Going through doubleValue and the default-locale format, 1234 shows as 1,234 and
                // 1.23456 as 1.235 in an English locale, since at most three fraction digits are
                // kept.
                text = NumberFormat.getNumberInstance().format(((Number)value).doubleValue());
            }
            else if (value instanceof Date)
            {
                text = context.getDateFormat().format(((Date)value));
            }
            else
            {
                // null shows as empty text.
                text = value!=null ? value.toString() : StringUtils.EMPTY;
            }
            label.setText(text);
            if (context.tooltipsEnabled) this.setToolTipText(text);
        }
    }
    
    /**
     * This method can be used to enable / disable a value ...
     */
    public void setEnabled(boolean flag)
    {
        // Enabled rows use editableBackground and disabled ones plainBackground; the label is
        // greyed to match.
        setBackground(flag?editableBackground:plainBackground);
        label.setEnabled(flag);
    }
    
    /**
     * Validates the component tree under the tree lock.
     */
    public void validate()
    {
        synchronized (getTreeLock())
        {
            validateTree();
        }
    }
}
