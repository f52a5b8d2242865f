package com.syrenix.template;

import java.util.Enumeration;

/**
* A node of the template component tree.
*/
public interface Child {

  int TEMPLATE = 0;
  int PAGE_HEADER = 1;
  int PAGE_FOOTER = 2;
  int BODY_BLOCK = 3;

  int HEADER = 4;
  int FOOTER = 5;
  int ELSE_BLOCK = 6;

  int KIND_7 = 7;
  int KIND_8 = 8;
  int KIND_9 = 9;
  int KIND_10 = 10;
  int KIND_11 = 11;
  int KIND_12 = 12;

  /**
   * The array is indexed by kind. Entries 7 to 12 must stay in the same order as
   * TemplateComponent.TYPE_NAMES 0 to 5.
   */
  String[] DISPLAY_NAMES = {
    "Template", "Page Header", "Page Footer", "Body Block",
    "Header", "Footer", "Else-Block",
    TemplateComponent.TYPE_NAMES[0], TemplateComponent.TYPE_NAMES[1],
    TemplateComponent.TYPE_NAMES[2], TemplateComponent.TYPE_NAMES[3],
    TemplateComponent.TYPE_NAMES[4], TemplateComponent.TYPE_NAMES[5]
  };

  int getKind();

  String getDescription();

  boolean isEnabledFlag();

  void setEnabledFlag(boolean yes);

  boolean isHidden();

  String getLabel();

  boolean isCollapsed();

  void setCollapsed(boolean yes);

  Child getParentSection();

  Enumeration getChildSections();

  boolean removeElement(Child other);

  Object clone();

  int getContainerKind();

}
