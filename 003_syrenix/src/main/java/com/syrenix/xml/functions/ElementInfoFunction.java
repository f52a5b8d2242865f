package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMImageProvider;
import com.syrenix.api.flexquery.Column;
import com.syrenix.api.flexquery.ColumnFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.xml.GeneratorHook;
import com.syrenix.xml.XmlConstants;

/**
 * Provides the <em>class</em>, <em>name</em> and <em>version</em> columns
 * of a {@link GeneratorHook}.
 */
public final class ElementInfoFunction extends ColumnFunctionBase {

	/**
	 * These ids are passed to the Column objects in register() and matched against col.id in
	 * evaluate(), so both places must use the same values.
	 */
	private static final int CLASS_COLUMN = 0;
	private static final int NAME_COLUMN = 1;
	private static final int VERSION_COLUMN = 2;
	
	public static void register(FunctionRegistry freg) {
		ElementInfoFunction func = new ElementInfoFunction();
		freg.registerColumnFunction(func, DSMImageProvider.TYPE,
				new Column[] {
					new Column(CLASS_COLUMN,"class", STRING_TYPE),
					new Column(NAME_COLUMN,"name", STRING_TYPE),
					new Column(VERSION_COLUMN,"version", STRING_TYPE)
				}, XmlConstants.REQUIRED_CLASSES);
	}

	public Object evaluate(ExecutionContext ctx, Object value, Column col) throws SyreNixException {
		GeneratorHook hook = (GeneratorHook)value;
		// A null hook yields null for every column.
		if (hook == null) return null;
		switch (col.id) {
			// This is the runtime class of the hook, which may be a subclass of the declared type.
			case CLASS_COLUMN: return hook.getClass().getName();
			case NAME_COLUMN : return hook.getDisplayName();
			case VERSION_COLUMN: return hook.getVersion(); 
			default: return null;
		}
	}
}
