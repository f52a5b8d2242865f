/*
 * A stock section that owns a StockSectionRef bound to itself and passes its lifecycle on to it.
 * Events, initialization, and reading and writing attributes all go to both the parent and the
 * reference, and matching and resolution also depend on the reference. The child types allowed in
 * each row come from a fixed table indexed by row.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;

import java.io.IOException;

public class GridItem extends StockSection {
    private StockSectionRef editor;

    public GridItem() {
        editor = new StockSectionRef(this);
    }

    private GridItem(GridItem otr) {
        super(otr);
        // The copy builds a new reference for itself from the source's reference, so the copy and
        // the original do not hold the same reference object.
        editor = new StockSectionRef(this, otr.editor);
    }

    public StockSectionRef getEditor() {
        return editor;
    }

    public int getKind() {
        return 11;
    }

    protected String typeName() {
        return new StringBuffer().append(super.typeName()).append(' ')
                .append(editor.toString()).toString();
    }

    public int getComponentType() {
        return 4;
    }

    public TemplateComponent copy() {
        return new GridItem(this);
    }

    public boolean isMatching(ElementType item) {
        // An item matches only if both the parent's test and the reference's test pass.
        if (!super.isMatching(item)) return false;

        if (!editor.matches(item)) return false;

        return true;
    }

    public boolean isResolved() {
        // Without a context type the item counts as unresolved, whatever state the reference is
        // in.
        if (getContextType() == null) {
            return false;
        }
        return editor.isValid();
    }

    //allowed child types, one entry per row
    private final static int[][] RULES = {
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_PARS_OR_TEXT_PAR,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_TEXT,
        ElementTypes.TYPES_PARS_OR_TEXT_PAR,
        ElementTypes.TYPES_PARS_OR_TEXT_PAR,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_LIST_ITEM,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_LIST_ITEM_DELIMITED,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE,
        ElementTypes.TYPES_NONE
    };

    public int[] getChildTypes(int row) {
        // The table has 20 entries, so row must be between 0 and 19; any other value throws
        // ArrayIndexOutOfBoundsException.
        return RULES[row];
    }

    public void handleEvent(int reason, Object[] values) {
        super.handleEvent(reason, values);
        editor.handleEvent(reason, values);
    }

    public void initialize() throws SyreNixException {
        super.initialize();
        // The reference is resolved only after the parent's initialization has completed without
        // throwing.
        editor.resolve();
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        // The reference gets first claim on each attribute key; the parent sees only the keys the
        // reference declines.
        if (editor.readAttribute(pos, tk)) {
            return true;
        }

        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        super.writeAttributes(at);
        editor.writeAttributes(at);
    }

}
