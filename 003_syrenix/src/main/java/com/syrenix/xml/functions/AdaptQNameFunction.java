/*
 * Registers and implements the adaptQName query function, which evaluates a QName argument and
 * hands it to the XmlDSM taken from the current GOMContext, resolving it against one element or an
 * enumeration of elements. Three overloads share the name. The one- and two-argument forms use one
 * instance whose evaluate() picks the element by argument count. The enumeration form uses an
 * anonymous subclass that calls resolveQNameInElements instead. Every overload is built through
 * the same constructor, so each passes QName.classRef to FunctionBase.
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
 * Implementation of <em>adaptQName</em> function: adapts the passed {@link QName} with the help
 * of the XML DSM, relative to the context element, to the element passed as the second parameter
 * or to an enumeration of elements.<br><br>
 * For the function that creates a {@link QName} from its string form, see {@link ParseQNameFunction}.
 */
public class AdaptQNameFunction extends FunctionBase {
	
	/**
	 * Shared by all three registrations, so every overload is called under the same function name.
	 */
	private static final String ADAPT_QNAME_NAME = "adaptQName";
	
	//-------------------------------------------------------------------------------------------
	// Registration (public)
	//-------------------------------------------------------------------------------------------
	
	public static void register(FunctionRegistry freg) {
		AdaptQNameFunction func;

		func = new AdaptQNameFunction();
		freg.defineMethodWithDefault(func, ADAPT_QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { QName.classRef }, new String[] { "qName" });
		freg.defineMethodWithDefault(func, ADAPT_QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { QName.classRef, GOMElement.CLASS }, 
				new String[] { "qName", "contextElement" });
		
		// A separate subclass is needed because the enumeration overload calls a different DSM
		// method with an Enumeration rather than a single GOMElement.
		func = new AdaptQNameFunction() {
			public Object evaluate(ExecutionContext ctx) throws SyreNixException {
				GOMContext gomContext = (GOMContext)ctx.getContext();
				XmlDSM dsm = (XmlDSM)gomContext.getDsm();
				QName qName = (QName)arguments[0].evaluate(ctx);
				Enumeration contextElements = (Enumeration)arguments[1].evaluate(ctx);
				return dsm.resolveQNameInElements(qName, contextElements);
			}
		};
		freg.defineMethodWithDefault(func, ADAPT_QNAME_NAME, XmlConstants.REQUIRED_CLASSES,
				new Class[] { QName.classRef, ENUMERATION_TYPE }, 
				new String[] { "qName", "contextElements" });
	}
	
	//-------------------------------------------------------------------------------------------
	// Implementation
	//-------------------------------------------------------------------------------------------

	public AdaptQNameFunction() {
		super(QName.classRef);
	}
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMContext gomContext = (GOMContext)ctx.getContext();
		XmlDSM dsm = (XmlDSM)gomContext.getDsm();
		QName qName = (QName)arguments[0].evaluate(ctx);
		
		// Only the one-argument overload reaches this branch. adaptQName(q) resolves q against the
		// context element of the current GOMContext, while adaptQName(q, e) evaluates e as a
		// GOMElement and resolves against it instead.
		if (argumentCount == 1) {
			GOMElement contextElement = gomContext.getContextElement();
			return dsm.resolveQName(qName, contextElement);
		}
		else {
			GOMElement contextElement= (GOMElement)arguments[1].evaluate(ctx);
			return dsm.resolveQName(qName, contextElement);
		}
	}
	
	
}
