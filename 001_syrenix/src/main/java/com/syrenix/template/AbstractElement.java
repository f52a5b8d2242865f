/*
 * Base for template elements that form a tree of TemplateContext nodes and answer most questions
 * by asking their parent: template, context type, version and location text. initialize caches the
 * parent's template in section, so it needs the parent to be set first. After that, getTemplate no
 * longer walks up the tree. Events go through the abstract processEvent, either from dispatchEvent
 * with one wrapped argument or from broadcastSectionUpdate, which sends event 5 with the template
 * context's root object.
 */
package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.BaseElement;

public abstract class AbstractElement extends BaseElement implements TemplateContext {
	protected TemplateContext parent; // containing element or owner
	protected SyreNixTemplate section = null; // containing template, kept on initialization
	boolean initialized = false;

	public AbstractElement() {
	}

	public AbstractElement(TemplateContext parent) {
		super(parent);
		this.parent = parent;
	}

	public TemplateContext getOuter() {
		return parent;
	}

	public void setParent(TemplateContext parent) {
		// The hook runs before the field is reassigned, so this.parent still holds the old parent
		// during the call.
		notifyParentChange(parent);
		this.parent = parent;
	}

	public SyreNixTemplate getTemplate() {
		// The cached template wins; until initialize runs, the parent chain is walked, giving null
		// if no ancestor has a template.
		return section != null ? section : parent != null ? parent.getTemplate() : null;
	}

	// Element type of the context, taken from the parent
	public ElementType getContextType() {
		return parent != null ? parent.getContextType() : null;
	}

	public String toString() {
		return StringUtils.EMPTY;
	}

	// Default no extended description
	public String getDescription() {
		return StringUtils.EMPTY;
	}

	/**
	 * Builds a trail from this element up to the root, one line per element whose toString is
	 * non-empty; unnamed elements add nothing. Example: name "A" with description "d" gives "at A
	 * -- d", then the parent's lines.
	 */
	public String getLocation() {
		String name = toString();
		if (name.length() == 0)
			return parent.getLocation();
		else {
			String descr = getDescription();
			if (descr.length() > 0)
				return StringUtils.format("at %1% -- %2%\n%3%", name, descr, parent.getLocation());
			else
				return StringUtils.format("at %1%\n%2%", name, parent.getLocation());
		}
	}

	public int getVersion() {
		return parent.getVersion();
	}

	void broadcastSectionUpdate() {
		SyreNixTemplate section = getTemplate();
		if (section != null)
			processEvent(5, new Object[] { section.getContext().getRootObject() });
	}

	// Event dispatching
	public abstract void processEvent(int type, Object[] param);

	public void dispatchEvent(int type, Object param) {
		processEvent(type, new Object[] { param });
	}

	// Final initialization after loading the template: keeps the template of the parent
	public void initialize() throws SyreNixException {
		section = parent.getTemplate();
		initialized = true;
	}
}
