package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.ArgumentDescriptor;
import com.syrenix.api.flexquery.ValueAssigner;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.xml.GeneratorHook;
import com.syrenix.xml.XmlConstants;

/**
 * Provides the <em>class</em>, <em>name</em> and <em>version</em> columns
 * of a {@link GeneratorHook}.
 */
public final class ElementInfoFunction extends ValueAssigner {

	/**
	 * These ids are passed to the Column objects in register() and matched against col.index in
	 * evaluate(), so both places must use the same values.
	 */
	private static final int CLASS_COLUMN = 0;
	private static final int NAME_COLUMN = 1;
	private static final int VERSION_COLUMN = 2;
	
	public static void register(FunctionRegistry freg) {
		ElementInfoFunction func = new ElementInfoFunction();
		freg.defineOperator(func, DSMImageProvider.imageProviderClass,
				new ArgumentDescriptor[] {
					new ArgumentDescriptor(CLASS_COLUMN,"class", STRING_TYPE),
					new ArgumentDescriptor(NAME_COLUMN,"name", STRING_TYPE),
					new ArgumentDescriptor(VERSION_COLUMN,"version", STRING_TYPE)
				}, XmlConstants.REQUIRED_CLASSES);
	}

	public Object apply(ExecutionContext ctx, Object value, ArgumentDescriptor col) throws SyreNixException {
		GeneratorHook hook = (GeneratorHook)value;
		// A null hook yields null for every column.
		if (hook == null) return null;
		switch (col.index) {
			// This is the runtime class of the hook, which may be a subclass of the declared type.
			case CLASS_COLUMN: return hook.getClass().getName();
			case NAME_COLUMN : return hook.nextOption();
			case VERSION_COLUMN: return hook.nextValue(); 
			default: return null;
		}
	}
}
