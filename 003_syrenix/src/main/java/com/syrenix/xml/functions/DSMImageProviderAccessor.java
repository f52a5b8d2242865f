package com.syrenix.xml.functions;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.PropertyAccessorBase;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.xml.XmlConstants;

/**
 * Exposes the DSM's imageProvider property to expressions.
 */
public final class DSMImageProviderAccessor extends PropertyAccessorBase
{
	private static final int IMAGE_PROVIDER_INDEX = 0 ;

	public static void registerDSMImageProvider (FunctionRegistry functionRegistry)
	{
		functionRegistry.register (
			new DSMImageProviderAccessor (), DSM.IMAGE_PROVIDER_PROPERTY,
			new PropertyDescriptor [] {
				new PropertyDescriptor (IMAGE_PROVIDER_INDEX, "imageProvider", DSMImageProvider.CLASS)
			}, XmlConstants.REQUIRED_CLASSES) ;
	}

	public Object evaluate (EvaluationContext ctx, Object obj, PropertyDescriptor param)
		throws SyrenixException
	{
		DSM dsm = (DSM) obj ;

		switch (param.index)
		{
			case IMAGE_PROVIDER_INDEX :
				return dsm.getImageProvider () ;
		}

		// Only index 0 is defined. Any other index returns null.
		return null ;
	}

}
