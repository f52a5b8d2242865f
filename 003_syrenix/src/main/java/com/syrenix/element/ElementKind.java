/*
 * Declares integer kind constants 0 to 12 for template elements and a KIND_NAMES table in the same
 * order, so each constant's value is the index of its display name. Names for kinds 7 to 12 come
 * from TemplateComponent.KIND_LABELS. The methods describe an element: its kind id, locale,
 * enabled, required and flagged state, parent section, child enumeration, compatibility with
 * another kind, and cloning.
 */
package com.syrenix.element;

import java.util.Enumeration;

/**
 Kinds of template elements and their display names.
 */
public interface ElementKind {
    /**
     * Each constant's value must match the position of its name in KIND_NAMES; reordering either
     * side breaks lookup of a name by kind.
     */
    int TEMPLATE = 0;

    ///////////////////////////////////////////////
    int PAGE_HEADER = 1;
    int PAGE_FOOTER = 2;

    ///////////////////////////////////////////////
    int BODY_BLOCK = 3;
    int HEADER = 4;
    int FOOTER = 5;
    int ELSE_BLOCK = 6;

    // kinds 7 to 12 are named by TemplateComponent.KIND_LABELS[0] to [5]
    int KIND_7 = 7;
    int KIND_8 = 8;
    int KIND_9 = 9;

    ///////////////////////////////////////////////
    int KIND_10 = 10;
    int KIND_11 = 11;
    int KIND_12 = 12;
    /** Names of element kinds */
    public static final String KIND_NAMES[] = {
            "Template",
            "Page Header",
            "Page Footer",
            "Body Block",
            "Header",
            "Footer",
            "Else-Block",
            TemplateComponent.KIND_LABELS[0],
            TemplateComponent.KIND_LABELS[1],
            TemplateComponent.KIND_LABELS[2],
            TemplateComponent.KIND_LABELS[3],
            TemplateComponent.KIND_LABELS[4],
            TemplateComponent.KIND_LABELS[5]
    };

    public int getKindId();

    public String getLocale();

    public boolean isEnabled();

    public void setEnabled(boolean flag);

    public boolean isRequired();

    public String getDescription();

    public boolean isFlagged();

    public void setFlagged(boolean flag);

    public ElementKind getParentSection();

    public Enumeration getChildren();

    public boolean isCompatibleWith(ElementKind another);

    public Object clone();

    public int getParentLevel();
}
