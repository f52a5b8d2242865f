/*
 * Models a frame set holding an ordered Vector of nested frames, along with an orientation and an
 * onload expression. Frames are created from the schema while reading, validated after the set's
 * own checks, and written after the set's own attributes in list order. Copies clone every frame.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FrameSet extends FrameElement {
    /**
     * An index into ORIENT_NAMES. toString shows 0 as columns and any other value as rows.
     */
    public int orientation = 0;
    public String onloadExpr = StringUtils.EMPTY;

    private Vector frames = new Vector();

    public FrameSet() {
    }

    protected FrameSet(FrameSet source) {
        super(source);

        orientation = source.orientation;
        onloadExpr = source.onloadExpr;
        Enumeration frm = source.frames.elements();

        while (frm.hasMoreElements()) {
            FrameElement child = (FrameElement)frm.nextElement();
            // Frames are cloned, so the copy and the source never share frame objects.
            frames.add(child.clone());
        }
    }

    public Object clone() {
        return new FrameSet(this);
    }

    public String toString() {
        return StringUtils.format("FRAMESET [%1%]",
                orientation == 0 ? "columns" : "rows");
    }

    public boolean isLeaf() {
        return true;
    }

    public boolean isEmpty() {
        return frames.isEmpty();
    }

    public Enumeration getFrames() {
        return frames.elements();
    }

    public void addFrame(FrameElement child) {
        frames.add(child);
    }

    public void removeFrame(FrameElement child) {
        frames.remove(child);
    }

    protected void validate() throws SyreNixException {
        super.validate();

        // Frames are validated in list order after the inherited checks; the first exception stops
        // the loop.
        for (Enumeration fs = frames.elements(); fs.hasMoreElements();) {
            FrameElement template = (FrameElement)fs.nextElement();
            template.validate();
        }
    }

    protected String getOpenTag() {
        return "<FRAMESET>";
    }

    protected String getCloseTag() {
        return "</FRAMESET>";
    }

    protected int getEndToken() {
        return -2051427082;
    }

    protected boolean readAttribute(int id, TemplateTokenizer input) throws TemplateException, IOException {
        switch (id) {
            case 1536913071:
                onloadExpr = input.readExpression();
                return true;

            case -2056392918:
                orientation = input.readEnum(TemplateConstants.ORIENT_NAMES);
                return true;

            // Both frame keywords build a frame from the schema, let it read its own body, and
            // append it, so frames keep their read order.
            case -502572083: {
                FrameElement child = input.getSchema().getHyphenation();
                child.readElement(input);
                frames.add(child);
                return true;
            }

            case 131763789: {
                FrameElement child = input.getSchema().getSize();
                child.readElement(input);
                frames.add(child);
                return true;
            }

            default:
                return super.readAttribute(id, input);
        }
    }

    protected void writeAttributes(TemplateDumpWriter out) {
        super.writeAttributes(out);

        // Orientation is always written, the onload expression only when it is not blank, and
        // frames come last.
        out.writeIndexedString(orientation, TemplateConstants.ORIENT_NAMES, "LAYOUT");

        if (StringUtils.isNotBlank(onloadExpr)) {
            out.writeQuoted(onloadExpr, "ONLOAD_EXPR");
        }

        Enumeration frm = getFrames();

        while (frm.hasMoreElements()) {
            FrameElement child = (FrameElement)frm.nextElement();
            child.writeElement(out);
        }
    }
}
