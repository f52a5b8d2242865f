/*
 * Parses query text and serves as the ExecutionContext during evaluation. It keeps contexts keyed
 * by class, user data and result slots, and an indexed table of named variables whose slot 0 is
 * created for _element. parseQuery sends nested parses to a second parser, and evaluateQuery
 * tracks nesting so variables are cleared only after the outermost evaluation ends. Most later
 * public methods are ExecutionContext names that forward to these.
 */
package com.syrenix.compiler;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Expression parser/evaluator class.
 */
public final class QueryEvaluator 
						extends FlexQueryParser 
						implements ExecutionContext {

	/**
	 * Also takes supertype keys that findContext adds as a lookup cache, so one context can sit
	 * under several classes.
	 */
	private HashMap contextsByClass = new HashMap();
	private FlexQueryContext context;

	private Object userData = null;
	private Object userResult = null;
	/**
	 * True while a top-level parse runs, so a nested parseQuery call keeps off this parser's own
	 * state.
	 */
	private boolean evaluating = false;
	/**
	 * Spare parser for nested parses; null while in use, so a parse nested inside that one builds
	 * a fresh parser.
	 */
	private FlexQueryParser cachedQuery = null;
	/**
	 * Indexed by variable slot and grown on demand; slot 0 is created by the constructor and
	 * renamed _element by every reset.
	 */
	private NamedValue[] variables = new NamedValue[16];

	/**
	 * True while evaluateQuery is on the stack, so nested calls skip the reset.
	 */
	private boolean inFunctionCall = false;
																	 
    QueryEvaluator(ContextBase ctxBase, Class[] contextClasses, Class resultType) {
        super(ctxBase, contextClasses, resultType);

        //  Declare '_element' variable
        variables[0] = new NamedValue();
        
        reset();
    }
    
    public void reset() {
        //  Clear variables
		for (int ndx=variables.length; --ndx >= 0;) {
		    // Slots are reset in place rather than dropped, so the objects handed out by
		    // declareVariable remain slots of this table.
		    NamedValue var = variables[ndx];
			if (var != null) {
			    var.reset();
			}
		}

        //  Re-declare '_element' variable
        variables[0].name = "_element";
        
		evaluating = false;
    }

	public FunctionRegistry getOperatorSet() {  
		return functions;
	}
	
	public void addContext(FlexQueryContext ctx) {
		if (ctx != null) {
			contextsByClass.put(ctx.getClass(), ctx);
		}
	}

	public void addContexts(FlexQueryContext[] contexts) {
		if (contexts != null) {
			for (int ndx=0; ndx < contexts.length; ++ndx) {
				addContext(contexts[ndx]);
			}
		}
	}

	public void addContextList(Vector contexts) {
		if (contexts != null) {
			for (int ndx=0; ndx < contexts.size(); ++ndx) {
				addContext((FlexQueryContext)contexts.get(ndx));
			}
		}
	}

	public void setContext(FlexQueryContext ctx) {
		context = ctx;
	}

	public FlexQueryContext getContext() {
		return context;
	}
	
	public FlexQueryContext findContext(Class contextType) {
		FlexQueryContext ctx = null;
		if (contextType != null) {
			// An exact class match comes first; otherwise the first registered subtype found in
			// HashMap order wins, and the hit is cached under the requested type.
			ctx = (FlexQueryContext)contextsByClass.get(contextType);
			if (ctx == null) {
			    for (Iterator i=contextsByClass.keySet().iterator(); i.hasNext();) {
			        Class type = (Class)i.next();
					if (contextType.isAssignableFrom(type)) {
						ctx = (FlexQueryContext)contextsByClass.get(type);
						contextsByClass.put(contextType, ctx);
						break;
					}
				}
			}
		}
		return ctx;
	}

	public FlexQueryContext[] getAllContexts() {
		FlexQueryContext[] list 
				= new FlexQueryContext[contextsByClass.size()];
		int ndx = 0;
		for (Iterator i=contextsByClass.values().iterator(); i.hasNext(); ) {
			list[ndx++] = (FlexQueryContext)i.next();
		}
		return list;
	}
	
	public Class[] getContextClasses() {
	    Class[] classes = new Class[contextsByClass.size()];
		int ndx = 0;
		for (Iterator i=contextsByClass.keySet().iterator(); i.hasNext(); ) {
			classes[ndx++] = (Class)i.next();
		}
	    return classes;
	}

	public void setUserData(Object data) {
		userData = data;
	}
	
	public Object getUserData() {
		return userData;
	}

	public void setUserResult(Object result) {
		userResult = result;
	}
	
	public Object getUserResult() {
		return userResult;
	}
	    
	public FlexQuery parseQuery(String sourceText) throws FlexQueryException {
	    FlexQuery query;
		// Nested call during a parse: use the spare parser instead of this one.
		if (evaluating) {
			FlexQueryParser queryParser = (cachedQuery != null) 
					? cachedQuery : new FlexQueryParser(this);
			cachedQuery = null;
			query = queryParser.parse(sourceText);
			// Returned to the cache only on success; after an exception the next nested call
			// creates a new parser.
			cachedQuery = queryParser;				
		}
		else {
	    	evaluating = true;
	    	try {
			// Top-level parse: the variable table is declared to the parser first, and the finally
			// clears the flag even when parsing fails.
			declareArguments(variables);
		    query = parse(sourceText);
	    	}
	    	finally {
	    	evaluating = false;
	    	}
		}
	    return query;			
	}
		
	public FlexQuery parseQueryAs(String sourceText, 
	        							Class resultType) 
	        							throws FlexQueryException {
	    FlexQuery query = parseQuery(sourceText);
	    // TypeUtils.checkReturnType throws when the parsed query's result type does not fit
	    // resultType.
	    TypeUtils.checkReturnType(query, resultType);
	    return query;
	}

	void setVariable(String varName, int varIndex, Object value) {
		if (variables.length <= varIndex) {
			growVariables(varIndex);
		}

		NamedValue var = variables[varIndex];
		if (var == null) {
			var = variables[varIndex] = new NamedValue();
		}
		var.name = varName;
		var.value = value;
	}
	
	Object getVariableValue(int varIndex) {
		// varIndex must lie below the table length; an unset slot reads as null.
		NamedValue var = variables[varIndex];
		return (var != null) ? var.value : null;		
	}

	public FlexVar declareVariable(String varName, int varIndex) {
		if (variables.length <= varIndex) {
			growVariables(varIndex);
		}

		NamedValue var = variables[varIndex];
		if (var == null) {
			var = variables[varIndex] = new NamedValue();
		}
		// Unlike setVariable, this leaves the value untouched and returns the slot itself as the
		// FlexVar.
		var.name = varName;
		
		return var;
	}

	private void growVariables(int ndx) {
		// New length is twice index + 1, e.g. index 20 on a table of 16 gives 42; existing slots
		// keep their positions.
		NamedValue[] grown = new NamedValue[(ndx+1)*2];
		System.arraycopy(variables, 0, grown, 0, variables.length);
		
		variables = grown;
	}

	public Object evaluateQuery(FlexQuery query) throws FlexQueryException {
	    // The previous flag is saved and restored, so only the outermost call sees false in the
	    // finally block and resets the variables.
	    boolean wasInFunctionCall = inFunctionCall;
	    inFunctionCall = true;
	    
	    try {
	        return query.evaluate(this);
	    }
	    catch (FlexQueryException e) {
	    	// FlexQueryException is caught first and rethrown with the query and, for an
	    	// Expression, its source text attached.
	    	e.query = query;
	    	if (query instanceof Expression) {
	    		e.expression = ((Expression)query).sourceText;
	    	}
	    	throw e;
	    }
		catch (SyreNixException e) {
			// Any other SyreNixException is wrapped in a new FlexQueryException carrying the same
			// query and source text.
			throw new FlexQueryException(e, query,
					query instanceof Expression ? 
							((Expression)query).sourceText : null);
		}
		finally {
		    inFunctionCall = wasInFunctionCall;
		    if (!inFunctionCall) {
		        reset();
		    }
		} 
	}
	    
	public boolean evaluateBoolean(FlexQuery query) throws FlexQueryException {
	    // The query must yield a Boolean; any other result fails the cast.
	    return ((Boolean)evaluateQuery(query)).booleanValue();
	}

	/**
	 * Counts number of results of a given query string. 
	 * @param	qryStr	Flexquery string of the query
	 * @return	amount of query results.
	 */
	public int countResults(String qryStr) {
	    // Blank text, a null parse result and a parse failure all count as 0; an ExpressionBuilder
	    // reports its size, and any other query counts 1.
	    if (StringUtils.isNotBlank(qryStr)) {
	        try {
	            FlexQuery query = parseQuery(qryStr);
	            if (query instanceof ExpressionBuilder) {
	                return ((ExpressionBuilder)query).size();
	            }
	            else if (query == null) { 
	                return 0;
	            }
	            else {
	                return 1;
	            }
	        }
	        catch (FlexQueryException fxe) {
	            return 0;
	        }
	    }
		return 0;
	}
	
	// The ExecutionContext names of the members above.

	public QueryFactory getFactory() {
		return functions;
	}

	public void pushContext(FlexQueryContext ctx) {
		addContext(ctx);
	}

	public void pushContexts(FlexQueryContext[] contexts) {
		addContexts(contexts);
	}

	public void setArguments(Vector contexts) {
		addContextList(contexts);
	}

	public FlexQueryContext[] getContexts() {
		return getAllContexts();
	}

	public Class[] getTypes() {
		return getContextClasses();
	}

	public void setCurrent(Object data) {
		setUserData(data);
	}

	public Object getCurrent() {
		return getUserData();
	}

	public void setResult(Object result) {
		setUserResult(result);
	}

	public Object getResult() {
		return getUserResult();
	}

	public FlexVar getVar(String varName, int varIndex) {
		return declareVariable(varName, varIndex);
	}

	/**
	 * Parses the text; a given result type is checked as parseQueryAs does. The message is not
	 * used: the type check words its own.
	 */
	public FlexQuery resolveFunction(String sourceText, Class resultType, String message)
			throws FlexQueryException {
		return resultType != null ? parseQueryAs(sourceText, resultType) : parseQuery(sourceText);
	}

	public FlexQuery resolveQuery(String sourceText, Class resultType) throws FlexQueryException {
		return parseQueryAs(sourceText, resultType);
	}

	public FlexQuery resolve(String sourceText) throws FlexQueryException {
		return parseQuery(sourceText);
	}

	public boolean test(FlexQuery query) throws FlexQueryException {
		return evaluateBoolean(query);
	}
}
