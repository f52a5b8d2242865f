/*
 * The boolean query "matchQualifiedName" tests a qualified name against one pattern or an array of
 * patterns. A pattern containing '*' matches by prefix, using the text before its first '*'. Any
 * other pattern must equal the name exactly.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;

public final class QualifiedNameFunction extends BoolQuery {

	public static void register(QueryFactory d1) {
		ArgSpec[][] rows = new ArgSpec[][] {
			{ DocQueryNames.QUALIFIED_NAME_KEY, new ArgSpec("pattern", STRING_CLASS) },
			{ DocQueryNames.QUALIFIED_NAME_KEY, new ArgSpec("patterns", OBJECT_ARRAY_CLASS) }
		};
		d1.defineRows("matchQualifiedName", rows, DocletConstants.TEMPLATE_CLASSES, new QualifiedNameFunction());
	}
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String qualifiedName = (String)args[0].evaluate(ctx);
		// A null pattern matches nothing and yields FALSE.
		Object pattern = args[1].evaluate(ctx);
		if(pattern instanceof String) {
			if(matchesPattern(qualifiedName, pattern.toString())) return Boolean.TRUE;
		}
		else if(pattern != null) {
			Object[] patterns = (Object[])pattern;
			for(int i = 0; i < patterns.length; ++i) {
				Object item = patterns[i];
				// Null entries are skipped, and the first pattern that matches returns TRUE at
				// once.
				if(item == null) continue;
				if(matchesPattern(qualifiedName, item.toString())) return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	private static boolean matchesPattern(String qualifiedName, String pattern) {
		int index = pattern.indexOf('*');
		// Anything after the first star is ignored. For example, "com.foo.*" matches both
		// "com.foo.Bar" and "com.foo.sub.X", and "com.*.Bar" acts as the bare prefix "com.".
		return (index >= 0) ? qualifiedName.startsWith(pattern.substring(0, index)) : qualifiedName.equals(pattern);
	}
}
