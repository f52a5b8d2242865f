package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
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
	public static void registerCollapseSpaces(QueryFactory registry) {
		// register "collapseSpaces" 1-argument version with implicit trim both mode = true
		registry.defineDefault(collapseSpacesName,
				new ArgSpec[] {BuiltinParams.s},
				null,
				new CollapseSpacesFunction() {
					public final Object evaluate(ExecutionContext ctx)
							throws SyreNixException {
						// evaluate the arguments
						String strg = (String) args[0].evaluate(ctx);
						return StringUtils.reflowParagraphs(strg, true, true);
					}
				});

		// register "collapseSpaces" 2-argument version with boolean argument interpreted as trim both
		registry.defineDefault(collapseSpacesName,
				new ArgSpec[] {BuiltinParams.s, BuiltinParams.trim},
				null,
				new CollapseSpacesFunction() {
					public final Object evaluate(ExecutionContext ctx)
							throws SyreNixException {
						// evaluate the arguments
						String strg = (String) args[0].evaluate(ctx);
						// One flag controls both ends: true trims both, and false leaves both
						// edges untrimmed.
						boolean trimBothMode = evalBoolArg(ctx, 1);
						return StringUtils.reflowParagraphs(strg, trimBothMode, trimBothMode);
					}
				});

		// register "collapseSpaces" 3-argument version with 2 boolean arguments for trimming left and right
		registry.defineDefault(collapseSpacesName,
				new ArgSpec[] {BuiltinParams.s, BuiltinParams.trimLeft, BuiltinParams.trimRight},
				null, new CollapseSpacesFunction());
	}

// Constructor 

	public CollapseSpacesFunction() {
	}

// Evaluation 

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String) args[0].evaluate(ctx);
		// Only the three-argument registration reaches this method, so indexes 1 and 2 always
		// exist here.
		boolean trimLeft = evalBoolArg(ctx, 1);
		boolean trimRight = evalBoolArg(ctx, 2);
		return StringUtils.reflowParagraphs(strg, trimLeft, trimRight);
	}

}
