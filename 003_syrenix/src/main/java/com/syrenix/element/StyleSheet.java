/*
 * Keeps a growable, ordered array of styles plus a map from each style's key (getExtra) to the
 * style. It also tracks the locked normal paragraph style and the locked default character style.
 * ensureDefaults makes sure one locked style of each of those kinds exists and adds a Hyperlink
 * character style when none exists, creating missing styles from a StyleSource. renumber rewrites
 * keys in sorted order, readStyles clears, reads and then restores defaults, and writeStyles emits
 * the sorted list. Label lookups scan the array, while key lookups use the map.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.awt.Color;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class StyleSheet
{
    private static final String NORMAL_STYLE_NAME = "Normal";
    private static final String DEFAULT_FONT_NAME = "Default Paragraph Font";
    private static final String HYPERLINK_NAME = "Hyperlink";
    /**
     * Only the first count slots are in use.
     */
    protected Style styles[];
    protected int count;
    /**
     * Keys come from getExtra and are set in add, renumber and the constructors. remove drops an
     * entry by its value.
     */
    private HashMap stylesByKey;
    /**
     * The locked kind-0 style, or null until ensureDefaults or the copying constructors set it.
     */
    private Style normalStyle;
    private Style defaultCharStyle;
    
    public StyleSheet()
    {
        count = 0;
        normalStyle = null;
        defaultCharStyle = null;
        styles = new Style[16];
        stylesByKey = new HashMap();
    }

    public StyleSheet(StyleSource modelsource)
    {
        count = 0;
        normalStyle = null;
        defaultCharStyle = null;
        styles = new Style[16];
        stylesByKey = new HashMap();
        ensureDefaults(modelsource);
    }

    /**
     * The new sheet refers to the same Style objects. Its array is sized exactly to count, so the
     * first add grows it by 16.
     */
    protected StyleSheet(StyleSheet target)
    {
        count = 0;
        normalStyle = null;
        defaultCharStyle = null;
        count = target.count;
        styles = new Style[count];
        stylesByKey = new HashMap(target.stylesByKey);
        for(int i1 = count; --i1 >= 0;)
           styles[i1] = target.styles[i1];

        normalStyle = target.normalStyle;
        defaultCharStyle = target.defaultCharStyle;
    }

    /**
     * Used by clone: each style is cloned and added, so the map is rebuilt from the copies' keys.
     * Locked originals mark their copies locked and make them the normal (kind 0) or default
     * character (kind 1) style. When several locked styles share a kind, the last one wins.
     */
    private StyleSheet(Style source[], int total)
    {
        count = 0;
        normalStyle = null;
        defaultCharStyle = null;
        styles = new Style[source.length];
        stylesByKey = new HashMap();
        for(int i1 = 0; i1 < total; i1++)
        {
            Style ctlstyle = source[i1];
            Style copy = (Style)ctlstyle.clone();
            add(copy);
            if(ctlstyle.isLocked())
            {
                copy.setLocked(true);
                switch(ctlstyle.getKind())
                {
                case 0: // '\0'
                    normalStyle = copy;
                    break;
                case 1: // '\001'
                    defaultCharStyle = copy;
                    break;
                }
            }
        }
    }

    public Object clone()
    {
        return new StyleSheet(styles, count);
    }

    /**
     * Returns an iterator over a separate Vector, so later changes to the sheet do not affect it.
     * Passing true sorts by Style's natural order.
     */
    public Iterator styleIterator(boolean flag)
    {
        Vector ctlstyle = new Vector(count);
        for(int i = 0; i < count; i++)
            ctlstyle.add(styles[i]);

        if(flag)
        {
            Collections.sort(ctlstyle);
        }
        return ctlstyle.iterator();
    }

    /**
     * Always sorted, unlike styleIterator with false.
     */
    public Iterator iteratorByType(int type){
        Vector vector = new Vector(count);
        for(int i = 0; i < count; i++)
        {
            Style style = styles[i];
            if(style.getKind() == type)
                vector.add(style);
        }

        Collections.sort(vector);
        return vector.iterator();
    }


    public int size()
    {
        return count;
    }

    /**
     * Grows by 16 slots when full. For example, a 16-slot array holding 16 styles becomes 32 slots
     * before the 17th style is stored.
     */
    public void add(Style style)
    {
        if(styles.length == count)
        {
            Style[] newArray = new Style[styles.length + 16];
            System.arraycopy(styles, 0, newArray, 0, count);
            styles = newArray;
        }
        styles[count++] = style;
        // The map key is getExtra(). A second style with the same key replaces the first in
        // the map, but both stay in the array.
        stylesByKey.put(style.getExtra(), style);
    }

    /**
     * Removes only the first occurrence, matched by identity, and shifts the later entries left.
     */
    public void remove(Style style){
        for(int i = 0; i < count;)
        {
            if(styles[i++] != style)
                continue;
            // i already points past the match. For example, removing index 1 of 4 copies indexes 2
            // and 3 down to 1 and 2.
            System.arraycopy(styles, i, styles, i - 1, count - i);
            count--;
            stylesByKey.values().remove(style);
            break;
        }

    }

    /**
     * Out-of-range indexes are ignored. If the replaced style was the normal or default character
     * style, the new style takes that role.
     */
    public void set(int i, Style style)
    {
        if(i < 0 || i >= count)
        {
            return;
        } else
        {
            Style old = styles[i];
            styles[i] = style;
            if(normalStyle == old)
                normalStyle = style;
            if(defaultCharStyle == old)
                defaultCharStyle = style;
            return;
        }
    }

    /**
     * Searches by identity from the end, so with duplicates the last index is returned. Returns -1
     * when the style is absent.
     */
    public int indexOf(Style style)
    {
        for(int i = count; --i >= 0;)
            if(styles[i] == style)
                return i;

        return -1;
    }

    /**
     * Nulls the used slots so the array holds no references, while its capacity stays the same.
     */
    public void clear()
    {
        for(int i = count; --i >= 0;)
            styles[i] = null;

        count = 0;
        stylesByKey.clear();
        normalStyle = null;
        defaultCharStyle = null;
    }

    public Style getByKey(String ctlstyle)
    {
        return (Style)stylesByKey.get(ctlstyle);
    }

    /**
     * Looks the key up in the map and then filters by kind. A style stored under that key with
     * another kind gives null.
     */
    public Style getByKeyAndType(Object name, int type)
    {
        Style style = (Style)stylesByKey.get(name);
        return style != null && style.getKind() == type ? style : null;
    }

    /**
     * A null name returns null without scanning. The scan runs from the end, so with duplicate
     * keys the last added style is found.
     */
    public Style findByName(String name)
    {
        if(name != null)
        {
            for(int i = count; --i >= 0;)
            {
                Style style = styles[i];
                // Matches getExtra(), not getName().
                if(name.equals(style.getExtra()))
                    return style;
            }

        }
        return null;
    }

    /**
     * Matches by display name. The name must not be null when the sheet holds any style, since
     * equals is called on it.
     */
    public Style findByLabel(String name){
        for(int i = count; --i >= 0;)
        {
            Style style = styles[i];
            if(name.equals(style.getName()))
                return style;
        }

        return null;
    }

    public Style getByNameAndType(String name, int type){
        Style style = findByLabel(name);
        return style != null && style.getKind() == type ? style : null;
    }

    public Style findParagraphStyle(String name){
        Style style = findByLabel(name);
        return style != null && style.getKind() == 0 ? style : null;
    }

    public Style findCharacterStyle(String name){
        Style style = findByLabel(name);
        return style != null && style.getKind() == 1 ? style : null;
    }

    public Style getDefaultStyle(){
        return normalStyle;
    }

    /**
     * Only an existing paragraph style can become normal. The previous normal style is unlocked,
     * so exactly one normal style stays locked. An unknown name leaves everything unchanged.
     */
    public void setNormalStyle(String name)
    {
        Style style = findParagraphStyle(name);
        if(style != null)
        {
            if(normalStyle != null)
                normalStyle.setLocked(false);
            style.setLocked(true);
            normalStyle = style;
        }
    }

    public Style getDefaultCharStyle(){
        return defaultCharStyle;
    }

    public Style getHyperlinkStyle(){
        return findCharacterStyle("Hyperlink");
    }

    void ensureDefaults(StyleSource modelsource)
    {
        normalStyle = null;
        defaultCharStyle = null;
        // Keeps the first locked style of kind 0 and of kind 1, and continue skips unlocking them.
        // Every other locked style, including later duplicates and locked styles of other kinds,
        // is unlocked.
        for(int i = 0; i < count; i++)
        {
            Style ctlstyle = styles[i];
            if(ctlstyle.isLocked())
            {
                switch(ctlstyle.getKind())
                {
                case 0: // '\0'
                    if(normalStyle == null)
                    {
                        normalStyle = ctlstyle;
                        continue;
                    }
                    break;

                case 1: // '\001'
                    if(defaultCharStyle == null)
                    {
                        defaultCharStyle = ctlstyle;
                        continue;
                    }
                    break;
                }
                ctlstyle.setLocked(false);
            }
        }

        // An existing paragraph style named Normal is promoted first. A new one is created from
        // the source and added only when none exists.
        if(normalStyle == null)
        {
            Style normal = findParagraphStyle("Normal");
            if(normal == null)
            {
                normal = modelsource.getStyleProps();
                normal.setKind(0);
                normal.setName("Normal");
                add(normal);
            }
            normal.setLocked(true);
            normalStyle = normal;
        }
        if(defaultCharStyle == null)
        {
            Style defaultFont = findCharacterStyle("Default Paragraph Font");
            if(defaultFont == null)
            {
                defaultFont = modelsource.getStyleProps();
                defaultFont.setKind(1);
                defaultFont.setName("Default Paragraph Font");
                add(defaultFont);
            }
            defaultFont.setLocked(true);
            defaultCharStyle = defaultFont;
        }
        // Hyperlink is created only when missing, with blue set on one property and true on
        // another. It is neither locked nor kept in a field, so getHyperlinkStyle finds it by name
        // each time.
        Style hyperlink = findCharacterStyle("Hyperlink");
        if(hyperlink == null){
            hyperlink = modelsource.getStyleProps();
            hyperlink.setKind(1);
            hyperlink.setName("Hyperlink");
            ValueResolver ai = hyperlink.getProps();
            ai.setValue(0x2300001, Color.blue);
            ai.setBoolValue(0x2200001, true);
            add(hyperlink);
        }
    }

    /**
     * Blank input becomes Style. A taken name has its trailing digits split off and incremented
     * until the name is free. For example, with Heading2 and Heading3 taken, Heading2 gives base
     * Heading at 2 and returns Heading4. Body becomes Body1, and digits too long for an int
     * restart at 0.
     */
    public String uniqueName(String s)
    {
        String keyName = s.trim();
        if (keyName.length() == 0){
            keyName = "Style";
        }
        if(findByLabel(keyName) != null)
        {
            int i = keyName.length();
            while(--i >= 0 && Character.isDigit(keyName.charAt(i))){
            }
            i++;
            String s1 = keyName.substring(0, i);
            int stateInfoTotal = 0;
            try{
                stateInfoTotal = Integer.parseInt(keyName.substring(i));
            }catch(NumberFormatException numberformatexception){
            }
            do
                keyName = (new StringBuffer()).append(s1).append(String.valueOf(++stateInfoTotal)).toString();
            while(findByLabel(keyName) != null);
        }
        return keyName;
    }

    /**
     * Walks the styles in sorted order, giving paragraph styles keys s1, s2 and so on and
     * character styles keys cs1, cs2 and so on, then rebuilds the map from these keys.
     */
    public void renumber(){
        stylesByKey.clear();
        int paragraphStyleCount = 0;
        int otherStyleCount = 0;
        for(Iterator iterator = styleIterator(true); iterator.hasNext();)
        {
            Style ctlstyle = (Style)iterator.next();
            String newKey = null;
            switch(ctlstyle.getKind())
            {
            case 0: // '\0'
                newKey = (new StringBuffer()).append("s").append(String.valueOf(++paragraphStyleCount)).toString();
                ctlstyle.setExtra(newKey);
                break;

            case 1: // '\001'
                newKey = (new StringBuffer()).append("cs").append(String.valueOf(++otherStyleCount)).toString();
                ctlstyle.setExtra(newKey);
                break;
            }
            stylesByKey.put(newKey, ctlstyle);
        }
    }

    void notifyChanged(int event, Object args[]){
        // Passes the event to each style in array order.
        for(int total = 0; total < count; total++)
            styles[total].fillProperties(event, args);
    }

    public void initFrom(DocTemplate template){
    }

    public void initFrom(StyleSource parentTemplate){
        ensureDefaults(parentTemplate);
    }

    void readStyles(TemplateTokenizer templateparser)
        throws TemplateException, IOException
    {
        clear();
        // The schema supplies each new style object.
        StyleSource modelsource = templateparser.getSchema();
        // Each token up to the end token creates one style that reads that token. clear() first
        // and ensureDefaults() afterwards rebuild the linked styles.
        for(int i; (i = templateparser.readKeyword()) != -1922608951;)
        {
            Style ctlstyle = modelsource.getStyleProps();
            ctlstyle.readFields(i, templateparser);
            add(ctlstyle);
        }
        ensureDefaults(modelsource);
    }

    /**
     * Writes the styles in sorted order between STYLES tags, one indentation level deeper.
     */
    void writeStyles(TemplateDumpWriter templatewriter){
        templatewriter.writeLine("<STYLES>");
        templatewriter.increaseIndent();
        for(Iterator iterator = styleIterator(true); iterator.hasNext();)
        {
            Style ctlstyle = (Style)iterator.next();
            ctlstyle.writeTo(templatewriter);
        }

        templatewriter.decreaseIndent();
        templatewriter.writeLine("</STYLES>");
    }
}
