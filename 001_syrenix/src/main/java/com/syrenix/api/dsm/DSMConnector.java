/*
 * Connector between an engine and its DSM sources: connect, attach and the two load methods take
 * in descriptions, and sources and invokers are then looked up by name.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public interface DSMConnector
{
    public void connect(DSMInvoker inv, String entName, String source, Properties params) throws DSMException;
    public void attach(MultiValueProperties desc, Class defaultDSMClass);
    
	public void	load(String uri) throws IOException;
	public void loadWithClass(String uri, Properties locParams, Class defaultDSMClass) throws IOException;

	public Enumeration getDriverNames();
	public DSMSource getSource(String name);
	/**
	 * getInvoker is the only lookup that declares DSMException.
	 */
	public DSMType getInvoker(String name) throws DSMException;

	public SyreNixEngine getEngine();
}
