/*
 * Holds an ordered list of child template components between an open tag and a close tag, and
 * passes parsing, writing, events and initialization on to them in list order. addChild and
 * insertChild attach each new child with applyTo and then call broadcastSectionUpdate.
 * parseChildren reads children until a token hashes to endCode; parseSpecial and writeOpen are
 * hooks that do nothing here. cloneFor copies every child into a new group under the given
 * context.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;

import java.io.IOException;

public class GroupElement extends AbstractElement
{
    /** 개체의 자식 구성요소를 담는다. */
    protected SortableVector children = new SortableVector();

    /**
     * writeTo prints the tags verbatim, and parseChildren compares endCode with the hash of each
     * token it reads.
     */
    private String openTag, closeTag;
    private int    endCode;

    /**
     * 생성자.
     */
    public GroupElement(TemplateContext ctx, String openTag, String closeTag, int endCode)
    {
        super(ctx);
        this.openTag = openTag;
        this.closeTag = closeTag;
        this.endCode = endCode;
    }

    protected GroupElement(TemplateContext ctx, GroupElement other)
    {
        super(ctx);
        this.openTag = other.openTag;
        this.closeTag = other.closeTag;
        this.endCode = other.endCode;

        // Only the first size() slots of the backing array hold children, so the loop is bounded
        // by size() rather than the array length. Each copy is attached to the new group before it
        // is added.
        Object[] elements = other.children.getElementData();
        int count = other.children.size();
        for (int i = 0; i < count; i++)
        {
            TemplateComponent child = ((TemplateComponent) elements[i]).copy();
            child.applyTo(this);
            this.children.add(child);
        }
    }

    /**
     * The copy takes the context passed in here, not the original group's context.
     */
    public GroupElement cloneFor(TemplateContext ctx)
    {
        return new GroupElement(ctx, this);
    }

    public boolean matchesAll(ElementType type)
    {
        Object[] elements = this.children.getElementData();
        int count = this.children.size();
        for (int i = 0; i < count; i++)
        {
            // The loop stops at the first child that does not match, and an empty group returns
            // true.
            if (!((TemplateComponent) elements[i]).isMatching(type)) return false;
        }
        return true;
    }

    public SortableVector getChildren()
    {
        return children;
    }

    public boolean acceptsChild(TemplateComponent child)
    {
        // Acceptance depends only on whether the child matches this group's context type.
        return (child.isMatching(getContextType())) ? true : false;
    }

    public boolean insertChild(TemplateComponent child, int index)
    {
        try
        {
            // If adding at the index throws ArrayIndexOutOfBoundsException, a negative index puts
            // the child first and any other index appends it. For example, index 9 in a group of
            // three appends.
            children.add(index, child);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            if (index < 0)
                children.add(0, child);
            else
                children.add(child);
        }
        // On both paths the child is attached and notified only after it is in the list.
        child.applyTo(this);
        child.broadcastSectionUpdate();
        return true;
    }

    public boolean addChild(TemplateComponent child)
    {
        children.add(child);
        child.applyTo(this);
        child.broadcastSectionUpdate();
        return true;
    }

    public boolean removeChild(TemplateComponent child)
    {
        // Nothing is called on the child here; only the list entry is removed.
        return children.remove(child);
    }

    public int indexOfChild(TemplateComponent child)
    {
        return children.indexOf(child);
    }

    public int childCount()
    {
        return children.size();
    }

    public void handleEvent(int eventCode, Object[] params)
    {
        Object[] elements = this.children.getElementData();
        int count = this.children.size();
        for (int i = 0; i < count; i++)
        {
            ((TemplateComponent) elements[i]).handleEvent(eventCode, params);
        }
    }

    public void initialize() throws com.syrenix.api.SyreNixException
    {
        super.initialize();

        Object[] elements = this.children.getElementData();
        int count = this.children.size();
        for (int i = 0; i < count; i++)
        {
            TemplateComponent el = (TemplateComponent) elements[i];
            // Children that are already initialized are skipped, so a repeated call reaches only
            // new children; the group itself initializes first.
            if (!el.initialized) el.initialize();
        }
    }

    // --------------------------------------------------- 구문 분석

    public boolean parseSpecial(int tokenId, TemplateTokenizer tokenizer) throws
        TemplateException, IOException
    {
        // A subclass that returns true claims the token and parseChildren moves on; this class
        // claims none.
        return false;
    }

    public void writeOpen(AttributeWriter writer)
    {}

    // 그룹에 포함된 모든 자식 구성요소를 구문 분석한다.
    public void parseChildren(TemplateTokenizer tokenizer) throws TemplateException,
        IOException
    {
        String token;
        int tokenId;

        // 자식 항목 처리
        for (;;)
        {
            token = tokenizer.readToken();
            tokenId = ArrayUtil.hashKey(token);
            // The end tag is recognised by its hash alone, and the check runs before parseSpecial
            // sees the token.
            if (tokenId == endCode)
                break;  // 처리를 마친다.
            if (parseSpecial(tokenId, tokenizer))
                continue;   // 특수 구문을 처리한 경우

            TemplateComponent el = tokenizer.readNode(this, token);
            // Children read here go straight into the list, without the applyTo and
            // broadcastSectionUpdate calls that addChild makes.
            children.add(el);           // 자식 구성요소를 추가한다.
        }
    }

    public void writeTo(AttributeWriter writer)
    {
        // 그룹 시작
        writer.println(openTag);
        // Indenting after the open tag and outdenting before the close tag means only writeOpen
        // output and the children are indented.
        writer.indent();
        writeOpen(writer);

        // 자식 항목 저장
        Object[] elements = this.children.getElementData();
        int count = this.children.size();
        for (int i = 0; i < count; i++)
        {
            writer.writeComponent((TemplateComponent) elements[i]);
        }

        // 그룹 종료
        writer.outdent();
        writer.println(closeTag);
    }
}
