package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;

/** A cell renderer component */
public final class CellRendererPanel extends JPanel implements CellComponent {
	static final Class rendererClass=new CellRendererPanel().getClass();

	private PropertyTable document;
	private ParamRow property;
	private JLabel label;
	
	private Icon icon;	// optional container icon (e.g. dots)
	
	private Color enabledBackground;
	private Color disabledBackground;

	/** Initializes renderer and its components */
	public CellRendererPanel() {
		super(new BorderLayout());
	}

	//--------------- CellComponent ---------------
	public void initEditor(PropertyTable document) {
		this.document = document;

		// With a custom size the panel keeps its own background. Otherwise enabled cells take the
		// text-field background.
		enabledBackground = document.isCustomSize()
							? getBackground()
							: UiUtils.getTextFieldBackground();
		disabledBackground = getBackground();
		
		// Each call adds another label to the panel. setValue and setEnabled need the label and
		// document set here first.
		label = new JLabel();
		icon = new DotsIcon(document.getBackgroundColor());
		label.setFont(document.getFont().deriveFont(Font.PLAIN));
		label.setForeground(document.getForeground());
		add(label, BorderLayout.CENTER);
	}
	
	public void setProperty(ParamRow property) {
		this.property = property;
	}
	
	//-----------------------------------------------
	
	/** Returns the renderer component, with borders */
	public JComponent setLabelShown(boolean selected) {
		// render borders based on selection
		if (selected) {
			setBorder(BorderFactory.createCompoundBorder(
				 document.border, 
				 BorderFactory.createEmptyBorder(0, 2, 0, 0)));
		} else {
			setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
		}
		
		return this;
	}

	/** Updates renderer component with value object */
	public void setValue(Object value) {
		// Rows that are not configurable show the dots icon centered on the disabled background
		// instead of a value.
		if (!property.isConfigurable()) {
			if (icon != null) {
				label.setIcon(icon);
				label.setDisabledIcon(icon);
				label.setText(null);
			} else {
				label.setText("# # #");
			}
			label.setHorizontalAlignment(SwingConstants.CENTER);
			setBackground(disabledBackground);
			
			// clear the tooltip
			if (document.autoRefresh) {
				// The renderer is reused for every cell, so a tooltip left over from an earlier
				// cell must be cleared.
				setToolTipText(null);
			}
			
		} else {
			// reconfigure for normal editables
			label.setIcon(null);
			label.setDisabledIcon(null);
			label.setHorizontalAlignment(SwingConstants.LEFT);
		
			String str;
			if (value instanceof Number) {
				// Numbers use the default-locale format. Longs are formatted as long, and other
				// Numbers go through doubleValue().
				str = value instanceof Long
						? NumberFormat.getNumberInstance().format(((Long)value).longValue())
						: NumberFormat.getNumberInstance().format(((Number)value).doubleValue());
			} else if (value instanceof Date) {
				str = document.getDateFormat().format((Date)value);
			} else {
				str = value != null ? value.toString() : StringUtils.EMPTY;
			}
				
			label.setText(str);
			
			// show the full text as tooltip if it doesn't fit the cell
			if (document.autoRefresh) {
				Rectangle rc=document.getCellRect(property.row, 1, false);
				Insets ins=getInsets();
				// Column 1 is measured without the border insets. With the unselected border (3
				// left, 1 right), a 120 px cell leaves 116 px for the text.
				rc.width -= ins.left + ins.right;

				setToolTipText(UiUtils.isTextTruncated(label, rc) ? str : null);
			}
		}
	}
	
	/** 
		Sets the element enabled state.
	*/
	public void setEnabled(boolean active) {
		setBackground(active ? enabledBackground : disabledBackground);
		label.setEnabled(active);
	}
	
	/** Validates the component tree directly */
	public void validate() {
		synchronized (getTreeLock()) {
			validateTree();
		}
	}

//---------------------------------------------------------------------
//
// DotsIcon
//
//---------------------------------------------------------------------
	
/** 
 	A dotted icon for empty units.
	It always has a height of 9 pixels and shows three dots.
*/
private static final class DotsIcon implements Icon {
	private Color color;
	private int count= 3;
	
	//------------------------------------------------
	public DotsIcon(Color color) {
		setColor(color);
	}
	
	//------------------------------------------------
	public void setColor(Color color) {
		// A null color falls back to mid grey.
		this.color = color != null ? color : new Color(0x7F7F7F);
	}
		
	//---------------- Icon Implementation ------------------
	
	public int getIconWidth() {
		// Each dot is 7 px wide with a 10 px step, so three dots need 10*3-1 = 29 px. A zero count
		// gives width 0.
		return count>0 ? 10*count - 1 : 0;
	}
	
	public int getIconHeight() {
		// The 7 px dot plus the 1 px offset in paintIcon fits within 9 px.
		return 9;
	}
		
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		// Shifts the drawing by one pixel from the given origin.
		x++; y++;

		// Each dot is a 7x7 rounded blob built from four rects. With the 10 px step this leaves a
		// 3 px gap between dots.
		for (int k=0; k < count; ++k) {
			// draw bold dot
			g.fillRect(x,   y+3, 7, 1);
			g.fillRect(x+1, y+2, 5, 3);
			g.fillRect(x+2, y+1, 3, 5);
			g.fillRect(x+3, y  , 1, 7);
			
			// and bump for next dot
			x += 10;
		}
	}
}

}
