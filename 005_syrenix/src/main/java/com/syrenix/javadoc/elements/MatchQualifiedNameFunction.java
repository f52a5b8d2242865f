package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;

/*
 * @flexquery
 * @qdoc
 * name: matchQualifiedName
 * returnType: bool
 * arguments:
 * -	name: pattern
 *      type: string
 * -	name: patterns
 *      type: object[]
 * summary:
 * Returns true if the qualified name matches the specified pattern(s). 
 * A * in a pattern ends the pattern: the name only has to start with the part 
 * of the pattern before the *.
 * <h3>Usage Examples:</h3>
 * <li>@matchQualifiedName("java.lang.String")</li>
 * <li>@matchQualifiedName("java.lang.I*")</li>
 * <li>@matchQualifiedName(["java.*", "javax.*"])</li>
 */
public final class MatchQualifiedNameFunction extends BoolQuery
{
	public static void register(QueryFactory library)
	{
		// There are two signatures: a single pattern string or an array of patterns.
		library.defineRows("matchQualifiedName", 
			new ArgSpec[][]{
				{ DocKeys.qualifiedNameKey, new ArgSpec("pattern", STRING_CLASS) },
				{ DocKeys.qualifiedNameKey, new ArgSpec("patterns", OBJECT_ARRAY_CLASS) },
			}, 
			JavadocConstants.templateContextClasses, 
			new MatchQualifiedNameFunction()
		);
	}

	public Object evaluate(ExecutionContext qc) throws SyreNixException 
	{
		String qn = (String)args[0].evaluate(qc);
		
		Object ref = args[1].evaluate(qc);
		
		// A null pattern argument yields false. Null array entries are skipped, and other entries
		// are matched through toString().
		if(ref instanceof String)
		{
			if(matchesPattern(qn, ref.toString()))
				return Boolean.TRUE;
		}
		else if(ref != null)
		{
			Object[] elements = (Object[])ref;
			for(int i = 0; i< elements.length; i++)
			{
				ref = elements[i];
				
				if(ref == null)
					continue;
				
				if(matchesPattern(qn, ref.toString()))
					return Boolean.TRUE;
			}
		}
		
		return Boolean.FALSE;		
	}
	
	private static boolean matchesPattern(String qualifiedName, String pattern)
	{
		// Only the first '*' counts, and anything after it is ignored. "java.lang.I*" matches
		// "java.lang.Integer", but "java.*" does not match "java" itself.
		int pos = pattern.indexOf('*');
		if(pos >= 0)
		{			
			return qualifiedName.startsWith(pattern.substring(0, pos));
		}
		
		// Without a '*' the whole name must match exactly, case-sensitively.
		return qualifiedName.equals(pattern);		
	}
}
