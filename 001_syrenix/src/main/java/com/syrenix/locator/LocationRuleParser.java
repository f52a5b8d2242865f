package com.syrenix.locator;

import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;

import java.util.Vector;

/**
 * A parser for parsing abbreviated, untyped location rule specifications.
 *
 * @see LocationRule
 * @see LocationPathParser
 */
public final class LocationRuleParser
    extends LocationPathParser
{
        //-------------------------------------------------------------------------
        // Constructor/Methods:
        //-------------------------------------------------------------------------
        public LocationRuleParser(DSMModel resolver) {
                super(resolver);
        }

        //-------------------------------------------------------------------------
        // Parser Interface:
        //-------------------------------------------------------------------------
        /**
         * Parses an abbreviated location rule specification.
         *
         * @param input the location rule specification text:
         *        "ssss[cond] -> location-path"
         * @param lenient If set, the parser operates in lenient mode where unknown
         *        and ambiguous element names are allowed.
         * @return the resulting location rule object.
         * @throws LocationPathException if a invalid input was encountered.
         */
        public LocationRule parseRule(String input, boolean lenient)
                throws LocationPathException
        {
                // Setup the parser.

                this.input = input;
                this.lenient = lenient;
                setInput(input);
                // Cleared here because parseDefaultStep adds to operands without clearing them.
                operands.clear();

                // Parse the source element specification.

                parseDefaultStep(null, 4);
                // Read before the path is parsed, since each parsed step clears operands. The
                // context is parsed on axis 4 with no context type, so an invisible local name is
                // ambiguous unless lenient.
                ElementType ctx[] = DSMModel.reduceTypes(operands);

                String pattern = null;
                if (nextToken() == '[') {
                        // The condition text is kept raw; LocationRule trims it.
                        pattern = readBracketed('[', ']');
                        nextToken();
                }

                // Parse the destination path.

                LocationPath path = null;
                // In lenient mode a missing arrow leaves path null, which LocationRule replaces
                // with an empty path, and trailing text is ignored.
                if (token == TOKEN_ARROW) {
                        // parsePath begins by reading past the arrow, and first-step names resolve
                        // against the union of the context types.
                        path = parsePath(DSMModel.unionOf(ctx), new Vector());
                } else if (!lenient)
                        throw missing("->");

                // Check for trailing garbage.

                if (token != TOKEN_END && !lenient)
                        throw unexpected();

                // Pack the resulting rule object.

                return new LocationRule(ctx, pattern, path);
        }

        //-------------------------------------------------------------------------
        // Overrides:
        //-------------------------------------------------------------------------
        protected LocationPathException createError(String msg, int cz) {
                return new LocationRuleException("Invalid Location Rule specification:\n" +msg, input, cz);
        }
}
