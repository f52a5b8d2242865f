package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ParamSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.ArrayConstants;

/**
 * Defines flex custom function "getOptions()".
 * <p>
 *@see JavadocDsm
 */
public final class GetOptionsFunction extends ArgumentQuery {

	public GetOptionsFunction() {
		super(RESULT_TYPE);
	}

	public static void register(FunctionRegistry f) {

		f.addFunction(
			  "getOptions",
              new ParamSpec[] {
                  DocKeys.nameKey
              },
			  JavadocConstants.templateContextClasses, 
			  new GetOptionsFunction()
		 );

	}

	/**
	 * Returns the enumeration of all optopn values or an empty
	 * enumeraation, if the option was not specified.
	 *
	 * @param context the evaluation context.
	 * @return the options value.
	 */
	public Object evaluate(QueryContext context) throws SyreNixException {
		// Without a DSM, this returns an empty enumeration rather than null, so callers can always
		// iterate.
		JavadocDsm contextElement = (JavadocDsm) ((TemplateParamContext) context.getContext()).getDsm();

		if (contextElement == null) {
			return ArrayConstants.EMPTY_ENUMERATION;
		}

      // Each item is the String[] of one occurrence of the option, in command-line order.
      return contextElement.getOptionValues((String) arguments[0].evaluate(context));
	}
}  // of class GetOptionsFunction
