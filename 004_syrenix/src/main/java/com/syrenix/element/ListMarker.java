/*
 * Represents a list marker: a numbering type and a separator loaded from a ValueSource, chained to
 * further markers through next. Style 6 reads one pair of value ids and any other style (8 by
 * default) another pair. append adds a marker at the end of the chain, and wrapSource replaces
 * AreaSection sources along the whole chain with resolvers that fall back to them.
 */
package com.syrenix.element;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.ValueSource;

public final class ListMarker {
    public int type;
    public String separator;
    public boolean isFirst = false;
    public boolean isLast = false;

    public ValueSource source;
    public ListMarker next = null;

    private int style;

    public ListMarker() {
        style = 8;
    }

    public ListMarker(int style) {
        this.style = style;
    }

    public ListMarker(ValueSource source) {
        style = 8;
        load(source);
    }

    public void reset(ValueSource source) {
        // Cuts off the rest of the chain before reloading from the new source.
        next = null;
        load(source);
    }

    void load(ValueSource source) {
        this.source = source;

        if (style == 6) {
            // The value must be an Integer. A missing value throws NullPointerException at
            // intValue.
            type = ((Integer)source.getValueAt(154271745)).intValue();
        } else {
            type = ((Integer)source.getValueAt(84934657)).intValue();
        }

        switch (type) {
            // Type 0 has no separator and types 1 and 3 use one space. Other types read separator
            // text, unescape it, and turn null into an empty string.
            case 0:
                separator = StringUtils.EMPTY;
                break;

            case 1:
            case 3:
                separator = " ";
                break;

            default:
                if (style == 6) {
                    separator = (String)source.getValueAt(154271746);
                } else {
                    separator = (String)source.getValueAt(84934658);
                }

                separator = separator != null ? StringUtils.unescapeJavaLenient(separator) : StringUtils.EMPTY;
                break;
        }
    }

    public void append(ListMarker marker) {
        // Walks to the tail recursively, so the recursion depth grows with the chain length.
        if (next != null) {
            next.append(marker);
        } else {
            next = marker;
        }
    }

    public void wrapSource() {
        if (source instanceof AreaSection) {
            // The resolver combines text properties with list or delimiter properties according to
            // the style, and uses the section as its root source. type and separator are not
            // reloaded.
            ValueResolver res = new ValueResolver();
            res.addItems(DocProperties.textProperties);
            res.addItems(style == 6 ? DocProperties.listProperties : DocProperties.delimiterProperties);
            res.init();
            res.setRootSource(source);
            source = res;
        }

        if (next != null) {
            next.wrapSource();
        }
    }
}
