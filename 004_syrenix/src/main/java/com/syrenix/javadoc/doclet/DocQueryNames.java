package com.syrenix.javadoc.doclet;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;

/**
 * This interface contains names of most used predefined query arguments.
 * <pre>
 *  val element;		//GOM element
 *  val text;			//string
 *  val name;			//string
 *  val tagName;		//string
 *  val tagNames;		//string[]
 *  val qualifiedName;	//string
 *  val qualifiedNames;	//string[]
 * </pre>
 * 
 */
public interface DocQueryNames extends QueryConstants {

	/** element */
	ArgSpec ELEMENT_KEY3 = new ArgSpec("element", GOMElement.CLASS);
	
    /** text */
    ArgSpec TEXT_KEY = new ArgSpec("text", STRING_CLASS);

    /** name */
    ArgSpec NAME_KEY = new ArgSpec("name", STRING_CLASS);

    /** tagName */
    ArgSpec TAG_NAME_KEY = new ArgSpec("tagName", STRING_CLASS);

    /** tagNames */
    ArgSpec TAG_NAMES_KEY = new ArgSpec("tagNames", OBJECT_ARRAY_CLASS);

    /** qualifiedName */
    ArgSpec QUALIFIED_NAME_KEY = new ArgSpec("qualifiedName", STRING_CLASS);

    /** qualifiedNames */
    ArgSpec QUALIFIED_NAMES_KEY = new ArgSpec("qualifiedNames", OBJECT_ARRAY_CLASS);
}
