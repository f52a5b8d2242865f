/*
 * Makes a section whose extra content is an AreaBlock, created by the model source and owned by
 * the section. Most operations run the Section behaviour first and then pass to the area. Type
 * acceptance needs both to agree, and events reach the area's children after the section.
 * Finishing, reading and writing follow the same section-then-area order. A copy duplicates the
 * area with the new section as its parent, so the two sections do not share children.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;

import java.io.IOException;

public class AreaSection extends Section
{
  /**
   * Built with the private no-argument constructor, which leaves area null; the instance is used
   * only to obtain the class.
   */
  public static final Class CLASS_TYPE = new AreaSection().getClass();

  private AreaBlock area;

  public AreaSection(ModelSource src)
  {
    area = src.createArea(this);
  }

  private AreaSection(AreaSection source)
  {
    super(source);
    area = (AreaBlock) source.area.copyWith(this);
  }

  private AreaSection()
  {
  }

  public AreaBlock getArea()
  {
    return area;
  }

  /**
   * True as soon as any child of the area has element type 13; an empty area gives false.
   */
  boolean isTopLevel()
  {
    return area.containsAnyType();
  }

  public int getKindId()
  {
    return 7;
  }

  public int getDefaultType()
  {
    return 0;
  }

  public BlockElement copy()
  {
    return new AreaSection(this);
  }

  public boolean acceptsType(DocElementType t)
  {
    if(!super.acceptsType(t)) return false;
    if(!area.matchesAll(t)) return false;

    return true;
  }

  public boolean isTargetSet()
  {
    return area.hasTarget();
  }

  /**
   * group indexes ALLOWED_CHILDREN directly, so only 0 to 20 are valid; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  public int[] getAllowedChildTypes(int group)
  {
    return ALLOWED_CHILDREN[group];
  }

  public void dispatchEvent(int event, Object[] params)
  {
    super.dispatchEvent(event, params);
    area.notifyChildren(event, params);
  }

  public void finishChildren()
      throws SyreNixException
  {
    super.finishChildren();
    area.finishChildren();
  }

  // Reading
  //
  public boolean readProperty(int h, ElementReader input)
      throws TemplateException, IOException
  {
    switch(h)
    {
      // This key hands the stream to the area, which reads child blocks until its stop key. Every
      // other key is treated as a Section property.
      case 1780289173: area.parseChildren(input); return true;
      default: return super.readProperty(h, input);
    }
  }

  public void writeAttributes(ConfigWriter tw)
  {
    super.writeAttributes(tw);
    area.writeTo(tw);
  }

  // Allowed parent types, indexed by property group
  private static final int[][] ALLOWED_CHILDREN =
  {
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_LIST_CONTEXT,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_TABLE_HEADER,
      BlockTypes.PARENTS_OF_TABLE_ROWS,
      BlockTypes.PARENTS_OF_TABLE_ROWS,
      BlockTypes.PARENTS_OF_TABLE_ROW_CONTEXT,
      BlockTypes.PARENTS_OF_TABLE_ROW_CONTEXT,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_V_SPACING,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_SECTION_BODY,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE,
      BlockTypes.PARENTS_OF_NONE
  };
  
}
