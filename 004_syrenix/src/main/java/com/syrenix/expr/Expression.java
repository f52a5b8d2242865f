/*
 * Builds compiled expression nodes for comparison, arithmetic, negation and concatenation
 * operators. Each node's evaluation code is chosen from the operands' static result types and the
 * operator code held in the parse state. Each factory asks whether an operand reports isApplicable
 * for the parse-time context; if so, it evaluates that operand once while building and captures
 * the value in the returned anonymous node. When both sides of an addition, subtraction or
 * concatenation, or the operand of a negation, are applicable, the value is folded into a
 * ConstantNode. Other nodes keep references to their operand nodes and evaluate them again on each
 * call, against the ExecutionContext passed to evaluate. Type mismatches are raised through the
 * parse state's error methods while the tree is built, and a zero divisor is raised as a
 * FlexQueryException when the node runs.
 */
package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;

/**
 * Base class of compiled expression nodes, with factory methods
 * that build the nodes for the operators.
 */
abstract class Expression implements FlexQuery, QueryConstants {

	String name;
	/**
	 * Source span of this node; the binary factories read range.start and range.end from their
	 * operands to build the span of the node they return.
	 */
	Span range;
	int flags = 0;
	/**
	 * The result type, for the node classes that report it from this field.
	 */
	Class resultType;

	/**
	 * Starts with an empty Span, so nodes built this way still have a range that the factories can
	 * read.
	 */
	Expression() {
		range = new Span();
	}

	Expression(Endpoint start, Endpoint end) {
		range = new Span(start, end);
	}

	/**
	 * Keeps the given Span object itself; the factories pass a freshly built span for each node.
	 */
	Expression(Span range) {
		this.range = range;
	}

	/**
	 * Returns the source range of this expression node.
	 */
	public Span getDescriptor() {
		// Returns the same Span object held in range, so changes made through it show up in this
		// node.
		return range;
	}

	/**
	 * Always returns <b>false</b>.
	 */
	public boolean isApplicable(ExecutionContext context) throws FlexQueryException {
		// Unless a subclass overrides this, the factories below never pre-evaluate the node; an
		// operand that returns true is evaluated once against the parse-time context and its value
		// is captured.
		return false;
	}

	/**
	 * Always returns <b>this</b>.
	 */
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Binding yields the node itself, so the bound and unbound forms share all state.
		return this;
	}

	/**
	 * Returns the result of evaluating query with the given execution context.
	 * Each derivation of this class must define this method to execute the
	 * query.
	 */
	public abstract Object evaluate(ExecutionContext context) throws FlexQueryException;

	/**
	 * These tests compare getResultType with the QueryConstants class objects by identity; only
	 * isNumeric also accepts subclasses.
	 */
	final boolean isBoolean() {
		return getResultType() == BOOLEAN_CLASS;
	}

	final boolean isInteger() {
		return getResultType() == INTEGER_CLASS;
	}

	final boolean isNumeric() {
		// isAssignableFrom accepts any Number subclass, so an Integer-typed operand is numeric
		// too; that is why callers test isInteger before isNumeric.
		return NUMBER_CLASS.isAssignableFrom(getResultType());
	}

	final boolean isString() {
		return getResultType() == STRING_CLASS;
	}
	
	final boolean isNull() {
		return getResultType() == NullType.TYPE;
	}

	/**
	 * Chooses the comparison family from the operand types; the operator itself comes from
	 * state.op, 0 to 5 for ==, !=, <, <=, >, >=. Order matters: two Integers use int comparison,
	 * while an Integer paired with any other Number falls to double comparison, e.g. 3 against 3.0
	 * becomes 3.0 == 3.0, true. Two booleans allow only == and !=, a String on either side makes
	 * both sides display text, and any other pair uses object equality.
	 */
	static Expression createEquality(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		if (leftOperand.isInteger() && rightOperand.isInteger()) {
			return createIntegerComparison(state, leftOperand, rightOperand);
		}
		else if (leftOperand.isNumeric() && rightOperand.isNumeric()) {
			return createDoubleComparison(state, leftOperand, rightOperand);
		}
		else if (leftOperand.isBoolean() && rightOperand.isBoolean()) {
			return createBooleanComparison(state, leftOperand, rightOperand);
		}
		else if (leftOperand.isString() || rightOperand.isString()) {
			// One String side is enough, so a number compared with a string is compared by its
			// display text.
			return createStringComparison(state, leftOperand, rightOperand);
		}
		else {
			return createObjectComparison(state, leftOperand, rightOperand);
		}
	}

	/**
	 * Builds one of eighteen anonymous nodes: for each of the six operators there is a variant
	 * with a constant right side, a constant left side, or neither. A captured constant is unboxed
	 * once here, so each evaluation unboxes only the other operand. Both results are cast to
	 * Integer, relying on the isInteger checks made in createEquality.
	 */
	private static Expression createIntegerComparison(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		TypedExpression result = null;
		// The result spans from the start of the left operand to the end of the right one.
		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();
		// The right side is tested first, so when both operands are applicable only the right
		// value is captured and the left is still evaluated on every call.
		if (rightOperand.isApplicable(context)) {
			// Optimize right side constant support
			final int rightValue = ((Integer) rightOperand.evaluate(context))
					.intValue();
			// The captured rightValue is compared with the freshly evaluated left operand, e.g. x
			// < 10 with x evaluating to 7 yields Boolean.TRUE.
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						// Boolean.TRUE and Boolean.FALSE are returned as shared instances, so no
						// Boolean is allocated per evaluation.
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() == rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() != rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() < rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() <= rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() > rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() >= rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		else if (leftOperand.isApplicable(context)) {
			// Optimize left side constant support
			final int leftValue = ((Integer) leftOperand.evaluate(context))
					.intValue();
			// Mirrors the block above with the constant on the left and the operand order kept, so
			// 10 < x is true only when x evaluates to more than 10.
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue == ((Integer) rightOperand.evaluate(
								ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue != ((Integer) rightOperand.evaluate(
								ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue < ((Integer) rightOperand.evaluate(ctx))
								.intValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue <= ((Integer) rightOperand.evaluate(
								ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue > ((Integer) rightOperand.evaluate(ctx))
								.intValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue >= ((Integer) rightOperand.evaluate(
								ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		else {
			// Neither side is applicable, so both operands are evaluated on each call, left before
			// right.
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() == ((Integer) rightOperand.evaluate(
										ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() != ((Integer) rightOperand.evaluate(
										ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() < ((Integer) rightOperand.evaluate(ctx))
								.intValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() <= ((Integer) rightOperand.evaluate(
										ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() > ((Integer) rightOperand.evaluate(ctx))
								.intValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Integer) leftOperand.evaluate(ctx))
								.intValue() >= ((Integer) rightOperand.evaluate(
										ctx)).intValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		// Stays null when state.op matched none of the cases.
		return result;
	}

	/**
	 * Same structure as the integer version, but reached for any numeric pair that is not two
	 * Integers. Both sides are read through Number.doubleValue, so an Integer 2 and a Double 2.0
	 * compare equal. Java double rules apply: a NaN operand makes ==, <, <=, > and >= false and !=
	 * true.
	 */
	private static Expression createDoubleComparison(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		TypedExpression result = null;
		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();

		// The right constant wins when both are applicable; the left operand then still runs on
		// each evaluation.
		if (rightOperand.isApplicable(context)) {
			// Optimize right side constant support
			final double rightValue = ((Number) rightOperand.evaluate(context))
					.doubleValue();
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() == rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() != rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() < rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() <= rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() > rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() >= rightValue ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		else if (leftOperand.isApplicable(context)) {
			// Optimize left side constant support
			final double leftValue = ((Number) leftOperand.evaluate(context))
					.doubleValue();
			// The left constant was widened to double once, before the node is built.
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue == ((Number) rightOperand.evaluate(
								ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue != ((Number) rightOperand.evaluate(
								ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue < ((Number) rightOperand.evaluate(ctx))
								.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue <= ((Number) rightOperand.evaluate(
								ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue > ((Number) rightOperand.evaluate(ctx))
								.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return leftValue >= ((Number) rightOperand.evaluate(
								ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		else {
			// Both operands are evaluated at query time, left first, and then compared as doubles.
			switch (state.op) {
			case 0: // ==
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() == ((Number) rightOperand.evaluate(
										ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 1: // !=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() != ((Number) rightOperand.evaluate(
										ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 2: // <
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() < ((Number) rightOperand.evaluate(ctx))
								.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 3: // <=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() <= ((Number) rightOperand.evaluate(
										ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			case 4: // >
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() > ((Number) rightOperand.evaluate(ctx))
								.doubleValue() ? Boolean.TRUE : Boolean.FALSE;
					}
				};
				break;
			case 5: // >=
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ((Number) leftOperand.evaluate(ctx))
								.doubleValue() >= ((Number) rightOperand.evaluate(
										ctx)).doubleValue() ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
				break;
			}
		}
		// Null when state.op is outside 0 to 5.
		return result;
	}

	/**
	 * Compares operands as display strings from QueryTypes.toDisplayString, so a number or other
	 * object on one side is matched by its text form. Only == and != get constant-side shortcuts.
	 * The ordering operators always evaluate both sides and use String.compareTo, which orders by
	 * UTF-16 code unit, so "10" < "9" is true.
	 */
	private static Expression createStringComparison(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		TypedExpression result = null;
		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();

		switch (state.op) {
		case 0: // ==
			// A constant right side has its display string interned once, so each evaluation can
			// compare interned strings by reference; for interned strings, reference equality
			// matches content equality.
			if (rightOperand.isApplicable(context)) {
				// Optimize right operand side constants
				final String rightValue = QueryTypes.toDisplayString(
						rightOperand.evaluate(context)).intern();
				// An empty constant switches to QueryTypes.isBlank on the other operand instead of
				// a text match, so the result follows whatever isBlank accepts.
				if (rightValue.length() == 0) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return QueryTypes.isBlank(leftOperand.evaluate(ctx)) ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							// The left display string is interned on every call so that the
							// reference comparison with rightValue holds.
							return rightValue == QueryTypes.toDisplayString(
									leftOperand.evaluate(ctx)).intern() ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else if (leftOperand.isApplicable(context)) {
				// Optimize left operand side constants
				final String leftValue = QueryTypes.toDisplayString(
						leftOperand.evaluate(context)).intern();
				// Same empty-constant rule with the sides swapped.
				if (leftValue.length() == 0) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return QueryTypes.isBlank(rightOperand.evaluate(ctx)) ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return leftValue == QueryTypes.toDisplayString(
									rightOperand.evaluate(ctx)).intern() ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else {
				// With no constant side, the two display strings are compared with equals and no
				// interning.
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						Object left = leftOperand.evaluate(ctx);
						Object right = rightOperand.evaluate(ctx);
						return QueryTypes.toDisplayString(left).equals(
								QueryTypes.toDisplayString(right)) ? Boolean.TRUE
								: Boolean.FALSE;
					}
				};
			}
			break;
		case 1: // !=
			// != mirrors == with inverted results, including the isBlank shortcut for an empty
			// constant.
			if (rightOperand.isApplicable(context)) {
				final String rightValue = QueryTypes.toDisplayString(
						rightOperand.evaluate(context)).intern();
				if (rightValue.length() == 0) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							// A blank left operand counts as equal to the empty constant, so !=
							// yields FALSE.
							return QueryTypes.isBlank(leftOperand.evaluate(ctx)) ? Boolean.FALSE
									: Boolean.TRUE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return rightValue != QueryTypes.toDisplayString(
									leftOperand.evaluate(ctx)).intern() ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else if (leftOperand.isApplicable(context)) {
				final String leftValue = QueryTypes.toDisplayString(
						leftOperand.evaluate(context)).intern();
				if (leftValue.length() == 0) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return QueryTypes.isBlank(rightOperand.evaluate(ctx)) ? Boolean.FALSE
									: Boolean.TRUE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return leftValue != QueryTypes.toDisplayString(
									rightOperand.evaluate(ctx)).intern() ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else {
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						Object left = leftOperand.evaluate(ctx);
						Object right = rightOperand.evaluate(ctx);
						return QueryTypes.toDisplayString(left).equals(
								QueryTypes.toDisplayString(right)) ? Boolean.FALSE
								: Boolean.TRUE;
					}
				};
			}
			break;
		case 2: // <
			// Each ordering node evaluates left then right on every call; the sign of compareTo
			// gives the result.
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext ctx)
						throws FlexQueryException {
					Object left = leftOperand.evaluate(ctx);
					Object right = rightOperand.evaluate(ctx);
					return QueryTypes.toDisplayString(left).compareTo(
							QueryTypes.toDisplayString(right)) < 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
			};
			break;
		case 3: // <=
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext ctx)
						throws FlexQueryException {
					Object left = leftOperand.evaluate(ctx);
					Object right = rightOperand.evaluate(ctx);
					return QueryTypes.toDisplayString(left).compareTo(
							QueryTypes.toDisplayString(right)) <= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
			};
			break;
		case 4: // >
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext ctx)
						throws FlexQueryException {
					Object left = leftOperand.evaluate(ctx);
					Object right = rightOperand.evaluate(ctx);
					return QueryTypes.toDisplayString(left).compareTo(
							QueryTypes.toDisplayString(right)) > 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
			};
			break;
		case 5: // >=
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext ctx)
						throws FlexQueryException {
					Object left = leftOperand.evaluate(ctx);
					Object right = rightOperand.evaluate(ctx);
					return QueryTypes.toDisplayString(left).compareTo(
							QueryTypes.toDisplayString(right)) >= 0 ? Boolean.TRUE
							: Boolean.FALSE;
				}
			};
			break;
		}
		// Null for an operator code outside 0 to 5.
		return result;
	}

	/**
	 * Only == and != are meaningful for two booleans; any other operator code is rejected at build
	 * time through state.error instead of producing a node. Equality uses equals on the left
	 * result, so TRUE == TRUE yields TRUE and TRUE != FALSE yields TRUE.
	 */
	private static Expression createBooleanComparison(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		Span range = new Span(leftOperand.range.start, rightOperand.range.end);

		TypedExpression result;
		switch (state.op) {
		case 0: // ==
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext context)
						throws FlexQueryException {
					// The left operand is evaluated first, and its result receives the equals
					// call.
					return leftOperand.evaluate(context).equals(
							rightOperand.evaluate(context)) ? Boolean.TRUE
							: Boolean.FALSE;
				}
			};
			break;
		case 1: // !=
			result = new TypedExpression(range) {
				public final Object evaluate(ExecutionContext context)
						throws FlexQueryException {
					return leftOperand.evaluate(context).equals(
							rightOperand.evaluate(context)) ? Boolean.FALSE
							: Boolean.TRUE;
				}
			};
			break;
		default:
			throw state.error("Incompatible operand types in operator '%1%'");
		}
		return result;
	}

	/**
	 * Fallback for pairs that are not two Integers, two numbers or two booleans and include no
	 * String. Equality is Object.equals with explicit null handling, and operators other than ==
	 * and != raise state.error. A constant operand is evaluated once and captured, and a null
	 * constant turns the node into a plain null test.
	 */
	private static Expression createObjectComparison(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException
	{
		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();

		TypedExpression result;
		switch (state.op) {
		case 0: // ==
			if (rightOperand.isApplicable(context)) {
				final Object rightValue = rightOperand.evaluate(context);
				// A null constant becomes an identity test against null, so no method is called on
				// the null value.
				if (rightValue == null) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return leftOperand.evaluate(ctx) == null ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							// The captured non-null constant is the receiver of equals, so a null
							// left result simply compares unequal.
							return rightValue.equals(leftOperand.evaluate(ctx)) ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else if (leftOperand.isApplicable(context)) {
				final Object leftValue = leftOperand.evaluate(context);
				if (leftValue == null) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return rightOperand.evaluate(ctx) == null ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return leftValue
									.equals(rightOperand.evaluate(ctx)) ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
			}
			else {
				// At run time two nulls are equal and a single null makes them unequal; otherwise
				// left.equals(right) decides.
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						Object o1 = leftOperand.evaluate(ctx);
						Object o2 = rightOperand.evaluate(ctx);
						return (o1 != null && o2 != null ? (o1.equals(o2) ? Boolean.TRUE
								: Boolean.FALSE)
								: (o1 == o2 ? Boolean.TRUE : Boolean.FALSE));
					}
				};
			}
			break;
		case 1: // !=
			// != repeats the == logic with inverted results, e.g. a null constant yields TRUE
			// whenever the other side is non-null.
			if (rightOperand.isApplicable(context)) {
				final Object o = rightOperand.evaluate(context);
				if (o == null) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return leftOperand.evaluate(ctx) != null ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return o.equals(leftOperand.evaluate(ctx)) ? Boolean.FALSE
									: Boolean.TRUE;
						}
					};
				}
			}
			else if (leftOperand.isApplicable(context)) {
				final Object o = leftOperand.evaluate(context);
				if (o == null) {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return rightOperand.evaluate(ctx) != null ? Boolean.TRUE
									: Boolean.FALSE;
						}
					};
				}
				else {
					result = new TypedExpression(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return o.equals(rightOperand.evaluate(ctx)) ? Boolean.FALSE
									: Boolean.TRUE;
						}
					};
				}
			}
			else {
				result = new TypedExpression(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						Object o1 = leftOperand.evaluate(ctx);
						Object o2 = rightOperand.evaluate(ctx);
						return (o1 != null && o2 != null ? (o1.equals(o2) ? Boolean.FALSE
								: Boolean.TRUE)
								: (o1 == o2 ? Boolean.FALSE : Boolean.TRUE));
					}
				};
			}
			break;
		default:
			throw state.error("Incompatible operand types in operator '%1%'");
		}
		return result;
	}

	/**
	 * An Integer operand stays integer: a constant is folded into a ConstantNode, and otherwise an
	 * AbstractValueNode negates on each call. Int negation wraps, so negating -2147483648 gives
	 * the same value. Other Number types become Double, and a non-numeric operand is rejected with
	 * a type error naming NUMBER_CLASS.
	 */
	static Expression createNegation(ParseState state, Expression operand) throws FlexQueryException {

		// The span starts at the operator position held in the parse state rather than at the
		// operand, so it covers the minus sign.
		final Span range = new Span(state.span.start, operand.range.end);
		final ExecutionContext context = state.getContext();
		Expression node;

		if (operand.isInteger()) {
			if (operand.isApplicable(context)) {
				// Folding happens at build time, e.g. -(5) becomes a constant -5, boxed through
				// ArrayUtil.boxInt.
				final int i = -((Number) operand.evaluate(context)).intValue();
				node = new ConstantNode(range, ArrayUtil.boxInt(i), INTEGER_CLASS);
			}
			else {
				node = new AbstractValueNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ArrayUtil.boxInt(-((Number) operand.evaluate(ctx))
								.intValue());
					}
				};
			}
		}
		else if (operand.isNumeric()) {
			if (operand.isApplicable(context)) {
				final double d = -((Number) operand.evaluate(context)).doubleValue();
				// A non-integer numeric constant is folded to a Double and typed as NUMBER_CLASS.
				node = new ConstantNode(range, new Double(d), NUMBER_CLASS);
			}
			else {
				node = new AbstractExprNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return new Double(-((Number) operand.evaluate(ctx))
								.doubleValue());
					}
				};
			}
		}
		else {
			throw state.typeError(operand, NUMBER_CLASS);
		}
		return node;
	}

	/**
	 * Adds two numbers, folding to a ConstantNode when both are applicable. Two Integers use int
	 * arithmetic with Java wraparound, e.g. 2147483647 + 1 yields -2147483648; any other pair of
	 * Numbers gives a Double, e.g. 1 + 2.5 yields 3.5. The left operand is type-checked first, so
	 * when both sides are non-numeric the error names the left one.
	 */
	static Expression createAddition(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();
		Expression node;

		if (leftOperand.isInteger() && rightOperand.isInteger()) {
			// Left applicability is tested first; its value is captured even when the right side
			// turns out not to be constant.
			if (leftOperand.isApplicable(context)) {
				final int leftValue = ((Number) leftOperand.evaluate(context)).intValue();
				if (rightOperand.isApplicable(context)) {
					final int i = leftValue + ((Number) rightOperand.evaluate(context)).intValue();
					node = new ConstantNode(range, ArrayUtil.boxInt(i), INTEGER_CLASS);
				}
				else {
					node = new AbstractValueNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return ArrayUtil.boxInt(leftValue + ((Number) rightOperand.evaluate(ctx)).intValue());
						}
					};
				}
			}
			else if (rightOperand.isApplicable(context)) {
				// Only the right side is constant: it is captured here and the left is evaluated
				// on each call.
				final int rightValue = ((Number) rightOperand.evaluate(context)).intValue();
				node = new AbstractValueNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ArrayUtil.boxInt(((Number) leftOperand.evaluate(ctx)).intValue() + rightValue);
					}
				};
			}
			else {
				// With neither side constant, both are evaluated per call, left first.
				node = new AbstractValueNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ArrayUtil.boxInt(((Number) leftOperand.evaluate(ctx)).intValue() +
								((Number) rightOperand.evaluate(ctx)).intValue());
					}
				};
			}
		}
		else if (leftOperand.isNumeric()) {
			// Reached when the pair is not two Integers; the left side is already known to be
			// numeric here.
			if (rightOperand.isNumeric()) {
				if (leftOperand.isApplicable(context)) {
					final double doubleValue = ((Number) leftOperand.evaluate(context)).doubleValue();
					if (rightOperand.isApplicable(context)) {
						final double d = doubleValue + ((Number) rightOperand.evaluate(context)).doubleValue();
						node = new ConstantNode(range, new Double(d), NUMBER_CLASS);
					}
					else {
						node = new AbstractExprNode(range) {
							public final Object evaluate(ExecutionContext ctx)
									throws FlexQueryException {
								return new Double(doubleValue + ((Number) rightOperand.evaluate(ctx)).doubleValue());
							}
						};
					}
				}
				else if (rightOperand.isApplicable(context)) {
					final double doubleValue = ((Number) rightOperand.evaluate(context)).doubleValue();
					node = new AbstractExprNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return new Double(((Number) leftOperand.evaluate(ctx)).doubleValue() + doubleValue);
						}
					};
				}
				else {
					node = new AbstractExprNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return new Double(((Number) leftOperand.evaluate(ctx)).doubleValue() +
									((Number) rightOperand.evaluate(ctx)).doubleValue());
						}
					};
				}
			}
			else {
				// The left side is numeric but the right is not.
				throw state.typeError(rightOperand, NUMBER_CLASS);
			}
		}
		else {
			throw state.typeError(leftOperand, NUMBER_CLASS);
		}
		return node;
	}

	/**
	 * Same structure and typing as addition, but subtracting. Operand order is kept in every
	 * branch, so a captured left constant gives leftValue minus the right result, e.g. 10 - x with
	 * x = 3 yields 7. Integer results wrap on overflow, e.g. -2147483648 - 1 gives 2147483647.
	 */
	static Expression createSubtraction(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();
		Expression node;

		if (leftOperand.isInteger() && rightOperand.isInteger()) {
			if (leftOperand.isApplicable(context)) {
				final int leftValue = ((Number) leftOperand.evaluate(context)).intValue();
				if (rightOperand.isApplicable(context)) {
					final int i = leftValue - ((Number) rightOperand.evaluate(context)).intValue();
					// Both sides are constant, so the difference is computed once here and stored.
					node = new ConstantNode(range, ArrayUtil.boxInt(i), INTEGER_CLASS);
				} else {
					node = new AbstractValueNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return ArrayUtil.boxInt(leftValue - ((Number) rightOperand.evaluate(ctx)).intValue());
						}
					};
				}
			} else if (rightOperand.isApplicable(context)) {
				final int rightValue = ((Number) rightOperand.evaluate(context)).intValue();
				node = new AbstractValueNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ArrayUtil.boxInt(((Number) leftOperand.evaluate(ctx)).intValue() - rightValue);
					}
				};
			} else {
				node = new AbstractValueNode(range) {
					public final Object evaluate(ExecutionContext ctx)
							throws FlexQueryException {
						return ArrayUtil.boxInt(((Number) leftOperand.evaluate(ctx)).intValue() - ((Number) rightOperand.evaluate(ctx)).intValue());
					}
				};
			}
		} else if (leftOperand.isNumeric()) {
			if (rightOperand.isNumeric()) {
				if (leftOperand.isApplicable(context)) {
					final double doubleValue = ((Number) leftOperand.evaluate(context)).doubleValue();
					if (rightOperand.isApplicable(context)) {
						final double d = doubleValue - ((Number) rightOperand.evaluate(context)).doubleValue();
						node = new ConstantNode(range, new Double(d), NUMBER_CLASS);
					} else {
						node = new AbstractExprNode(range) {
							public final Object evaluate(ExecutionContext ctx)
									throws FlexQueryException {
								return new Double(doubleValue - ((Number) rightOperand.evaluate(ctx)).doubleValue());
							}
						};
					}
				} else if (rightOperand.isApplicable(context)) {
					final double doubleValue = ((Number) rightOperand.evaluate(context)).doubleValue();
					node = new AbstractExprNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return new Double(((Number) leftOperand.evaluate(ctx)).doubleValue() - doubleValue);
						}
					};
				} else {
					node = new AbstractExprNode(range) {
						public final Object evaluate(ExecutionContext ctx)
								throws FlexQueryException {
							return new Double(((Number) leftOperand.evaluate(ctx)).doubleValue() -
									((Number) rightOperand.evaluate(ctx)).doubleValue());
						}
					};
				}
			} else {
				throw state.typeError(rightOperand, NUMBER_CLASS);
			}
		} else {
			throw state.typeError(leftOperand, NUMBER_CLASS);
		}
		return node;
	}

	/**
	 * Multiplies two numbers without constant folding: both operands are evaluated on every call
	 * even when they report isApplicable. Two Integers use int multiplication, which wraps, e.g.
	 * 65536 * 65536 yields 0; any other numeric pair is multiplied as doubles into a new Double.
	 */
	static Expression createMultiplication(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		Expression node;

		if (leftOperand.isInteger() && rightOperand.isInteger()) {
			node = new AbstractValueNode(range) {
				public final Object evaluate(ExecutionContext context)
						throws FlexQueryException {
					return ArrayUtil.boxInt(((Number) leftOperand.evaluate(
							context)).intValue()
							* ((Number) rightOperand.evaluate(context))
									.intValue());
				}
			};
		}
		else if (leftOperand.isNumeric()) {
			if (rightOperand.isNumeric()) {
				node = new AbstractExprNode(range) {
					public final Object evaluate(ExecutionContext context)
							throws FlexQueryException {
						return new Double(((Number) leftOperand.evaluate(
								context)).doubleValue()
								* ((Number) rightOperand.evaluate(context))
										.doubleValue());
					}
				};
			} else {
				throw state.typeError(rightOperand, NUMBER_CLASS);
			}
		} else {
			throw state.typeError(leftOperand, NUMBER_CLASS);
		}
		return node;
	}

	/**
	 * The result is always a Double, even for two Integers, e.g. 7 / 2 yields 3.5. The right
	 * operand is evaluated first, so a zero divisor is raised before the left operand runs. No
	 * constant folding is done.
	 */
	static Expression createDivision(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		if (leftOperand.isNumeric()) {
			if (rightOperand.isNumeric()) {
				// The operator's span goes into a local so the node can attach it to the error at
				// evaluation time without keeping the parse state.
				final Span opLoc = state.span;
				return new AbstractExprNode(new Span(leftOperand.range.start,
						rightOperand.range.end)) {
					public final Object evaluate(ExecutionContext context)
							throws FlexQueryException {
						double doubleValue = ((Number) rightOperand.evaluate(
								context)).doubleValue();
						// The test is on doubles, so both 0.0 and -0.0 are rejected.
						if (doubleValue == 0) {
							throw new FlexQueryException("Divizion by zero", null, opLoc);
						}
						return new Double(((Number) leftOperand.evaluate(
								context)).doubleValue()
								/ doubleValue);
					}
				};
			}
			throw state.typeError(rightOperand, NUMBER_CLASS);
		}
		throw state.typeError(leftOperand, NUMBER_CLASS);
	}

	/**
	 * Returns an integer remainder for any numeric operands: both sides are truncated with
	 * intValue before %, so 7.9 % 2.5 computes 7 % 2 = 1. A divisor that truncates to zero, such
	 * as 0.5, raises the division error. The sign follows Java's % rule and takes the left
	 * operand's sign, e.g. -7 % 3 is -1.
	 */
	static Expression createModulo(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		if (leftOperand.isNumeric()) {
			if (rightOperand.isNumeric()) {
				final Span opLoc = state.span; 
				return new AbstractValueNode(new Span(leftOperand.range.start,
						rightOperand.range.end)) {
					public final Object evaluate(ExecutionContext context)
							throws FlexQueryException {
						// The right operand is evaluated and truncated before the left one, so the
						// zero check comes first.
						int intValue = ((Number) rightOperand.evaluate(context)).intValue();
						if(intValue == 0)
							throw new FlexQueryException("Divizion by zero", null, opLoc);
						return ArrayUtil.boxInt(((Number) leftOperand.evaluate(
								context)).intValue() % intValue);
					}
				};
			}
			throw state.typeError(rightOperand, NUMBER_CLASS);
		}
		throw state.typeError(leftOperand, NUMBER_CLASS);
	}

	/**
	 * Joins the display strings of two operands of any type, with no type checks. If both operands
	 * are applicable, the joined text is folded into a ConstantNode of STRING_CLASS. With one
	 * constant side, that side's display string is captured, and a null result from the other side
	 * yields the constant string alone. With no constant side, both results go through
	 * toDisplayString on every call.
	 */
	static Expression createConcatenation(ParseState state, Expression leftOperand, Expression rightOperand) throws FlexQueryException {

		Span range = new Span(leftOperand.range.start, rightOperand.range.end);
		final ExecutionContext context = state.getContext();
		Expression node;

		if (leftOperand.isApplicable(context)) {
			final String leftStr = QueryTypes.toDisplayString(leftOperand.evaluate(context));
			if (rightOperand.isApplicable(context)) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(leftStr);
				buffer.append(QueryTypes.toDisplayString(rightOperand.evaluate(context)));
				node = new ConstantNode(range, buffer.toString(), STRING_CLASS);
			}
			else {
				// The captured length presizes the buffer together with the right text, e.g. "ab"
				// and "cde" give capacity 5, so appending needs no growth.
				final int leftLen = leftStr.length();
				node = new AbstractTypedNode(range) {
					public final Object evaluate(ExecutionContext context) 
							throws FlexQueryException {
						Object result, value = rightOperand.evaluate(context);
						if(value != null) {
							String rightStr = QueryTypes.toDisplayString(value);
							result = new StringBuffer(
									leftLen + rightStr.length())
									.append(leftStr).append(rightStr).toString(); 
						} else {
							// A null right result adds nothing; the left string is returned as it
							// is.
							result = leftStr;
						}
						return result;
					}
				};
			}
		}
		else if (rightOperand.isApplicable(context)) {
			// Only the right side is constant, so its text and length are computed once here.
			final String rightStr = QueryTypes.toDisplayString(rightOperand.evaluate(context));
			final int rightLen = rightStr.length();
			node = new AbstractTypedNode(range) {
				public final Object evaluate(ExecutionContext context)
						throws FlexQueryException {
					Object result, value = leftOperand.evaluate(context);
					if(value != null) {
						String leftStr = QueryTypes.toDisplayString(value);
						result = new StringBuffer(leftStr.length() + rightLen)
								.append(leftStr).append(rightStr).toString(); 
					} else {
						// A null left result yields only the constant right text.
						result = rightStr;
					}
					return result;
				}
			};
		}
		else {
			node = new AbstractTypedNode(range) {
				public final Object evaluate(ExecutionContext context)
						throws FlexQueryException {

					// With neither side constant, both results are converted on each call,
					// including null results, left first.
					StringBuffer buffer = new StringBuffer();  
				    buffer.append(QueryTypes.toDisplayString(
				    		leftOperand.evaluate(context)));
				    buffer.append(QueryTypes.toDisplayString(
				    		rightOperand.evaluate(context)));
				    return buffer.toString();
				}
			};
		}
		return node;
	}
}
