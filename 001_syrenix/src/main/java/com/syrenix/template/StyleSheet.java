/*
 * Keeps a growable array of Style objects, a name map keyed by each style's next-style name, and
 * references to the locked default paragraph style (type 0) and default character style (type 1).
 * ensureDefaults runs after construction and after readStyles: the first locked style of each of
 * the two types becomes the default, every other locked style is unlocked, and Normal, Default
 * Paragraph Font and Hyperlink styles are created if they are absent. The protected copy
 * constructor shares Style objects with its prototype, while clone copies every style.
 * renumberStyles rebuilds the name map with generated keys, and readStyles and writeStyles move
 * the styles to and from the STYLES block.
 */
package com.syrenix.template;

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
	private static final String DEFAULT_FONT_STYLE_NAME = "Default Paragraph Font";
	private static final String HYPERLINK_STYLE_NAME = "Hyperlink";

    /**
     * Only slots 0 to count-1 hold styles; addStyle grows the array in steps of 16.
     */
    protected Style[] styles;
    protected int count = 0;

	/**
	 * Keyed by each style's next-style name as it was when the style was added; renumberStyles
	 * rebuilds it.
	 */
	private HashMap byName;

	private Style normalStyle = null; // Paragraph style
	private Style defaultCharStyle = null; // Character style

	public StyleSheet(ModelFactory docItemFactory)
	{
		styles = new Style[16];
		byName = new HashMap();
		// On a new empty sheet this creates Normal, Default Paragraph Font and Hyperlink, so it
		// starts with three styles.
		ensureDefaults(docItemFactory); // Will create the default styles
	}

	// Copy constructors ///////////////////////////////////////////////////////

    protected StyleSheet(StyleSheet prototype)
    {
        count = prototype.count;
		// Sized exactly to count, so the next addStyle has to grow the array.
		styles = new Style[count];
		// The map is a new map, so later adds or removes in one sheet do not change the other's
		// map, even though the styles themselves are shared.
		byName = new HashMap(prototype.byName);

        int k = count;
		while (--k>=0)
		{
			styles[k] = prototype.styles[k]; // Shared, not copied
		}

		normalStyle = prototype.normalStyle;
		defaultCharStyle = prototype.defaultCharStyle;
    }

    private StyleSheet(Style[] styles, int count)
    {
        // Used by clone: each style is cloned and re-added, so byName is keyed by the copies, and
        // locked copies of type 0 and 1 become the new defaults.
        this.styles = new Style[styles.length];
		byName = new HashMap();

		for (int i=0; i<count; i++)
		{
            Style src = styles[i];
			Style copy = (Style)src.clone();
    		addStyle(copy);

            if (src.isLocked())
            {
				copy.setLocked(true);

                switch (src.getType())
                {
				case 0:
					normalStyle = copy;
    				break;
				case 1:
					defaultCharStyle = copy;
    				break;

                default:
                    break;
                }
            }
		}
    }

	////////////////////////////////////////////////////////////////////////////

    public Object clone()
    {
        return new StyleSheet(styles, count);
    }

    public Iterator getStyles(boolean sort)
    {
        Vector v = new Vector(count);
        for (int i=0; i<count; i++)
        {
        	v.add(styles[i]);
        }

        if (sort)
        {
	        // Sorting relies on Style's natural ordering.
	        Collections.sort(v);
    	}

        return v.iterator();
    }

    public Iterator getStylesOfType(int styleType)
    {
        Vector v = new Vector(count);
		for (int i=0; i<count; i++)
		{
			Style s = styles[i];
			if (s.getType()==styleType)
			{
	    		v.add(s);
	    	}
		}

        Collections.sort(v);
		return v.iterator();
    }

    public int getCount()
    {
        return count;
    }

    public void addStyle(Style style)
    {
		// Grows by 16 when full; the 17th style moves the array from length 16 to 32.
		if (styles.length==count)
		{
			Style[] newArray = new Style[styles.length+16];
			System.arraycopy(styles, 0, newArray, 0, count);
			styles = newArray;
		}
		styles[count++] = style;

		// A later style with the same next-style name replaces the earlier one in the map, but
		// both stay in the array.
		byName.put(style.getNextStyleName(), style);
    }

    public void removeStyle(Style style)
    {
    	for (int i=0; i<count; )
    	{
    		if (styles[i++]==style) // Use ++i and you will get index of NEXT item!
    		{
    			// Shifts the tail left over the removed slot; with count 5 and the match at index
    			// 1, i is 2 and three styles move from 2..4 to 1..3.
    			System.arraycopy(styles, i, styles, i-1, count-i);
    			count--;
				byName.values().remove(style);
				break;
    		}
    	}
    }

    public void replaceStyle(int pos, Style style)
    {
    	if (pos<0 || pos>=count)
    	{
    		return;
    	}

		// Only the array slot and the two default references are updated here.
		Style old = styles[pos];
		styles[pos] = style;
    	if (normalStyle==old)
    	{
    		normalStyle = style;
    	}
    	if (defaultCharStyle==old)
    	{
    		defaultCharStyle = style;
    	}
    }

    public int indexOf(Style style)
    {
    	for (int i=count;--i>=0; )
    	{
    		if (styles[i]==style)
    		{
    			return i;
    		}
    	}

    	return -1;
    }

	public void clear()
	{
        int index = count;
        while (--index >= 0)
        {
            // Clears the used slots so the sheet no longer holds the old styles.
            styles[index] = null;
        }

		count = 0;
		byName.clear();

		normalStyle = null;
		defaultCharStyle = null;
	}

	public Style getByKey(String key)
	{
		// Looks up by next-style key, unlike getByName, which compares display names in a linear
		// scan.
		return (Style)byName.get(key);
	}

	public Style getNamedStyleOfType(String key, int type)
	{
        Style style = (Style)byName.get(key);
		return (style!=null && style.getType()==type? style : null);
	}

    /**
     * Returns the style with provided unique Id (Style.previousName)
     * @param id The id of the style to find
     * @return The registered style, or null if no such id found in the style sheet.
     */
    public Style findById(String id)
	{
        if (id!=null)
        {
            // Searches from the end, so the most recently added match wins; a null id finds
            // nothing.
            for (int i=count;--i>=0; )
            {
                Style s = styles[i];
                if (id.equals(s.previousName))
                {
                    return s;
                }
            }
        }

        return null;
	}

	public Style getByName(String name)
	{
		for (int i=count;--i>=0; )
		{
			Style s = styles[i];
			if (name.equals(s.getName()))
			{
				return s;
			}
		}

		return null;
	}

	public Style findStyleOfType(String name, int type)
	{
    	Style s = getByName(name);
		return (s!=null && s.getType()==type? s : null);
	}

	public Style findNormalStyle(String name)
	{
		Style s = getByName(name);
		return (s!=null && s.getType()==0? s : null);
	}

	public Style findCharStyle(String name)
	{
    	Style s = getByName(name);
		return (s!=null && s.getType()==1? s : null);
	}

    public Style getNormalStyle()
    {
        return normalStyle;
    }

    public void setNormalStyle(String name)
    {
		Style s = findNormalStyle(name);
		// An unknown name or a non-paragraph style leaves the current default as it is; otherwise
		// the lock moves from the old default to the new one.
		if (s!=null)
		{
			if (normalStyle!=null)
			{
				normalStyle.setLocked(false);
			}
			s.setLocked(true);
			normalStyle = s;
		}
	}

    public Style getDefaultCharStyle()
    {
        return defaultCharStyle;
    }

    public Style getHyperlinkStyle()
    {
        // Looked up by name on every call, so it returns null once no character style has that
        // name.
        return findCharStyle("Hyperlink");
    }

    /**
     * Makes sure we have Normal, Default Paragraph Font and Hyperlink styles
     */
    private void ensureDefaults(ModelFactory docItemFactory)
    {
		normalStyle = null;
		defaultCharStyle = null;

		// The first locked style of each type becomes the default; later locked duplicates and
		// locked styles of any other type fall through and are unlocked.
		for (int i=0; i<count; i++)
		{
            Style s = styles[i];
            if (!s.isLocked())
            {
                continue;
            }

            switch (s.getType())
            {
            case 0:
                if (normalStyle==null)
                {
                    normalStyle = s;
                    continue;
                }
                break;

            case 1:
                if (defaultCharStyle==null)
                {
                    defaultCharStyle = s;
                    continue;
                }
                break;
            }

            // Duplicate locked style detected!
            s.setLocked(false);
		}

        Style s;

        if (normalStyle==null)
        {
            // An existing unlocked Normal style is reused and locked before a new one is created.
            s = findNormalStyle(NORMAL_STYLE_NAME);
            if (s==null)
            {
                s = docItemFactory.createMarker();
                s.setType(0);
                s.setName(NORMAL_STYLE_NAME);
                addStyle(s);
            }
            s.setLocked(true);
            normalStyle = s;
        }

        if (defaultCharStyle==null)
        {
            s = findCharStyle(DEFAULT_FONT_STYLE_NAME);
            if (s==null)
            {
                s = docItemFactory.createMarker();
                s.setType(1);
                s.setName(DEFAULT_FONT_STYLE_NAME);
                addStyle(s);
            }
            s.setLocked(true);
            defaultCharStyle = s;
        }

		// Hyperlink style
		if (findCharStyle(HYPERLINK_STYLE_NAME)==null)
		{
			// Created only when missing and left unlocked, with a blue colour value and a true
			// flag set in its properties.
			s = docItemFactory.createMarker();
			s.setType(1);
			s.setName(HYPERLINK_STYLE_NAME);
			BindingSet props = s.getProperties();
			props.setValue(36700161, Color.blue);
			props.setValue(35651585, true);
			addStyle(s);
		}
    }

	public String uniqueName(String name)
	{
		// The name must not be null; blank names become "Style". For example, if "Heading2"
		// exists, the prefix is "Heading" and the count starts at 2, so "Heading3", "Heading4" and
		// so on are tried until one is free.
		name = name.trim();
		if (name.length()==0)
		{
			name = "Style";
		}

		if (getByName(name)!=null)
		{
			//let's split name into prefix and number
			int i = name.length();
			while (--i>=0 && Character.isDigit(name.charAt(i)));
			String prefix = name.substring(0, ++i);
			int num = 0;
			if (i<name.length())
			{
				try
				{
					num = Integer.parseInt(name.substring(i));
				}
				catch(NumberFormatException x)
				{
					// Digit runs too long for an int restart the count at 0.
					num = 0;
				}
			}
			do
			{
				name = new StringBuffer().append(prefix).append(String.valueOf(++num)).toString();
			}
			while (getByName(name)!=null);
		}

		return name;
	}

	public void renumberStyles()
	{
		byName.clear();
		// In sorted order, paragraph styles get s1, s2, … and character styles get cs1, cs2, …; a
		// style of any other type gets no new name and is stored under a null key, each one
		// replacing the last.
		int i=0,j=0; //paragraphs, characters
		Iterator it = getStyles(true);
		while (it.hasNext())
		{
			Style s = (Style)it.next();
			String nextName = null;
			switch(s.getType())
			{
			case 0 :
				nextName = new StringBuffer().append("s").append(String.valueOf(++i)).toString();
				s.setNextStyleName(nextName);
				break;
			case 1 :
				nextName = new StringBuffer().append("cs").append(String.valueOf(++j)).toString();
				s.setNextStyleName(nextName);
				break;
			default:
			}

			byName.put(nextName, s);
		}
	}

    void dispatchEvent(int eventCode, Object[] data)
    {
		for (int i=0; i<count; i++)
		{
  			// Passes the event on to every style in array order.
  			styles[i].setPropertyValues(eventCode, data);
		}
    }

    public void visit(SyreNixTemplate visitor)
    {
    }

    // Serialization ///////////////////////////////////////////////////////////

    void readStyles(TemplateTokenizer tz)
		throws TemplateException, IOException
    {
		// clear all styles
		clear();

		ModelFactory docItemFactory = tz.getFactory();

		// Keeps creating and reading styles until the closing STYLES tag is read; ensureDefaults
		// afterwards restores any default style the input lacked.
		while (!tz.readToken().equals("</STYLES>"))
		{
			Style s = docItemFactory.createMarker();
			s.readStyle(tz);
			addStyle(s);
		}

		// Ensure that we have the default styles
        ensureDefaults(docItemFactory);
	}

    void writeStyles(AttributeWriter attrs)
    {
		attrs.println("<STYLES>");
		attrs.indent();
		// Styles are written in sorted order, not array order.
		Iterator it = getStyles(true);
		while (it.hasNext())
		{
            ((Style)it.next()).writeStyle(attrs);
		}
		attrs.outdent();
		attrs.println("</STYLES>");
    }
}
