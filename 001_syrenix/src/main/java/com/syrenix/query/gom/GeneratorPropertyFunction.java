/*
 * Gives queries access to the name and version properties of a Generator. register attaches one
 * handler to the Generator class, with a descriptor for each property. apply receives the chosen
 * descriptor and returns the value of the matching getter.
 */
package com.syrenix.query.gom;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.generator.Generator;
import com.syrenix.generator.core.TemplateConstants;

final public class GeneratorPropertyFunction extends ValueAssigner {
	
	/**
	 * Each index ties an ArgumentDescriptor to its case in apply, so the two must stay
	 * distinct.
	 */
	private static final int NAME_INDEX = 0;
	private static final int VERSION_INDEX = 1;
	
	public static void register(FlexQueryRunner runner)
	{
		GeneratorPropertyFunction func = new GeneratorPropertyFunction();
		
		runner.bindHandler(func, Generator.CLASS, 
			new ArgumentDescriptor[] 
			{
				new ArgumentDescriptor(NAME_INDEX, "name", STRING_TYPE),
				new ArgumentDescriptor(VERSION_INDEX, "version", STRING_TYPE)
			},
			TemplateConstants.gomContextClasses
		);
	}

	public Object apply(ExecutionContext compiler, Object instance, ArgumentDescriptor property) throws SyreNixException
	{
		Generator g = (Generator) instance;
		// Only the two registered indices are handled; any other index falls through to null.
		switch(property.index)
		{
			case NAME_INDEX :
				return g.getName();
			case VERSION_INDEX :
				return g.getVersion();
		}
		
		return null;
	}

} // End of class.
