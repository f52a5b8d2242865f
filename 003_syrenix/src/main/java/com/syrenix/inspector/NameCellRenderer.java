/*
 * Renders the Name column with one panel that is reused for every row and rebuilt by
 * configureRenderer on each call. configureRenderer sets the label text, a font from the node's
 * style bits, an expander icon indented by depth, and a unit suffix in valueLabel.
 * getTableCellRendererComponent and measureWidth both go through it, and the first also adds a
 * tooltip when the name is cut off. isExpanderHit repeats the same depth-times-indentStep geometry
 * to find clicks on the icon. The labels and the shared indent object keep the previous row's
 * settings, so each path must set whatever it relies on.
 */
package com.syrenix.inspector;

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

import com.syrenix.ui.UiUtils;
import com.syrenix.engine.IconHolder;
import com.syrenix.engine.IndentInfo;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.OptionBase;

/**
 * The renderer for the Name column.
 */
final class NameCellRenderer extends JPanel implements TableCellRenderer {

    /**
     * Used for the left border, the icon-text gap, the indent step and the slop around the
     * expander hit area.
     */
    private static final int CELL_PADDING = 4;

    private PropertyInspector inspector;

    private JLabel nameLabel;
    private JLabel valueLabel;
    private Font plainFont;
    private Font boldFont;
    private Font italicFont;
    private Font boldItalicFont;
    private IndentInfo indent; 
    private IconHolder iconPanel;
    private Icon expandedIcon;
    private Icon collapsedIcon;
    private int iconWidth;
    private int indentStep;
    
    /**
     * Creates the NameCellRenderer.
     */
    NameCellRenderer(PropertyInspector inspector) {
        this.inspector = inspector;

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, CELL_PADDING, 0, 2));
        nameLabel = new JLabel();
        nameLabel.setIconTextGap(CELL_PADDING);
        plainFont = inspector.getFont().deriveFont(Font.PLAIN);
        boldFont = plainFont.deriveFont(Font.BOLD);
        italicFont = plainFont.deriveFont(Font.ITALIC);
        boldItalicFont = plainFont.deriveFont(Font.BOLD + Font.ITALIC);
        valueLabel = new JLabel();
        valueLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        valueLabel.setFont(plainFont);
        valueLabel.setForeground(new Color(0x666699));
        add(nameLabel, BorderLayout.CENTER);
        add(valueLabel, BorderLayout.EAST);
        
        indent = new IndentInfo();
        indent.style = 1;
        iconPanel = new IconHolder();
        iconPanel.add(indent);
        expandedIcon = new ExpandIcon(true);
        collapsedIcon = new ExpandIcon(false);
        // Both icons are 9 px wide, so iconWidth is 9 and indentStep is 13 px per depth level.
        iconWidth = Math.max(expandedIcon.getIconWidth(), collapsedIcon.getIconWidth());
        indentStep = iconWidth + CELL_PADDING;
    }

    /**
     * Picks the font for the node's style bits: 1 is bold, 2 is italic, and
     * 4 makes a parent node bold.
     */
    private Font fontFor(OptionBase node, boolean parentNode) {
        // With digits 4 on a parent, the value becomes 5 and gives boldFont. With 6 on a parent it
        // becomes 7 and gives boldItalicFont. With 6 on a non-parent it gives italicFont.
        int digits = node.getDigits();
        if (parentNode && (digits & 4) != 0)
            digits |= 1;
        return (digits & 1) != 0 ? 
                ((digits & 2) != 0 ? boldItalicFont : boldFont)
                : ((digits & 2) != 0 ? italicFont : plainFont);
    }
    
    /**
     * Sets up the labels and the indentation icon for the property's row.
     */
    private void configureRenderer(Property property) {
        OptionBase node = property.node;
        // For example, depth 2 gives 26 px.
        int indentWidth = property.depth * indentStep;
        iconPanel.setLevel(1);
        nameLabel.setText(property.getLabel());

        String auxLabel = null;

        if (property.isDataField()) {
            IconHolder icon = iconPanel;
            if (property.hasChildren() && property.hasExpandedChildren()) {
                nameLabel.setFont(fontFor(node, true));
                indent.offset = indentWidth;
                iconPanel.setIcon(node.isStateSet() ? expandedIcon : collapsedIcon);
            } else {
                nameLabel.setFont(fontFor(node, false));
                // An indented leaf is shifted one more icon width so its text lines up with
                // siblings that show an expander; depth 2 gives 26 + 9 = 35. A top-level leaf gets
                // no icon at all.
                if (indentWidth > 0) {
                    indentWidth += iconWidth;
                    // Relayout happens only when the offset differs from the one the shared indent
                    // kept from the previous row.
                    if (indent.offset != indentWidth) {
                        indent.offset = indentWidth;
                        iconPanel.relayout();
                    }
                } else
                    icon = null;
            }
            nameLabel.setForeground(inspector.getNameBackground());

            // The icon is set in the slot the label paints in its current enabled state.
            if (property.isEnabled()) {
                nameLabel.setEnabled(true);
                nameLabel.setIcon(icon);
            } else {
                nameLabel.setEnabled(false);
                nameLabel.setDisabledIcon(icon);
            }

            // unit suffix shown beside the name
            switch (property.getQueryField().getSize()) {
            // Size code 2 shows the context's unit in parentheses, 3 shows %, and 5 shows (pt).
            // Any other size leaves auxLabel null, which hides valueLabel at 441.
            case 2: 
                auxLabel = StringUtils.format("(%1%)", inspector.getContext().toString());
                break;
            case 3: 
                auxLabel = "%"; break;
            case 5: 
                auxLabel = "(pt)"; break;
            }

        } else {
            // Non-data rows always show an expander, use the parent font and are always enabled.
            indent.offset = indentWidth;
            iconPanel.setIcon(node.isStateSet() ? expandedIcon : collapsedIcon);
            nameLabel.setIcon(iconPanel);
            nameLabel.setFont(fontFor(node, true)); 
            nameLabel.setForeground(inspector.getValueBackground());
            nameLabel.setEnabled(true);
        }
        
        valueLabel.setText(auxLabel);
        valueLabel.setVisible(auxLabel != null);
    }

    /**
     * Called by table to obtain the component to be rendered in the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Property property = (Property) value;
        configureRenderer(property);
        // The width is reduced by the suffix and by the panel's 4 + 2 px insets, so the truncation
        // test sees only the room nameLabel really has. For example, a 120 px cell with a 30 px
        // suffix leaves 84 px.
        Rectangle bounds = inspector.getCellRect(property.rowIndex, 0, false);
        if (valueLabel.isVisible())
            bounds.width -= valueLabel.getPreferredSize().width;
        Insets insets = this.getInsets();
        bounds.width -= insets.left + insets.right;
        setToolTipText(UiUtils.isTextTruncated(nameLabel, bounds) ? 
                nameLabel.getText() : null);
        return this;
    }
    
    /**
     * Returns the number of pixels required to be displayed.
     */
    int measureWidth(Property property) {
        configureRenderer(property);
        // Gives the preferred width after the same configuration the table uses, without setting a
        // tooltip.
        return getPreferredSize().width;
    }

    /**
     * Lays out the child tree under the AWT tree lock.
     */
    public void validate() {
        synchronized (getTreeLock()) {
            validateTree();
        }
    }

    /**
     * Returns true if the point hits the expand/collapse icon of the row,
     * which lies in column 0 only.
     */
    boolean isExpanderHit(Point p, int row, int column, Property property) {
        if (column != 0)
            return false;
        Rectangle cell = inspector.getCellRect(row, column, false);
        // With depth 1 and cell.x 0, x0 is 17, so hits from x 13 to 30 are accepted.
        int x0 = cell.x + property.depth * indentStep + CELL_PADDING;
        return p.x >= x0 - CELL_PADDING && p.x <= x0 + iconWidth + CELL_PADDING;
    }

    /**
     * The icon to use as expanded or collapsed tree branch.
     */
    private static final class ExpandIcon implements Icon {

        private Color color = new Color(0x808080);
        private boolean expanded;
       
        /**
         * Creates the ExpandIcon.
         */
        public ExpandIcon(boolean expanded) {
            this.expanded = expanded;
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 9;
        }

        /**
         * Draws a grey 9 px square with a white 7 px interior and a 5 px horizontal bar. The
         * expanded icon also gets the vertical bar, which turns the mark into a plus.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, 9, 9);
            g.setColor(Color.white);
            g.fillRect(x + 1, y + 1, 7, 7);
            g.setColor(Color.black);
            g.fillRect(x + 2, y + 4, 5, 1);
            if (expanded) 
                g.fillRect(x + 4, y + 2, 1, 5);
        }
    }
    
}
