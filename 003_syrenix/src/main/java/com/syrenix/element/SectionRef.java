/*
 * Refers to a stock section either by name (mode 0) or by an expression (mode 1), together with an
 * optional passed-element expression and type and a params expression. In name mode the Section
 * object is looked up again from the owning template's custom sections on events 3 and 4, and
 * resolve resolves it on demand. readField and writeTo move the fields to and from the template
 * configuration.
 */
package com.syrenix.element;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.UnionType;
import com.syrenix.engine.StringUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 A reference to a stock section, either by name or by expression.
 */
public class SectionRef {

    private Element3 owner = null;
    private int mode = 0;
    private Section section = null;
    private String sectionName = StringUtil.EMPTY;
    private String exprName = StringUtil.EMPTY;

    private String passedExpr = StringUtil.EMPTY;
    private DocElementType passedEts = null;
    private String paramsExpr = StringUtil.EMPTY;

    public SectionRef(Element3 ownerElement) {
        this.owner = ownerElement;
    }

    /**
     * Copies base for a new owner; the section object is shared, and its current name replaces
     * base's stored name.
     */
    SectionRef(Element3 ownerElement, SectionRef base) {
        this.owner = ownerElement;
        this.mode = base.mode;
        if (base.section != null) {
            this.section = base.section;
            this.sectionName = base.section.getName();
        } else
            this.sectionName = base.sectionName;
        this.exprName = base.exprName;
        this.passedExpr = base.passedExpr;
        this.passedEts = base.passedEts;

        this.paramsExpr = base.paramsExpr;
    }

    public int getMode() {
        return this.mode;
    }

    public Section getSection() {
        return this.section;
    }

    /**
     * Switches to name mode but leaves sectionName as is; it is refreshed from the section on
     * events 3 and 4 and on write.
     */
    public void setSection(Section section) {
        this.section = section;
        this.mode = 0; // by name
    }

    /**
     * Reports the live section's name, so while section is null this shows ??? even when
     * sectionName holds a name read from the file.
     */
    public String getSectionName() {
        return (section != null) ? section.getName() : "???";
    }

    public String getExprName() {
        return this.exprName;
    }

    /**
     * The section stays set but is ignored by isValid, toString and writeTo while in expression
     * mode.
     */
    public void setExprName(String name) {
        this.exprName = name;
        this.mode = 1; // by expression
    }

    public String getPassedExpr() {
        return passedExpr;
    }

    public void setPassedExpr(String expr) {
        this.passedExpr = expr;
    }

    public void setPassedEts(DocElementType type) {
        this.passedEts = type;
    }

    public DocElementType getPassedEts() {
        return this.passedEts;
    }

    public String getParamsExpr() {
        return paramsExpr;
    }

    public void setParamsExpr(String s) {
        this.paramsExpr = s.trim();
    }

    boolean isApplicableTo(DocElementType type) {
        // With no section the reference counts as applicable to any type.
        return (section != null) ? section.isApplicableTo(type) : true;
    }

    public Element3 getOwner() {
        return this.owner;
    }

    public boolean isValid() {
        // Name mode needs a valid section object and expression mode a non-empty expression; any
        // other mode counts as valid.
        switch (mode) {
            case 0:
                return (section != null) && section.isValid();
            case 1:
                return this.exprName.length() > 0;
        }
        return true;
    }

    public String toString() {
        String s = null;
        switch (this.mode) {
            case 0:
                s = StringUtil.substitute("'%1%'", getSectionName());
                break;
            case 1:
                s = "<by expr>";
                break;
        }
        return s;
    }

    void onEvent(int id, Object[] args) {
        if (this.mode == 1) return; // nothing to do in by-expr mode
        switch (id) {
            // The name is taken from the current section, then the section is looked up again by
            // that name in the owner template's custom sections; a name no longer present leaves
            // section null, and without an owner template the old section stays.
            case 3:
            case 4:
                if (section != null)
                    this.sectionName = section.getName();
                SyrenixTemplate root = owner.getOwnerTemplate();
                if (root != null)
                    this.section = root.getCustomSection().findSection(sectionName);
                break;
            case 5:
                // Event 5 adds each referenced section to the map under its name and passes the
                // event on only the first time, so a section reached by several references is
                // notified once.
                HashMap map = (HashMap) args[0];
                if (section != null && !map.containsKey(section.getName())) {
                    map.put(section.getName(), section);
                    section.notifyChildren(id, args);
                }
                break;
        }
    }

    void resolve()
        throws SyrenixException {
        if (section != null && !section.resolved)
            section.resolve();
    }

    boolean readField(int fieldId, ElementReader par) throws TemplateException, IOException {
        // Reading a name or an expression also sets the mode, so the last of these two read wins.
        // Only the name text is stored; the Section object is filled by setSection or by the
        // lookup in onEvent.
        switch (fieldId) {
            case -1180263158:
                sectionName = par.readText();
                mode = 0; // Ref by name
                return true;
            case 1566532618:
                exprName = par.readText();
                mode = 1; // Ref by expr
                return true;
            case 110505215:
                passedEts = par.readElementType();
                return true;
            case -869305548:
                passedEts = par.readElementTypes();
                return true;
            case -1694194457:
                passedExpr = par.readText();
                return true;
            case -395116274:
                paramsExpr = par.readText();
                return true;
        }
        return false;
    }

    void writeTo(ConfigWriter writer) {
        switch (this.mode) {
            case 0:
                if (section != null)
                    sectionName = section.getName();
                writer.writeRefAttr(sectionName, "SS_NAME");
                break;
            case 1:
                writer.writeRefAttr(this.exprName, "SS_NAME_EXPR");
                break;
        }
        // Passed-element types are written only with a non-empty passed expression; a type without
        // that expression is not written.
        if (StringUtil.hasText(this.passedExpr)) {
            writer.writeRefAttr(passedExpr, "PASSED_ELEMENT_EXPR");
            if (passedEts != null) {
                if (passedEts.isUnion()) {
                    writer.writeExprListAttr(
                        ((UnionType) passedEts).globalNamesEnumeration(),
                        "PASSED_ELEMENT_MATCHING_ETS"
                    );
                } else {
                    writer.writeStringAttr(
                        passedEts.getGlobalName(),
                        "PASSED_ELEMENT_MATCHING_ET"
                    );
                }
            }
        }
        if (StringUtil.hasText(this.paramsExpr)) {
            writer.writeRefAttr(paramsExpr, "PARAMS_EXPR");
        }
    }

}
