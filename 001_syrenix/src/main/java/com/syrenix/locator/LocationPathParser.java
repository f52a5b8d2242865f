package com.syrenix.locator;

import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * A parser for the location path specification text.
 * <p>
 * Seen from a high-level view, a location path is a sequence of <i>location
 * steps</i>, each selecting a set of element instances relative to the element
 * instances selected by the previous step. That is, the node selection
 * operates on a set of <i>context element</i> instances at all times.
 * <p>
 * A descendant, {@link LocationRuleParser}, is provided that operates on
 * abbreviated location rule specifications, extracting the context
 * element type list as well.
 */
public class LocationPathParser
    extends TokenParser
{
        //-------------------------------------------------------------------------
        // Constants:
        //-------------------------------------------------------------------------
        static final String PATH_ERROR_PREFIX = "Invalid Location Path specification:\n";

        //-------------------------------------------------------------------------
        // Variables:
        //-------------------------------------------------------------------------
        /**
         * If set, a parse is performed in lenient mode where unknown and
         * ambiguous element type names are accepted.
         */
        protected boolean lenient = false;

        //-------------------------------------------------------------------------
        // Constructor/Methods:
        //-------------------------------------------------------------------------
        public LocationPathParser(DSMModel resolver) {
                super(resolver);
        }

        //-------------------------------------------------------------------------
        // Parser Interface:
        //-------------------------------------------------------------------------
        /**
         * Parses the given location path specifications.
         *
         * @param ctx        the context from which the search should go.
         * @param pathSpec    the location path specifications (separated by '|').
         * @return the resulting location path objects. An array.
         * @throws LocationPathException if a invalid input was encountered.
         */
        public final LocationPath[] parsePaths(ElementType ctx, String pathSpec) throws LocationPathException {
                // Setup the parser.

                input = pathSpec;
                setInput(input);

                // Parse the location path specifications.

                Vector paths = new Vector();
                Vector steps = new Vector();

                // Paths are separated by '|'; each parsePath call leaves token on the first token
                // after its path.
                do {
                        paths.add(parsePath(ctx, steps));
                        if (token != '|')
                                break;
                        // The same step vector is cleared for every path, which relies on each
                        // LocationPath not keeping the vector itself.
                        steps.clear();
                } while (true);
                // Any other token after a path is an error, e.g. the trailing "c" in "a/b c".
                if (token != TOKEN_END)
                        throw unexpected();

                return (LocationPath[])paths.toArray(new LocationPath[paths.size()]);
        }

        /**
         * Parses a single location path expression.
         *
         * @param steps        a pre-allocated vector for holding the location steps.
         *
         * @see #parsePaths(ElementType,String)
         */
        final LocationPath parsePath(ElementType ctx, Vector steps) throws LocationPathException {
                // Check for an absolute path.

                boolean rooted = false;
                // A leading '/' makes the path absolute. A second one ("//x") reaches parseStep as
                // a '/' token and gives axis 3.
                if (nextToken() == '/') {
                        rooted = true;
                        nextToken();
                }

                // Parse the location steps.

                while (token != TOKEN_END) {
                        // Parse the next location step.

                        LocationStep step = parseStep(ctx);
                        // Only '/' continues the path, and never after an axis-7 step, which ends
                        // it.
                        steps.add(step);

                        // Check if path continues.

                        if (token != '/' || step.getAxis() == 7)
                                break;

                        // This step's node types become the context for names in the next step,
                        // e.g. in "a/b" the name b is looked up relative to a.
                        ElementType nodes[] = ((AxisStep)step).getNodeTypes();
                        ctx = DSMModel.unionOf(nodes);
                        nextToken();
                }

                // Pack the resulting path object.

                LocationPath path = new LocationPath(steps);
                path.setAbsolute(rooted);
                return path;
        }

        //-------------------------------------------------------------------------
        // Location Step Parsing:
        //-------------------------------------------------------------------------
        private LocationStep parseStep(ElementType ctx) throws LocationPathException {
                LocationStep step = null;
                int axis = 0;
                String filter = null;

                // Parse the step specification.

                operands.clear();
                // operands collects the types named in this step and is cleared per step. Every
                // branch leaves token on the first token after the step.
                switch (token) {
                  case TOKEN_WORD :
                          // '.' is a name character, so the self anchor arrives as a word.
                          if (tokenText.equals(".")) {
                                  // Self anchor.
                                  axis = 4;
                          } else {
                                  // Element name with an optional axis prefix.
                                  String name = tokenText;
                                  int ix;
                                  // ':' is a name character, so "axis::name" arrives as one word
                                  // and is split here; a leading "::" with no axis is rejected.
                                  if ((ix = tokenText.indexOf("::")) >= 0) {
                                          if (ix == 0)
                                                  throw unexpected();
                                          name = tokenText.substring(ix+2);

                                          // Parse the axis specifier which may be a special anchor.
                                          axis = -1;
                                          String name_axis = tokenText.substring(0,ix);
                                          for (int i = LocationStep.AXIS_NAMES.length; --i >= 0; ) {
                                                  // Index 5 cannot be named directly; it is reserved
                                                  // for the postfixed form. Example: "foo^::bar" gives
                                                  // axis 5, filter "foo" and name "bar".
                                                  if (name_axis.equals(LocationStep.AXIS_NAMES[i]) && i != 5) {
                                                          axis = i;
                                                          break;
                                                  }
                                          }
                                          if (axis < 0) {
                                                  if (name_axis.endsWith("^")) {
                                                          // Postfixed operator specifier.
                                                          axis = 5;
                                                          filter = name_axis.substring(0, name_axis.length() - 1);
                                                  } else
                                                          throw createError(StringUtils.format("Invalid Axis '%1%'", name_axis), LocationPathException.CODE_SYNTAX);
                                          }
                                  }

                                  // Axis 7 needs its name in the same word and builds an
                                  // AttributeStep from that name. For other axes, an empty
                                  // name after "::" means the node test follows as its own token:
                                  // a name, a list or '*'.
                                  if (axis == 7) {
                                          // An attribute name is required.
                                          if (name.length() == 0) {
                                                  // Advance first so the error reports the token after
                                                  // the empty name.
                                                  nextToken();
                                                  throw unexpected();
                                          }
                                          step = new AttributeStep(name);
                                  } else if (name.length() != 0)
                                          operands.add(resolveName(name, ctx, axis));
                                  else
                                          parseDefaultStep(ctx, axis);
                          }
                          nextToken();
                          break;
                  case '@' :
                          // Attribute step.
                          if (nextToken() != TOKEN_WORD)
                                  throw unexpected();
                          step = new AttributeStep(tokenText);
                          nextToken();
                          break;
                  // A '/' at the start of a step comes from "//" and means axis 3 with the
                  // following node test.
                  case '/' :
                          axis = 3;
                          parseDefaultStep(ctx, axis);
                          nextToken();
                          break;
                  // No operands, so the step carries an empty type list.
                  case '*' :
                          // Any element type.
                          nextToken();
                          break;
                  // A bare list such as "(a|b)" uses axis 0.
                  case '(' :
                          parseNameList(ctx, axis);
                          nextToken();
                          break;
                  case '{' :
                          // Braced expression with an optional "::name" suffix.
                          axis = 6;
                          filter = readBracketed('{', '}');
                          // Without a suffix, the token after '}' is left for the caller.
                          if (nextToken() == TOKEN_WORD) {
                                  if (!tokenText.startsWith("::"))
                                          throw unexpected();
                                  if (tokenText.length() > 2)
                                          operands.add(resolveName(tokenText.substring(2), ctx, axis));
                                  else
                                          parseDefaultStep(ctx, axis);
                                  nextToken();
                          }
                          break;
                  default :
                          throw unexpected();
                }

                // Build the node-set description.

                if (step == null) {
                        step = new AxisStep(axis, filter, DSMModel.reduceTypes(operands));
                }

                // Apply any specified condition.

                if (token == '[') {
                        // A trailing "[...]" condition applies to any step kind, attribute steps
                        // included.
                        step.setFilter(readBracketed('[', ']'));
                        nextToken();
                }

                return step;
        }

        /**
         * Parses the (optional) default node specification for an axis step.
         */
        final void parseDefaultStep(ElementType ctx, int axis)
                throws LocationPathException
        {
                // Reads its own token and leaves token on the last one consumed (the word, ')' or
                // '*'); callers advance past it.
                switch (nextToken()) {
                  case TOKEN_WORD :
                          operands.add(resolveName(tokenText, ctx, axis));
                          break;
                  case '(' :
                          parseNameList(ctx, axis);
                          break;
                  case '*' :
                          // Any element type.
                          break;
                  default :
                          throw unexpected();
                }
        }

        /**
         * Parses a parenthesized name list.
         */
        private void parseNameList(ElementType ctx, int axis)
                        throws LocationPathException
        {
                // Needs at least one name, with names separated by '|' and closed by ')', so "()"
                // and "(a|)" are errors.
                do {
                        if (nextToken()!=TOKEN_WORD)
                                throw unexpected();
                        operands.add(resolveName(tokenText, ctx, axis));
                } while (nextToken() == '|');
                if (token != ')')
                        throw unexpected();
        }

        // ------------------------------------------------------------------------
        // Name Resolution:
        // ------------------------------------------------------------------------
        /**
         * Resolves the specified element name for a given location path axis.
         * 
         * @param name the element name to lookup.
         * @param ctx the context element type from where the lookup originates.
         * @param axis the axis being applied.
         * @return the found element type.
         * @throws LocationPathException if the name is unknown or ambiguous.
         */
        private ElementType resolveName(String name, ElementType ctx, int axis)
                throws LocationPathException
        {
                // A visible local type wins outright. An invisible one is first resolved through
                // the context according to the axis. If that fails and the type is local, the name
                // is ambiguous unless lenient. Names with no local type fall back to global
                // lookup.
                ElementType et = resolver.findLocalType(name), ex;

                if (et != null) {
                        // Special handling for visible elements.
                        if (et.isVisible())
                                return et;

                        // Check axis for possible reference to invisible local type
                        switch (axis) {
                          // Axes 0 and 1 resolve through inherited names, 2 and 3 through
                          // findByName. Axes 1, 3 and 4 also accept the context itself or a member
                          // of a union context.
                          case 0:
                                  if (ctx != null && (ex = ctx.findInherited(name)) != null)
                                      return ex;
                                  break;
                          case 1:
                                  if (ctx != null) {
                                          if (ctx.isUnion()) {
                                                  ex = ((UnionType)ctx).findMember(name);
                                                  if (ex != null)
                                                      return ex;
                                          } else if (name.equals(ctx.getName()))
                                                  return ctx;
                                        if ((ex = ctx.findInherited(name)) != null)
                                            return ex;
                                  }
                                  break;
                          case 2:
                                  if (ctx != null && (ex = ctx.findByName(name)) != null)
                                      return ex;
                                  break;
                          case 3:
                                  if (ctx != null) {
                                          if (ctx.isUnion()) {
                                                  ex = ((UnionType)ctx).findMember(name);
                                                  if (ex != null)
                                                      return ex;
                                          } else if (name.equals(ctx.getName()))
                                                  return ctx;
                                          if ((ex = ctx.findByName(name)) != null)
                                              return ex;
                                  }
                                  break;
                          case 4:
                                  if (ctx != null) {
                                          if (ctx.isUnion()) {
                                                  ex = ((UnionType)ctx).findMember(name);
                                                  if (ex != null)
                                                  return ex;
                                          } else if (name.equals(ctx.getName())) {
                                                  return ctx;
                                          }
                                  }
                                  break;
                        }
                        
                        // With a null ctx the switch above does nothing, so such names always end
                        // up here.
                        if (et.isLocal()) {
                                if (lenient)
                                    return et;
                                throw ambiguousType(name);
                        }
                } else
                        et = resolver.findGlobalType(name);

                // Lenient mode maps unknown names to the model's global type instead of failing.
                if (et == null) { // unknown
                        if (lenient)
                                return resolver.getGlobalType();
                        throw unknownType(name);
                }

                return et;
        }

        protected LocationPathException createError(String msg, int cz) {
                // The full input travels with the message so the error can show the whole
                // specification.
                return new LocationPathException(PATH_ERROR_PREFIX +msg, input, cz);
        }
}
