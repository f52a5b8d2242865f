/*
 * Builds evaluation trees for FlexQuery expressions. A base class carries a source span and a
 * failure flag, and static factories combine one or two already-built operand expressions under a
 * ParseContext. Each factory checks the operands' result types and picks an integer, double,
 * boolean, string or reference variant. It then returns an anonymous subclass whose evaluate
 * method closes over the operands. Operands whose isConstant is true are evaluated once at build
 * time against parseContext.getContext(), and are either folded into a literal or captured as a
 * final local. Comparisons read their operator from parseContext.tokenType, while negation and
 * division read the operator position from parseContext.location.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;

/**
 * Base class of parsed FlexQuery expressions, together with the factory
 * methods that build relational, arithmetical and concatenation expressions
 * from their operands.
 */
abstract class Expression implements FlexQuery, TypeCodes {

    String sourceText;

    /**
     * Starts false. Every factory here that tests this flag returns null instead of building an
     * expression, so the caller gets null rather than a tree that includes the failed operand. The
     * comparison and binary arithmetic factories test only the right operand's flag.
     */
    boolean failed = false;

    // location in text
    Span location;

    /**
     * default constructor
     */
    Expression() {
        // Without coordinates, the location is an empty Span object rather than null, so
        // getLocation never returns null for expressions built this way.
        location = new Span();
    }

    /**
     * constructor with Location as argument
     *
     * @param location location in text
     */
    Expression(Span location) {
        // Keeps the Span passed in. The factories below read location.start and location.end from
        // every operand to build the span of the combined expression, so this value feeds every
        // enclosing range built on top of it.
        this.location = location;
    }

    /**
     * constructor with coordinates as arguments
     * @param start start of the location
     * @param end end of the location
     */
    Expression(Endpoint start, Endpoint end) {
        // Builds a fresh Span from the two endpoints, so getLocation and getDescriptor both report
        // exactly this range.
        location = new Span(start, end);
    }

    /**
     * Return the expression itself.
     *
     * @param context the ExecutionContext
     * @return this expression
     * @throws FlexQueryException if anything goes wrong
     */
    public FlexQuery compile(ExecutionContext context) throws FlexQueryException {
        // The base form hands back this same object, because an expression built by these
        // factories is already ready to evaluate. bind forwards here, so it shares whatever a
        // subclass does in an override.
        return this;
    }

    /**
     * Return true if the expression is constant. The factory methods
     * use this to evaluate constant operands at parse time.
     *
     * @return whether the expresion is constant
     */
    public boolean isConstant() {
        // Defaults to false, so an expression is evaluated at run time unless a subclass overrides
        // this. The factories call evaluate with parseContext.getContext() whenever this returns
        // true, so an override returning true must be able to produce its value from that context
        // alone.
        return false;
    }

    /**
     * The FlexQuery form of compile: returns the compiled expression.
     *
     * @param context the ExecutionContext
     * @return the compiled expression
     * @throws FlexQueryException if anything goes wrong
     */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        // Only forwards to compile, so a subclass that overrides compile changes what bind returns
        // as well.
        return compile(context);
    }

    /**
     * The FlexQuery form of isConstant: a constant expression can be
     * evaluated at once.
     *
     * @param context the ExecutionContext
     * @return whether the expression is constant
     */
    public boolean isApplicable(ExecutionContext context) throws FlexQueryException {
        // Ignores the context argument and reports isConstant, so the answer is the same for every
        // context passed in.
        return isConstant();
    }

    /**
     * Return the location in text.
     *
     * @return the location of the expression
     */
    public Span getDescriptor() {
        // Returns the same location field as getLocation, not a copy, so both names give back one
        // shared Span object.
        return location;
    }

    /**
     * Evaluate the expression and return a result.
     *
     * @param context the ExecutionContext to evaluate in
     * @return the result of evaluation
     */
    public abstract Object evaluate(ExecutionContext context)
            throws FlexQueryException;

    /**
     * Return the location in text.
     *
     * @return the location of the element
     */
    public Span getLocation() {
        // Factories read start and end from this field directly rather than through this method.
        return location;
    }

    final boolean isBoolean() {
        // Compares the result type by identity, so only an exact BOOLEAN_TYPE counts.
        return getResultType() == BOOLEAN_TYPE;
    }

    final boolean isInteger() {
        // Exact match on INTEGER_TYPE. A result typed as another kind of number fails here but can
        // still pass isNumeric.
        return getResultType() == INTEGER_TYPE;
    }


    final boolean isNumeric() {
        // Uses isAssignableFrom rather than ==, so NUMBER_TYPE and any subtype of it count. An
        // integer expression is therefore numeric as well, which is why createBinary and add test
        // isInteger before isNumeric.
        return NUMBER_TYPE.isAssignableFrom(getResultType());
    }

    final boolean isString() {
        // Exact match on STRING_TYPE. createBinary needs only one side to pass this to switch to
        // text comparison.
        return getResultType() == STRING_TYPE;
    }

    final boolean isNull() {
        // True when the result type is the NullType marker type, compared by identity.
        return getResultType() == NullType.TYPE;
    }

    /**
     * Create an EQ, NEQ, LS, LEQ, GT, GEQ expression, choosing the
     * comparison by the types of the operands.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the expression created or null if the right operand failed
     * @throws FlexQueryException if anything goes wrong
     */
    static Expression createBinary(ParseContext parseContext,
                                   Expression leftOperand, Expression rightOperand)
            throws FlexQueryException {
        // Only the right operand's failed flag is checked. The caller then gets null and no
        // comparison is built.
        if (rightOperand.failed) {
            return null;
        }
        // The order of these tests decides the comparison. Two integers compare as int. A mixed
        // pair such as 3 < 3.5 falls through to doubles because both sides are numeric.
        if (leftOperand.isInteger() && rightOperand.isInteger()) {
            return compareIntegers(parseContext, leftOperand, rightOperand);
        } else if (leftOperand.isNumeric() && rightOperand.isNumeric()) {
            // Reached when both are numeric but at least one is not an exact Integer.
            return compareDoubles(parseContext, leftOperand, rightOperand);
        } else if (leftOperand.isBoolean() && rightOperand.isBoolean()) {
            // Both sides must be boolean. A boolean paired with a number fails this and the string
            // test, and ends in compareReferences, which accepts only == and !=.
            return compareBooleans(parseContext, leftOperand, rightOperand);
        } else if (leftOperand.isString() || rightOperand.isString()) {
            // One string operand is enough, since the test uses ||. The other side is turned into
            // its display string too, so 5 == "5" compares text with text.
            return compareObjects(parseContext, leftOperand, rightOperand);
        } else {
            // Everything else, such as a null literal or a pair of mixed non-string types, is
            // compared with equals and explicit null checks.
            return compareReferences(parseContext, leftOperand, rightOperand);
        }
    }

    // Relational operators 0..5 are ==, !=, <, <=, >, >= in this order.
    private static Expression compareIntegers(ParseContext parseContext,
                                              final Expression leftOperand, final Expression rightOperand) throws FlexQueryException {
        // Stays null when tokenType is outside 0 to 5, because the default branch only breaks. The
        // method then returns null rather than throwing.
        TypedExpression result = null;
        // The new span runs from the start of the left operand to the end of the right one,
        // covering the whole comparison text.
        final Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // The right side is tested first. When both operands are constant this branch wins, and
        // the left side is still evaluated on every call.
        if (rightOperand.isConstant()) {
            // optimization in case the right operand is a constant
            final int rightValue = ((Integer) rightOperand.evaluate(
                    parseContext.getContext())).intValue();
            // The right constant was evaluated once with the parse-time context and its int value
            // captured as rightValue. Each closure below compares against that number, so x < 10
            // evaluates only x per call. The Integer cast relies on createBinary having seen
            // isInteger on both sides.
            switch (parseContext.tokenType) {
            default:
                break;

            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Boolean.TRUE and Boolean.FALSE are shared constants, so no Boolean
                        // object is created per evaluation.
                        return ((Integer) leftOperand.evaluate(context)).intValue() == rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // != is the complement of the == case above: for rightValue 4, a left
                        // value of 4 gives FALSE and any other gives TRUE.
                        return ((Integer) leftOperand.evaluate(context)).intValue() != rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With rightValue 10, a left value of 9 gives TRUE and 10 gives FALSE. A
                        // left value of 10 passes only in the <= case below.
                        return ((Integer) leftOperand.evaluate(context)).intValue() < rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With rightValue 10, left values up to and including 10 give TRUE.
                        return ((Integer) leftOperand.evaluate(context)).intValue() <= rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With rightValue 0, a left value of 1 gives TRUE and 0 gives FALSE.
                        return ((Integer) leftOperand.evaluate(context)).intValue() > rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() >= rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        } else if (leftOperand.isConstant()) {
            // Mirror of the branch above with the constant on the left. leftValue is fixed at
            // build time and only the right operand is evaluated per call. Operand order is kept,
            // so 3 < x still tests 3 < x and not x < 3.
            final int leftValue = ((Integer) leftOperand.evaluate(
                    parseContext.getContext())).intValue();
            switch (parseContext.tokenType) {
            default:
                break;
            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue == ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue != ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With leftValue 3, a right value of 5 gives 3 < 5, TRUE, and a right
                        // value of 3 gives FALSE.
                        return leftValue < ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue <= ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With leftValue 3, a right value of 2 gives TRUE because 3 > 2.
                        return leftValue > ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue >= ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        } else {
            // Neither side is constant, so each call evaluates both operands.
            switch (parseContext.tokenType) {
            default:
                break;

            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Inside each closure the left operand is evaluated before the right one,
                        // following Java's left-to-right operand order.
                        return ((Integer) leftOperand.evaluate(context)).intValue() == ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() != ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() < ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() <= ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() > ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Integer) leftOperand.evaluate(context)).intValue() >= ((Integer) rightOperand.evaluate(context)).intValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        }
        return result;
    }

    /**
     * Used when both operands are numeric but not both exact Integers. Every value goes through
     * Number.doubleValue, so an int constant 3 becomes 3.0, and 3 < 3.5 is TRUE. As in
     * compareIntegers, the result stays null for a tokenType outside 0 to 5.
     */
    private static Expression compareDoubles(final ParseContext parseContext,
                                             final Expression leftOperand, final Expression rightOperand) throws FlexQueryException {
        TypedExpression result = null;
        final Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // Right is again tested before left, so a pair of constants takes this branch and the left
        // side is still evaluated per call.
        if (rightOperand.isConstant()) {
            // optimization in case the right operand is a constant
            final double rightValue = ((Number) rightOperand.evaluate(
                    parseContext.getContext())).doubleValue();
            // rightValue is the right constant's double value, taken once with the parse-time
            // context.
            switch (parseContext.tokenType) {
            default:
                break;
            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Uses primitive double ==, so a NaN operand never equals anything, NaN
                        // included, while 0.0 == -0.0 holds.
                        return ((Number) leftOperand.evaluate(context)).doubleValue() == rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Exact complement of ==, so a NaN on either side makes this TRUE.
                        return ((Number) leftOperand.evaluate(context)).doubleValue() != rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Any ordering test with a NaN operand gives FALSE, here and in the <=, >
                        // and >= cases.
                        return ((Number) leftOperand.evaluate(context)).doubleValue() < rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Example: with rightValue 2.5, a left value of 2.5 gives TRUE and 2.6
                        // gives FALSE.
                        return ((Number) leftOperand.evaluate(context)).doubleValue() <= rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() > rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() >= rightValue ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        } else if (leftOperand.isConstant()) {
            // The left constant is captured as a double at build time, and only the right operand
            // is evaluated per call.
            final double leftValue = ((Number) leftOperand.evaluate(
                    parseContext.getContext())).doubleValue();
            switch (parseContext.tokenType) {
            default:
                break;
            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue == ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue != ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // With leftValue 1.5, a right value of 2 gives TRUE because 1.5 < 2.0.
                        return leftValue < ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue <= ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue > ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return leftValue >= ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        } else {
            // Neither side is constant. Each call evaluates the left operand, then the right one,
            // and compares the two doubles.
            switch (parseContext.tokenType) {
            default:
                break;
            case 0: // ==
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() == ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 1: // !=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() != ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 2: // <
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() < ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 3: // <=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() <= ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 4: // >
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() > ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            case 5: // >=
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ((Number) leftOperand.evaluate(context)).doubleValue() >= ((Number) rightOperand.evaluate(context)).doubleValue() ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
                break;
            }
        }
        return result;
    }

    // Compares the operands by their string forms.
    private static Expression compareObjects(final ParseContext parseContext,
                                             final Expression leftOperand, final Expression rightOperand) throws FlexQueryException {
        // Stays null for a tokenType outside 0 to 5. Unlike compareBooleans and compareReferences,
        // nothing is thrown.
        TypedExpression result = null;

        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // Only == and != get constant shortcuts. The ordering cases 2 to 5 always evaluate and
        // convert both sides on every call.
        switch (parseContext.tokenType) {
        default:
            break;
        case 0: // ==
            // The right constant is turned into its display string once. The comparisons below use
            // String.equals, so the match is exact and case sensitive.
            if (rightOperand.isConstant()) {
                final String rightText = TypeUtils.toDisplayString(
                        rightOperand.evaluate(parseContext.getContext()));
                // A zero-length constant picks a TypeUtils.isEmptyValue test on the other side
                // instead of converting it to text.
                if (rightText.length() == 0) {
                    // optimization in case the right operand is an empty string
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            // Whatever isEmptyValue accepts counts as equal to the empty constant,
                            // and no display string is built for the left result.
                            return TypeUtils.isEmptyValue(leftOperand.evaluate(context)) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    // optimization in case the right operand is a constant
                    result = new TypedExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            // equals is called on the constant text, which cannot be null here
                            // because its length was just read.
                            return rightText.equals(TypeUtils.toDisplayString(leftOperand.evaluate(context))) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                }
            } else if (leftOperand.isConstant()) {
                // Reached only when the right side is not constant. The same two shortcuts apply
                // with the sides swapped.
                final String leftText = TypeUtils.toDisplayString(
                        leftOperand.evaluate(parseContext.getContext()));
                if (leftText.length() == 0) {
                    // optimization in case the left operand is an empty string
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            return TypeUtils.isEmptyValue(rightOperand.evaluate(context)) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    // optimization in case the left operand is a constant
                    result = new TypedExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            // Calls equals on the constant left text, so the varying right result
                            // is only converted, never dereferenced directly here.
                            return leftText.equals(TypeUtils.toDisplayString(rightOperand.evaluate(context))) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                }
            } else {
                // Both sides vary. Each call converts both results to display strings, left first,
                // and compares them with equals.
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        Object leftResult = leftOperand.evaluate(context);
                        Object rightResult = rightOperand.evaluate(context);
                        return TypeUtils.toDisplayString(leftResult).equals(TypeUtils.toDisplayString(rightResult)) ? Boolean.TRUE : Boolean.FALSE;
                    }
                };
            }
            break;
        case 1: // !=
            // != reuses each == shortcut with TRUE and FALSE swapped, so every branch gives the
            // exact opposite of its == counterpart.
            if (rightOperand.isConstant()) {
                final String rightText = TypeUtils.toDisplayString(
                        rightOperand.evaluate(parseContext.getContext()));
                if (rightText.length() == 0) {
                    // optimization in case the right operand is an empty string
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            // An empty right constant makes != mean "the left value is not empty"
                            // by the isEmptyValue test.
                            return TypeUtils.isEmptyValue(leftOperand.evaluate(context)) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                } else {
                    // optimization in case the right operand is a constant
                    result = new TypedExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return rightText.equals(TypeUtils.toDisplayString(leftOperand.evaluate(context))) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                }
            } else if (leftOperand.isConstant()) {
                final String leftText = TypeUtils.toDisplayString(
                        leftOperand.evaluate(parseContext.getContext()));
                if (leftText.length() == 0) {
                    // optimization in case the left operand is an empty string
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            return TypeUtils.isEmptyValue(rightOperand.evaluate(context)) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                } else {
                    // optimization in case the left operand is a constant
                    result = new TypedExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return leftText.equals(TypeUtils.toDisplayString(rightOperand.evaluate(context))) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                }
            } else {
                // Both sides vary. The two display strings are compared, and equality gives FALSE.
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        Object leftResult = leftOperand.evaluate(context);
                        Object rightResult = rightOperand.evaluate(context);
                        return TypeUtils.toDisplayString(leftResult).equals(TypeUtils.toDisplayString(rightResult)) ? Boolean.FALSE : Boolean.TRUE;
                    }
                };
            }
            break;
        // Ordering uses String.compareTo, which compares char values position by position. So "10"
        // < "9" is TRUE because '1' sorts before '9', and "abc" < "abd" is TRUE at the third
        // character.
        case 2: // <
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    Object leftResult = leftOperand.evaluate(context);
                    Object rightResult = rightOperand.evaluate(context);
                    return TypeUtils.toDisplayString(
                                    leftResult).compareTo(TypeUtils.toDisplayString(rightResult)) < 0 ? Boolean.TRUE : Boolean.FALSE;
                }
            };
            break;
        // Also TRUE when compareTo returns 0, that is for equal display strings.
        case 3: // <=
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    Object leftResult = leftOperand.evaluate(context);
                    Object rightResult = rightOperand.evaluate(context);
                    return TypeUtils.toDisplayString(
                                    leftResult).compareTo(TypeUtils.toDisplayString(rightResult)) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                }
            };
            break;
        // Example: "b" > "a" gives TRUE since compareTo returns a positive value. A shorter prefix
        // such as "ab" against "abc" gives FALSE.
        case 4: // >
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    Object leftResult = leftOperand.evaluate(context);
                    Object rightResult = rightOperand.evaluate(context);
                    return TypeUtils.toDisplayString(
                                    leftResult).compareTo(TypeUtils.toDisplayString(rightResult)) > 0 ? Boolean.TRUE : Boolean.FALSE;
                }
            };
            break;
        // The exact complement of the < case: for any pair of display strings, exactly one of them
        // is TRUE.
        case 5: // >=
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    Object leftResult = leftOperand.evaluate(context);
                    Object rightResult = rightOperand.evaluate(context);
                    return TypeUtils.toDisplayString(
                                    leftResult).compareTo(TypeUtils.toDisplayString(rightResult)) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                }
            };
            break;
        }

        return result;
    }

    // Only == and != are allowed on booleans.
    private static Expression compareBooleans(ParseContext parseContext,
                                              final Expression leftOperand, final Expression rightOperand) throws FlexQueryException {
        // No initial value is needed because every switch path either assigns result or throws, so
        // it is always set at the return below.
        TypedExpression result;

        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        switch (parseContext.tokenType) {
        case 0: // ==
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    // Evaluates both sides, left first, and compares the Boolean results with
                    // equals. true == true and false == false give TRUE.
                    return leftOperand.evaluate(context).equals(rightOperand.evaluate(context)) ? Boolean.TRUE : Boolean.FALSE;
                }
            };
            break;
        case 1: // !=
            result = new TypedExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    // Same evaluation as ==, with TRUE and FALSE swapped.
                    return leftOperand.evaluate(context).equals(rightOperand.evaluate(context)) ? Boolean.FALSE : Boolean.TRUE;
                }
            };
            break;
        default:
            // Any other operator, such as < between two booleans, is rejected at build time with
            // an exception instead of producing a null expression.
            throw parseContext.error(
                    "Incompatible operand types in operator '%1%'");
        }
        return result;
    }

    // Only == and != are allowed; null operands are handled explicitly.
    private static Expression compareReferences(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        TypedExpression result;

        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        switch (parseContext.tokenType) {
        default:
            // Ordering operators raise the same parse error as for booleans. The default branch
            // comes first in the switch, but it still catches only codes other than 0 and 1.
            throw parseContext.error(
                    "Incompatible operand types in operator '%1%'");
        case 0: // ==
            // A constant right side is evaluated once. If it is null, the test reduces to a null
            // check on the left result, with no equals call.
            if (rightOperand.isConstant()) {
                final Object rightValue = rightOperand.evaluate(
                        parseContext.getContext());
                if (rightValue == null) {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            return leftOperand.evaluate(context) == null ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            Object leftResult = leftOperand.evaluate(context);
                            // leftResult is checked for null first, so equals is never called on
                            // null. A null left against a non-null constant gives FALSE.
                            return leftResult != null && leftResult.equals(rightValue) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                }
            } else if (leftOperand.isConstant()) {
                // Mirror of the branch above, reached only when the right side is not constant.
                final Object leftValue = leftOperand.evaluate(
                        parseContext.getContext());
                if (leftValue == null) {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            return rightOperand.evaluate(context) == null ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            Object rightResult = rightOperand.evaluate(context);
                            // equals is called on the constant, which is known to be non-null in
                            // this branch.
                            return rightResult != null && leftValue.equals(rightResult) ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                }
            } else {
                // Both sides vary and each call evaluates both, left first.
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        Object leftResult = leftOperand.evaluate(context);
                        Object rightResult = rightOperand.evaluate(context);
                        // When both results are non-null, equals decides. Otherwise == on the
                        // references is TRUE only when both are null, so null == null gives TRUE
                        // and null == "x" gives FALSE.
                        return leftResult != null && rightResult != null ? (leftResult.equals(rightResult) ? Boolean.TRUE : Boolean.FALSE) : (leftResult == rightResult ? Boolean.TRUE : Boolean.FALSE);
                    }
                };
            }
            break;
        case 1: // !=
            // != mirrors each == branch with TRUE and FALSE swapped.
            if (rightOperand.isConstant()) {
                final Object rightValue = rightOperand.evaluate(
                        parseContext.getContext());
                if (rightValue == null) {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            // A null constant on the right makes this a plain not-null test of the
                            // left result.
                            return leftOperand.evaluate(context) != null ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            Object leftResult = leftOperand.evaluate(context);
                            // A null left against a non-null constant counts as unequal, so TRUE.
                            return leftResult != null && leftResult.equals(rightValue) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                }
            } else if (leftOperand.isConstant()) {
                final Object leftValue = leftOperand.evaluate(
                        parseContext.getContext());
                if (leftValue == null) {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            // A null constant on the left turns the test into a not-null check of
                            // the right result.
                            return rightOperand.evaluate(context) != null ? Boolean.TRUE : Boolean.FALSE;
                        }
                    };
                } else {
                    result = new TypedExpression(range) {
                        public final Object evaluate(
                                ExecutionContext context) throws FlexQueryException {
                            Object rightResult = rightOperand.evaluate(context);
                            return rightResult != null && leftValue.equals(rightResult) ? Boolean.FALSE : Boolean.TRUE;
                        }
                    };
                }
            } else {
                result = new TypedExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        Object leftResult = leftOperand.evaluate(context);
                        Object rightResult = rightOperand.evaluate(context);
                        // Same rules as ==: two nulls are equal and give FALSE, exactly one null
                        // is unequal and gives TRUE, and otherwise equals decides.
                        return leftResult != null && rightResult != null ? (leftResult.equals(rightResult) ? Boolean.FALSE : Boolean.TRUE) : (leftResult == rightResult ? Boolean.FALSE : Boolean.TRUE);
                    }
                };
            }
            break;
        }

        return result;
    }

    /**
     * Take a boolean expression and negate it.
     *
     * @param parseContext the ParseContext
     * @param operand the operand
     * @return the negation, or null if the operand failed
     * @throws FlexQueryException if the operand is not boolean
     */
    static Expression negateBoolean(ParseContext parseContext, final Expression operand)
            throws FlexQueryException {
        // A failed operand yields null, the same as the binary factories.
        if (operand.failed) {
            return null;
        }
        if (operand.isBoolean()) {
            // The span starts at parseContext.location.start, the same position divide and modulo
            // use for the operator, so it covers the operator as well as the operand.
            return new TypedExpression(new Span(parseContext.location.start,
                    operand.location.end)) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    // The Boolean cast matches the isBoolean check made at build time. TRUE
                    // becomes FALSE and FALSE becomes TRUE.
                    return ((Boolean) operand.evaluate(context)).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
                }
            };
        } else {
            // Any non-boolean operand is a type error raised at build time, with BOOLEAN_TYPE as
            // the expected type.
            throw parseContext.typeMismatch(operand, BOOLEAN_TYPE);
        }
    }

    /**
     * Take a numeric expression and return it with the opposite sign.
     *
     * @param parseContext the ParseContext
     * @param operand the operand
     * @return the negated expression, or null if the operand failed
     * @throws FlexQueryException if the operand is not numeric
     */
    static Expression negate(ParseContext parseContext, final Expression operand)
            throws FlexQueryException {
        if (operand.failed) {
            return null;
        }
        // Same span rule as negateBoolean: from the operator position to the operand's end.
        Span range = new Span(parseContext.location.start, operand.location.end);
        Expression result;

        // Integer is tested before numeric, so negating an int keeps an int result, while any
        // other number gives a double.
        if (operand.isInteger()) {
            // A constant operand is folded. For 5 the result is an IntConstant holding -5, and no
            // closure is created.
            if (operand.isConstant()) {
                int intValue = ((Number) operand.evaluate(
                        parseContext.getContext())).intValue();
                // Negating Integer.MIN_VALUE wraps to itself under int arithmetic: -(-2147483648)
                // stays -2147483648.
                result = new IntConstant(range, ArrayUtil.boxInt(-intValue));
            } else {
                // For a non-constant int operand, each call evaluates it and negates its int
                // value.
                result = new IntExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ArrayUtil.boxInt(-((Number) operand.evaluate(context)).intValue());
                    }
                };
            }
        } else if (operand.isNumeric()) {
            // Other numeric types go through doubleValue. Folding 2.5 gives a NumberLiteral of
            // -2.5.
            if (operand.isConstant()) {
                double doubleValue = ((Number) operand.evaluate(
                        parseContext.getContext())).doubleValue();
                result = new NumberLiteral(range, new Double(-doubleValue));
            } else {
                result = new DoubleExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // A new Double is created on every call.
                        return new Double(-((Number) operand.evaluate(context)).doubleValue());
                    }
                };
            }
        } else {
            // A non-numeric operand, such as a string, fails here with NUMBER_TYPE as the expected
            // type.
            throw parseContext.typeMismatch(operand, NUMBER_TYPE);
        }

        return result;
    }

    /**
     * Take two numeric expressions and replace them by their sum.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the sum, or null if the right operand failed
     * @throws FlexQueryException if an operand is not numeric
     */
    static Expression add(ParseContext parseContext,
                          final Expression leftOperand, final Expression rightOperand) throws FlexQueryException {
        // Only the right operand's failed flag is tested before the sum is built.
        if (rightOperand.failed) {
            return null;
        }

        Expression result;
        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // Two Integer operands keep int arithmetic. If either is a non-integer number the double
        // path below is used instead, so 1 + 2.5 gives 3.5.
        if (leftOperand.isInteger() && rightOperand.isInteger()) {
            // A constant left is evaluated once now. Its value is then either folded with a
            // constant right or captured for the closure.
            if (leftOperand.isConstant()) {
                final int leftValue = ((Number) leftOperand.evaluate(
                        parseContext.getContext())).intValue();
                if (rightOperand.isConstant()) {
                    final int rightValue = ((Number) rightOperand.evaluate(
                            parseContext.getContext())).intValue();
                    // Two constants fold into one IntConstant, so 2 + 3 becomes 5 at build time.
                    // int addition wraps on overflow, so 2147483647 + 1 folds to -2147483648.
                    result = new IntConstant(range, ArrayUtil.boxInt(leftValue + rightValue));
                } else {
                    result = new IntExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return ArrayUtil.boxInt(leftValue + ((Number) rightOperand.evaluate(context)).intValue());
                        }
                    };
                }
            } else if (rightOperand.isConstant()) {
                // Only the right side is constant. Its value is captured, and the left operand is
                // evaluated per call.
                final int rightValue = ((Number) rightOperand.evaluate(
                        parseContext.getContext())).intValue();
                result = new IntExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue() + rightValue);
                    }
                };
            } else {
                result = new IntExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // Neither side is constant, so the left operand is evaluated before the
                        // right on each call.
                        return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue()  + ((Number) rightOperand.evaluate(context)).intValue());
                    }
                };
            }
        } else if (leftOperand.isNumeric()) {
            // The left side is numeric here. A non-numeric right operand is reported against the
            // right expression, a non-numeric left one against the left.
            if (rightOperand.isNumeric()) {
                if (leftOperand.isConstant()) {
                    final double doubleValue = ((Number) leftOperand.evaluate(
                            parseContext.getContext())).doubleValue();
                    if (rightOperand.isConstant()) {
                        final double sumValue = doubleValue +
                                                ((Number) rightOperand.evaluate(parseContext.getContext())).doubleValue();
                        // Folding two numeric constants, such as 1.5 + 2, gives a NumberLiteral
                        // holding 3.5.
                        result = new NumberLiteral(range, new Double(sumValue));
                    } else {
                        result = new DoubleExpression(range) {
                            public final Object evaluate(ExecutionContext context)
                                    throws FlexQueryException {
                                // Captured left constant plus the right operand's double value,
                                // computed on every call.
                                return new Double(doubleValue + ((Number) rightOperand.evaluate(context)).doubleValue());
                            }
                        };
                    }
                } else if (rightOperand.isConstant()) {
                    final double doubleValue = ((Number) rightOperand.evaluate(
                            parseContext.getContext())).doubleValue();
                    result = new DoubleExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return new Double(((Number) leftOperand.evaluate(context)).doubleValue() + doubleValue);
                        }
                    };
                } else {
                    result = new DoubleExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return new Double(((Number) leftOperand.evaluate(context)).doubleValue()  + ((Number) rightOperand.evaluate(context)).doubleValue());
                        }
                    };
                }
            } else {
                throw parseContext.typeMismatch(rightOperand, NUMBER_TYPE);
            }
        } else {
            // The left operand is checked first, so when both sides are non-numeric only the left
            // one is reported.
            throw parseContext.typeMismatch(leftOperand, NUMBER_TYPE);
        }

        return result;
    }

    /**
     * Take two numeric expressions and replace them by their difference.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the difference, or null if the right operand failed
     * @throws FlexQueryException if an operand is not numeric
     */
    static Expression subtract(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        if (rightOperand.failed) {
            return null;
        }

        Expression result;
        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // Same structure as add with - in place of +. Operand order matters, so a constant left in
        // 10 - x captures 10 and subtracts each right value from it.
        if (leftOperand.isInteger() && rightOperand.isInteger()) {
            if (leftOperand.isConstant()) {
                final int leftValue = ((Number) leftOperand.evaluate(
                        parseContext.getContext())).intValue();
                if (rightOperand.isConstant()) {
                    final int rightValue = ((Number) rightOperand.evaluate(
                            parseContext.getContext())).intValue();
                    // Two constants fold: 7 - 10 gives an IntConstant of -3.
                    result = new IntConstant(range, ArrayUtil.boxInt(leftValue - rightValue));
                } else {
                    result = new IntExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return ArrayUtil.boxInt(leftValue - ((Number) rightOperand.evaluate(context)).intValue());
                        }
                    };
                }
            } else if (rightOperand.isConstant()) {
                final int rightValue = ((Number) rightOperand.evaluate(
                        parseContext.getContext())).intValue();
                result = new IntExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // A captured right constant is subtracted from each left value: with 1
                        // captured, a left value of 5 gives 4.
                        return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue() - rightValue);
                    }
                };
            } else {
                result = new IntExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue() - ((Number) rightOperand.evaluate(context)).intValue());
                    }
                };
            }
        } else if (leftOperand.isNumeric()) {
            if (rightOperand.isNumeric()) {
                if (leftOperand.isConstant()) {
                    final double doubleValue = ((Number) leftOperand.evaluate(
                            parseContext.getContext())).doubleValue();
                    if (rightOperand.isConstant()) {
                        // Folded difference of two numeric constants: 5.5 - 2 gives a
                        // NumberLiteral of 3.5.
                        final double sumValue = doubleValue -
                                                ((Number) rightOperand.evaluate(parseContext.getContext())).doubleValue();
                        result = new NumberLiteral(range, new Double(sumValue));
                    } else {
                        result = new DoubleExpression(range) {
                            public final Object evaluate(ExecutionContext context)
                                    throws FlexQueryException {
                                return new Double(doubleValue - ((Number) rightOperand.evaluate(context)).doubleValue());
                            }
                        };
                    }
                } else if (rightOperand.isConstant()) {
                    final double doubleValue = ((Number) rightOperand.evaluate(
                            parseContext.getContext())).doubleValue();
                    result = new DoubleExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            // The captured right constant is subtracted from the left operand's
                            // double value on every call.
                            return new Double(((Number) leftOperand.evaluate(context)).doubleValue() - doubleValue);
                        }
                    };
                } else {
                    result = new DoubleExpression(range) {
                        public final Object evaluate(ExecutionContext context)
                                throws FlexQueryException {
                            return new Double(((Number) leftOperand.evaluate(context)).doubleValue() - ((Number) rightOperand.evaluate(context)).doubleValue());
                        }
                    };
                }
            } else {
                throw parseContext.typeMismatch(rightOperand, NUMBER_TYPE);
            }
        } else {
            // As in add, a bad left operand is reported before the right one is looked at.
            throw parseContext.typeMismatch(leftOperand, NUMBER_TYPE);
        }

        return result;
    }

    /**
     * Take two numeric expressions and replace them by their product.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the product, or null if the right operand failed
     * @throws FlexQueryException if an operand is not numeric
     */
    static Expression multiply(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        if (rightOperand.failed) {
            return null;
        }

        Expression result;
        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // Both operands are evaluated on every call, left first, whether or not they are constant.
        if (leftOperand.isInteger() && rightOperand.isInteger()) {
            result = new IntExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    // int multiplication wraps on overflow: 65536 * 65536 gives 0.
                    return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue() * ((Number) rightOperand.evaluate(context)).intValue());
                }
            };
        } else if (leftOperand.isNumeric()) {
            if (rightOperand.isNumeric()) {
                // A mixed pair such as 2 * 1.5 takes the double path and gives 3.0.
                result = new DoubleExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        return new Double(((Number) leftOperand.evaluate(context)).doubleValue() * ((Number) rightOperand.evaluate(context)).doubleValue());
                    }
                };
            } else {
                throw parseContext.typeMismatch(rightOperand, NUMBER_TYPE);
            }
        } else {
            throw parseContext.typeMismatch(leftOperand, NUMBER_TYPE);
        }

        return result;
    }

    /**
     * Take two numeric expressions and replace them by their ratio.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the ratio, or null if the right operand failed
     * @throws FlexQueryException if an operand is not numeric
     */
    static Expression divide(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        if (rightOperand.failed) {
            return null;
        }

        // There is no integer branch, so every division returns a double: 7 / 2 gives 3.5, not 3.
        if (leftOperand.isNumeric()) {
            if (rightOperand.isNumeric()) {
                // The operator position is captured at build time, so the closure reports this
                // operator's location without reading parseContext when evaluate runs.
                final Span operatorLocation = parseContext.location;
                return new DoubleExpression(new Span(leftOperand.location.start,
                            rightOperand.location.end)) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // The divisor is evaluated before the dividend, so when it is zero the
                        // left operand is never evaluated.
                        double doubleValue = ((Number) rightOperand.evaluate(context)).doubleValue();
                        // The test is on the double value, so 0, 0.0 and -0.0 all raise the
                        // exception instead of producing Infinity or NaN.
                        if (doubleValue == 0) {
                            throw new FlexQueryException("Divizion by zero", null, operatorLocation);
                        }
                        // Example: 1 / 4 evaluates to 0.25.
                        return new Double(((Number) leftOperand.evaluate(context)).doubleValue() /  doubleValue);
                    }
                };
            } else {
                throw parseContext.typeMismatch(rightOperand, NUMBER_TYPE);
            }
        } else {
            throw parseContext.typeMismatch(leftOperand, NUMBER_TYPE);
        }
    }

    /**
     * Take two numeric expressions and replace them by their remainder of
     * division.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the remainder, or null if the right operand failed
     * @throws FlexQueryException if an operand is not numeric
     */
    static Expression modulo(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        if (rightOperand.failed) {
            return null;
        }

        // Both operands are converted with Number.intValue, and the result is an int expression
        // even when an operand is typed as a double.
        if (leftOperand.isNumeric()) {
            if (rightOperand.isNumeric()) {
                // The operator position is captured for the run-time exception, as in divide.
                final Span operatorLocation = parseContext.location;
                return new IntExpression(new Span(leftOperand.location.start,
                            rightOperand.location.end)) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        // The divisor is evaluated first, and the zero test is applied to its int
                        // value after conversion.
                        int intValue = ((Number) rightOperand.evaluate(context)).intValue();
                        if (intValue == 0) {
                            throw new FlexQueryException("Divizion by zero", null, operatorLocation);
                        } 
                        // Java's % keeps the sign of the dividend: 7 % 3 is 1, -7 % 3 is -1 and 7
                        // % -3 is 1.
                        return ArrayUtil.boxInt(((Number) leftOperand.evaluate(context)).intValue() %  intValue);
                    }
                };
            } else {
                throw parseContext.typeMismatch(rightOperand, NUMBER_TYPE);
            }
        } else {
            throw parseContext.typeMismatch(leftOperand, NUMBER_TYPE);
        }
    }

    /**
     * Take two expressions (of any type) and concatenate them.
     *
     * @param parseContext the ParseContext
     * @param leftOperand the left operand
     * @param rightOperand the right operand
     * @return the concatenation
     * @throws FlexQueryException if anything goes wrong
     */
    static Expression concatenate(
            ParseContext parseContext, final Expression leftOperand, final Expression rightOperand)
            throws FlexQueryException {
        StringExpression result;
        Span range = new Span(leftOperand.location.start, rightOperand.location.end);

        // No failed check and no type check: an operand of any type is accepted and turned into
        // its display string.
        if (leftOperand.isConstant()) {
            String leftStr = TypeUtils.toDisplayString(leftOperand.evaluate(parseContext.getContext()));
            if (rightOperand.isConstant()) {
                // Two constants fold into one StringConstant at build time.
                StringBuffer buffer = new StringBuffer();
                buffer.append(leftStr);
                buffer.append(TypeUtils.toDisplayString(rightOperand.evaluate(
                            parseContext.getContext())));
                result = new StringConstant(range, buffer.toString());
            } else {
                // The left constant's length is computed once, so each call can size its buffer
                // exactly.
                final int leftLen = leftStr.length();
                result = new StringExpression(range) {
                    public final Object evaluate(ExecutionContext context)
                            throws FlexQueryException {
                        Object rightResult = rightOperand.evaluate(context);
                        String text;
                        // A null right result adds nothing. The result is then the left text
                        // alone, with no display string made for the null.
                        if (rightResult != null) {
                            String rightText = TypeUtils.toDisplayString(rightResult);
                            // A capacity of leftLen plus rightText.length() holds the result
                            // without regrowing; "ab" joined with "cde" needs 5.
                            text = new StringBuffer(leftLen + rightText.length()).append(leftStr).append(rightText).toString();
                        } else {
                            text = leftStr;
                        }
                        return text;
                    }
                };
            }
        } else if (rightOperand.isConstant()) {
            // Mirror case: a constant right is converted once and its length kept for sizing.
            final String rightStr = TypeUtils.toDisplayString(
                    rightOperand.evaluate(parseContext.getContext()));
            final int rightLen = rightStr.length();
            result = new StringExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    Object leftResult = leftOperand.evaluate(context);
                    String text;
                    // A null left result leaves only the right constant's text.
                    if (leftResult != null) {
                        String leftText = TypeUtils.toDisplayString(leftResult);
                        text = new StringBuffer(
                                    leftText.length() + rightLen).append(leftText).append(rightStr).toString();
                    } else {
                        text = rightStr;
                    }
                    return text;
                }
            };
        } else {
            // Neither side is constant. Both results go through toDisplayString, left first, with
            // no null shortcut, so a null operand contributes whatever toDisplayString returns for
            // null.
            result = new StringExpression(range) {
                public final Object evaluate(ExecutionContext context)
                        throws FlexQueryException {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(
                            TypeUtils.toDisplayString(leftOperand.evaluate(context)));
                    buffer.append(
                            TypeUtils.toDisplayString(rightOperand.evaluate(context)));
                    return buffer.toString();
                }
            };
        }

        return result;
    }

}
