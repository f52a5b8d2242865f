package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;

/**
 * FlexQuery function <em>spyStart</em> that launches XMLSpy application or reuses the
 * instance launched before. Returns true if XMLSpy is ready and false otherwise
 * (for instance, when the user canceled the waiting for XMLSpy).
 * <br><br>Parameters of the function are:
 * <br>- <em>showApp</em> specifies whether the XMLSpy window is shown;
 * <br>- <em>diagramFormat</em> the desired format of diagram images: "EMF" (used with XMLSpy 2009
 * or later only) or otherwise PNG;
 * <br>- <em>fixCoords</em> specifies whether coordinates in the image maps produced by XMLSpy
 * are fixed.
 */
public final class SpyStartFunction extends BooleanFunctionBase {

	public static void register(FunctionRegistry freg, Class[] requiredClasses) {
		freg.defineMethodWithDefault(new SpyStartFunction(), "spyStart", requiredClasses,
				new Class[] { BOOLEAN_TYPE, STRING_TYPE, BOOLEAN_TYPE }, new String[] { "showApp", "diagramFormat", "fixCoords" });
	}
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMContext gomContext = (GOMContext)ctx.getContext();
		// The DSM image provider must be a SpyKit or null; any other type makes this cast throw.
		SpyKit spyKit = (SpyKit)gomContext.getDsm().getType().getImageProvider();

		// showApp and fixCoords must not evaluate to null, because unboxing a null Boolean throws
		// NullPointerException.
		boolean showApp = (Boolean)arguments[0].evaluate(ctx);
		String diagramFormat = (String)arguments[1].evaluate(ctx);
		boolean fixCoords = (Boolean)arguments[2].evaluate(ctx);
		
		try {
			// Without a SpyKit the function returns false and launches nothing.
			boolean done = (spyKit != null && spyKit.launch(gomContext, showApp, diagramFormat, fixCoords));
			return (done)? Boolean.TRUE : Boolean.FALSE; 
		}
		catch (Exception e) {
			// Checked exceptions from the XMLSpy calls reach callers as SyreNixException.
			throw new SyreNixException(e);
		}
	}

}
