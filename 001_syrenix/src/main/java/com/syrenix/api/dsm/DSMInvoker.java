package com.syrenix.api.dsm;

import com.syrenix.api.generator.GenerationParams;

public interface DSMInvoker
{
    /**
     * Binding to a source may fail with DSMException, as may creating a DSM.
     */
    void bind(DSMSource source) throws DSMException;	
	String getSignature();
	DSMElementType[] getElementTypes();
	boolean isStatic();
	Class[] getParameterTypes();
	
	DSM createDSM(Object[] args, GenerationParams params) throws DSMException;
}
