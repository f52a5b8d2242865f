/*
 * Serves both as the expression parser and as the execution context that evaluates queries.
 * Contexts are stored by class, and findContext falls back to a subtype match that it then caches.
 * Variables live in one array of VarSlot objects used as a stack of frames: evaluateQuery pushes a
 * frame sized by the query's flags, and setSlot, getSlotValue and declareSlot index relative to
 * stackBase. resolveFunction parses through this object at the top level and through a separate
 * parser when called again while a parse is running.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.QueryFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 *	The expression evaluator/runtime. 
 */

public final class QueryRuntime
	extends QueryParser
	implements ExecutionContext
{
	/**
	 * Keyed by context class; pushing a second context of the same class replaces the first.
	 */
	private HashMap contextsByType = new HashMap();
	private FlexQueryContext currentContext;
	private Object currentValue = null;
	private Object tag = null;
	private boolean evaluating = false;
	private QueryParser spareQuery = null;
	/**
	 * Grown in steps of 16 by ensureSlots.
	 */
	private VarSlot[] slots = new VarSlot[16];
	/**
	 * stackBase is where the current frame starts and slotCount is its size; together they mark
	 * the used part of slots.
	 */
	private int stackBase = 0;
	private int slotCount = 0;

	// Constructors:
	QueryRuntime(FunctionRegistry programs, Class[] argTypes, Class resultType)
	{
		super(programs, argTypes, resultType);
	}

	// overridden methods:
	public void reset()
	{
		// Clears every slot in use across all frames, then empties the stack.
		int n = stackBase + slotCount;
		if (n > 0)
		{
			for (; --n >= 0;)
			{
				VarSlot slot = slots[n];
				if (slot != null)
					slot.reset();
			}
			stackBase = 0;
			slotCount = 0;
		}
		evaluating = false;
	}

	// implements the ExecutionContext interface:

	public QueryFactory getFactory()
	{
		return context;
	}

	public void pushContext(FlexQueryContext context)
	{
		if (context != null)
		{
			contextsByType.put(context.getClass(), context);
		}
	}

	public void pushContexts(FlexQueryContext[] contexts)
	{
		if (contexts != null)
		{
			for (int i = 0; i < contexts.length; i++)
				pushContext(contexts[i]);
		}
	}

	public void setArguments(Vector args)
	{
		if (args != null)
		{
			for (int i = 0; i < args.size(); i++)
				pushContext((FlexQueryContext)args.get(i));
		}
	}

	public void setContext(FlexQueryContext context)
	{
		this.currentContext = context;
	}

	public FlexQueryContext getContext()
	{
		return currentContext;
	}

	public FlexQueryContext findContext(Class contextType)
	{
		FlexQueryContext context = null;
		if (contextType != null)
		{
			context = (FlexQueryContext)contextsByType.get(contextType);
			// When several registered types are subtypes of the requested one, the HashMap's
			// iteration order decides which one is used.
			if (context == null)
			{
				// search for a matching supertype context:
				for (Iterator it = contextsByType.keySet().iterator(); it.hasNext();)
				{
					Class type = (Class)it.next();
					if (contextType.isAssignableFrom(type))
					{
						context = (FlexQueryContext)contextsByType.get(type);
						// cache this context match under the requested type:
						contextsByType.put(contextType, context);
						break;
					}
				}
			}
		}
		return context;
	}

	public FlexQueryContext[] getContexts()
	{
		// The order follows the HashMap, not the order in which contexts were pushed.
		FlexQueryContext[] contexts = new FlexQueryContext[contextsByType.size()];
		int i = 0;
		for (Iterator j = contextsByType.values().iterator(); j.hasNext();)
		{
			contexts[i++] = (FlexQueryContext)j.next();
		}
		return contexts;
	}

	public Class[] getTypes()
	{
		Class[] types = new Class[contextsByType.size()];
		int i = 0;
		for (Iterator j = contextsByType.keySet().iterator(); j.hasNext();)
		{
			types[i++] = (Class)j.next();
		}
		return types;
	}

	public void setCurrent(Object object)
	{
		currentValue = object;
	}

	public Object getCurrent()
	{
		return currentValue;
	}

	public void setResult(Object result)
	{
		// Kept in tag, separate from the current value set by setCurrent.
		tag = result;
	}

	public Object getResult()
	{
		return tag;
	}

	public FlexQuery resolveFunction(String fname, Class rtype, String prefix) throws FlexQueryException
	{
		FlexQuery query;
		if (evaluating) // nested call during another resolution
		{
			// The spare parser is taken out while in use, so a deeper nested call builds its own
			// parser instead of sharing it.
			QueryParser expression = spareQuery != null ? spareQuery : new QueryParser(this);
			spareQuery = null;
			query = expression.parse(fname, rtype, prefix);
			spareQuery = expression;
		}
		else // regular topmost expression:
		{
			evaluating = true;
			try
			{
			// Gives the top-level parse at least the "_element" slot.
			if (slotCount == 0)
				ensureSlots(1);
			query = parseWithParams(fname, rtype, prefix, slots, stackBase, slotCount);
			}
			finally
			{
			// Cleared even when parsing throws, so the next call is again treated as top level.
			evaluating = false;
			}
		}
		return query;
	}
	
	public FlexQuery resolveQuery(String fname, Class rtype) throws FlexQueryException
	{
		return resolveFunction(fname, rtype, null);
	}

	public FlexQuery resolve(String expression) throws FlexQueryException
	{
		return resolveFunction(expression, null, null);
	}

	private void ensureSlots(int count)
	{
		// For example, stackBase 14 and count 5 need 19 slots, which rounds up to 32; only slots
		// below stackBase are copied into the new array.
		int n = stackBase + count;
		if (slots.length < n)
		{
			// grow to a multiple of 16
			n += 15;
			n -= n % 16;
			VarSlot[] slots2 = new VarSlot[n];
			System.arraycopy(slots, 0, slots2, 0, stackBase);
			slots = slots2;
		}
		slotCount = count;
		// Slot 0 of each new frame is always named "_element" and starts as null.
		setSlot(0, "_element", null);
	}

	void setSlot(int index, String name, Object value)
	{
		// Indexes are relative to the current frame.
		index += stackBase;
		VarSlot ps = slots[index];
		if (ps == null)
			slots[index] = ps = new VarSlot();
		ps.name = name;
		ps.value = value;
	}

	Object getSlotValue(int index)
	{
		VarSlot ps = slots[index + stackBase];
		return ps != null ? ps.value : null;
	}

	VarSlot declareSlot(int index, String name)
	{
		index += stackBase;
		VarSlot ps = slots[index];
		if (ps == null)
			slots[index] = ps = new VarSlot();
		ps.name = name;
		return ps;
	}

	public FlexVar getVar(String name, int index)
	{
		return declareSlot(index, name);
	}

	public Object evaluateQuery(FlexQuery query) throws FlexQueryException
	{
		// An Expression's flags give the number of slots its frame needs; other queries run in the
		// caller's frame.
		int count = query instanceof Expression ? ((Expression)query).flags : 0;
		if (count > 0)
		{
			int addedSize = count;
			int oldSlotCount = slotCount;
			// The new frame starts above the caller's slots; for example, base 0 with 3 slots
			// becomes base 3.
			stackBase += slotCount;
			ensureSlots(addedSize);
			try {
				return query.evaluate(this);
			}
			catch (EvalException e) {
				// An EvalException ends evaluation early and its value becomes the result.
				return e.value;
			}
			catch (FlexQueryException fe) {
				// The failing query and its name are attached before the exception is thrown
				// again.
				fe.query = query;
				if (query instanceof Expression)
					fe.expression = ((Expression)query).name;
				throw fe;
			}
			catch (SyreNixException e) {
				// Other SyreNixExceptions are wrapped, with the query and its name attached.
				throw new FlexQueryException(e, query, query instanceof Expression ? ((Expression)query).name : null);
			}
			finally {
				// Only the frame's own slots are cleared, so the caller's variables survive.
				for (int n = stackBase + count; --n >= stackBase;)
				{
					VarSlot slot = slots[n];
					if (slot != null)
						slot.reset();
				}
				// Undoes the push, restoring the caller's base and size.
				stackBase -= oldSlotCount;
				slotCount = oldSlotCount;
			}
		}
		else
		{
			try {
				return query.evaluate(this);
			}
			catch (EvalException e) {
				return e.value;
			}
			catch (FlexQueryException fe) {
				fe.query = query;
				if (query instanceof Expression)
					fe.expression = ((Expression)query).name;
				throw fe;
			}
			catch (SyreNixException e) {
				throw new FlexQueryException(e, query, query instanceof Expression ? ((Expression)query).name : null);
			}
		}
	}

	public boolean test(FlexQuery query) throws FlexQueryException
	{
		// The query must produce a Boolean.
		Boolean result = (Boolean)evaluateQuery(query);
		return result.booleanValue();
	}
}
