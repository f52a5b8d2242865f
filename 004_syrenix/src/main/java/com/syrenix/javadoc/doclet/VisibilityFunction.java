/*
 * The query "isVisible" decides whether the context element, or an element passed in, is visible.
 * Public elements, primitive types and packages always pass. Any other program element, or a
 * type's class doc, ranks protected as 2, package-private as 1 and private as 0, and passes when
 * its rank is at least DocletDSM.version.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.Type;

public final class VisibilityFunction extends BoolQuery {

	public static void register(QueryFactory d1) {
		ArgSpec[][] rows = new ArgSpec[][] {
			null,
			{ DocQueryNames.ELEMENT_KEY3 }
		};
		d1.defineRows("isVisible", rows, DocletConstants.DOCLET_CLASSES, new VisibilityFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMContext context = (GOMContext)ctx.getContext();
		GOMElement element;
		if(argCount == 0) element = context.getContextElement();
		else												element = (GOMElement)args[0].evaluate(ctx);
		if(element == null) return Boolean.FALSE;
		Object id = element.getId();
		if(id instanceof ProgramElementDoc) {
			ProgramElementDoc elementDoc = (ProgramElementDoc)id;
			if(elementDoc.isPublic()) return Boolean.TRUE;
			int visibility;
			if(elementDoc.isProtected()) visibility = 2; else if(elementDoc.isPackagePrivate()) visibility = 1; else visibility = 0;
			// For example, with version 2 protected members pass and package-private ones fail,
			// while version 0 lets everything through.
			return (visibility >= ((DocletDSM)context.getDsm()).version) ? Boolean.TRUE : Boolean.FALSE;
		}
		else if(id instanceof Type) {
			Type type = (Type)id;
			if(type.isPrimitive()) return Boolean.TRUE;
			ClassDoc classDoc = type.asClassDoc();
			// A non-primitive Type with no class doc falls through to FALSE, as does any id that
			// is neither a program element, a type nor a package.
			if(classDoc != null) {
				if(classDoc.isPublic()) return Boolean.TRUE;
				int visibility;
				if(classDoc.isProtected()) visibility = 2; else if(classDoc.isPackagePrivate()) visibility = 1; else visibility = 0;
				return (visibility >= ((DocletDSM)context.getDsm()).version) ? Boolean.TRUE : Boolean.FALSE;
			}
		}
		else if(id instanceof PackageDoc) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
