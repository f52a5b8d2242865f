/*
 * Renders the label column of the property table as a JLabel: the property name, indented by
 * nesting level, an optional expand/collapse toggle icon, and a unit suffix label on the right.
 * configure sets the font, indent, icon, colour and unit from a property.
 * getTableCellRendererComponent and preferredWidth both call it. hitsToggle repeats the same
 * level-times-slot geometry to tell whether a click lands on the toggle. The icon strip keeps the
 * Indent spacer added in the constructor, and configure removes the entry at index 1 each time
 * before it may add a toggle icon.
 */
package com.syrenix.editor;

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

import com.syrenix.ui.Indent;
import com.syrenix.ui.IconStrip;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.app.model.CellStyle;

final class PropertyCellRenderer extends JPanel implements TableCellRenderer 
{
  /**
   * Used as the left border inset, the gap between icon and text, and the spacing inside each
   * indent slot.
   */
  private static final int PADDING = 4;

  private EditorPanel editor;
  private JLabel label, unitLabel;  
  /**
   * Derived once from the editor's font. fontFor picks among them.
   */
  private Font plainFont, italicFont, boldFont, boldItalicFont;
  private Indent layout;

  private IconStrip iconHolder;
  private Icon collapsedIcon, expandedIcon;
  /**
   * Both toggle icons are 9 pixels wide, so iconWidth is 9 and iconSlot is 13 pixels per nesting
   * level.
   */
  private int iconWidth, iconSlot;

  PropertyCellRenderer(EditorPanel editor) 
  {
    this.editor = editor;
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, PADDING, 0, 2));
    label = new JLabel();
    label.setIconTextGap(PADDING);
    plainFont = editor.getFont().deriveFont(Font.PLAIN);
    italicFont = plainFont.deriveFont(Font.ITALIC);
    boldFont = plainFont.deriveFont(Font.BOLD);
    boldItalicFont = plainFont.deriveFont(Font.BOLD | Font.ITALIC);
    unitLabel = new JLabel();
    unitLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    unitLabel.setFont(plainFont);
    unitLabel.setForeground(new Color(0x666699));
    add(label, BorderLayout.CENTER);
    add(unitLabel, BorderLayout.EAST);

    layout = new Indent();
    layout.height = 1;

    iconHolder = new IconStrip();
    iconHolder.add(layout);

    collapsedIcon = new ToggleIcon(true);
    expandedIcon = new ToggleIcon(false);
    iconWidth = Math.max(collapsedIcon.getIconWidth(), 
                         expandedIcon.getIconWidth());
    iconSlot = iconWidth + PADDING;
  }

  private Font fontFor(CellStyle style, boolean bold)
  {
    int flags = style.getFlags();
    // Style flag bit 4 adds bold only when bold is requested. The Font.BOLD and Font.ITALIC bits
    // then choose the font. For example, flags 4 gives boldFont when bold is true and plainFont
    // when it is false.
    if (bold && (flags & 4) != 0)
      flags |= Font.BOLD;
    return (flags & Font.BOLD) != 0 
               ? ((flags & Font.ITALIC) != 0) ? boldItalicFont : boldFont
               : ((flags & Font.ITALIC) != 0) ? italicFont : plainFont;
  }

  private void configure(Property property)
  {
    CellStyle style = property.style;
    // For example, level 2 gives an offset of 26 pixels.
    int offset = property.level * iconSlot;
    iconHolder.removeIcon(1);
    label.setText(property.getLabel());
    IconStrip icon = iconHolder;
    String unit = null;
    if (property.isSet()) 
    {
      // Expandable children get a bold label, a spacer equal to the offset, and a toggle icon that
      // reflects the collapsed state.
      if (property.isChild() && property.isExpandable()) 
      {
        label.setFont(fontFor(style, true));
        layout.width = offset;
        iconHolder.addIcon(style.isCollapsed() 
                           ? collapsedIcon : expandedIcon);
      }
      else 
      {
        label.setFont(fontFor(style, false));
        if (offset > 0)
        {
          // Non-expandable nested rows add one icon width to the indent instead of showing a
          // toggle, so level 2 gives a spacer of 35 pixels. The cache is invalidated only when the
          // width actually changes.
          offset += iconWidth;
          if (layout.width != offset)
          {
            layout.width = offset;
            iconHolder.invalidateCache();
          }
        }
        else
          icon = null;
      }
      label.setForeground(editor.getForegroundColor());
      // Code 5 gets "(pt)", code 2 gets a suffix formatted from the editor's units, and code 3
      // gets "%". Every other code has no unit.
      switch (property.getType().getTypeCode()) 
      {
      case 5:
        unit = "(pt)";
        break;

      case 2:
        unit = StringUtils.format("(%1%)", editor.getUnits().toString());
        break;

      case 3:
        unit = "%";
      }
    }
    else 
    {
      // Properties that are not set always get the toggle icon, a bold font and the panel's
      // disabled colour.
      layout.width = offset;
      iconHolder.addIcon(style.isCollapsed() 
                         ? collapsedIcon : expandedIcon);
      label.setFont(fontFor(style, true));
      label.setForeground(editor.getDisabledColor());
    }

    // A disabled JLabel paints its disabled icon, so the icon is stored there for disabled
    // properties.
    if (property.isEnabled())
    {
      label.setEnabled(true);
      label.setIcon(icon);
    }
    else
    {
      label.setEnabled(false);
      label.setDisabledIcon(icon);
    }
    unitLabel.setText(unit);
    // Hiding the unit label when it has no text keeps it from taking space.
    unitLabel.setVisible(unit != null);
  }

  public Component getTableCellRendererComponent(JTable table, Object object, 
                                                 boolean selected, 
                                                 boolean focused,
                                                 int row, int column) 
  {
    Property property = (Property) object;
    configure(property);
    // The width left for the label is the column-0 cell width minus the unit label and the insets.
    // The full label becomes the tooltip only when the text is truncated within that width.
    Rectangle rect = editor.getCellRect(property.row, 0, false);
    if (unitLabel.isVisible())
      rect.width -= unitLabel.getPreferredSize().width;
    Insets insets = getInsets();
    rect.width -= insets.left + insets.right;
    setToolTipText(UiUtils.isTextTruncated(label, rect) ? label.getText() : null);
    return this;
  }

  int preferredWidth(Property property)
  {
    configure(property);
    return getPreferredSize().width;
  }

  public void validate()
  {
    synchronized(getTreeLock())
    {
      // Only lays out the child tree under the tree lock. Unlike AbstractEditor, it never requests
      // focus.
      validateTree();
    }
  }

  // Tells whether the point lies on the toggle icon of a first-column cell
  boolean hitsToggle(Point pt, int row, int column, Property property)
  {
    if (column != 0)
      return false;

    // For example, a cell starting at x 0 at level 1 gives x = 17, so clicks from 13 to 30 count
    // as hits.
    int x = editor.getCellRect(row, column, false).x 
            + property.level * iconSlot + PADDING;
    return pt.x >= x - PADDING + 0 && pt.x <= x + iconWidth + PADDING;
  }

  /**
   * A 9-by-9 box with a grey outline, a white interior and a black horizontal bar. The collapsed
   * variant adds a vertical bar to form a plus sign.
   */
  private static final class ToggleIcon implements Icon 
  {
    private Color color = new Color(0x808080);
    private boolean plus;

    public ToggleIcon(boolean plus) 
    {
      this.plus = plus;
    }

    public int getIconWidth() { return 9; }

    public int getIconHeight() { return 9; }

    public void paintIcon(Component component, Graphics graphics, 
                          int x, int y) 
    {
      graphics.setColor(color);
      graphics.fillRect(x, y, 9, 9);
      graphics.setColor(Color.white);
      graphics.fillRect(x + 1, y + 1, 7, 7);
      graphics.setColor(Color.black);
      graphics.fillRect(x + 2, y + 4, 5, 1);
      if (plus)
        graphics.fillRect(x + 4, y + 2, 1, 5);
    }
  }
}
