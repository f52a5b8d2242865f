package com.syrenix.query.functions2;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.PropertyDescriptor;
import com.syrenix.api.flexquery.PropertyProvider;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.Generator;
import com.syrenix.generator.core.TemplateConstants;

/**
 * Supplies the 'name' and 'version' properties of Generator objects to queries.
 */
final public class GeneratorPropertyFunction extends PropertyProvider {
	
	/**
	 * Each index ties a PropertyDescriptor to its case in getProperty, so the two must stay
	 * distinct.
	 */
	private static final int NAME_INDEX = 0;
	private static final int VERSION_INDEX = 1;
	
	public static void register(FlexQueryRunner runner)
	{
		GeneratorPropertyFunction func = new GeneratorPropertyFunction();
		
		runner.registerProperties(func, Generator.CLASS, 
			new PropertyDescriptor[] 
			{
				new PropertyDescriptor(NAME_INDEX, "name", STRING_CLASS),
				new PropertyDescriptor(VERSION_INDEX, "version", STRING_CLASS)
			},
			TemplateConstants.gomContextClasses
		);
	}

	public Object getProperty(QueryCompiler compiler, Object instance, PropertyDescriptor property) throws SyreNixException
	{
		Generator g = (Generator) instance;
		switch(property.index)
		{
			case NAME_INDEX :
				return g.getName();
			case VERSION_INDEX :
				return g.getVersion();
		}
		
		// An index with no matching case yields null.
		return null;
	}

} // End of class.
