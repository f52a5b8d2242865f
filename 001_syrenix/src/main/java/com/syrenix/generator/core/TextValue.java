/*
 * Supplies the fixed text of a text item as content. getText() returns that text, or null when it
 * is empty, and setup() only initializes the helper that compiles its conditional expressions.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.ListMarker;
import com.syrenix.template.TextItem;

public final class TextValue extends TextItem
    implements ContentProvider
{
    public TextValue(KitGenerator owner)
    { valueHelper = new ValueTest(owner, this); }


/* QueryGOMElement
/*****************/

    public QueryElement getRenderer()
        { return valueHelper; }

    public void setup()
        throws SyreNixException
    {
        // Setup is skipped when isEnabledFlag() is true.
        if (isEnabledFlag())
        return;


        super.setup();

        // Compile conditional expressions
        valueHelper.initialize();
    }


/* Public methods
/*****************/

    public final boolean hasContent()
        { return true; }

    /**
     * Unlike FormattedValue, this content always reports true here.
     */
    public final boolean isEmpty()
        { return true; }

    public final boolean usesNodeCopy(GeneratorContextImpl ictx)
        { return false; }

    public final ListMarker getSeparator()
        { return null; }


    public String getText(GeneratorContextImpl ictx)
    {
    String user = getText();
        return (user.length() > 0) ? user: null;
    }


    /**
     * Always returns null rather than an array, even when the item has text.
     */
    public String[] getTextLines(GeneratorContextImpl ictx)
        { return null; }

/* Private
/**********/

    private ValueTest valueHelper;
}
