/*
 * Exception that carries an arbitrary value in a package-visible field.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;

public final class EvalException extends FlexQueryException {

	Object value;

	EvalException() {
	}
}
