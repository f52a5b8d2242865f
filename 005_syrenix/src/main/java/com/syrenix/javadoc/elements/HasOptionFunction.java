package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * Defines flex custom function "hasOption()".
 * <p>
 *@see JavadocDsm
 */
public final class HasOptionFunction extends com.syrenix.api.flexquery.BoolQuery {

	public static void register(QueryFactory f) {

		f.defineDefault(
			  "hasOption",
              new ArgSpec[] {
                  DocKeys.nameKey
              },
			  JavadocConstants.templateContextClasses, 
			  new HasOptionFunction()
		 );

	}

	/**
	 * Creates a new instance of HasOptionFunction
	 */
	public HasOptionFunction() {
	}

	/**
	 * Tells whether the javadoc option with the name given
	 * by the first argument was specified.
	 *
	 * @param context the evaluation context.
	 * @return Boolean.TRUE if the option was specified.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		// Reads options from the template's DSM. Without a DSM, every option counts as not
		// specified.
		JavadocDsm contextElement = (JavadocDsm) ((TemplateParamContext) context.getContext()).getDsm();

		if (contextElement == null) {
			return Boolean.FALSE;
		}

		// The result depends only on the name being present, not on the option's values.
		String name = (String) args[0].evaluate(context);

		return contextElement.hasOption(name) ? Boolean.TRUE : Boolean.FALSE;
	}
}  // of class HasOptionFunction
