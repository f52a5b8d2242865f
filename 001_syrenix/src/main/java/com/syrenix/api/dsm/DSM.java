/*
 * Root of a loaded data model: driver name, root element, element selection, query contexts and
 * close.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

public interface DSM
{
	/**
	 * Loads the class once through DSMClassHelper and stores it in the helper's static cache.
	 */
	public static final Class dsmClass = (DSMClassHelper.dsmClass == null) ? 
		(DSMClassHelper.dsmClass = DSMClassHelper.loadClass("com.syrenix.api.dsm.DSM")) : DSMClassHelper.dsmClass;

	public abstract String		getDriverName	();
	public abstract DSMElement 	getRootElement	();
    public abstract DSMElement 	selectElements	(Object caller, GOMElementType[] eltypes);
	public abstract FlexQueryContext[] getQueryContexts();
	public abstract void		close			() throws DSMException;	
}
