/*
 * Points a template component at a stock section, either by the section itself (mode 0) or by an
 * expression yielding its name (mode 1). It also holds optional expressions for a passed element
 * and for parameters, plus the element type or types the passed element must match. In mode 0 the
 * name read from the template becomes a section object through handleEvent events 4 and 5, which
 * look it up in the template's meta section. Event 6 is forwarded once per section through a
 * shared map, and resolve initializes the section when needed.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reference to a stock section, given by the section or by a name expression.
 * Not an Element.
 */
public class StockSectionRef {
	private TemplateComponent owner = null;
	private int mode = 0; // 0: by section (name), 1: by name expression
	private StockSection section = null; // resolved or immediate reference
	private String sectionName = StringUtils.EMPTY; // Name of the referred section
	private String nameExpr = StringUtils.EMPTY; // expression giving the section name
	private String passedElementExpr = StringUtils.EMPTY;
	private ElementType passedElementMatching = null;
	private String paramsExpr = StringUtils.EMPTY;

	public StockSectionRef(TemplateComponent owner) {
		this.owner = owner;
	}

	/**
	 * Copies a reference for another owner. The section object itself is shared, and its current
	 * name replaces the name stored in the alias.
	 */
	StockSectionRef(TemplateComponent owner, StockSectionRef alias) {
		this.owner = owner;
		mode = alias.mode;
		if (alias.section != null) {
			section = alias.section;
			sectionName = alias.section.getName();
		} else
			sectionName = alias.sectionName;
		nameExpr = alias.nameExpr;
		passedElementExpr = alias.passedElementExpr;
		passedElementMatching = alias.passedElementMatching;
		paramsExpr = alias.paramsExpr;
	}

	public int getMode() {
		return mode;
	}

	public StockSection getSection() {
		return section;
	}

	/**
	 * Each setter switches the mode; the other mode's field is kept but ignored until that mode is
	 * chosen again.
	 */
	public void setSection(StockSection section) {
		this.section = section;
		mode = 0;
	}

	public String getSectionName() {
		// Gives "???" while no section is resolved, even if sectionName holds a name read from the
		// template.
		return section != null ? section.getName() : "???";
	}

	public String getNameExpr() {
		return nameExpr;
	}

	public void setNameExpr(String nameExpr) {
		this.nameExpr = nameExpr;
		mode = 1;
	}

	public String getPassedElementExpr() {
		return passedElementExpr;
	}

	public void setPassedElementExpr(String passedElementExpr) {
		this.passedElementExpr = passedElementExpr;
	}

	public void setPassedElementMatching(ElementType et) {
		passedElementMatching = et;
	}

	public ElementType getPassedElementMatching() {
		return passedElementMatching;
	}

	public String getParamsExpr() {
		return paramsExpr;
	}

	public void setParamsExpr(String paramsExpr) {
		this.paramsExpr = paramsExpr.trim();
	}

	boolean matches(ElementType type) {
		// An unresolved reference matches any element type.
		return section != null ? section.isMatching(type) : true;
	}

	public TemplateComponent getOwner() {
		return owner;
	}

	public boolean isValid() {
		// Mode 0 needs a section that reports itself resolved, and mode 1 a non-empty expression;
		// any other mode counts as valid.
		switch (mode) {
		case 0:
			return section != null && section.isResolved();
		case 1:
			return nameExpr.length() > 0;
		}
		return true;
	}

	public String toString() {
		String text = null;
		switch (mode) {
		case 0:
			text = StringUtils.format("'%1%'", getSectionName());
			break;
		case 1:
			text = "<by expr>";
			break;
		}
		return text;
	}

	/**
	 * Events 4 and 5 first copy the current section's name, so a renamed section is found under
	 * its new name. A name not found in the meta section leaves section null, while a missing
	 * template leaves it unchanged. For event 6, param[0] maps names to sections already visited;
	 * skipping those stops endless forwarding when sections refer to each other, for example A to
	 * B and B to A.
	 */
	void handleEvent(int type, Object[] param) {
		if (mode == 1) // nothing to resolve for a name expression
			return;

		switch (type) {
		case 4:
		case 5: // resolve the section by its name
			if (section != null)
				sectionName = section.getName(); // keep in sync just in case
			SyreNixTemplate t = owner.getTemplate();
			if (t != null)
				section = t.getMetaSection().findByName(sectionName);
			break;

		case 6:
			HashMap nestedStockSections = (HashMap) param[0];
			// visit each section only once
			if (section != null && !nestedStockSections.containsKey(section.getName())) {
				nestedStockSections.put(section.getName(), section);
				section.handleEvent(type, param);
			}
			break;
		}
	}

	void resolve() throws SyreNixException { // initialize the referred section, if not yet
		if (section != null && !section.initialized)
			section.initialize();
	}

	/**
	 * Returns false for unknown ids so the caller can try other readers. The two name attributes
	 * each set the mode, so the one read last decides it. A type name and a type list both fill
	 * the same matching field.
	 */
	boolean readAttribute(int id, TemplateTokenizer source) throws TemplateException, IOException {
		switch (id) {
		case -1180263158:
			sectionName = source.readStringValue();
			mode = 0;
			return true;
		case 1566532618:
			nameExpr = source.readStringValue();
			mode = 1;
			return true;
		case -1694194457:
			passedElementExpr = source.readStringValue();
			return true;
		case -869305548:
			passedElementMatching = source.readTypeByName();
			return true;
		case 110505215:
			passedElementMatching = source.readTypeList();
			return true;
		case -395116274:
			paramsExpr = source.readStringValue();
			return true;
		}
		return false;
	}

	/**
	 * Only the attribute of the current mode is written. The matching types are written only
	 * alongside a non-blank passed element expression: a union as its members' quoted global
	 * names, any other type as its global name.
	 */
	void writeAttributes(AttributeWriter output) {
		switch (mode) {
		case 0:
			if (section != null)
				sectionName = section.getName(); // make sure to have the latest name stored just in case
			output.writeString(sectionName, "SS_NAME");
			break;
		case 1:
			output.writeString(nameExpr, "SS_NAME_EXPR");
			break;
		}
		if (StringUtils.isNotBlank(passedElementExpr)) {
			output.writeString(passedElementExpr, "PASSED_ELEMENT_EXPR");
			if (passedElementMatching != null)
				if (passedElementMatching.isUnion())
					output.writeQuotedValues(((UnionType) passedElementMatching).getMemberGlobalNames(),
							"PASSED_ELEMENT_MATCHING_ETS");
				else
					output.writeString(passedElementMatching.getGlobalName(), "PASSED_ELEMENT_MATCHING_ET");
		}
		if (StringUtils.isNotBlank(paramsExpr))
			output.writeString(paramsExpr, "PARAMS_EXPR");
	}
}
