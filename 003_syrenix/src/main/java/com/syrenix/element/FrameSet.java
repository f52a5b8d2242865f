/*
 * A frame container holding child frames and nested frame sets in order, plus a layout choice that
 * prints as columns for 0 and as rows for any other value. While reading, readField builds
 * children through the reader's factory and appends them. writeFields writes the inherited fields,
 * then the layout, then each child in list order. The copy constructor clones every child, and
 * checkValid checks the set itself before each child.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FrameSet extends FrameElement {
    public int layoutType;
    private Vector frames;

    public FrameSet() {
        layoutType = 0;
        frames = new Vector();
    }

    /**
     * The fields are reset and then filled from frameSet; the copy gets its own list, and each
     * child goes through clone().
     */
    protected FrameSet(final FrameSet frameSet) {
        super(frameSet);
        layoutType = 0;
        frames = new Vector();
        layoutType = frameSet.layoutType;
        final Enumeration<FrameElement> elements = frameSet.frames.elements();
        while (elements.hasMoreElements()) {
            final FrameElement frame = elements.nextElement();
            frames.add(frame.clone());
        }
    }

    public Object clone() {
        return new FrameSet(this);
    }

    public String toString() {
        return StringUtils.format("FRAMESET [%1%]", (layoutType == 0) ? "columns" : "rows");
    }

    public boolean isContainer() {
        return true;
    }

    public boolean hasNoChildren() {
        return frames.isEmpty();
    }

    public Enumeration getChildElements() {
        return frames.elements();
    }

    /**
     * There is no duplicate check; removeChild drops the first equal entry, as Vector.remove does.
     */
    public void addChild(final FrameElement frame) {
        frames.add(frame);
    }

    public void removeChild(final FrameElement frame) {
        frames.remove(frame);
    }

    /**
     * Nested frame sets are checked recursively through each child's checkValid, and the first
     * exception thrown stops the walk.
     */
    protected void checkValid() throws SyreNixException {
        super.checkValid();
        final Enumeration<FrameElement> elements = frames.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().checkValid();
        }
    }

    protected String getOpenTag() {
        return "<FRAMESET>";
    }

    protected String getCloseTag() {
        return "</FRAMESET>";
    }

    protected int getTypeId() {
        return -2051427082;
    }

    /**
     * Three field ids are handled here. One reads a frame made by createFrame, another a nested
     * frame set made by createFrameSet, both appended in reading order, and the third reads the
     * layout with readChoice over Constants.LAYOUT_TYPES. Any other id goes to the superclass.
     */
    protected boolean readField(final int n, final ElementReader reader) throws TemplateException, IOException {
        switch (n) {
            case 131763789: {
                final FrameElement frame = reader.getFactory().createFrame();
                frame.readFrom(reader);
                frames.add(frame);
                return true;
            }
            case -502572083: {
                final FrameElement frameSet = reader.getFactory().createFrameSet();
                frameSet.readFrom(reader);
                frames.add(frameSet);
                return true;
            }
            case -2056392918: {
                layoutType = reader.readChoice(Constants.LAYOUT_TYPES);
                return true;
            }
            default: {
                return super.readField(n, reader);
            }
        }
    }

    /**
     * Children are written after the layout and in list order, which is the order readField
     * appended them.
     */
    protected void writeFields(final ConfigWriter writer) {
        super.writeFields(writer);
        writer.writeChoice(layoutType, Constants.LAYOUT_TYPES, "LAYOUT");
        final Enumeration childElements = getChildElements();
        while (childElements.hasMoreElements()) {
            final FrameElement frame = (FrameElement)childElements.nextElement();
            frame.writeFrame(writer);
        }
    }
}
