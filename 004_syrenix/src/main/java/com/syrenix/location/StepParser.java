/*
 * Parses a node-type specification into resolved element types, using the token stream of the
 * inherited Lexer. It accepts a bare list of names, a parenthesized list, or "*", with names
 * separated by "|" or ";". Each name is resolved against the context type and added to the
 * inherited resolved list, which is cleared on every parse. The registry then simplifies that
 * list. Errors pass through newError, which adds the spec name and the input text.
 */
package com.syrenix.location;

import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

public final class StepParser extends Lexer {

    /**
     * Used only to build error messages.
     */
    private String specName;

    public StepParser(TypeRegistry schema) {
        super(schema);
    }

    public ElementType[] parse(ElementType contextType, String spec,
            String specName, boolean wildcardQualified)
            throws LocationPathException {
        this.input = spec;
        this.specName = specName;
        setInput(spec);
        // The list is cleared so that a reused parser does not keep types from an earlier parse.
        resolved.clear();
        String s;
        switch (nextToken()) {
            case Lexer.TOKEN_NAME:
                // For example, "a|b;c" resolves a, b and c in turn. A separator must be followed
                // by another name, so "a|" throws.
                do {
                    s = this.tokenText;
                    resolveType(contextType, s);
                    nextToken();
                    if (this.token != '|' && this.token != ';') {
                        break;
                    }
                    if (nextToken() != TOKEN_NAME) {
                        throw this.unexpectedToken();
                    }
                } while (true);
                break;
            case '(':
                do {
                    if (nextToken() != TOKEN_NAME) {
                        throw this.unexpectedToken();
                    }
                    s = this.tokenText;
                    resolveType(contextType, s);
                    nextToken();
                } while (this.token == '|' || this.token == ';');
                // The parenthesized form must be closed with ")", so "(a|b" fails here.
                if (this.token != ')') {
                    throw this.unexpectedToken();
                }
                nextToken();
                break;
            case '*':
                // "*" returns at once, without the end-of-input check. The qualified form gives
                // the root type's selfArray; otherwise the empty array means no restriction.
                if (wildcardQualified) {
                    return this.schema.getRootType().selfArray;
                }
                return ElementType.EMPTY;
            // Any other first token falls through to the end-of-input check, so an empty spec is
            // simplified from an empty list and anything else throws.
            default:
                break;
        }
        if (token != TOKEN_EOI) {
            throw this.unexpectedToken();
        }
        return TypeRegistry.simplifyTypes(this.resolved, wildcardQualified);
    }

    private void resolveType(ElementType contextType, String typeName)
            throws LocationPathException {
        ElementType type;
        // Without a usable context, the name is tried first as a type name, which must resolve to
        // a single type, and then as a global name.
        if (contextType == null || contextType.isPseudo()) {
            type = this.schema.getTypeByName(typeName);
            if (type != null) {
                if (!type.isSingle()) {
                    throw this.ambiguousType(typeName);
                }
            } else {
                type = this.schema.getTypeByGlobalName(typeName);
                if (type == null) {
                    throw this.unknownType(typeName);
                }
            }
        } else {
            // With a context, the context's own members take priority. A registry type that is not
            // single is rejected as ambiguous only when it is also local.
            type = contextType.getMember(typeName);
            if (type == null) {
                type = this.schema.getTypeByName(typeName);
                if (type != null) {
                    if (!type.isSingle()) {
                        if (type.isLocal()) {
                            throw this.ambiguousType(typeName);
                        }
                    }
                } else {
                    type = this.schema.getTypeByGlobalName(typeName);
                    if (type == null) {
                        throw this.unknownType(typeName);
                    }
                }
            }
        }
        this.resolved.add(type);
    }

    @Override
    protected LocationPathException newError(String detail, int type) {
        String message = StringUtils.format(
                "Invalid %1% specification: '%2%'\n%3%", this.specName,
                this.input, detail);
        return new LocationPathException(message, type);
    }

}
