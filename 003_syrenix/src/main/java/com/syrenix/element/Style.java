/*
 * Named paragraph or character style whose name, next style, linked, inherited and description
 * values live in a SectionProperties instance. The linked and inherited flags are held twice, as
 * fields and as properties, and the setters and readField keep the two copies in step. Value
 * lookups on ids in group 69206016 that carry bits 0xf00 fall back to the id with those bits
 * cleared. A linked character style reports no values or set properties.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.option.ActionHandler;
import com.syrenix.engine.option.OptionSet;

import java.io.IOException;

public class Style extends OptionSet implements Cloneable, Comparable
{
  /**
   * Built by constructing a throwaway Style when the class is initialized; it refers to the same
   * class as Style.class.
   */
  public static final Class STYLE_CLASS = new Style().getClass();

  // 0: paragraph style, 1: character style
  private int type;
  private boolean linked = false;
  private boolean inherited = false;
  private SectionProperties properties;
  /**
   * Set by setNextStyle to the next-style value it replaced.
   */
  String previousName;

  public Style basedOn = null;

  public Style()
  {
    type = 0;
    properties =
      new SectionProperties(FormatConstants.styleSpecs, FormatConstants.styleGroups);
    properties.includeGroup(16777216);
    properties.includeGroup(50331648);
  }

  /**
   * Copies the type and a clone of the properties, but basedOn and previousName stay unset, and
   * setLinked(false) clears both copies of the linked flag.
   */
  private Style(Style other)
  {
    type = other.type;
    properties = (SectionProperties) other.properties.clone();
    setLinked(false);
    inherited = other.inherited;
  }

  public Object clone()
  {
    return new Style(this);
  }

  public String toString()
  {
    String s = getName();
    // An empty name is shown as "???".
    return  s.length() > 0 ? s : "???";
  }

  /**
   * Orders styles by name without regard to case; a non-Style argument throws ClassCastException
   * from the cast.
   */
  public int compareTo(Object obj)
  {
    return          getName().compareToIgnoreCase(((Style) obj).getName());
  }

  public final String getName()
  {
    return                   properties.getString(201326593);
  }

  public final void setName(String s)
  {
    properties.setString                 (201326593, s);
  }

  public final int getType()
  {
    return                   type;
  }

  public final void setType(int i)
  {
    type = i;
  }

  public final String getNextStyle()
  {
    return                   properties.getString(201326594);
  }

  public final void setNextStyle(String s)
  {
    previousName = properties.getString(201326594);
    properties.setString(201326594, s);
  }

  public final boolean isLinked()
  {
    return                   linked;
  }

  /**
   * Updates the field and the stored property together. Turning linking on excludes group
   * 34668546, but turning it off does not include the group again.
   */
  public final void setLinked(boolean flag)
  {
    linked = flag;
    properties.setBoolean(201326595, flag);
    applyLinked();
  }

  private void applyLinked()
  {
    if(linked)
      properties.excludeGroup(34668546);
  }

  public final boolean isInherited()
  {
    return                   inherited;
  }

  public final void setInherited(boolean flag)
  {
    inherited = flag;
    properties.setBoolean(201326596, flag);
  }

  public final String getDescription()
  {
    return                   properties.getString(201326597);
  }

  public final void setDescription(String s)
  {
    properties.setString(201326597, s);
  }

  /**
   * Returns basedOn only when it is set and this style is not inherited; otherwise returns this
   * style.
   */
  final Style resolveBase()
  {
    return basedOn != null && !inherited ? basedOn : this;
  }

  public final SectionProperties getProperties()
  {
    return                   properties;
  }

  public final Object getValue(int i) {
    // for qualified ids of this group, a set unqualified property takes precedence
    if (((i & 0x7ff00000) ==                      69206016) &&
         (i & 0xf00) != 0)
    {
      // For example, id 69206016 + 0x300 = 69206784 first checks 69206016. Because hasValue is
      // false for a linked character style, such a style always reads properties.getValue(i).
      int i2 = i & ~0xf00;
      if (hasValue(i2))
      {
        return                   getValue(i2);
      }
    }
    return                   properties.getValue(i);
  }

  final Object getValueIn(int i, TemplateVariables vars) {
    return                   properties.resolveValue(i, vars);
  }

  public final boolean hasValue(int i) {
    // A linked character style reports no value for any id.
    if(linked && type == 1)
      return false;
    if (((i & 0x7ff00000) ==                      69206016) &&
         (i & 0xf00) != 0)
    {
      if(properties.hasValue(i & ~0xf00))
        return true;
    }
    return                   properties.hasValue(i);
  }

  public final boolean isDefined(int i)
  {
    return                   isSet(i);
  }

  public final boolean isSet(int i)
  {
    // Follows the same rules as hasValue: linked character styles give false, and qualified ids in
    // group 69206016 count as set when their unqualified id has a value.
    return                   (linked && type == 1) ?
      false :
      ((i & 0x7ff00000) ==       69206016) &&
       (i & 0xf00) != 0 &&
       properties.hasValue(
       (i & ~0xf00)) ? true : properties.hasValue(i);
  }

  public final boolean isSetIn(int i, TemplateVariables vars)
  {
    // Ignores vars and skips the qualified-id fallback, checking only properties.isSet(i).
    return                   (linked && type == 1) ?
      false :
      properties.isSet(i);
  }

  public final ActionHandler getHandler()
  {
    return                   properties.getHandler();
  }

  public final void setHandler(ActionHandler handler)
  {
    properties.setHandler(handler);
  }

  public void dispatchEvent(int i, Object obj[])
  {
    properties.dispatchEvent(i, obj);
  }

  void readField(int i, ElementReader reader)
    throws TemplateException, IOException
  {
    // The tag id chooses character (1) or paragraph (0) type; an unknown tag is reported, but the
    // properties are still read.
    switch (i)
    {
      case -1690780824:
        type = 1;
        break;

      case 1310955603:
        type = 0;
        break;

      default:
        reader.handleUnexpectedTag();
        break;
    }
    reader.readProperties(properties);
    // Restores both flag fields from the just-read properties, then re-applies the group exclusion
    // for linked styles.
    linked = properties.getBoolean(201326595);
    inherited = properties.getBoolean(201326596);
    if(linked)
      applyLinked();
  }

  void writeAttributes(ConfigWriter writer)
  {
    // Any type other than 0 is written under "CHAR_STYLE".
    String s = type == 0 ? "PAR_STYLE" : "CHAR_STYLE";
    writer.writeSection(properties, s);
  }
}
