/*
 * Gives GOMContext implementations a base in which every accessor returns null except
 * getParamDsmType, so subclasses override only what they supply.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMType;

public abstract class AbstractGOMContext implements GOMContext 
{
	
	public GOMElement getContextElement() { return null; }

	public GOMElement getImageMapElement() { return null;  }

	public GOMElement getRootElement() { return null; }

	public GOMContext getParentContext() { return null; }

	public GOMContext getRootContext() { return null; }

	public GOMContext getMainContext() { return null; }

	public GOMIterator getIterator() { return null; }

	public GOMIterator[] getIterators() { return null; }

	public GOMSectionBlock getSectionBlock() { return null; }

	public GOMSectionBlock[] getSectionBlocks() { return null; }

	public GOMStockSection getStockSectionCall() { return null; }

	public GOMStockSection[] getStockSectionCalls() { return null; }

	public GOMOutputInfo getOutputInfo() { return null; }

	public ProgressIndicator getProgressIndicator() { return null; }

	public GOMElement createElement(DSMElement dsmElement) { return null; }

	/**
	 * Delegates to getTemplate(), which this class does not define; if that returns null, this
	 * call throws NullPointerException instead of returning null like the other methods.
	 */
	public DSMType getParamDsmType() { return getTemplate().getDsmType(); }

	public DSM getDsm() { return null; }

	public String getStringAt(int index) { return null; }

}
