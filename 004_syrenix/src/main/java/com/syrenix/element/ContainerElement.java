/*
 * Holds an ordered list of child components, parses them from template text until a fixed end
 * keyword, and writes them between an open tag line and a close tag line with extra indentation.
 * addChild, insertChild and replaceChild attach each child and notify it, removeChild only drops
 * it from the list, and events and resolution are passed down to the children. The copy
 * constructor copies each child with copy() and attaches the copy to the new container.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ObjectList;

import java.io.IOException;

public class ContainerElement extends NestedElement {
    /**
     * The live list, also returned by getChildList. Loops here read getElements() but stop at
     * size(), not at the array length.
     */
    protected ObjectList children = new ObjectList();

    private String openTag;
    private String closeTag;
    private int endToken;

    public ContainerElement(TemplateParseContext parser, String open, String close, int end) {
        super(parser);
        openTag = open;
        closeTag = close;
        endToken = end;
    }

    protected ContainerElement(TemplateParseContext parser, ContainerElement source) {
        super(parser);

        openTag = source.openTag;
        closeTag = source.closeTag;
        endToken = source.endToken;

        Object[] elements = source.children.getElements();
        int length = source.children.size();

        for (int i = 0; i < length; i++) {
            TemplateComponent node = ((TemplateComponent)elements[i]).copy();
            // Each copied child is attached to the new container, not to the source it was copied
            // from.
            node.attachTo(this);
            children.add(node);
        }
    }

    public ContainerElement copyFor(TemplateParseContext parser) {
        return new ContainerElement(parser, this);
    }

    public boolean matchesAll(ElementType type) {
        // Returns true for an empty container.
        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++) {
            TemplateComponent node = (TemplateComponent)elements[i];
            if (!node.acceptsMatch(type)) {
                return false;
            }
        }

        return true;
    }

    public ObjectList getChildList() {
        return children;
    }

    public boolean matchesWith(TemplateComponent item) {
        return item.acceptsMatch(getType());
    }

    public void insertChild(int index, TemplateComponent child) {
        // An index the list rejects is clamped: a negative index adds the child at the front, and
        // a too-large one appends it. For example, index 10 on a three-child list appends.
        try {
            children.add(index, child);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (index < 0) {
                children.add(0, child);
            } else {
                children.add(child);
            }
        }
        // Attach, then notifyResolved; addChild and replaceChild use the same order.
        child.attachTo(this);
        child.notifyResolved();
    }

    public void addChild(TemplateComponent child) {
        children.add(child);
        child.attachTo(this);
        child.notifyResolved();
    }

    public boolean replaceChild(TemplateComponent oldChild, TemplateComponent newChild) {
        int index = children.indexOf(oldChild);

        if (index >= 0) {
            // The old child is not detached here. An absent oldChild returns false and leaves
            // newChild unattached.
            children.set(index, newChild);
            newChild.attachTo(this);
            newChild.notifyResolved();
            return true;
        } else {
            return false;
        }
    }

    public boolean removeChild(TemplateComponent child) {
        // Only the list changes; the child keeps its parent reference.
        return children.remove(child);
    }

    public int indexOfChild(TemplateComponent child) {
        return children.indexOf(child);
    }

    public int childCount() {
        return children.size();
    }

    public void handleEvent(int eventType, Object[] params) {
        // Each direct child gets the same event. The container does nothing with it itself.
        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++) {
            TemplateComponent node = (TemplateComponent)elements[i];
            node.handleEvent(eventType, params);
        }
    }

    public void resolve() throws SyreNixException {
        // Resolves itself first, then only children not yet resolved, so repeated calls skip
        // finished children.
        super.resolve();

        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++) {
            TemplateComponent node = (TemplateComponent)elements[i];
            if (!node.resolved) {
                node.resolve();
            }
        }
    }

    public boolean readSpecial(int keyword, TemplateTokenizer input) throws TemplateException, IOException {
        return false;
    }

    public void writeOpenExtras(TemplateDumpWriter out) {
    }

    public void readChildren(TemplateTokenizer input) throws TemplateException, IOException {
        int keyword;
        // readSpecial gets each keyword first. Otherwise parseRule builds a child with this
        // container as its parent, and the child is added with add rather than addChild.
        while ((keyword = input.readKeyword()) != endToken) {
            if (!readSpecial(keyword, input)) {
                TemplateComponent child = input.parseRule(this, keyword);
                children.add(child);
            }
        }
    }

    public void writeHtml(TemplateDumpWriter out) {
        // Open tag, then extras and children one level deeper, then the close tag at the original
        // indent.
        out.writeLine(openTag);

        out.increaseIndent();
        writeOpenExtras(out);

        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++) {
            TemplateComponent node = (TemplateComponent)elements[i];
            out.writeNode(node);
        }

        out.decreaseIndent();
        out.writeLine(closeTag);
    }
}
