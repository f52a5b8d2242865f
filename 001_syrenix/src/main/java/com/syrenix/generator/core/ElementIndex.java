/*
 * Maintains a name index of template styles, with one HashMap per style type, in which a style can
 * shadow an earlier one of the same name and later be withdrawn. linkDuplicates() links each style
 * to the entry it shadows through parentStyle, and unindexElements() undoes that linking.
 */
package com.syrenix.generator.core;

import com.syrenix.template.Style;
import com.syrenix.template.StyleSheet;
import com.syrenix.template.SyreNixTemplate;
import com.syrenix.template.ModelFactory;

import java.util.HashMap;

public final class ElementIndex extends StyleSheet
{
    ElementIndex(ModelFactory factory)
    {
        super(factory);
    }

    public void visit(SyreNixTemplate template)
    {
        super.visit(template);

        // Each style is cast to LevelItem and labelled with the visited template's file path.
        for (int pos= this.count; --pos >= 0;)
            ((LevelItem) styles[pos]).label = template.getFilePath();
    }

    /**Update hashMap with the elements processed.
     * @param styleCache  collection to add the elements visited to
     */
    void indexElements(HashMap[] styleCache)
    {
        // Iterating from the end puts the lowest-index style of a name last, so that style ends up
        // in the map.
        for (int pos= count; --pos >=0;)
            {
            Style style = styles[pos];
            String name = style.getName();
            styleCache[style.getType()].put(name, style);
        }
    }

    void linkDuplicates(HashMap[] styleCache)
    {
        // Links each element to the one already indexed by the same name
        for (int pos=count -1; pos >= 0; --pos)
            {
            Style newItem = styles[pos];
            String name = newItem.getName();
            HashMap map = styleCache[newItem.getType()];
            Style oldItem = (Style) map.get(name);

            newItem.parentStyle = oldItem;

            // The new style takes over the map entry only when there was none or it is not
            // inherited. parentStyle keeps the old entry either way.
            if (oldItem == null || newItem.isNotInherited())
                map.put(name, newItem);
        }
    }

    void unindexElements(HashMap[] styleCache)
    {
        for (int pos=0; pos < count; ++pos)
            {
            Style dfn = styles[pos];

            // A style that had taken over its parent's entry puts the parent back. A style without
            // a parent is removed from the map.
            if (dfn.parentStyle != null)
                {
                if (dfn.isNotInherited())
                    styleCache[dfn.getType()].put(dfn.getName(), dfn.parentStyle);

                dfn.parentStyle = null;
            }
            else
                styleCache[dfn.getType()].remove(dfn.getName());
        }
    }
} // ElementIndex
