/*
 * Registers and implements the QName query function, which trims a qualified-name string and has
 * the XmlDSM from the current GOMContext build a QName from it, relative to one element or an
 * enumeration of elements. The one- and two-argument forms share one instance whose evaluate()
 * chooses the element by argument count. The enumeration form is an anonymous subclass calling
 * parseQNameInElements. The structure mirrors AdaptQNameFunction, which starts from an existing
 * QName rather than a string.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlConstants;

import java.util.Enumeration;

/**
 * Implementation of <em>QName(String qualifiedName)</em> function: creates a {@link QName}
 * from the trimmed <em>qualified name</em> string with the help of the XML DSM, relative to
 * the context element, to the element passed as the second parameter or to an enumeration
 * of elements.<br><br>
 * For the function that adapts an existing {@link QName}, see {@link AdaptQNameFunction}.
 */
public class ParseQNameFunction extends FunctionBase {

	private static final String QNAME_NAME = "QName";

	//-------------------------------------------------------------------------------------------
	// Registration
	//-------------------------------------------------------------------------------------------
	
	public static void register(FunctionRegistry freg) {
		ParseQNameFunction func;
		
		func = new ParseQNameFunction();
		freg.defineMethodWithDefault(func, QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { STRING_TYPE }, new String[] { "qualifiedName" });
		freg.defineMethodWithDefault(func, QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { STRING_TYPE, GOMElement.CLASS }, 
				new String[] { "qualifiedName", "contextElement" });
		
		// The enumeration overload needs its own evaluate() because it passes the evaluated
		// Enumeration, not a single GOMElement, to the DSM.
		func = new ParseQNameFunction() {
			public Object evaluate(ExecutionContext ctx) throws SyreNixException {
				GOMContext gomContext = (GOMContext)ctx.getContext();
				XmlDSM dsm = (XmlDSM)gomContext.getDsm();
				final String qNameString = ((String)arguments[0].evaluate(ctx)).trim();
				Enumeration contextElements = (Enumeration)arguments[1].evaluate(ctx);
				return dsm.parseQNameInElements(qNameString, contextElements);
			}
		};
		freg.defineMethodWithDefault(func, QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { STRING_TYPE, ENUMERATION_TYPE }, 
				new String[] { "qualifiedName", "contextElements" });
	}
	
	//-------------------------------------------------------------------------------------------
	// Implementation
	//-------------------------------------------------------------------------------------------

	public ParseQNameFunction() {
		super(QName.classRef);
	}
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMContext gomContext = (GOMContext)ctx.getContext();
		XmlDSM dsm = (XmlDSM)gomContext.getDsm();
		// Trimming first means an argument such as " xs:string " is parsed as "xs:string", in this
		// overload and in the enumeration one alike.
		String qNameString = ((String)arguments[0].evaluate(ctx)).trim();
		 
		// With one argument, QName(s) parses relative to the current context element; with two,
		// the second argument is evaluated as the GOMElement to parse against.
		if (argumentCount == 1) {
			GOMElement contextElement = gomContext.getContextElement();
			return dsm.parseQNameWithElement(qNameString, contextElement);
		}
		else {
			GOMElement contextElement= (GOMElement)arguments[1].evaluate(ctx);
			return dsm.parseQNameWithElement(qNameString, contextElement);
		}
	}
	
	
}
