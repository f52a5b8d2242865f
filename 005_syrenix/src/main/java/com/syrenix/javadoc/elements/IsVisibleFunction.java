/*
 * Registers the query isVisible, which decides whether a model element passes the Javadoc
 * visibility depth. It takes either no argument, using the context element, or one element
 * argument. A package or a primitive type is always visible. Other program elements, and types
 * that resolve to a class, are compared by access level against JavadocDsm.depth.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

/*
 * @flexquery
 * @qdoc
 * name: isVisible
 * returnType: boolean
 * summary:
 * An extension function which returns true if the specified code element is visible in the generated
 * documentation based on current visibility settings of Javadoc
 */
public final class IsVisibleFunction extends BoolQuery
{
	public static void register(QueryFactory library)
	{
		// The null row allows a call with no arguments, and the second row takes one element
		// argument. evaluate tells them apart with argCount.
		library.defineRows("isVisible", 
			new ArgSpec[][]{ null,
				{ DocKeys.elementKey },
			}, JavadocConstants.contextClasses, new IsVisibleFunction()
		);
	}

	public Object evaluate(ExecutionContext qc) throws SyreNixException
	{
		GOMContext context = (GOMContext)qc.getContext();
		
		GOMElement element = (argCount == 0) ? context.getContextElement() : (GOMElement)args[0].evaluate(qc);
		
		if(element == null)
			return Boolean.FALSE;
		
		ProgramElementDoc doc = null;
		Object object = element.getId();
		
		// A ClassDoc is both a ProgramElementDoc and a Type, so this branch must come first to
		// check it directly instead of through asClassDoc.
		if(object instanceof ProgramElementDoc)
		{
			doc = (ProgramElementDoc)object;
		}
		else if(object instanceof Type)
		{
			if(((Type)object).isPrimitive())
				return Boolean.TRUE;
			
			// A non-primitive type with no ClassDoc cannot be checked and is treated as hidden.
			doc = ((Type)object).asClassDoc();
			
			if(doc == null)
				return Boolean.FALSE;
		}
		else if(object instanceof PackageDoc)
		{
			return Boolean.TRUE;
		}
		else
		{
			return Boolean.FALSE;
		}
		
		if(!doc.isPublic())
		{
			// 0 - private, 1 - package-private, 2 - protected
			int level = 0;
			
			if(doc.isProtected())
				level = 2;
			else if(doc.isPackagePrivate())
				level = 1;
			
			// A non-public element is hidden when its level is below depth. With depth 2, a
			// protected member (level 2) stays visible, while a package-private one (1) and a
			// private one (0) are hidden. Public elements skip the check entirely.
			if(level < ((JavadocDsm)context.getDsm()).depth)
			{
				return Boolean.FALSE;
			}
		}
		
		return Boolean.TRUE;
	}
}
