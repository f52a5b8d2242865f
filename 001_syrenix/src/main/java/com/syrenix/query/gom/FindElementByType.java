package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Vector;
import com.syrenix.api.generator.AbstractElementGenerator;

/**
 * Implementation of "findElementByType" method.<br>
 * Returns the first element that matches any of the specified types.
 */
public final class FindElementByType extends AbstractElementGenerator {
	/*
	 * Query function name ("findElementByType")
	 */
	private static final String findByTypeFunctionName = "findElementByType";

	public FindElementByType() {
	}

	public static void registerFindElementByType(FlexQueryRunner queryRunner) {
		FindElementByType function = new FindElementByType();
		// Elements may come as an array or a Vector. evaluate checks for Object[] first and treats
		// any other value as a Vector.
		queryRunner.bind(function,
				findByTypeFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { OBJECT_ARRAY, STRING }, new String[] {
						"elements", "elementTypeNames" });
		queryRunner.bind(function,
				findByTypeFunctionName, TemplateConstants.gomContextClasses,
				new Class[] { VECTOR, STRING }, new String[] {
						"elements", "elementTypeNames" });
	}

	/**
	 * Non-null only when prepare parsed a constant type list. Otherwise the list is parsed again
	 * on each evaluation.
	 */
	private ElementType[] preparedTypes = null;

	/**
	 * Implementation of types resolve (once)
	 */
	public FlexQuery bind(ExecutionContext compiler)
			throws FlexQueryException {
		// The type names are the second parameter in both signatures.
		FlexQuery paramExpr = arguments[1];
		if (!paramExpr.isApplicable(compiler)) {
			return this;
		}
		// Prepare when constant
		DSMModel dsmModel = ((DSMModel) compiler.getResult());
		if (dsmModel == null) {
			return this;
		}
		try {
			String elementTypeNames = (String) paramExpr
					.evaluate(compiler);
			preparedTypes = dsmModel.parseTypeList(elementTypeNames);
			return this;
		} catch (SyreNixException ex) {
			throw new FlexQueryException(ex, paramExpr.getDescriptor());
		}
	}

	/**
	 * Computes "findElementByType" function
	 */
	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		// 1) Prepare types
		ElementType[] types = null;
		Object elements = arguments[0].evaluate(compiler);
		// A null element collection yields null before the type list is parsed.
		if (elements == null)
			return null;
		if (preparedTypes != null) {
			types = preparedTypes;
		} else {
			String elementTypeNames = (String) arguments[1]
					.evaluate(compiler);
			types = context.getTreeResolver().parseTypeList(elementTypeNames);
		}
		// 2) Run loop
		int tnum = types.length;
		// An empty type list can match nothing, so no element is examined.
		if (tnum == 0)
			return null;
		if (elements instanceof Object[]) {
			// Elements are tested in order, and the first one matching any type is returned. For
			// example, with types A,B and elements x (type B) then y (type A), x is returned.
			for (Object otherElem : (Object[]) elements) {
				GOMElementImpl elem = null;
				if (otherElem instanceof GOMElementImpl) {
					elem = (GOMElementImpl) otherElem;
				} else if (otherElem instanceof DSMElement) {
					// Raw DSM elements are turned into GOM elements through the context before the
					// type test. Nulls and other objects are skipped.
					elem = (GOMElementImpl) context
							.createElement((DSMElement) otherElem);
				} else {
					// otherElem == null or illegal object
					continue;
				}
				// elem = valid gomElement
				for (int tix = 0; tix < tnum; tix++) {
					if (elem.matchesType(types[tix])) {
						return elem;
					}
				}
			}
		} else {
			Vector elementVector = (Vector) elements;
			for (int vix = 0, vnum = elementVector.size(); vix < vnum; vix++) {
				Object otherElem = elementVector.get(vix);
				GOMElementImpl elem = null;
				if (otherElem instanceof GOMElementImpl) {
					elem = (GOMElementImpl) otherElem;
				} else if (otherElem instanceof DSMElement) {
					elem = (GOMElementImpl) context
							.createElement((DSMElement) otherElem);
				} else {
					// otherElem == null or illegal object
					continue;
				}
				// elem = valid gomElement
				for (int tix = 0; tix < tnum; tix++) {
					if (elem.matchesType(types[tix])) {
						return elem;
					}
				}
			}
		}
		// Reached when no element matched any type.
		return null;
	}
}
