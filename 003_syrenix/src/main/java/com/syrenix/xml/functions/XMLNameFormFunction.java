/*
 * Implements setXMLNameForm and getXMLNameForm, which share the static currentNameForm as an index
 * into XmlConstants.FORM_MODE_NAMES. The setter looks up the trimmed form name case-insensitively,
 * stores its index and returns the previous form's name. The getter is an anonymous subclass that
 * returns the current form's name.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.XmlConstants;

public class XMLNameFormFunction extends KeyedFunctionBase
{
	// Args - set 1
	// form: String

	// Args - set 2
	// (none)

	public static void registerXMLNameForm (FunctionRegistry functionRegistry)
	{
		functionRegistry.defineMethodWithDefault (
			new XMLNameFormFunction (), "setXMLNameForm", XmlConstants.REQUIRED_CLASSES, new Class[] { STRING_TYPE },
			new String [] { "form" }) ;

		functionRegistry.defineMethodWithDefault (
			new XMLNameFormFunction ()
			{
				public Object evaluate (ExecutionContext ctx)
				{
					return XmlConstants.FORM_MODE_NAMES [currentNameForm] ;
				}

			}, "getXMLNameForm", XmlConstants.REQUIRED_CLASSES, null, null) ;
	}

	/**
	 * Static, so the setting is shared by every instance and every evaluation, and it starts at
	 * the first form name.
	 */
	static int currentNameForm = 0 ;

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		// Saved first so that the previous name can be returned after the update.
		int oldNameForm = currentNameForm ;

		currentNameForm = StringUtils.indexOfIgnoreCase (((String) arguments [0].evaluate (ctx)).trim (),
						XmlConstants.FORM_MODE_NAMES, 0) ;

		return XmlConstants.FORM_MODE_NAMES [oldNameForm] ;
	}

}
