package com.syrenix.category;

import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.app.CategoryRegistry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a function category. It keeps the functions and the child
 * categories of the category sorted by title.
 */

public final class Category extends Node implements Comparable
{
  private String path, title, fullTitle=null;
  private CategoryRegistry cr;
  private Vector functions=new Vector(), children=new Vector();

  Category(QueryFactory r, String path, Class[] l)
  {
    // The name is the last dot-separated segment of the path. For example, "a.b.c" gives "c". A
    // path with no dot gives lastIndexOf -1, so the whole path is the name. An empty path stays
    // empty.
    super(r,path.length()>0 ? path.substring(path.lastIndexOf('.')+1):path,l);
    this.path=path;
    initialize(l);
  }

  @Override
  protected void loadTitle(Vector L)
  {
    // The root category (empty path) loads no title, so its title and fullTitle stay null.
    if (path.length()==0) return;
    String sp="category."+path, key=sp+".title";
    // The maps are scanned from last to first, so a key in a later map takes precedence over the
    // same key in an earlier one.
    for (int i=L.size(); --i>=0; ) {
      HashMap m=(HashMap)L.get(i);
      if (m.containsKey(key)) {
        title=(String)m.get(key);
        loadDescription(m,sp);
        break;
      }
    }
    // With no title key in any map, the title falls back to the name.
    if (title==null) title=name;
    fullTitle=title;
  }

  /** Compares this object with the specified object for order.
   * Compares category titles ignoring case differences. */
  public int compareTo(Object o)
  { return title.compareToIgnoreCase(((Category)o).title); }

  public String getPath() { return path; }
  public String getTitle() { return title; }
  public String getFullTitle() { return fullTitle; }

  void addFunction(FunctionEntry fi)
  { functions.add(fi); }

  public Enumeration getFunctions()
  { return functions.elements(); }

  void loadChildren(CategoryRegistry cr, Class[] l)
  {
    this.cr=cr;
    StringBuffer sb=new StringBuffer();
    // The children of the root get bare names as paths; deeper children get "parent.child".
    if (path.length()>0) sb.append(path).append('.');
    int from=sb.length();
    for (Iterator it=cr.childNames(path); it.hasNext(); ) {
      sb.setLength(from);
      // This local path shadows the field and holds the child's full path.
      String path=sb.append((String)it.next()).toString();
      Category cat=(Category)cr.get(path);
      // A category already in the registry is reused; otherwise a new one is built.
      if (cat==null) { cat=new Category(library,path,l); cr.put(path,cat); }
      // The root's fullTitle is null, so top-level children keep only their own title. Deeper ones
      // read "Parent | Child".
      if (fullTitle!=null) cat.fullTitle=fullTitle+" | "+cat.title;
      cat.loadChildren(cr,l);
      children.add(cat);
    }
    // Sorting happens after all children are added, so they end up in title order regardless of
    // registry order.
    Collections.sort(functions);
    Collections.sort(children);
  }

  /** Returns the number of child categories for this Category. */
  public int getChildCount() { return children.size(); }

  /** Returns an enumeration (Category objects) of child categories. */
  public Enumeration getChildren() { return children.elements(); }

  /** Returns the registered Category with the given path. */
  public Category getChild(String path) { return (Category)cr.get(path); }
}
