/*
 * Holds a layout value and an ordered list of child frame elements, and runs each operation over
 * that list recursively. When parsing, parseAttribute reads the layout or builds a child through
 * the tokenizer's factory and appends it. validate, writeConditions and the copy constructor then
 * visit the children in list order. The layout is 0 for a column arrangement and any other value
 * for rows.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 프레임 개체의 그룹화를 위한 컨테이너 클래스.
 */
public class FrameSet extends FrameElement
{
    // 프레임요소 배치 방식
    // FRAMESET 요소에서 내부 프레임을 어떤 방식으로 배치할 것인지를 나타내는 값을 저장한다.
    // 0이면 열(columns), 그 외에는 행(rows) 배치이다.
    public int layoutKind = 0;

    /** 개체의 자식 FRAME 개체를 모두 담는다. */
    private Vector frames = new Vector();

    /** 생성자 */
    public FrameSet()
    {
    }

    protected FrameSet(FrameSet other)
    {
        super(other);
        this.layoutKind = other.layoutKind;

        // Each child is cloned, so the copy and the original share no frame objects and changing
        // one list leaves the other alone.
        Enumeration iter = other.frames.elements();
        while (iter.hasMoreElements())
        {
            FrameElement el = (FrameElement) iter.nextElement();
            this.frames.add(el.clone());
        }
    }

    public Object clone()
    {
        return new FrameSet(this);
    }

    public String toString()
    {
        return StringUtils.format("FRAMESET [%1%]",
            this.layoutKind == 0 ? "columns" : "rows");
    }

    public boolean isContainer()
    {
        return true;
    }

    public boolean isEmpty()
    {
        return frames.isEmpty();
    }

    public Enumeration getFrames()
    {
        return frames.elements();
    }

    public void addFrame(FrameElement child)
    {
        frames.add(child);
    }

    public void removeFrame(FrameElement child)
    {
        frames.remove(child);
    }

    protected void validate() throws com.syrenix.api.SyreNixException
    {
        super.validate();

        Enumeration iter = frames.elements();
        while (iter.hasMoreElements())
        {
            FrameElement el = (FrameElement) iter.nextElement();
            // The frameset validates itself through super before its children, which are then
            // validated in list order.
            el.validate();
        }
    }

    protected String getStartTag()
    {
        return "<FRAMESET>";
    }

    protected String getEndTag()
    {
        return "</FRAMESET>";
    }

    protected int getEndTokenId()
    {
        return -2051427082;
    }

    protected boolean parseAttribute(int tokenId, TemplateTokenizer tokenizer)
        throws TemplateException, IOException
    {
        switch (tokenId)
        {
            case -2056392918:
                // The layout is read as an index into orientationNames; 0 is the value toString
                // reports as columns.
                this.layoutKind = tokenizer.readEnum(TemplateConstants.orientationNames);
                return true;

            case 131763789:
            {
                // Both child branches work the same way: they create a new element from the
                // tokenizer's factory, let it parse its own content up to its end token, and
                // append it. The only difference is which factory method is called.
                FrameElement frame = tokenizer.getFactory().createGroup();
                frame.parseChildren(tokenizer);
                this.frames.add(frame);
                return true;
            }

            case -502572083:
            {
                FrameElement subSet = tokenizer.getFactory().createPart();
                subSet.parseChildren(tokenizer);
                this.frames.add(subSet);
                return true;
            }

            default:
                return super.parseAttribute(tokenId, tokenizer);
        }
    }

    protected void writeConditions(AttributeWriter writer)
    {
        super.writeConditions(writer);

        // The layout is written before any child, and each child then writes itself as a nested
        // element in list order.
        writer.writeEnum(this.layoutKind, TemplateConstants.orientationNames,
            "LAYOUT");

        Enumeration iter = getFrames();
        while (iter.hasMoreElements())
        {
            FrameElement frame = (FrameElement) iter.nextElement();
            frame.writeElement(writer);
        }
    }
}
