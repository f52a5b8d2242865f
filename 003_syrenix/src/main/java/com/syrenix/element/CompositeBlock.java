/*
 * A template block that owns an ordered list of child components and writes them between an open
 * and a close marker. Children enter through addChild or insertChild, which also set the child's
 * parent and call onAttached. They can also enter through parseChildren, which keeps taking tokens
 * from the reader until endToken. The copy constructor copies each child and points it at the new
 * block, and validate, notifyChildren and writeTo walk the list front to back.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.SortableVector;

import java.io.IOException;

public class CompositeBlock extends NestedElement {
    /**
     * Loops take the array from getElementData() and read it only up to size(), the count of real
     * children.
     */
    protected SortableVector children = new SortableVector();

    private String openMarker;
    private String closeMarker;
    private int endToken;

    public CompositeBlock(final Copyable src, final String aOpenMarker,
                          final String aCloseMarker, final int aEndToken) {
        super(src);
        openMarker = aOpenMarker;
        closeMarker = aCloseMarker;
        endToken = aEndToken;
    }

    protected CompositeBlock(final Copyable src, final CompositeBlock cp) {
        super(src);
        openMarker = cp.openMarker;
        closeMarker = cp.closeMarker;
        endToken = cp.endToken;
        // Each child is replaced by its copy(), and that copy's parent is set to the new block.
        final Object[] array = cp.children.getElementData();
        final int size = cp.children.size();
        for (int i = 0; i < size; ++i) {
            final TemplateComponent child = ((TemplateComponent)array[i]).copy();
            child.setParentContainer(this);
            children.add(child);
        }
    }

    public CompositeBlock copyWith(final Copyable src) {
        return new CompositeBlock(src, this);
    }

    /**
     * True for an empty list; otherwise it stops at the first child whose matchesType fails.
     */
    public boolean matchesAll(final DocElementType elementType) {
        final Object[] array = children.getElementData();
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            if (!((TemplateComponent)array[i]).matchesType(elementType)) {
                return false;
            }
        }
        return true;
    }

    public SortableVector getChildList() {
        return children;
    }

    public boolean acceptsChild(final TemplateComponent child) {
        return child.matchesType(getElementType());
    }

    /**
     * The child's parent link and onAttached are set only after the child is in the list,
     * whichever index it finally got.
     */
    public void insertChild(final TemplateComponent child, final int n) {
        try {
            children.add(n, child);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // out-of-range index: put the child at the nearest end
            if (n < 0) {
                children.add(0, child);
            }
            else {
                children.add(child);
            }
        }
        child.setParentContainer(this);
        child.onAttached();
    }

    public void addChild(final TemplateComponent child) {
        children.add(child);
        child.setParentContainer(this);
        child.onAttached();
    }

    /**
     * Only takes the child out of the list; the child's parent link is not reset here.
     */
    public boolean removeChild(final TemplateComponent child) {
        return children.remove(child);
    }

    public int indexOfChild(final TemplateComponent child) {
        return children.indexOf(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public void notifyChildren(final int n, final Object[] array) {
        final Object[] childArray = children.getElementData();
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            ((TemplateComponent)childArray[i]).notifyChildren(n, array);
        }
    }

    /**
     * Runs the inherited check first, then validates only children whose validated flag is still
     * false, so a child already validated is not checked again.
     */
    public void validate() throws SyreNixException {
        super.validate();
        final Object[] array = children.getElementData();
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            final TemplateComponent child = (TemplateComponent)array[i];
            if (!child.validated) {
                child.validate();
            }
        }
    }

    /**
     * Default hook for parseChildren: returning false makes every token start a child block. An
     * override returns true for tokens it consumed itself.
     */
    public boolean parseToken(final int n, final ElementReader reader) throws TemplateException, IOException {
        return false;
    }

    public void writeAttributes(final ConfigWriter writer) {
    }

    /**
     * Stops when the reader yields endToken. readBlock receives this block as the container, and
     * the child is appended directly without the setParentContainer and onAttached calls that
     * addChild makes.
     */
    public void parseChildren(final ElementReader reader) throws TemplateException, IOException {
        int token;
        while ((token = reader.nextToken()) != endToken) {
            if (!parseToken(token, reader)) {
                final TemplateComponent child = reader.readBlock(this, token);
                children.add(child);
            }
        }
    }

    /**
     * Attributes come before the children inside the indented part; indent and unindent must stay
     * paired so the close marker lines up with the open marker.
     */
    public void writeTo(final ConfigWriter writer) {
        writer.writeLine(openMarker);
        writer.indent();
        writeAttributes(writer);
        final Object[] array = children.getElementData();
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            writer.writeElement((TemplateComponent)array[i]);
        }
        writer.unindent();
        writer.writeLine(closeMarker);
    }
}
