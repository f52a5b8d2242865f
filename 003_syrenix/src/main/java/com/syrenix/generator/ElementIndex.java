/*
 * Maintains per-type name indexes of a style sheet's styles so that several sheets can be layered.
 * indexByKey fills the maps directly, linkDuplicates registers this sheet over maps that other
 * sheets have already filled and chains each style to the one it shadows through basedOn, and
 * removeFromIndexes undoes that registration.
 */
package com.syrenix.generator;

import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.ModelSource;
import com.syrenix.element.Style;
import com.syrenix.element.StyleSheet;

import java.util.HashMap;

public final class ElementIndex extends StyleSheet {

    ElementIndex(ModelSource source) {
        super(source);
    }

    public void accept(SyrenixTemplate template) {
        super.accept(template);
        
        // Tags each style with the accepted template's file path; the styles must be OrderedItem
        // instances.
        int i = this.count;
        while(--i >= 0) {
            ((OrderedItem) styles[i]).label = template.getFilePath();
        }
    }

    void indexByKey(HashMap[] indexMaps) {

        int i = this.count;
        Style style;
        String elName;
        HashMap map;
        
        // Walks from last to first, so among styles sharing a type and a name, the one at the
        // lowest index ends up in the map.
        while(--i >= 0) {
            style = styles[i];
            elName = style.getName();            
            map = indexMaps[style.getType()];
            map.put(elName, style);
        }
    }
    
    void linkDuplicates(HashMap[] indexMaps) {
        
        int i = this.count;
        Style style;
        String elName;
        HashMap map;
        Style basedStyle;
        
        while(--i >= 0) {
            style = styles[i];
            elName = style.getName();            
            map = indexMaps[style.getType()];
            
            basedStyle = (Style)map.get(elName);
            style.basedOn = basedStyle;
            // An inherited style takes over the entry, while a non-inherited duplicate only
            // records the older style.
            if (basedStyle == null || style.isInherited()) {
                map.put(elName, style);
            }
        }
    }
    
    void removeFromIndexes(HashMap[] indexMaps) {

        int i = -1;
        Style style;
        HashMap map;
        
        // Walks forward, the reverse of linkDuplicates, so duplicates within this sheet are
        // unlinked in the opposite order.
        while(++i < this.count) {
            style = styles[i];
            if (style.basedOn != null) {
                if (style.isInherited()) {
                    map = indexMaps[style.getType()];
                    map.put(style.getName(), style.basedOn);
                }
                style.basedOn = null;
            }
            else {
                map = indexMaps[style.getType()];
                map.remove(style.getName());
            }
        }
    }
}
