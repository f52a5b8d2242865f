package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;

/**
 * FlexQuery function <em>spyQuit</em> that quits XMLSpy launched previously using "spyStart"
 * function. Returns true if XMLSpy was quit and false if it was not running.
 */
public final class SpyQuitFunction extends BooleanFunctionBase {

	public static void register(FunctionRegistry freg, Class[] requiredClasses) {
		// The function takes no parameters, so no type or name arrays are passed.
		freg.defineMethodWithDefault(new SpyQuitFunction(), "spyQuit", requiredClasses, null, null);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GOMContext gomContext = (GOMContext)ctx.getContext();
		SpyKit spyKit = (SpyKit)gomContext.getDsm().getType().getImageProvider();
		// Returns false both when no SpyKit is installed and when XMLSpy is not running.
		boolean done = (spyKit != null && spyKit.quit(gomContext));
		return (done)? Boolean.TRUE : Boolean.FALSE; 
	}
}
