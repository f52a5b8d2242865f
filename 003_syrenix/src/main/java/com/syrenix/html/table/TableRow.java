package com.syrenix.html.table;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * View that collects the cells of an HTML table row.
 * @see BaseView
 */
public final class TableRow extends BaseView {
    /**
     * The cells of this row.
     */
    SortableVector cells = new SortableVector();

    /**
     * The number of columns in this row.
     */
    int columnCount = 0;

    /**
     * Set to true if at least one cell is a header cell.
     */
    private boolean hasHeader = false;

    /**
     * The background color of this row.
     */
    private Color bgColor = null;

    /**
     * Stores the horizontal alignment if specified.
     */
    int align;

    /**
     * Stores the vertical alignment if specified.
     */
    int valign;

    /**
     * Creates a new <code>TableRow</code> with the supplied attributes
     * that makes up a row of the table.
     *
     * @param table The owner table.
     * @param attributes The set of attributes that should be applied
     * to this row.
     */
    TableRow(TableElement table, MutableAttributeSet attributes) {
        super(table);

        bgColor = HtmlDocumentReader.parseColor((String) attributes.getAttribute(HTML.Attribute.BGCOLOR));
        align = HtmlDocumentReader.parseHorizontalAlign((String) attributes.getAttribute(HTML.Attribute.ALIGN));
        valign = HtmlDocumentReader.parseVerticalAlign((String) attributes.getAttribute(HTML.Attribute.VALIGN));
    }

    /**
     * Called when a new child for this view is started. This creates
     * a new cell view and adds as a child to this row.
     *
     * @param tag The HTML tag that is being opened.
     * @param attributes The attributes that needs to applied to the
     * child.
     */
    protected void startTag(HTML.Tag tag, MutableAttributeSet attributes) {
        // Both TH and TD add a new cell and make it the reader's current view. TH also marks the
        // row as having a header. Other tags are ignored.
        if (tag == HTML.Tag.TH) {
            hasHeader = true;

            // Add the table cell to this row now
            TableCell cell = new TableCell(this, tag, attributes);
            cells.add(cell);
            reader.setView(cell);
        } else if (tag == HTML.Tag.TD) {
            // Add the table cell to this row now
            TableCell cell = new TableCell(this, tag, attributes);
            cells.add(cell);
            reader.setView(cell);
        }
    }

    /**
     * Called when a new child for this view is closed.
     *
     * @param tag The HTML tag associated with the child that is closed.
     */
    protected void endTag(HTML.Tag tag) {
        // Only the end of TR hands the reader back to the table. Other closing tags leave this row
        // current.
        if (tag == HTML.Tag.TR) {
            // Reset the view back to table
            reader.setView(parent);
        }
    }

    /**
     * Returns the value of the specified property that is associated
     * with this view.
     *
     * @param property The property specification for which the value
     * is requested.
     * @return The value of the property.
     */
    public Object getValue(int property) {
        Object result = null;

        switch (property) {
            case 123731970: // header flag
                result = this.hasHeader ? Boolean.TRUE : Boolean.FALSE;
                break;

            case 135266305: // horizontal alignment
                // A negative alignment yields null, matching hasProperty, which reports it as
                // absent.
                result = (this.align >= 0) ?
                        ArrayUtil.boxInt(this.align) : null;
                break;

            case 135266306: // vertical alignment
                result = (this.valign >= 0) ?
                        ArrayUtil.boxInt(this.valign) : null;
                break;

            case 136314881: // background color
                // The row's own color takes precedence; without one, the base view's value is
                // used.
                if (this.bgColor != null)
                    return this.bgColor;
                result = super.getValue(property);
                break;

            default:
                result = super.getValue(property);
        }

        return result;
    }

    /**
     * Checks if the specified property has been initialized for this
     * view. If the property has not been assigned a value here, the
     * check is passed on to the base view.
     *
     * @param property The property specification to be checked.
     * @return True if the property is assigned a value and available
     * for evaluation, else false is returned.
     */
    public boolean isSet(int property) {
        boolean result = false;

        // Each case must stay in step with getProperty, so that a property reported as present has
        // a value there.
        switch (property) {
            case 123731970: // header flag
                result = true;   // Always assume this property is available
                break;

            case 135266305: // horizontal alignment
                result = (this.align >= 0);
                break;

            case 135266306: // vertical alignment
                result = (this.valign >= 0);
                break;

            case 136314881: // background color
                // Mirrors getProperty: the base view is asked only when this row has no color.
                if (this.bgColor != null)
                    result = true;
                else
                    result = super.isSet(property);
                break;

            default:
                result = super.isSet(property);
        }

        return result;
    }
}
