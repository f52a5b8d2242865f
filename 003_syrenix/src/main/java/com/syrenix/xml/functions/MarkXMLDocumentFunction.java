/*
 * Registers and implements markXMLDocument, which finds the DomDocumentNode behind a GOM element
 * and registers it with that document's settings under a key taken from the query. The
 * one-argument form uses the current context element, and the two-argument form takes the element
 * first and the key second. The result is always an array: empty when no document is found,
 * otherwise holding the single value returned by registerDocument.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.DomDocumentNode;
import com.syrenix.xml.XmlSchemaNode;

public final class MarkXMLDocumentFunction extends ObjectFunctionBase {
	
	private static final String MARK_NAME =  "markXMLDocument";

	public static void register(FunctionRegistry freg) {
		MarkXMLDocumentFunction func = new MarkXMLDocumentFunction();
		freg.defineMethodWithDefault(func, MARK_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { OBJECT_TYPE }, new String[] { "key" });
		freg.defineMethodWithDefault(func, MARK_NAME, XmlConstants.REQUIRED_CLASSES, 
				new Class[] { GOMElement.CLASS, OBJECT_TYPE },
				new String[] { "element", "key" });
	}

	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMElement element; Object key;
		if (argumentCount == 1) {
			element = ((GOMContext)ctx.getContext()).getContextElement();
			key = arguments[0].evaluate(ctx);
		}
		else {
			element = (GOMElement)arguments[0].evaluate(ctx);
			key = arguments[1].evaluate(ctx);
		}
		// A null element yields no document; otherwise the element's DSM element is cast to
		// XmlSchemaNode to reach its node types.
		DomDocumentNode doc = (element != null) ?
		((XmlSchemaNode)element.getDSMElement()).getNodeTypes() : null;
		
		if (doc == null) return ArrayUtil.EMPTY_ARRAY;
		else return ArrayUtil.wrapInArray(doc.getSettings().registerDocument(doc, key));
	}

	

}
