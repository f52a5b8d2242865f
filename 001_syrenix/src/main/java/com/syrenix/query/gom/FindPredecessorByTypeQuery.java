/*
 * Exposes findPredecessorByType, which returns the predecessor of an element that matches one of a
 * list of element types. The element is either the one passed in or the generator context's
 * current node. bind parses the type names once into predecessorTypes when that argument can be
 * evaluated at bind time and a model is available. evaluate uses that cached list when it is set,
 * and otherwise parses the names against the element's own schema on each call.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.generator.AbstractElementGenerator;

/** =========================================================================================
 ** This function returns predecessor element(s) for context element or for passed element.
 ** =========================================================================================
 */
public final class FindPredecessorByTypeQuery extends AbstractElementGenerator {
	
	private static final String PREDECESSOR_QUERY_NAME = "findPredecessorByType";

	// only for optimization
	private ElementType[] predecessorTypes = null;
	
	
	public static void register(FlexQueryRunner to) {
		FindPredecessorByTypeQuery eq = new FindPredecessorByTypeQuery();
		
		to.bind(eq, PREDECESSOR_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "elementTypeNames" });
		
		to.bind(eq, PREDECESSOR_QUERY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING }, new String[] { "element", "elementTypeNames" });
	}
	
	// query optimization (expression preparation)
	public FlexQuery bind(ExecutionContext options) throws FlexQueryException {
		// The type names are the last argument in both bound shapes.
		FlexQuery eq = args[argCount - 1];
		
		if (!eq.isApplicable(options)) {
			return this;
		}
		
		DSMModel dsm = (DSMModel) options.getResult();
		
		if (dsm == null) {
			return this;
		}
		
		try {
			predecessorTypes = dsm.parseTypeList((String) eq.evaluate(options));
			
		} catch (SyreNixException e) {
			// Parse errors are rethrown as query errors against the type-name argument's
			// descriptor.
			throw new FlexQueryException(e, eq.getDescriptor());
		}
		
		return this;
	}

	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GOMElementImpl element;
		ElementType[] elementTypes;
		
		// When the cached list is used, the type-name argument is not evaluated at all.
		if (predecessorTypes != null) {
			element = (argCount == 1) ? ((GeneratorContextImpl) options.getContext()).getCurrentNode() :
				((GOMElementImpl) args[0].evaluate(options));
			
			if (element == null) {
				return null;
			}
			elementTypes = predecessorTypes;
			
		} else {
			String elementTypeNames;
	
			if (argCount == 1) {
				GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
				element = cc.getCurrentNode();
				elementTypeNames = (String) args[0].evaluate(options);
	
			} else {
				element = (GOMElementImpl) args[0].evaluate(options);
				elementTypeNames = (String) args[1].evaluate(options);
			}
	
			// A null element returns null before its schema is needed to parse the names.
			if (element == null) {
				return null;
			}
			elementTypes = element.getSchema().parseTypeList(elementTypeNames);
		}
		
		return element.getPredecessorMatching(elementTypes);
	}

}
