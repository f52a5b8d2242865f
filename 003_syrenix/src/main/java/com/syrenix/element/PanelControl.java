/*
 * Panel control that owns a BodyElement obtained from a ModelSource and forwards events,
 * preparation, acceptance checks, completeness and body reading and writing to it. Property
 * lookups first take the id group from i & 0x7f000000. For two groups, getValue, hasValue,
 * isDefined and isSet depend on getParentLevel: at levels 4 and 5 they answer from the owner's
 * expression or report nothing, and at other levels they defer to attrs. The nested Accessor
 * serves as the attribute set and reroutes further groups, some onto other groups.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.Option;
import com.syrenix.ui.MeasureUnit;

import java.io.IOException;

public class PanelControl extends BorderedControl
{
  /**
   * Created once in the constructor and replaced only in a copy; every forwarding method below
   * assumes it is non-null.
   */
  private BodyElement body;

  public PanelControl(ModelSource source)
  {
    // Runs before the specs and groups below are added, so forElement sees this panel without
    // them.
    body = source.forElement(this);
    attrs.addSpecs(
      new ParamOption[][]
      {FormatConstants.TABLE_SPECS, FormatConstants.LIST_SPECS});
    attrs.addGroups(
      new com.syrenix.option.OptionBase[][]
      {FormatConstants.TABLE_GROUPS, FormatConstants.LIST_GROUPS});
    // Casts the result to ParamOption, so this id must name a ParamOption spec among those already
    // present after addSpecs.
    ParamOption spec =
      (ParamOption) attrs.findSpec(1912602624);
    // Clears flag 272, sets flag 32 and stores the boxed int 2 on that spec for each newly
    // constructed panel; the copy constructor does not repeat these steps.
    spec.setFlag(272, false);
    spec.setFlag(32, true);
    spec.setValue(
      ArrayUtil.boxInt(2));
  }

  /**
   * Reached only through copyElement. The copy's body comes from copyFor with the new panel as its
   * target, not from the source panel's body field.
   */
  private PanelControl(PanelControl other)
  {
    super(other);
    body = (BodyElement) other.body.copyFor(this);
  }

  public BodyElement getBody()
  {
    return  body;
  }

  public void clearBorder() {}

  /**
   * Reports a change of spec 303038466 at most once: the changed mark is cleared before returning
   * true, so a second call returns false until the spec changes again.
   */
  public boolean takeBorderChanged()
  {
    ParamOption spec =
      (ParamOption) attrs.findSpec(303038466);
    if(spec.isChanged())
    {
      spec.clearChanged();
      return true;
    }
    return false;
  }

  public final int getElementType()
  {
    return  13;
  }

  public TemplateNode copyElement()
  {
    return new PanelControl(this);
  }

  public boolean canAccept(com.syrenix.model.ModelItem item)
  {
    return  body.accepts(item);
  }

  public boolean isComplete()
  {
    return  body.isComplete();
  }

  /**
   * Type id 14 selects the parents of a list context; any other id selects the parents of a table
   * header.
   */
  public int[] getDefaultTypes()
  {
    return
      getTypeId() == 14 ?
      BlockTypes.PARENTS_OF_LIST_CONTEXT :
      BlockTypes.PARENTS_OF_TABLE_HEADER;
  }

  /**
   * Raises level 5 to 6 when int attribute 150994945 equals 2. For example, super returns 5 and
   * the attribute is 2, so this returns 6, and the level 4 and 5 branches in getValue, hasValue,
   * isDefined and isSet then fall through to attrs.
   */
  public int getParentLevel()
  {
    int level = super.getParentLevel();
    if(level == 5 &&
        attrs.getInt(150994945) == 2)
      level = 6;
    return  level;
  }

  /**
   * Supplies an Accessor bound to this panel, whose overrides reinterpret many property ids.
   */
  protected SectionProperties newAttributes()
  {
    return  new PanelControl.Accessor(this);
  }

  public Object getValue(int i)
  {
    // Masking with 0x7f000000 drops the sign bit and the low 24 bits, so every id in a group
    // reaches the same case.
    switch (i & 0x7f000000)
    {
      case 50331648:
        switch (getParentLevel())
        {
          case 4:
          case 5:
            // At levels 4 and 5, every id in this group returns the same content, read from the
            // owner's second expression.
            return  getOwner().getExpression2().getContent();

          default:
            return  attrs.getValue(i);
        }

      case 67108864:
        switch (getParentLevel())
        {
          case 4:
          case 5:
            // At levels 4 and 5 only id 67108867 on a type-14 panel yields a value, read from id
            // 135266305; every other id in this group gives null.
            if(i == 67108867 &&
                getTypeId() == 14)
              return  attrs.getValue(135266305);
            return null;

          default:
            return  attrs.getValue(i);
        }

      default:
        return  attrs.getValue(i);
    }
  }

  public boolean hasValue(int i)
  {
    switch (i & 0x7f000000)
    {
      // At levels 4 and 5 both groups report no value here, even where getValue above still
      // returns the expression content.
      case 50331648:
      case 67108864:
        switch (getParentLevel())
        {
          case 4:
          case 5:
            return  false;

          default:
            return  attrs.hasValue(i);
        }

      default:
        return  attrs.hasValue(i);
    }
  }

  public boolean isDefined(int i)
  {
    switch (i & 0x7f000000)
    {
      case 50331648:
      case 67108864:
        {
          // The level is read once and used for both groups.
          int level = getParentLevel();
          switch (level)
          {
            case 4:
            case 5:
              return  false;

            default:
              return  attrs.isDefined(i);
          }
        }

      default:
        return  attrs.isDefined(i);
    }
  }

  public boolean isSet(int i)
  {
    switch (i & 0x7f000000)
    {
      case 50331648:
        switch (getParentLevel())
        {
          case 4:
          case 5:
            // At levels 4 and 5 this group always counts as set, unlike hasValue and isDefined,
            // which report false for it.
            return  true;

          default:
            return  attrs.isSet(i);
        }

      case 67108864:
        switch (getParentLevel())
        {
          case 4:
          case 5:
            // Mirrors getValue: only the type-14 case for id 67108867 defers to id 135266305.
            if(i == 67108867 &&
                getTypeId() == 14)
              return  attrs.isSet(135266305);
            return  false;

          default:
            return  attrs.isSet(i);
        }

      default:
        return  attrs.isSet(i);
    }
  }

  public void handleEvent(int i, Object args[])
  {
    // The panel's own handling runs before the body's, so the body sees any state super changed.
    super.handleEvent(i, args);
    body.handleEvent(i, args);
  }

  public void prepare()
    throws com.syrenix.api.SyreNixException
  {
    // If super.prepare throws, body.prepare is skipped.
    super.prepare();
    body.prepare();
  }

  public boolean readProperty(int i, ElementReader reader)
    throws TemplateException, IOException
  {
    // Tag 1780289173 hands the whole reader to the body and reports the tag as consumed; any other
    // tag goes to the superclass.
    if(i == 1780289173)
    {
      body.read(reader);
      return true;
    }
    else
      return  super.readProperty(i, reader);
  }

  public void writeProperties(ConfigWriter writer)
  {
    // Writes only the body; unlike readProperty, this method does not delegate to super.
    body.write(writer);
  }

  /**
   * Attribute set that answers some property ids from other ids or computed defaults; its copy
   * builds a new Accessor for the target from this one.
   */
  private static final class Accessor extends BorderedAttributes
  {
    public Accessor(BorderedControl control)
    {
      super(control);
    }

    protected Accessor(BorderedControl control, PanelControl.Accessor source)
    {
      super(control, source);
    }

    public Object copy(Copyable target)
    {
      return new PanelControl.Accessor((BorderedControl) target, this);
    }

    public boolean hasProperty(int i)
    {
      switch (i & 0x7f000000)
      {
        case 50331648:
          // On a type-4 owner this group does not exist here; getProperty serves it from the
          // owner's expression instead.
          if(owner.getTypeId() == 4)
            return  false;
          break;

        case 67108864:
          // On a type-4 owner, whether an id here exists depends on whether the same id is set in
          // group 50331648.
          if(owner.getTypeId() == 4)
            return  getGroup(50331648).isSet(i);
          break;

        case 100663296:
          // No path through this group reaches super.hasProperty; every id is decided here.
          switch (i & 0x7ff00000)
          {
            case 101711872:
              switch (i)
              {
                // Ids 101711874 and 101711875 exist only while 101711873 has a value; other ids in
                // this subgroup never exist.
                case 101711874:
                case 101711875:
                  return  hasValue(101711873);
              }
              return  false;

            case 102760448:
              switch (i)
              {
                // 102760449 always exists because getProperty computes a default for it; 102760450
                // and 102760451 depend on it.
                case 102760449:
                  return  true;

                case 102760450:
                case 102760451:
                  return  hasValue(102760449);
              }
              return  false;

            case 105906176:
              // An id exists here only if it carries any of the bits 0xf00.
              return (i & 0xf00) != 0;

            default:
              return         i == 100663299 &&
                             owner.getTypeId() == 14;
          }

        case 117440512:
          switch (i & 0x7ff00000)
          {
            case 120586240:
              // Keeps the sign bit and low 20 bits and swaps in a different group. For example,
              // 120586245 has low bits 5 and maps to 0x6400000 + 5 = 104857605, whose set state
              // answers for it.
              return  isSet(i & 0x800fffff | 0x6400000);

            case 121634816:
              return  isSet(i & 0x800fffff | 0x6500000);

            case 122683392:
              return  isSet(i & 0x800fffff | 0x6200000);

            case 123731968:
              return  isSet(i & 0x800fffff | 0x6600000);

            default:
              return  false;
          }

        case 150994944:
          return  false;
      }
      return  super.hasProperty(i);
    }

    public Object getProperty(int i)
    {
      switch (i & 0x7f000000)
      {
        case 50331648:
          // On a type-4 owner every id in this group returns the owner's expression content,
          // matching PanelControl.getValue.
          if(owner.getTypeId() == 4)
            return  owner.getOwner().getExpression2().getContent();
          break;

        case 67108864:
          if(owner.getTypeId() == 4)
            return  getGroup(50331648).getValue(
              i);
          break;

        case 100663296:
          switch (i & 0x7ff00000)
          {
            case 101711872:
              switch (i)
              {
                case 101711874:
                case 101711875:
                  return hasValue(101711873) ?
                    getValue(101711873) :
                    null;
              }
              return null;

            case 102760448:
              switch (i)
              {
                case 102760449:
                  {
                    MeasureUnit context =
                      owner.getOwner().getTemplateState();
                    // Takes 2, converts it with the template state's toInches, rounds it with
                    // roundToUnit and boxes the result as a Float.
                    return  new Float(
                      context.roundToUnit(context.toInches(2F)));
                  }

                case 102760450:
                case 102760451:
                  return hasValue(102760449) ?
                    getValue(102760449) : null;
              }
              return null;

            case 105906176:
              // Clears bits 0xf00 and returns that id's value; for example, 105906176 + 0x200 =
              // 105906688 reads 105906176.
              if((i & 0xf00) != 0)
                return getValue(i & ~0xf00);
              break;

            default:
              if(i == 100663299 &&
                  owner.getTypeId() == 14)
                return  getValue(135266305);
              break;
          }
          // Every path in this group that does not return earlier ends here with null and never
          // consults super.
          return null;

        case 117440512:
          switch (i & 0x7ff00000)
          {
            case 120586240:
              // Same remapping as in hasProperty, so existence and value come from the same target
              // id.
              return  getValue(i & 0x800fffff | 0x6400000);

            case 121634816:
              return  getValue(i & 0x800fffff | 0x6500000);

            case 122683392:
              return  getValue(i & 0x800fffff | 0x6200000);

            case 123731968:
              return  getValue(i & 0x800fffff | 0x6600000);

            default:
              return null;
          }

        case 150994944:
          return null;
      }
      return  super.getProperty(i);
    }

    public boolean isDefined(int i)
    {
      // Only the exact id 117440512 is undefined here; other ids in that group defer to super.
      if(i == 117440512)
        return  false;
      else
        return  super.isDefined(i);
    }

    public int[] getDefaultIds(Option option)
    {
      int ids[] = null;
      // For option 152043521, int attribute 150994945 picks the margin ids: a value of 1 gives the
      // layout-1 set, and any other value gives the plain set.
      if(option.getId() == 152043521)
      {
        ids = getInt(150994945) ==
          1 ?
          PropertyIds.LAYOUT1_MARGIN_IDS :
          PropertyIds.MARGIN_IDS;
      }
      else
      {
        ids = super.getDefaultIds(option);
      }
      return  ids;
    }
  }

}
