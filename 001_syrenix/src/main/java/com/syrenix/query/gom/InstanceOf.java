/*
 * Boolean query function that checks whether an element matches any type named by a type spec
 * string; the element is either the top context element or one passed as the first argument. The
 * spec is the last argument in both signatures. bind resolves it once into preparedTypes when
 * isApplicable holds for it and the compiler's result is a DSMModel, and evaluate then only picks
 * the element and matches it. Otherwise evaluate evaluates the spec and resolves it against the
 * element's own schema on every call.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * "instanceOf" function
 * 
 * <p>
 * Syntax:<br>
 * Boolean <code>instanceOf(String elementTypeSpec)</code> For the
 * <i>top context element</i><br>
 * Boolean <code>instanceOf(GOMElement element, String elementTypeSpec)</code> 
 * For any <i>element</i><br>
 * 
 * @see HasAttrValue#registerHasAttrValue
 */
public final class InstanceOf extends BooleanExpression {
	/*
	 * Query function name ("instanceOf")
	 */
	private static final String instanceOfFunctionName = "instanceOf";

	public InstanceOf() {
	}

	/**
	 * Registers itself as a "instanceOf" query function
	 */
	public static void registerInstanceOf(FlexQueryRunner queryRunner) {
		InstanceOf function = new InstanceOf();
		queryRunner.bind(function,
				instanceOfFunctionName,
				TemplateConstants.gomContextClasses, new Class[] {/* elementTypeSpec */
						STRING }, new String[] { "elementTypeSpec" });
		queryRunner.bind(function,
				instanceOfFunctionName,
				TemplateConstants.gomContextClasses, new Class[] {
						/* element */GOMElement.CLASS,
						/* elementTypeSpec */STRING }, new String[] {
						"element", "elementTypeSpec" });
	}

	/**
	 * Null means not prepared, and bind sets this field only after a resolve. No separate flag is
	 * kept, so a null result from resolveTypes also leaves evaluate on the unprepared path.
	 */
	private ElementType[] preparedTypes = null;

	/**
	 * Implementation of elementTypeSpec target type resolve (once)
	 */
	public FlexQuery bind(ExecutionContext compiler)
			throws FlexQueryException {
		// Both signatures end with the spec, so argumentCount - 1 finds it: index 0 with one
		// argument, index 1 with two.
		FlexQuery paramExpr = arguments[argumentCount - 1];
		if (!paramExpr.isApplicable(compiler)) {
			return this;
		}
		// Prepare when constant
		DSMModel dataModel = ((DSMModel) compiler.getResult());
		if (dataModel == null) {
			return this;
		}
		try {
			String namePathes = (String) paramExpr
					.evaluate(compiler);
			preparedTypes = dataModel.resolveTypes(namePathes);
			return this;
		} catch (SyreNixException ex) {
			throw new FlexQueryException(ex, paramExpr.getDescriptor());
		}
	}

	/**
	 * Computes "instanceOf" function
	 */
	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		// Prepared?
		if (preparedTypes != null) {
			GOMElementImpl contextElement;
			if (argumentCount == 1) {
				// Context is top element
				GeneratorContextImpl context = (GeneratorContextImpl) compiler
						.getContext();
				contextElement = context.getCurrentNode();
			} else {
				// Context is specified
				contextElement = (GOMElementImpl) arguments[0]
						.evaluate(compiler);
			}
			// A null element yields false rather than an error, in both the prepared and
			// unprepared paths.
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			boolean foundType = contextElement.matchesAny(preparedTypes);
			return (foundType ? Boolean.TRUE : Boolean.FALSE);
		}
		// Not prepared
		GOMElementImpl contextElement;
		String elementTypeSpec;
		if (argumentCount == 1) {
			// Context is top element
			GeneratorContextImpl context = (GeneratorContextImpl) compiler
					.getContext();
			contextElement = context.getCurrentNode();
			elementTypeSpec = (String) arguments[0]
					.evaluate(compiler);
		} else {
			// Context is specified
			contextElement = (GOMElementImpl) arguments[0]
					.evaluate(compiler);
			elementTypeSpec = (String) arguments[1]
					.evaluate(compiler);
		}
		if (contextElement == null) {
			return Boolean.FALSE;
		}
		// Unprepared types are resolved against the element's own schema, not against a model from
		// the compiler.
		DSMModel dataModel = contextElement.getSchema();
		ElementType[] types = dataModel.resolveTypes(elementTypeSpec);
		boolean foundType = contextElement.matchesAny(types);
		return (foundType ? Boolean.TRUE : Boolean.FALSE);
	}
}
