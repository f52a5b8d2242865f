package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Removes double spaces in the string argument and optionally trims leading and/or ending spaces.
 * 
 */
public class CollapseSpacesFunction extends StringQuery {
	private static final String collapseSpacesName = "collapseSpaces";

	/**
	 * Each arity gets its own instance. The first two override evaluate in anonymous subclasses,
	 * which is why this class is not final. The three-argument form uses the base evaluate.
	 */
	public static void registerCollapseSpaces(QueryRegistry registry) {
		// register "collapseSpaces" 1-argument version with implicit trim both mode = true
		registry.register(collapseSpacesName,
				new ArgumentSpec[] {BuiltinParams.s},
				null,
				new CollapseSpacesFunction() {
					public final Object evaluate(QueryContext ctx)
							throws SyreNixException {
						// evaluate the arguments
						String strg = (String) args[0].evaluate(ctx);
						return StringUtil.collapseSpaces(strg, true, true);
					}
				});

		// register "collapseSpaces" 2-argument version with boolean argument interpreted as trim both
		registry.register(collapseSpacesName,
				new ArgumentSpec[] {BuiltinParams.s, BuiltinParams.trim},
				null,
				new CollapseSpacesFunction() {
					public final Object evaluate(QueryContext ctx)
							throws SyreNixException {
						// evaluate the arguments
						String strg = (String) args[0].evaluate(ctx);
						// One flag controls both ends: true trims both, and false leaves both
						// edges untrimmed.
						boolean trimBothMode = evaluateBooleanArgument(ctx, 1);
						return StringUtil.collapseSpaces(strg, trimBothMode, trimBothMode);
					}
				});

		// register "collapseSpaces" 3-argument version with 2 boolean arguments for trimming left and right
		registry.register(collapseSpacesName,
				new ArgumentSpec[] {BuiltinParams.s, BuiltinParams.trimLeft, BuiltinParams.trimRight},
				null, new CollapseSpacesFunction());
	}

// Constructor 

	public CollapseSpacesFunction() {
	}

// Evaluation 

	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String) args[0].evaluate(ctx);
		// Only the three-argument registration reaches this method, so indexes 1 and 2 always
		// exist here.
		boolean trimLeft = evaluateBooleanArgument(ctx, 1);
		boolean trimRight = evaluateBooleanArgument(ctx, 2);
		return StringUtil.collapseSpaces(strg, trimLeft, trimRight);
	}

}
