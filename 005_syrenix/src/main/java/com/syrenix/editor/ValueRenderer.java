package com.syrenix.editor;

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

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;

/** Displays values using a highly simplified label. */
public final class ValueRenderer extends JPanel implements CellRenderer {
	/**
	 * An instance is built during class initialization only to obtain the class object.
	 */
	static final Class rendererClass = new ValueRenderer().getClass();
	
	/** The property sheet implementing the editor. */
	private EditorPanel editor;
	/** The property being rendered, or null if not a property. */
	private Property property;
	/** The visual value label. */
	private JLabel label;
	/** An icon to display for unknown values. */
	private Icon icon;
	/** Background color to use when enabled. */
	private Color enabledBackground;
	/** Background color to use when disabled. */
	private Color disabledBackground;
	
	/** Constructs a new value renderer. */
	public ValueRenderer() {
		super(new BorderLayout());
	}
	/** Initializes the renderer. */
	public void initialize(EditorPanel editor) {
		this.editor = editor;
		// When the panel does not pass its background down, enabled cells use the alternate
		// background; disabled cells always keep the panel default.
		enabledBackground = editor.isBackgroundInherited() ?
				getBackground() : UiUtils.getTextFieldBackground();
		disabledBackground = getBackground();
		
		label = new JLabel();
		// The icon is created here, so unknown values show diamonds once the renderer is
		// initialized.
		icon = new DiamondIcon(editor.getIconColor());
		label.setFont(editor.getFont().deriveFont(Font.PLAIN));
		label.setForeground(editor.getForeground());
		add(label, BorderLayout.CENTER);
	}
	
	/** Sets the property being rendered. */
	public void setProperty(Property property) {
		this.property = property;
	}
	/** Borders the label panel. */
	public JComponent decorate(boolean selected) {
		if (selected)
			setBorder(BorderFactory.createCompoundBorder(editor.focusBorder,
					BorderFactory.createEmptyBorder(0, 2, 0, 0)));
		else
			setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
		return this;
	}
	
	/** Sets the property value that will be displayed. */
	public void setValue(Object value) {
		// setProperty must have been called first. For unknown values the value argument is
		// ignored, the cell is drawn disabled, and the tooltip is cleared.
		if (!property.isKnown()) {
			//unknown properties are identified with a special display value
			if (icon != null) {
				label.setIcon(icon);
				label.setDisabledIcon(icon);
				label.setText(null);
			} else
				label.setText("# # #");
			label.setHorizontalAlignment(JLabel.CENTER);
			setBackground(disabledBackground);
			
			if (editor.showToolTips)
				setToolTipText(null);
			return;
		}
		// The renderer is reused across rows, so icon and alignment left over from an unknown
		// value are reset here.
		label.setIcon(null);
		label.setDisabledIcon(null);
		label.setHorizontalAlignment(JLabel.LEFT);
		
		//format display text based on value type
		String text;
		// Numbers go through the default-locale number format, which keeps at most three fraction
		// digits; for example, 0.12345 shows as "0.123".
		if (value instanceof Number)
			text = NumberFormat.getNumberInstance().format(
					((Number)value).doubleValue());
		else if (value instanceof Date)
			//format dates
			text = editor.getDateFormat().format((Date)value);
		else
			//default string-based handling
			text = (value != null) ? value.toString() : StringUtils.EMPTY;
		label.setText(text);
		
		if (editor.showToolTips) {
			// A tooltip is shown only when the text is cut off in column 1, measured inside this
			// panel's insets.
			Rectangle area = editor.getCellRect(property.row, 1, false);
			Insets insets = getInsets(); 
			area.width -= insets.left + insets.right;
			setToolTipText(UiUtils.isTextTruncated(label, area) ? text : null);
		}
	}
	
	/** Sets whether the renderer is enabled. */
	@Override
	public void setEnabled(boolean enabled) {
		setBackground(enabled ? enabledBackground : disabledBackground);
		label.setEnabled(enabled);
	}
	
	/**
	 * Validates the hierarchy since the renderer isn't part of the
	 * main visual hierarchy.
	 */
	@Override
	public void validate() {
		// The renderer is painted outside the visible component tree, so its subtree is laid out
		// directly under the AWT tree lock.
		synchronized(getTreeLock()) {
			validateTree();
		}
	}
	
	
	//===>   Custom Unknown Value Drawing   <===
	/** Draws a row of diamonds. */
	private static final class DiamondIcon implements Icon {
		/**
		 * Row of diamonds shown in place of an unknown value.
		 */
		private Color color;
		private int count;
		
		public DiamondIcon(Color color) {
			count = 3;
			setColor(color);
		}
		public void setColor(Color color) {
			// A null colour falls back to mid grey.
			this.color = (color != null) ? color : new Color(0x7F7F7F);
		}
		public int getIconWidth() {
			//width of 10 pixels for each diamond
			return (count > 0) ? count * 10 - 1 : 0;
		}
		public int getIconHeight() {
			return 9;
		}
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			// The shapes start one pixel in from the icon's origin.
			x++;
			y++;
			for (int i = 0; i < count; i++) { 
				// The four bars stack into a 7x7 diamond, widest at the middle row.
				g.fillRect(x, y + 3, 7, 1);
				g.fillRect(x + 1, y + 2, 5, 3);
				g.fillRect(x + 2, y + 1, 3, 5);
				g.fillRect(x + 3, y, 1, 7);
				x += 10;
			}
		}
	}

}
