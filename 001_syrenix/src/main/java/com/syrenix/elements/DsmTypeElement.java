/*
 * Pseudo element type standing for a whole DSM Type definition. Its names are a fixed label, its
 * documentation shows the registry's definition path, id and doc URI, and its selectable children
 * are the registry's sorted types. It accepts any child and treats every other non-wildcard type
 * as inherited and reachable, while matching no element types itself.
 */
package com.syrenix.elements;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Pseudo-element "DSM Type".
 */
public final class DsmTypeElement
extends ElementType
{
  private static final String TYPE_LABEL = "DSM Type";


  public DsmTypeElement(DSMModel cxt)
  {
    super(cxt);
    // Both names are the fixed label, not values taken from the schema.
    this.name = TYPE_LABEL;
    this.globalName = TYPE_LABEL;
  }


  public String displayNameOf(boolean printName)
  {
    return StringUtils.format("DSM Type \"%1%\"", registry.getDefinitionPath());
  }

  public String getPrintName() {  return getName();  }


  public String getDocumentationHtml(ElementType idr)
  {
    StringBuffer  buff = new StringBuffer();

    buff.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");

    // row templates: %1% is the label, %2% the value
    String fmtLine   = "<tr><td width=80><font size=\"-1\"><b>%1%</b></font></td><td>%2%</td></tr>";
    String objLine   = StringUtils.format(fmtLine, "%1%", "<code>%2%</code>");
    String idrLine   = StringUtils.format(fmtLine, "%1%", "<i>%2%</i>");

    buff.append(StringUtils.format(idrLine,   "DSM Type:", StringUtils.escapeHtml(registry.getDefinitionPath())));
    buff.append(StringUtils.format(objLine,   "ID:", StringUtils.escapeHtml(registry.getDefinitionName())));
    buff.append("</table>");

    // getUri returns an empty string when no 'doc' property exists, and the paragraph is then left
    // out.
    String info = registry.definition.getUri();
    if (info.length() > 0)
      buff.append("<p>").append(info);

    return buff.toString();
  }


  public boolean hasChildren()
  {
    return registry.countTypes() > 0;
  }


  public Iterator iterateSelectable(boolean includeLocal)
  {
    return registry.getSortedTypes(includeLocal);
  }


  public ElementType findInherited(String itemName) {  return null;  }

  public boolean hasChild(ElementType child) {  return true;  }

  public boolean acceptsAny() {  return true;  }

  public boolean hasInherited(ElementType inher)
  {
    // True for any type other than this one and a wildcard.
    return inher != this && !inher.isAny();
  }


  public boolean isReachableFrom(ElementType container)
  {
    return container != this && !container.isAny();
  }

  public boolean inheritsFrom(ElementType elem) {  return false;  }


  public void collectGlobalNames(HashMap dst)
  {
    collectAll(dst);
  }


  public void collectAll(HashMap dst)
  {
    // Local types are skipped, and a later type with the same global name replaces an earlier
    // entry in dst.
    Iterator e = registry.iterateGlobalTypes();
    while (e.hasNext()) {
      ElementType elem = (ElementType) e.next();
      if (!elem.isLocal())
        dst.put(elem.getGlobalName(), elem);
    }
  }


  public Iterator iterateMatching(boolean includeLocal)
  {
    // Yields no types, unlike AnyElementType, which returns all registry types.
    return ArrayUtil.EMPTY_ITERATOR;
  }


  public boolean isCompatibleWith(ElementType other)
  {
    return false;
  }

}
