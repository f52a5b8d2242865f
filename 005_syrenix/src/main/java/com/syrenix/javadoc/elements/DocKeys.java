package com.syrenix.javadoc.elements;

import com.syrenix.api.flexquery.QueryProperty;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GOMElement;

/**
 * Model keys for the Javadoc query language.
 */
public interface DocKeys extends QueryTypes {
	
	/**
	 * Argument keys shared by the query functions below. Each function registers its accepted
	 * signatures with these keys, so renaming a key changes the argument names those functions
	 * accept.
	 */
	public static final QueryProperty
		elementKey=new QueryProperty("element",GOMElement.CLASS),
	
		textKey=new QueryProperty("text",STRING_TYPE),
		nameKey=new QueryProperty("name",STRING_TYPE),
		tagNameKey=new QueryProperty("tagName",STRING_TYPE),
		tagNamesKey=new QueryProperty("tagNames",OBJECT_ARRAY_TYPE),
		
		qualifiedNameKey=new QueryProperty("qualifiedName",STRING_TYPE),
		qualifiedNamesKey=new QueryProperty("qualifiedNames",OBJECT_ARRAY_TYPE);
}
