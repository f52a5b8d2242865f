/*
 * A stock section that owns a TemplateOutputSettings bound to itself. It passes events and
 * attributes to the settings as well as to the parent, and typeName shows the settings' resolved
 * file. The child types allowed in each row come from a fixed table.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class ListItem extends StockSection {
    private TemplateOutputSettings handler;

    public ListItem() {
        handler = new TemplateOutputSettings(this);
    }

    private ListItem(ListItem otr) {
        super(otr);
        // The copy gets its own settings object, built from the source's settings and bound to the
        // new item.
        handler = new TemplateOutputSettings(this, otr.handler);
    }

    public TemplateOutputSettings getHandler() {
        return handler;
    }

    public int getKind() {
        return 12;
    }

    protected String typeName() {
        String file = handler.getResolvedFile();
        // When no file is resolved, the name shows the parent's type name followed by '???'.
        return StringUtils.format("%1% '%2%'", super.typeName(),
                file != null ? file : "???");
    }

    public int getComponentType() {
        return 5;
    }

    public TemplateComponent copy() {
        return new ListItem(this);
    }

    //allowed child types, one entry per row
    private final static int[][] ROWS = {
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
        // Valid rows are 0 to 19; any other value throws ArrayIndexOutOfBoundsException.
        return ROWS[row];
    }

    public void handleEvent(int reason, Object[] values) {
        super.handleEvent(reason, values);
        handler.handleEvent(reason, values);
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        // The settings object gets first claim on each key; only the keys it declines reach the
        // parent.
        if (handler.applyProperty(pos, tk)) {
            return true;
        }

        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        // The settings' properties are written ahead of the parent's attributes.
        handler.writeProperties(at);
        super.writeAttributes(at);
    }

}
