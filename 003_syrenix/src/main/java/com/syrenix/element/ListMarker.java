/*
 * A list marker loaded from a settings source and linked into a singly linked chain through next.
 * load takes the marker type from one of two setting ids, chosen by styleVersion, and then sets
 * the marker text. appendMarker adds a marker at the end of the chain, and wrapSource walks the
 * whole chain.
 */
package com.syrenix.element;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.ActionHandler;

public final class ListMarker
{
    public int type;
    public String text;
    public boolean collapsed;
    public ActionHandler source;
    public ListMarker next;
    /**
     * Selects which setting ids load reads: 6 uses one pair, and any other value, including the
     * default 8, uses the other.
     */
    private int styleVersion;

    public ListMarker() {
        collapsed = false;
        next = null;
        styleVersion = 8;
    }

    public ListMarker(final int styleVersion) {
        collapsed = false;
        next = null;
        this.styleVersion = 8;
        this.styleVersion = styleVersion;
    }

    public ListMarker(final ActionHandler actionHandler) {
        collapsed = false;
        next = null;
        styleVersion = 8;
        load(actionHandler);
    }

    /**
     * next is cleared first, so a reloaded marker loses every marker chained after it.
     */
    public void reload(final ActionHandler actionHandler) {
        next = null;
        load(actionHandler);
    }

    void load(final ActionHandler source) {
        this.source = source;
        type = ((styleVersion == 6) ? ((Integer)source.getValue(154271745)).intValue() : ((Integer)source.getValue(84934657)).intValue());
        // Type 0 gives empty text and types 1 and 3 a single space. Any other type reads the text
        // setting and unescapes it leniently, and a missing value becomes empty text.
        switch (type) {
            case 0: {
                text = StringUtils.EMPTY;
                break;
            }
            case 1:
            case 3: {
                text = " ";
                break;
            }
            default: {
                text = ((styleVersion == 6) ? ((String)source.getValue(154271746)) : ((String)source.getValue(84934658)));
                text = ((text != null) ? StringUtils.unescapeJavaLenient(text) : StringUtils.EMPTY);
                break;
            }
        }
    }

    /**
     * Recurses down to the tail, so each append makes one call per marker already in the chain.
     */
    public void appendMarker(final ListMarker next) {
        if (this.next != null) {
            this.next.appendMarker(next);
        }
        else {
            this.next = next;
        }
    }

    public void wrapSource() {
        // a delimiter control is replaced by a property set that wraps it
        if (source instanceof DelimiterControl) {
            final SectionProperties wrapper = new SectionProperties();
            wrapper.addSpecs(FormatConstants.TEXT_SPECS);
            wrapper.addSpecs((styleVersion == 6) ? FormatConstants.LIST_SPECS : FormatConstants.TEXT_FLOW_SPECS);
            wrapper.initialize();
            wrapper.setWrapped(source);
            source = wrapper;
        }
        if (next != null) {
            next.wrapSource();
        }
    }
}
