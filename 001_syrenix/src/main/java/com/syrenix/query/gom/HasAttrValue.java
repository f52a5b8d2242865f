package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * "hasAttrValue" function
 * 
 * <p>
 * Syntax:<br>
 * Boolean <code>hasAttrValue(String attrName, Object value)</code> For the
 * <i>top context element</i><br>
 * Boolean <code>hasAttrValue(GOMElement element,String attrName, Object value)</code>
 * For any <i>element</i><br>
 * 
 * @see InstanceOf#registerInstanceOf
 */
public final class HasAttrValue extends BooleanExpression {
	/*
	 * Query function name ("hasAttrValue")
	 */
	private static final String hasAttrValueFunctionName = "hasAttrValue";

	public HasAttrValue() {
	}

	/**
	 * Registers itself as a "hasAttrValue" query function
	 */
	public static void registerHasAttrValue(FlexQueryRunner queryRunner) {
		HasAttrValue function = new HasAttrValue();
		// The two signatures differ only by a leading element. evaluate uses argumentCount == 2 to
		// detect the top-element form.
		queryRunner.bind(function,
				hasAttrValueFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { /* attrName */STRING,
						OBJECT }, new String[] { "attrName", "value" });
		queryRunner.bind(function,
				hasAttrValueFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { /* element */GOMElement.CLASS,
						/* attrName */STRING,
						OBJECT }, new String[] { "element", "attrName",
						"value" });
	}

	/**
	 * Computes "hasAttrValue" function
	 */
	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		// 1) Parse parameters
		GOMElementImpl contextElement;
		String attrName;
		Object value;
		// Two arguments mean no element was given, so the top context element is used. With three
		// arguments the element comes first.
		if (argumentCount == 2) {
			// Context is top element
			contextElement = context.getCurrentNode();
			attrName = (String) arguments[0]
					.evaluate(compiler);
			value = arguments[1].evaluate(compiler);
		} else {
			// Context is specified
			contextElement = (GOMElementImpl) arguments[0]
					.evaluate(compiler);
			attrName = (String) arguments[1]
					.evaluate(compiler);
			value = arguments[2].evaluate(compiler);
		}
		// 2) Compute
		boolean valuesEqual = (contextElement != null
				&& contextElement.attrEquals(context, attrName.trim(),
						value));
		// Returns the shared Boolean constants.
		return (valuesEqual ? Boolean.TRUE : Boolean.FALSE);
	}
}
