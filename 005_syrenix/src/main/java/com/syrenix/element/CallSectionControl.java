/*
 * Makes a section element that also controls another section, named through an owned SectionRef.
 * Each lifecycle hook runs the section's own step first and then the matching step on the
 * reference: binding check, parameter application, context resolution and attribute writing.
 * Attribute reading is the one exception, since the reference gets the first claim on each key. A
 * copy builds a fresh reference from the source's reference, so the two elements never share one.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.Element;

import java.io.IOException;

/**
	The Call-Section Control element. The controlled section is
	described by a {@link SectionRef}.
*/
public class CallSectionControl extends Section
{
	private SectionRef control;

	public CallSectionControl() {
		// The reference is created with this element as its owner, so it must be built here rather
		// than shared.
		control = new SectionRef(this);
	}

	private CallSectionControl(CallSectionControl source) {
		super(source);
		// The copy's reference is built from the source's reference but owned by the copy.
		control = new SectionRef(this, source.control);
	}

	/**
		Returns a reference to configure the controlled section.
	*/
	public SectionRef getControl() { return control; }

	@Override
	public int getKindCode() { return 11; }
	@Override
	protected String describe() {
		// Appends the reference's text after the section's own description, separated by one
		// space.
		return super.describe() +' '+ control.toString();
	}

	@Override
	public int getCategory() { return 4; }

	@Override
	public TemplateElement copy() { return new CallSectionControl(this); }

	@Override
	public boolean checkBinding(Element schemaContext) {
		if( ! super.checkBinding(schemaContext))
			return false;
		// The reference is checked only when the section part has already passed, so binding fails
		// if either part fails.
		if( ! control.checkBinding(schemaContext))
			return false;
		return true;
	}

	@Override
	public boolean isComplete() {
		// Complete only when a template file is set and the reference reports that it can be
		// resolved.
		return getTemplateFile() != null && control.isResolvable();
	}

	@Override
	public int[] getParamTypes(int serviceCode) {
		// The service code indexes the table directly: valid codes are 0 to 20, and any other code
		// throws ArrayIndexOutOfBoundsException.
		return argTypeTable[serviceCode];
	}

	private static final int[][] argTypeTable = {
		ElementType.ROOT_TYPES, ElementType.PROC_TYPES,
		ElementType.TEXT_PAR_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,

		ElementType.TEXT_TYPES,

		ElementType.TEXT_PAR_TYPES, ElementType.TEXT_PAR_TYPES,

		ElementType.ROOT_TYPES,
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
		ElementType.LIST_ITEM_TYPES,
		ElementType.ROOT_TYPES,
		ElementType.LIST_ITEM_DELIM_TYPES,
		ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,

		ElementType.ROOT_TYPES
	};
	@Override
	public void applyParams(int serviceCode, Object[] args) {
		super.applyParams(serviceCode, args);
		control.applyParams(serviceCode, args);
	}

	@Override
	public void resolveContext() throws SyreNixException {
		super.resolveContext();
		// The controlled section is resolved after the section's own context; an exception from
		// the first step stops the second.
		control.resolveSection();
	}

	@Override
	public boolean readAttribute(int key, TemplateTokenizer stream)
				throws TemplateException, IOException {
		// The reference gets the first claim on each key; only keys it rejects reach the section's
		// own attributes.
		if(control.readAttribute(key, stream))
			return true;
		return super.readAttribute(key, stream);
	}

	@Override
	protected void writeAttributes(IndentWriter out) {
		super.writeAttributes(out);
		// Reference attributes are written after the section's own attributes.
		control.writeAttributes(out);
	}

}
