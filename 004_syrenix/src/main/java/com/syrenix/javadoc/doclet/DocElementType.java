/*
 * Adapts a custom DSM element to the DocletDSM given through setContext. reset clears that context
 * and pushes the object back onto DocletDSM.wrapperPool so it can be reused.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.CustomDSMElement;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;

public final class DocElementType extends CustomDSMElement {
	private DocletDSM context;

	void setContext(DocletDSM context) {
		this.context = context;
	}

	public void reset() {
		super.reset();
		this.context = null;
		DocletDSM.wrapperPool.push(this);
	}
	
	public DSM getDSM() {
		return context;
	}
	
	public DSMElementType getElementType() {
		return context.tagElement;
	}
}
