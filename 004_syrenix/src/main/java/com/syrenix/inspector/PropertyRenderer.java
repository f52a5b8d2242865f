package com.syrenix.inspector;

import com.syrenix.ui.IconStrip;
import com.syrenix.ui.Indent;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Item;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendering-only component for property names.
 */
final class PropertyRenderer
	extends JPanel
	implements TableCellRenderer
{
/*======================================================*
 * Constants.
 *======================================================*/
	/** Padding between the parts of the label. */
	private static final int PADDING = 4;
/*======================================================*
 * Control data.
 *======================================================*/
	/** The table. */
	private PropertyTable table;
	/** The main layout label. */
	private JLabel nameLabel;
	/** The unit label (<code>%</code>, <code>(pt)</code>
	 * or other). */
	private JLabel valueLabel;
	/** The plain main font. */
	private Font plainFont;
	/** The bold main font. */
	private Font boldFont;
	/** The oblique main font. */
	private Font italicFont;
	/** The bold oblique main font. */
	private Font boldItalicFont;
	/** A recycled indent element. */
	private Indent indent;
	/** The icon strip for the (contents of) the
	 * name label. */
	private IconStrip rowLayout;
	/** Expanded icon. */
	private Icon expandedIcon;
	/** Collapsed icon. */
	private Icon collapsedIcon;
	/** Width of the toggle icons. */
	private int iconWidth;
	/** Offset to use for a typical indent step in
	 * a hierarchy. */
	private int indentStep;
/*======================================================*
 * Constructor.
 *======================================================*/
	/**
	 * Basic constructor.
	 * @param table The enclosing table.
	 */
	PropertyRenderer (PropertyTable table) {
		this.table = table;
		setLayout (new BorderLayout ());
		// The left inset equals PADDING, which isToggleHit counts on.
		setBorder (BorderFactory.createEmptyBorder (0, PADDING, 0, 2));
		// Construct name layout
		nameLabel = new JLabel ();
		nameLabel.setIconTextGap (PADDING);
		// Fonts are taken once from the table's font; a later font change on the table is not
		// picked up here.
		plainFont = table.getFont ().deriveFont (Font.PLAIN);
		boldFont = plainFont.deriveFont (Font.BOLD);
		italicFont = plainFont.deriveFont (Font.ITALIC);
		boldItalicFont = plainFont.deriveFont (Font.BOLD | Font.ITALIC);
		// Construct value layout
		valueLabel = new JLabel ();
		valueLabel.setBorder (BorderFactory.createEmptyBorder (0, 2, 0, 2));
		valueLabel.setFont (plainFont);
		valueLabel.setForeground (new Color (0x666699));
		// Add components
		add (nameLabel, BorderLayout.CENTER);
		add (valueLabel, BorderLayout.EAST);
		// Configure icon layout within name label
		indent = new Indent ();
		indent.height = 1;
		rowLayout = new IconStrip ();
		// The indent is entry 0 of the strip; the toggle icon goes at index 1, which updateLabels
		// clears on each call.
		rowLayout.add (indent);
		expandedIcon = new ExpandIcon (true);
		collapsedIcon = new ExpandIcon (false);
		iconWidth = Math.max (expandedIcon.getIconWidth (),
			collapsedIcon.getIconWidth ());
		// Example: two 9-pixel icons give a step of 9 + 4 = 13.
		indentStep = iconWidth + PADDING;
	}
	/**
	 * Returns the font for the given item: flag 1 of its display type
	 * selects bold, flag 2 italic.
	 * @param key The item to be examined.
	 * @param required Whether flag 4 also selects bold.
	 * @return Returns the appropriate label font.
	 */
	private Font fontFor (Item key, boolean required) {
		int style = key.getDisplayType ();
		// Example: display type 4 with required set becomes 5, bold; 6 becomes 7, bold italic.
		if (required && ((style & 4) != 0))
			style |= 1;
		if ((style & 1) != 0) {
			return ((style & 2) != 0) ?
				boldItalicFont : boldFont;
		}
		return ((style & 2) != 0) ?
			italicFont : plainFont;
	}
	/**
	 * Configures this component for the given row.
	 * @param row The property to be examined.
	 */
	private void updateLabels (ParamRow row) {
		Item key = row.key;
		int requiredIndent = row.depth * indentStep;
		// The component is reused for every row, so the previous row's toggle icon is removed
		// first.
		rowLayout.removeIcon (1);
		nameLabel.setText (row.getLabel ());
		IconStrip effectiveLayout = rowLayout;
		String suffix = null;
		if (row.isConfigurable ())
		{
			if (row.isRequired () && 
				row.hasVisibleChildren ())
			{
				nameLabel.setFont (fontFor (key, true));
				// Has children -- indent and show icon
				indent.width = requiredIndent;
				rowLayout.addIcon (key.isSecondary () ? expandedIcon :
					collapsedIcon);
			}
			else
			{
				nameLabel.setFont (fontFor (key, false));
				// See if can re-use cache
				if (requiredIndent > 0)
				{
					// Leaf rows move by one icon width so their text lines up with siblings that
					// show a toggle: at depth 2, 26 + 9 = 35.
					requiredIndent += iconWidth;
					if (indent.width != requiredIndent)
					{
						indent.width = requiredIndent;
						// The strip's cache is reset only when the offset actually changes.
						rowLayout.invalidateCache ();
					}
				}
				else
				{
					// Top-level leaf rows show no icon at all.
					effectiveLayout = null;
				}
			}
			nameLabel.setForeground (table.getTextColor ());
			// Unit suffix
			switch (row.getSource ().getLength ())
			{
			case 2:
				suffix = StringUtils.
					format ("(%1%)",
						table.getSource ().toString ());
				break;
			case 3:
				suffix = "%";
				break;
			case 5:
				suffix = "(pt)";
				break;
			default:
				break;
			}
		}
		else
		{
			// Rows that are not configurable always show a toggle and the font for a required row.
			indent.width = requiredIndent;
			rowLayout.addIcon (key.isSecondary () ? expandedIcon :
				collapsedIcon);
			nameLabel.setFont (fontFor (key, true));
			nameLabel.setForeground (table.getAltTextColor ());
		}
		if (row.isEnabled ())
		{
			nameLabel.setEnabled (true);
			nameLabel.setIcon (effectiveLayout);
		}
		else
		{
			nameLabel.setEnabled (false);
			// A disabled label draws its disabled icon, so the strip is set there instead.
			nameLabel.setDisabledIcon (effectiveLayout);
		}
		valueLabel.setText (suffix);
		// Hidden when there is no suffix, so the EAST slot takes no width.
		valueLabel.setVisible (suffix != null);
	}
/*======================================================*
 * <code>TableCellRenderer</code> methods.
 *======================================================*/
	/**
	 * Returns the component used for drawing the matrix cell.
	 * @param t The associated <code>JTable</code>.
	 * @param v The {@link ParamRow} object assigned to the
	 * row.
	 * @param s Has no effect on the rendered component.
	 * @param f Has no effect on the rendered component.
	 * @param r The item's row index within the table.
	 * @param c The item's column index within the table.
	 * This parameter is ignored.
	 */
	public Component getTableCellRendererComponent (JTable t, Object v,
			boolean s, boolean f, int r, int c)
	{
		ParamRow row = (ParamRow) v;
		updateLabels (row);
		Rectangle labels = table.getCellRect (row.row, 0, false);
		if (valueLabel.isVisible ())
		{
			// The suffix width and the insets are taken away first, so the tooltip shows only when
			// the name itself does not fit.
			labels.width -= valueLabel.getPreferredSize ().width;
		}
		Insets insets = getInsets ();
		labels.width -= insets.left + insets.right;
		setToolTipText ((UiUtils.isTextTruncated (nameLabel,
			labels)) ? nameLabel.getText () : null);
		return this;
	}
	/**
	 * Returns the preferred width of this component for the given row.
	 * @param row The property (row) whose preferred width is to be
	 * determined.
	 */
	int getRowHeight (ParamRow row)
	{
		updateLabels (row);
		return getPreferredSize ().width;
	}
	/**
	 * Forces a normal synchronous validation.
	 */
	public void validate () {
		synchronized (getTreeLock ())
		{
			validateTree ();
		}
	}
	/**
	 * Determines if the given position is on the hot spot of
	 * the given cell.
	 * @param p The position to be tested.
	 * @param r The row index of the cell to be tested.
	 * @param c The column index of the cell to be tested.
	 * @param row The property at the specified row.
	 */
	boolean isToggleHit (Point p, int r, int c, ParamRow row) {
		// Only the name column holds toggles.
		if (c != 0) return (false);
		Rectangle bounds = table.getCellRect
			(r, c, false);
		// Example: depth 1 with a step of 13 puts the icon 17 pixels in; hits count from 13 to 30,
		// one PADDING either side.
		int xpos = bounds.x + (row.depth *
			indentStep) + PADDING;
		return ((p.x >= xpos - PADDING) && (p.x <=
			xpos + iconWidth + PADDING));
	}
/*======================================================*
* Expander icon.
*======================================================*/
	/**
	 * Simple opaque expander/collapser icon.
	 */
	private static final class ExpandIcon
		implements Icon
	{
		/** Icon color. */
		private Color color = new Color (0x808080);
		/** Set <code>true</code> to draw the vertical bar as well. */
		private boolean expanded;
		/**
		 * Default constructor.
		 * @param expanded Set <code>true</code> to draw the vertical bar as well.
		 */
		public ExpandIcon (boolean expanded) {
			this.expanded = expanded;
		}
		public int getIconWidth () {
			return 9;
		}
		public int getIconHeight () {
			return 9;
		}
		/**
		 * A 9 by 9 grey frame with a white inside and a horizontal bar; the expanded form adds a
		 * vertical bar, giving a plus.
		 */
		public void paintIcon (Component c, Graphics g, int x, int y) {
			g.setColor (color);
			g.fillRect (x, y, 9, 9);
			g.setColor (Color.white);
			g.fillRect (x + 1, y + 1, 7, 7);
			g.setColor (Color.black);
			g.fillRect (x + 2, y + 4, 5, 1);
			if (expanded) {
				g.fillRect (x + 4, y + 2, 1, 5);
			}
		}
	}
}
