/*
 * Shared base for nodes whose result type is boolean; its constructors only forward location data
 * to Expression.
 */
package com.syrenix.parser;

import com.syrenix.api.util.Span;
import com.syrenix.api.util.Endpoint;

/**
 * getResultType is final here, so every subclass, including LogicalQuery and BooleanConstantQuery,
 * reports BOOLEAN_TYPE and cannot change it.
 */
abstract class BooleanQueryBase extends Expression
{
//--------------------------------------------------------------------------------
	BooleanQueryBase() { }

//--------------------------------------------------------------------------------
	BooleanQueryBase(Endpoint start, Endpoint end) { super(start, end); }

//--------------------------------------------------------------------------------
	BooleanQueryBase(Span location) { super(location); }

//--------------------------------------------------------------------------------
	public final Class getResultType() { return BOOLEAN_TYPE; }
}
