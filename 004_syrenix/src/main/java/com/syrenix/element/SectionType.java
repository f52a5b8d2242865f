/*
 * Section ids 0 to 12 for template parts, with TYPE_NAMES giving a display name for each id and
 * methods for visibility, skipping, labels and the parent/child tree of sections.
 */
package com.syrenix.element;

import java.util.Enumeration;

/** An applicable part of the template. */
public interface SectionType {
  int TEMPLATE = 0;
  int PAGE_HEADER = 1;
  int PAGE_FOOTER = 2;
  int BODY_BLOCK = 3;
  int HEADER = 4;
  int FOOTER = 5;
  int ELSE_BLOCK = 6;
  // 7 to 12 are named by TemplateComponent.KIND_NAMES[0] to [5]
  int AREA_SECTION = 7;
  int ELEMENT_KIND_1 = 8;
  int ELEMENT_KIND_2 = 9;
  int ELEMENT_KIND_3 = 10;
  int ELEMENT_KIND_4 = 11;
  int ELEMENT_KIND_5 = 12;

  /**
   * Indexed by the ids above, so TYPE_NAMES[AREA_SECTION] is KIND_NAMES[0], the name for the 7
   * that AreaBlock.getTypeId returns.
   */
  String[] TYPE_NAMES = {
      "Template", "Page Header", "Page Footer", "Body Block",
      "Header", "Footer", "Else-Block",
      TemplateComponent.KIND_NAMES[0], TemplateComponent.KIND_NAMES[1],
      TemplateComponent.KIND_NAMES[2], TemplateComponent.KIND_NAMES[3],
      TemplateComponent.KIND_NAMES[4], TemplateComponent.KIND_NAMES[5]
  };

  int getTypeId();

  String getKey();

  boolean isVisible();

  void setVisible(boolean visible);

  boolean isRepeating();

  String getLabel();

  boolean isSkippable();

  void setSkippable(boolean skippable);

  SectionType getParentSection();

  Enumeration getChildren();

  boolean contains(SectionType child);

  Object clone();

  int getDepth();
}
