/*
 * Exposes one read-only property, imageProvider, on DSM objects to FlexQuery expressions.
 * Registration binds one accessor instance to the DSM class with a single descriptor. apply
 * returns the image provider of the DSM's type when that descriptor's index is requested.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.xml.XmlConstants;

public final class DSMImageProviderAccessor extends ValueAssigner
{
	private static final int IMAGE_PROVIDER_INDEX = 0 ;

	public static void registerDSMImageProvider (FunctionRegistry functionRegistry)
	{
		functionRegistry.bindHandler (
			new DSMImageProviderAccessor (), DSM.dsmClass,
			new ArgumentDescriptor [] {
				new ArgumentDescriptor (IMAGE_PROVIDER_INDEX, "imageProvider", DSMImageProvider.imageProviderClass)
			}, XmlConstants.REQUIRED_CLASSES) ;
	}

	public Object apply (ExecutionContext ctx, Object obj, ArgumentDescriptor param)
		throws SyreNixException
	{
		DSM dsm = (DSM) obj ;

		switch (param.index)
		{
			case IMAGE_PROVIDER_INDEX :
				// The provider is read through the DSM's type rather than from the DSM itself.
				return dsm.getType ().getImageProvider () ;
		}

		// Any other index falls through to null.
		return null ;
	}

}
