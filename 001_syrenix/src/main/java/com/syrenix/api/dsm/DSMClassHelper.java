package com.syrenix.api.dsm;

class DSMClassHelper
{

	// Caches the class object used by DSM.dsmClass
	
	static Class dsmClass = null;

	static Class loadClass(String name)
	{
		try 
		{
			return Class.forName(name);
		
		}
		catch (ClassNotFoundException e)
		{
			// Interface field initializers cannot throw checked exceptions, so wrap as an Error,
			// keeping the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
				
		}
	}
	
}
