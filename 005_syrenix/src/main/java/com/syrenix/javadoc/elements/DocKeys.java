/*
 * Argument specifications shared by the Javadoc query functions. Each pairs an argument name with
 * its expected value class, and the single-name and array-of-names variants let one function
 * accept either form.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;

/**
 * Model keys for the Javadoc query language.
 */
public interface DocKeys extends QueryConstants {
	
	public static final ArgSpec
		elementKey=new ArgSpec("element",GOMElement.CLASS),
	
		textKey=new ArgSpec("text",STRING_CLASS),
		nameKey=new ArgSpec("name",STRING_CLASS),
		tagNameKey=new ArgSpec("tagName",STRING_CLASS),
		tagNamesKey=new ArgSpec("tagNames",OBJECT_ARRAY_CLASS),
		
		qualifiedNameKey=new ArgSpec("qualifiedName",STRING_CLASS),
		qualifiedNamesKey=new ArgSpec("qualifiedNames",OBJECT_ARRAY_CLASS);
}
