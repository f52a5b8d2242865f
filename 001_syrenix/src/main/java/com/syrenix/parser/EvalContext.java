/*
 * Parser and runtime context in one object. It keeps registered FlexQueryContext objects keyed by
 * class, the caller's user data and tag, and an indexed array of variable slots, with slot 0
 * reserved for "_element". parseQuery declares the current slots to the parser for an outermost
 * query and uses a pooled secondary parser for parses nested inside it. evaluate tracks nesting so
 * that, once the outermost evaluation ends, reset clears every slot, so variable values do not
 * carry over between top-level evaluations.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

//-------------------------------------------------------------------------------
public final class EvalContext extends ExpressionParser implements QueryCompiler
{
	/**
	 * At most one context per concrete class; adding another of the same class replaces the
	 * earlier one.
	 */
	private HashMap contextsByClass = new HashMap();
	private FlexQueryContext currentContext;
	private Object userData = null;
	private Object userTag = null;
	private boolean evaluating = false;
	/**
	 * One spare parser for nested parses, kept so that repeated nested calls do not allocate a new
	 * one each time.
	 */
	private ExpressionParser pooledParser = null;
	/**
	 * Indexed by each variable's descriptor index, and grown on demand by growSlots.
	 */
	private VarSlot slots[] = new VarSlot[16];
	private boolean inEvaluation = false;

//--------------------------------------------------------------------------------
	EvalContext(FunctionRegistry functions, Class[] fixedVariableTypes, Class oldVariableType)
	{
		super(functions, fixedVariableTypes, oldVariableType);
		slots[0] = new VarSlot();  //for _element
		reset();
	}

//--------------------------------------------------------------------------------
	public void reset()
	{
		// Clears the name and value of every allocated slot, including slot 0, whose name is
		// restored just after.
		for (int k=slots.length; --k >= 0; ) {
			VarSlot v = slots[k];
			if (v != null)
				v.reset();
		}
		slots[0] .name = "_element";
		evaluating = false;
	}

//--------------------------------------------------------------------------------
	public FlexQueryRunner getEnvironment() { return resolver; }

	/**
	 * This context's FlexQueryRunner (getEnvironment) is its QueryFactory too.
	 */
	public QueryFactory getFactory() { return resolver; }

//--------------------------------------------------------------------------------
	public void addContext(FlexQueryContext context)
	{
		if (context == null)
			return;
		// A null context is ignored instead of being stored.
		contextsByClass.put(context .getClass(), context);
	}

//--------------------------------------------------------------------------------
	public void addContexts(FlexQueryContext[] contexts)
	{
		if (contexts == null)
			return;
		for (int k=0; k < contexts.length; ++k)
			addContext(contexts[k]);
	}

//--------------------------------------------------------------------------------
	public void addContextList(Vector contexts)
	{
		if (contexts == null)
			return;
		for (Enumeration en=contexts .elements(); en.hasMoreElements(); )
			addContext((FlexQueryContext) en.nextElement());
	}

//--------------------------------------------------------------------------------
	public void setContext(FlexQueryContext context)
	{
		this.currentContext = context;
	}

//--------------------------------------------------------------------------------
	public FlexQueryContext getContext()
	{
		return currentContext;
	}
 
//--------------------------------------------------------------------------------
	public FlexQueryContext findContext(Class contextClass)
	{
		if (contextClass == null)
			return null;
		// An exact class match is tried first.
		FlexQueryContext result = (FlexQueryContext) contextsByClass .get(contextClass);
		if (result != null)
			return result;
		// Otherwise the first registered subclass in HashMap iteration order is returned, so if
		// several subclasses qualify, which one is chosen is not fixed.
		for (Iterator it=contextsByClass .keySet() .iterator(); it .hasNext(); ) {
			Class c = (Class) it .next();
			if (contextClass .isAssignableFrom(c)) {
				result = (FlexQueryContext) contextsByClass .get(c);
				break;
			}
		}
		return result;
	}

//--------------------------------------------------------------------------------
	public FlexQueryContext[] getContexts()
	{
		// Order follows HashMap iteration, not the order of registration.
		FlexQueryContext[] contexts = new FlexQueryContext[contextsByClass .size()];
		int i = 0;
		for (Iterator it=contextsByClass .values() .iterator(); it .hasNext(); )
			contexts[i++] = (FlexQueryContext) it .next();
		return contexts;
	}
		
//--------------------------------------------------------------------------------
	public Class[] getContextClasses()
	{
		Class[] contexts = new Class[contextsByClass .size()];
		int i = 0;
		for (Iterator it=contextsByClass .keySet() .iterator(); it .hasNext(); )
			contexts[i++] = (Class) it .next();
		return contexts;
	}
		
//--------------------------------------------------------------------------------
	public void setUserData(Object userData)
	{
		this .userData = userData;
	}

//--------------------------------------------------------------------------------
	public Object getUserData()
	{
		return userData;
	}

//--------------------------------------------------------------------------------
	public void setUserTag(Object tag)
	{
		this .userTag = tag;
	}

//--------------------------------------------------------------------------------
	public Object getUserTag()
	{
		return userTag;
	}

//--------------------------------------------------------------------------------
	public FlexQuery parseQuery(String query) throws FlexQueryException
	{
		FlexQuery result;

		// A parse triggered while another parse is in progress must not reuse this parser's state.
		if (evaluating) {
			//Nested parse: use a pooled parser instead of this one
			ExpressionParser parser;
			if (pooledParser != null) {
				// The pool is emptied while the parser is in use, so a deeper nested parse creates
				// its own parser.
				parser = pooledParser;
				pooledParser = null;
			}
			else
				parser = new ExpressionParser(this);
			result = parser .parse(query);
			pooledParser = parser;
		}
		else {   //outermost query
			evaluating = true;
			try {
			// The current slots are declared as known variables before parsing starts.
			setDeclaredVariables(slots);
			result = parse(query);
			}
			finally {
			evaluating = false;
			}
		}
			
		return result;
	}

//--------------------------------------------------------------------------------
	public FlexQuery parseAs(String query, Class resultType) throws FlexQueryException
	{
		FlexQuery result = parseQuery(query);
		// Rejects a query whose result type does not match resultType, after a successful parse.
		TypeNames .checkReturnType(result, resultType);
		return result;
	}

//--------------------------------------------------------------------------------
	void setVariable(String name, int index, Object value)
	{
		// Any index grows the array, so the slot always exists after this call.
		if (slots .length <= index)
			growSlots(index);
		VarSlot v = slots[index];
		if (v == null)
			v = slots[index] = new VarSlot();
		v.name = name;
		v.value = value;
	}

	Object getVariableValue(int index)
	{
		// Does not grow the array, so index must be below slots.length; an unset slot reads as
		// null.
		VarSlot v = slots[index];
		return v != null? v.value : null;
	}

//--------------------------------------------------------------------------------
	public FlexVar getVariable(String variableName, int index)
	{
		// Returns the slot itself, which acts as a live FlexVar handle, creating it when absent.
		if (slots .length <= index)
			growSlots(index);
		VarSlot v = slots[index];
		if (v == null)
			v = slots[index] = new VarSlot();
		v.name = variableName;
		return v;
	}

//--------------------------------------------------------------------------------
	private void growSlots(int index)
	{
		// Sizes the array past the requested index, for example index 20 on a length of 16 gives
		// 42 entries.
		VarSlot[] newSlots = new VarSlot[2*(index+1)];
		System.arraycopy(slots, 0, newSlots, 0, slots .length);
		slots = newSlots;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(FlexQuery query) throws FlexQueryException
	{
		// Only the outermost call sees false here; nested calls leave the flag set.
		boolean outermost = ! inEvaluation;
		inEvaluation = true;
		try {
			return query .evaluate(this);
		}
		catch (FlexQueryException e)  {
			if (query instanceof Expression)
				e.expression = (((Expression) query) .source);
			throw e;
		}
		catch (SyreNixException e) {
			// Other SyreNix errors are wrapped so callers see only FlexQueryException, with the
			// query source attached.
			throw new FlexQueryException(e, query, query instanceof Expression? ((Expression) query) .source : null);
		}
		finally {
			// An outermost call clears the flag and then resets all slots, while a nested call
			// leaves both untouched.
			inEvaluation = outermost? false : inEvaluation;
			if (!inEvaluation)
				reset();
		}
	}

//--------------------------------------------------------------------------------
	public boolean evaluateBoolean(FlexQuery query) throws FlexQueryException
	{
		return (Boolean) evaluate(query);
	}

//--------------------------------------------------------------------------------
	/** Returns the number of items returned by a sequence expression. 
	 *  If 'query' is blank or has syntax errors, returns 0.
	 */ 
	public int evaluateCount(String query)
	{
		// Blank input and parse errors both yield 0. A SequenceExpr reports its size, and any
		// other non-null query counts as 1.
		if (StringUtils .isNotBlank(query)) try {
			FlexQuery q = parseQuery(query);
			if (q instanceof SequenceExpr) {
				SequenceExpr s = (SequenceExpr) q;
				return s .size();
			}
			else
				return q == null? 0 : 1;
		} 
		catch (FlexQueryException ex) {
		}
		return 0;
	}
}
