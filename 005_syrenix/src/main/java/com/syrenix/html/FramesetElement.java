package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.output.generator.AbstractFrameset;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.RepeatBlock;

import java.util.Enumeration;
import java.util.Vector;

/**
 * HTML frameset.
 */
public final class FramesetElement extends AbstractFrameset {
    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct HTML frameset.
     * @param root_ document root.
     */
    public FramesetElement(final HtmlGenerator root_) {
        super(root_);
    } // constructor

    ////////////////////////////// public methods /////////////////////////////

    /* override */ public void write(final QueryContext output, final int depth) {
        // gather nonempty items
        final Vector items = new Vector();
        // Only repeating frames take part. sum is the total of their repeat counts and decides
        // each frame's share.
        int sum = 0;

        // for each frame
        for (final Enumeration frames = this.getFrames();
            frames.hasMoreElements(); ) {
            // check if frame is nonempty
            final RepeatBlock frame = (RepeatBlock)frames.nextElement();
            if (frame.isRepeating()) {
                items.add(frame);
                sum += frame.getRepeatCount();
            } // if
        } // for

        // check if nested frameset is necessary
        if (items.size() == 1 && depth > 0) {
            // no nesting - output contents
            ((RepeatBlock)items.firstElement()).write(output, depth);
        } else {
            // Also reached with one frame at depth 0. With no repeating frames the size attribute
            // is empty and no children follow.
            final StringBuffer frameSet = new StringBuffer();
            final String indent = StringUtils.repeat("\t", depth);

            // open framset tag
            frameSet.append(indent).append("<FRAMESET ");

            // output layout mode
            frameSet.append((this.layoutMode == 0)? "cols": "rows");
            // layoutMode 0 splits the frameset into columns; any other value splits it into rows.
            frameSet.append("=\"");

            // output widths/heights of items
            boolean first = true;
            // Every frame except the last gets its share of 100 rounded half up. The last takes
            // what remains, clamped at 0, so the total is 100 unless rounding overshoots. For
            // example, counts 1, 1, 1 give 33%, 33%, 34%. When sum is 0, every frame gets 0%.
            int remaining = 100;
            for (final Enumeration all_items = items.elements();
                all_items.hasMoreElements(); ) {
                final RepeatBlock frame = (RepeatBlock)all_items.nextElement();
                int width;
                // append delimiter if necessary
                if (!first) {
                    frameSet.append(',');
                } // if
                first = false;

                // check if at least one frame exists
                if (sum > 0) {
                    // compute relative size for current frame...
                    if (all_items.hasMoreElements()) {
                        // ...non-last item - default to incremental
                        width = (frame.getRepeatCount() * 100 + sum / 2) / sum;
                        remaining -= width;
                    } else {
                        // ...last item - any remaining space goes to it
                        width = (remaining > 0)? remaining: 0;
                    } // if
                } else {
                    width = 0;
                } // if

                // output relative width/height in percents
                frameSet.append(String.valueOf(width)).append('%');
            } // for

            frameSet.append('"');

            // add onLoad callback if necessary
            if (this.onLoad.length() > 0) {
                StringUtils.substitutePlaceholder(frameSet, " onload=\"%1%\"", this.onLoad);
            } // if

            // close frameset tag
            frameSet.append('>');

            // output tag
            output.writeLine(frameSet.toString());

            // output contents of nonempty items
            for (final Enumeration all_items = items.elements();
                all_items.hasMoreElements(); ) {
                // Children are written one level deeper, so a child frameset with a single frame
                // is written in place without its own FRAMESET.
                final RepeatBlock frame = (RepeatBlock)all_items.nextElement();

                // output item contents
                frame.write(output, depth + 1);
            } // for

            // close frameset tag
            output.writeLine(indent + "</FRAMESET>");
        } // if
    } // write

} // FramesetElement

/*
 * end of file
 */
