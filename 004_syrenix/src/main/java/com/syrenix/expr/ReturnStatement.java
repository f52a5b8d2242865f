package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * A 'return' statement; evaluation throws a new signal carrying the returned value.
 */
final class ReturnStatement extends Expression {

	private Span source;
	Expression expression;

	ReturnStatement(ParseState ps, Expression expr) {
		// The range spans from the 'return' keyword to the end of its expression.
		super(ps.span.start, expr.range.end);
		this.source = ps.span;
		this.expression = expr;
	}

	/**
	 * @param rtype an expected return type of the function being validated
	 * @param functionName function/query name
	 */
	void checkReturnType(Class rtype, String functionName) throws FlexQueryException {
		Class ptype = expression.getResultType();
		// A null-typed result is rejected only for simple return types; any other result must be
		// assignable to rtype.
		if (QueryTypes.isNullType(ptype) ? QueryTypes.isSimpleType(rtype) : !rtype
				.isAssignableFrom(ptype)) {
			StringBuffer msgBuf = new StringBuffer();
			msgBuf.append("Wrong 'return' statement result type!").append('\n');
			StringUtils.substitutePlaceholders(msgBuf, functionName, QueryTypes
					.getSimpleTypeName(rtype), QueryTypes.getSimpleTypeName(ptype));
			// The error is reported at the span of the 'return' keyword.
			throw new FlexQueryException(msgBuf.toString(), null, source);
		}
	}

	/** @return an expression to return value from */
	Expression getExpression() {
		return expression;
	}

	/** @return type of a returned expression value */
	public Class getResultType() {
		return expression.getResultType();
	}

	public Object evaluate(ExecutionContext context) throws FlexQueryException {
		EvalException v = new EvalException();
		// If the expression throws, that exception propagates and no return signal is raised.
		v.value = expression.evaluate(context);
		throw v;
	}

}
