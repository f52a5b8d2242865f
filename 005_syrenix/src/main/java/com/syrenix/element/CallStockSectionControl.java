/*
 * Makes an alternate-formula element that controls a section through an owned SectionRef, passing
 * most of its work to that reference. Unlike the plain section variant, its binding check consults
 * only the reference. Its reference attributes are written through the writeExtra hook rather than
 * writeAttributes.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.Element;

import java.io.IOException;

/**
	The Call-Stock-Section Control element. The controlled section
	is described by a {@link SectionRef}.
*/
public class CallStockSectionControl extends AltFormulaElement
{
	private SectionRef control;

	public CallStockSectionControl() {
		control = new SectionRef(this);
	}

	private CallStockSectionControl(CallStockSectionControl source) {
		super(source);
		// Builds a new reference from the source's reference, owned by the copy.
		control = new SectionRef(this, source.control);
	}

	@Override
	protected String describe() {
		return StringUtils.format("Call Stock-Section %1% Control",
					control.toString());
	}

	/**
		Returns a reference to configure the controlled section.
	*/
	public SectionRef getControl() { return control; }

	@Override
	public int getCategory() { return 15; }

	@Override
	public TemplateElement copy() {
		return new CallStockSectionControl(this);
	}

	@Override
	public boolean checkBinding(Element schemaContext) {
		// The superclass binding check is not consulted; only the reference decides.
		return control.checkBinding(schemaContext);
	}

	@Override
	public boolean isComplete() {
		// Requires both a template file and a resolvable reference.
		return getTemplateFile() != null && control.isResolvable();
	}

	@Override
	public void applyParams(int eventCode, Object[] args) {
		super.applyParams(eventCode, args);
		// The superclass gets the parameters first, then the reference.
		control.applyParams(eventCode, args);
	}

	@Override
	public void resolveContext() throws SyreNixException {
		super.resolveContext();
		control.resolveSection();
	}

	@Override
	public boolean readAttribute(int key, TemplateTokenizer stream)
				throws TemplateException, IOException {
		// Keys the reference accepts never reach the superclass reader.
		if(control.readAttribute(key, stream))
			return true;
		return super.readAttribute(key, stream);
	}

	@Override
	protected void writeExtra(IndentWriter out) {
		// Only the reference's attributes are emitted here; the superclass decides when this hook
		// runs.
		control.writeAttributes(out);
	}

}
