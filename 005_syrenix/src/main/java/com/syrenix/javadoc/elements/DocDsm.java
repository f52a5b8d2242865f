/*
 * Stands in for a source position in the model: reset clears the owning JavadocDsm and returns the
 * instance to wrapperPool, so setContext must precede getDSM or getElementType.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.CustomDSMElement;

public final class DocDsm extends CustomDSMElement
{
	private JavadocDsm context;
	
	void setContext(JavadocDsm context){ this.context = context; }
	
	@Override
	public void reset()
	{
		super.reset();
		context = null;
		JavadocDsm.wrapperPool.push(this);
	}	
	
	public DSM getDSM(){ return context; }
    public DSMElementType getElementType(){ return context.sourcePositionElement; }
}
