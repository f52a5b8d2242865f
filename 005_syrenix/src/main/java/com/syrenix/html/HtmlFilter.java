package com.syrenix.html;

import com.syrenix.render.PrioritizedItem;
import com.syrenix.element.DocTemplate;

/**
 * HTML filter for named style definitions.
 */
public final class HtmlFilter extends PrioritizedItem {
    /////////////////////////////// instance variables ////////////////////////

    // filter on/off flag
    boolean suppressed = false;

    ////////////////////////////// public methods /////////////////////////////

    /**
     * Check if specified field is defined; attribute fields are reported
     * as undefined while the filter is on.
     * @param field_ field code.
     * @return <CODE>false</CODE> if the field is filtered out, otherwise
     *  the result of the base class.
     */
    @Override
    public final boolean hasValue(final int field_) {
        // The mask keeps bits 24 to 30 and drops the sign bit. Because 33554432 is 0x02000000,
        // codes whose bits 24 to 30 equal 2 are filtered: 0x02000015 and 0x82000015 are,
        // 0x03000015 is not. When suppressed is false every call goes to the base class.
        if (this.suppressed && (field_ & 0x7f000000) ==
            33554432) {
            return false;
        } // if
        return super.hasValue(field_);
    } // hasValue

    /**
     * Check if specified field has a value; attribute fields are reported
     * as having none while the filter is on.
     * @param field_ field code.
     * @return <CODE>false</CODE> if the field is filtered out, otherwise
     *  the result of the base class.
     */
    @Override
    public final boolean isBound(final int field_) {
        // Uses the same test as hasValue. All three methods must use matching masks so that
        // a field is hidden consistently.
        if (this.suppressed && (field_ & 0x7f000000) ==
            33554432) {
            return false;
        } // if
        return super.isBound(field_);
    } // isBound

    /**
     * Check fields belonging to the specified element node; attribute
     * elements are reported as absent while the filter is on.
     * @param element_ element node code.
     * @param output_ destination node for copying fields of the
     *  specified element.
     * @return <CODE>false</CODE> if the element is filtered out, otherwise
     *  the result of the base class.
     */
    @Override
    public final boolean hasPropertyWith(final int element_,
        final DocTemplate output_) {
        // Element codes pass through the same mask, and a filtered element copies nothing into
        // output_.
        if (this.suppressed && (element_ & 0x7f000000) ==
            33554432) {
            return false;
        } // if
        return super.hasPropertyWith(element_, output_);
    } // hasPropertyWith

} // HtmlFilter

/*
 * end of file
 */
