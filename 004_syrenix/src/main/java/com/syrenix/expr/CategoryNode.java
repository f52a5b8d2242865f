package com.syrenix.expr;

import com.syrenix.ui.DottedNameMap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents an "internal" node (or a branch) of the function category tree.
 *
 * @see DottedNameMap
 */

public final class CategoryNode extends FunctionDescriptor
    implements Comparable
{
    private String path;
    private String title;

    private String fullTitle = null;

    private Vector entries = new Vector();
    private Vector children = new Vector();

    private DottedNameMap tree; // reference to the root DottedNameMap object

    CategoryNode(FunctionRegistry owner, String path, Class[] argTypes)
    {
        // The short name is the part of the path after the last dot, so "text.format" gives
        // "format". A path without a dot, or the empty root path, is used whole.
        super(owner,
              ((path.length() > 0)? path.substring(path.lastIndexOf('.')+1): path),
              argTypes);

        this.path = path;

        setArgTypes(argTypes);
    }

    /**
     * Loads the category title and documentation entries from the given list of
     * property maps. The maps are searched from the last one to the first; the first
     * map containing the "category.&lt;path&gt;.title" key is used.
     * If no title is found, the category name is used as the title.
     */
    protected void loadProperties(Vector props)
    {
        // The root keeps a null title and fullTitle, which build(...) relies on to leave
        // first-level full titles unprefixed.
        if( path.length() == 0 ) return; // root category

        String classname = "category."+ path;
        String key = classname+".title"; // we just check presence of this one
        HashMap doc;

        // Maps are scanned from the last to the first, so a later map overrides earlier ones; the
        // first map with the title key supplies both title and doc entries.
        for(int m = props.size(); --m >= 0; )
        {
            doc = (HashMap)props.get(m);
            if( doc.containsKey(key) )
            {
                title = (String)doc.get(key);
                loadDocEntries(doc, classname);

                break;
            }
        }

        if( title == null ) title = name;
        fullTitle = title; // full path title; extended for child nodes in the build(...) method
    }

    /**
     * Implementation of Comparable interface (compares titles ignoring case).
     */
    public int compareTo(Object other)
    {
        // Both titles must already be set by loadProperties; the root has none, so it must never
        // be sorted.
        return title.compareToIgnoreCase(((CategoryNode)other).title);
    }

    /**
     * Returns full path identifier (expressed in Java dot-notation) for this category.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns display title (short text) for this category.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns full display title (a sequence of titles of all categories from the root
     * to this category, separated by " | ").
     */
    public String getFullTitle()
    {
        return fullTitle;
    }

    void addEntry(FunctionOverload entry)
    {
        entries.addElement(entry);
    }

    public Enumeration getEntries()
    {
        return entries.elements();
    }

    // linking to children nodes, entries, and sorting them:
    void build(DottedNameMap tree, Class[] argTypes)
    {
        this.tree = tree;

        CategoryNode child;

        // This local path shadows the field and holds the child prefix with a trailing dot, e.g.
        // "text." + "format".
        StringBuffer path = new StringBuffer();
        if( this.path.length() > 0 ) path.append(this.path).append('.');
        // For root category path remains empty ("") !
        int length = path.length();

        String subKey;
        for(Iterator p = tree.childNames(this.path); p.hasNext(); )
        {
            // Cut back to the prefix before appending each child name.
            path.setLength(length);
            subKey = path.append((String)p.next()).toString();

            if( (child = (CategoryNode)tree.get(subKey)) == null )
            {
                // no node registered for this path yet; create one
                child = new CategoryNode(owner, subKey, argTypes);
                child.fullTitle = child.title = child.name;
                tree.put(subKey, child);
            }

            // Under the root fullTitle is null, so children keep their own value; deeper ones get
            // e.g. "Strings | Format".
            if( fullTitle != null )
            {
                child.fullTitle = fullTitle +" | "+ child.title;
            }

            // The child's fullTitle is set before recursing so its own children can extend it.
            child.build(tree, argTypes);
            children.addElement(child);
        }

        // Sorting happens only after every child is linked; entries must be Comparable.
        Collections.sort(entries);
        Collections.sort(children);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public Enumeration getChildren()
    {
        return children.elements();
    }

    public CategoryNode getChild(String shortname)
    {
        // This looks the key up in the whole tree, not just among this node's children.
        return (CategoryNode)tree.get(shortname);
    }
}
