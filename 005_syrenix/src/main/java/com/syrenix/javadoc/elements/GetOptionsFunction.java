package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.ArrayUtil;

/**
 * Defines flex custom function "getOptions()".
 * <p>
 *@see JavadocDsm
 */
public final class GetOptionsFunction extends ParamQuery {

	public GetOptionsFunction() {
		super(ENUMERATION_CLASS);
	}

	public static void register(QueryFactory f) {

		f.defineDefault(
			  "getOptions",
              new ArgSpec[] {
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
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		// Without a DSM, this returns an empty enumeration rather than null, so callers can always
		// iterate.
		JavadocDsm contextElement = (JavadocDsm) ((TemplateParamContext) context.getContext()).getDsm();

		if (contextElement == null) {
			return ArrayUtil.EMPTY_ENUMERATION;
		}

      // Each item is the String[] of one occurrence of the option, in command-line order.
      return contextElement.getOptionValues((String) args[0].evaluate(context));
	}
}  // of class GetOptionsFunction
