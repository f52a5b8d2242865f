/*
 * Defines one key of a sort, taken from a named formula query, from compiled location-path
 * expressions or, after binding, directly from one attribute. bind must run before evaluate and
 * compare. It resolves the query or compiles the expressions, infers the key's value type and
 * picks a comparison mode from it. evaluate computes an element's key through the
 * GeneratorContext, and compare orders two keys under that mode.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.location.AttributeStep;
import com.syrenix.location.LocationPath;
import com.syrenix.location.Step;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Sort Key definition. This class defines a key column for
 * a sort operation.
 * <p>
 * Sort Keys can be built from a formula expression or from
 * one or more compiled expressions.
 * </p>
 */
public final class SortKey extends ElementSorter {
	public static final Class TYPE = (new SortKey()).getClass();

	private static final int KIND_FORMULA = 0,
													 KIND_ATTRIBUTE = 1,
													 KIND_EXPRESSIONS = 2,
		                       KIND_ARRAY = 3,
													 KIND_VECTOR = 4,
                           KIND_COMPARABLE = 5;

	private int kind;
	
	private String attributeName;
	private LocationPath[] expressions = null;
	private String formula = null;
	private FlexQuery query = null;
	
	private Class valueType = null;
	/**
	 * Set by bind from valueType: 1 int, 2 double, 3 element-wise Object[], 4 element-wise Vector,
	 * 5 Comparable, 0 string comparison.
	 */
	private int comparisonMode = 0;

	/**
	 * compare negates its result when this is 1; any other value keeps ascending order.
	 */
	private int direction = 0;
	private boolean ignoreCase = false;
			
	/**
	 * Build SortKey with an empty formula
	 */
	public SortKey() {
		super();
		
		this.formula = StringUtils.EMPTY;
		this.kind = KIND_FORMULA;
	}

	/**
	 * Build SortKey from array of expressions
	 */
	public SortKey(LocationPath[] expr) {
		super();
		
		this.expressions = expr != null ? expr : new LocationPath[0];
		this.kind = KIND_EXPRESSIONS;
	}
	/**
	 * Build SortKey from single expression 
	 */
	public SortKey(LocationPath expr) {
		super();
		
		this.expressions = new LocationPath[] { expr };
		this.kind = KIND_EXPRESSIONS;
	}
	
	/**
	 * Build SortKey from formula expression
	 */
	public SortKey(String fformula) {
		super();

		this.formula = fformula;
		this.kind = KIND_FORMULA;
	}
	
	/**
	 * Get Sort key type
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Get value Class of SortKey expressions
	 */
	public Class getValueType() {
		return valueType;
	}

	/**
	 * Get short type name of the key value
	 */
	public String getAttributeName() {
		// Returns the short name of the bound value type, not the attributeName field; valueType
		// is null before bind.
		return TypeUtils.getShortTypeName(valueType);
	}
	
	/**
	 * get array of compiled expressions
	 */
	public LocationPath[] getExpressions() {
		return expressions;
	}
	
	/**
	 * Get the Sort Expression
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * get query which bounds to SortKey formula 
	 */
	public FlexQuery getQuery() {
		return query;
	}

	/**
	 * Get sorting Direction
	 */
	public int getDirection() {
		return direction;
	}
	
	/**
	 *	Set the sorting Direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	/**
	 * Get <code>ignorecase</code> flag
	 */
	public boolean isIgnoreCase() {
		return ignoreCase;
	}
	
	/**
	 * Set <code>ignorecase</code> flag
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Compares superclass state, kind, then the formula text or the expression arrays depending on
	 * kind, and finally direction and ignoreCase; valueType and comparisonMode are ignored. bind
	 * may switch kind to KIND_ATTRIBUTE, so a bound key can differ from an unbound one built the
	 * same way.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SortKey))
			return false;
		
		if (!super.equals(o))
			return false;
		
		SortKey sk = (SortKey)o;
		
		if (this.kind != sk.kind)
			return false;
		
		switch (kind) {
         case KIND_FORMULA:
            if (!formula.equals(sk.formula))
               return false;
            break;

		   case KIND_ATTRIBUTE:
		   case KIND_EXPRESSIONS:
				if (!Arrays.equals(expressions, sk.expressions))
               return false;
			   break;
		}
		
		if (direction != sk.direction)
			return false;
		
		if (ignoreCase != sk.ignoreCase)
			return false;
		
		return true;
	}
	
	public SortKey self() {
		return this;
	}
	
	public ValueArray toCursor() {
		return new ValueArray(this);
	}
		
	public void bind(final SyrenixTemplate dem, final ElementType elemType,
			final TemplateRef ref, boolean simpleAttr) throws GeneratorException {
		// bind KEY
		valueType = null;
		
		switch (kind) {
			case KIND_FORMULA:
				String expr = getFormula();
				try {
					// Raising a FlexQueryException here lets the catch below wrap a blank formula
					// with the template reference, like other query errors.
					if (StringUtils.isBlank(expr))	{
						throw new FlexQueryException("Expression is empty !");
					}
					query = dem.findQueryByName(expr);
					valueType = query.getResultType();
				} catch (FlexQueryException fqe) {
					throw new GeneratorException(fqe, ref, "at Sorting Key Formula Expression");
				}
				break;
            
			case KIND_EXPRESSIONS:
				// compile expressions
				try {
					// Compiles the expressions, then derives valueType from all of them for
					// elemType.
					LocationPath.evaluateAll(expressions, dem.getFlexQuery());
					valueType = LocationPath.unionClass(elemType, expressions);
				} catch (SyreNixException dfe) {
					throw new GeneratorException(dfe, ref);
				}
	
				// With simpleAttr set, a key made of one single-step path on the attribute axis
				// switches to KIND_ATTRIBUTE, so evaluate reads that attribute directly from the
				// current element.
				if (simpleAttr && expressions.length == 1) {
					LocationPath first = expressions[0];
					if (first.size() == 1) {
						Step node = first.first();
						if (node.getAxis() == Step.ATTRIBUTE) {
							kind = KIND_ATTRIBUTE;
							attributeName = ((AttributeStep)node).getName();
						}
					}
				}
				break;
		}
		// The exact INTEGER check comes before the NUMBER assignability check, so an Integer key
		// compares as int and other Number types compare as double. Vector and Comparable keys
		// widen valueType to the general type. Any other type becomes OBJECT_TYPE and keeps mode
		// 0.
		comparisonMode = 0;
		if (valueType == null || valueType == TypeCodes.OBJECT_TYPE)
			return;
		if (valueType == TypeCodes.INTEGER_TYPE)
			comparisonMode = 1;
		else if (TypeCodes.NUMBER_TYPE.isAssignableFrom(valueType))
			comparisonMode = 2;
		else if (TypeCodes.OBJECT_ARRAY_TYPE.isAssignableFrom(valueType))
			comparisonMode = 3;
		else if (TypeCodes.VECTOR_TYPE.isAssignableFrom(valueType)) {
			comparisonMode = 4;
			valueType = TypeCodes.VECTOR_TYPE;
		} else if (TypeCodes.COMPARABLE_TYPE.isAssignableFrom(valueType)) {
			comparisonMode = 5;
			valueType = TypeCodes.COMPARABLE_TYPE;
		} else {
			valueType = TypeCodes.OBJECT_TYPE;
		}
	}
	
	//	Compute Sort Key
	Object evaluate(final GeneratorContext gc, final TemplateRef ref)
						throws GeneratorException, DSMException {
		// Formula keys run the bound query, attribute keys read the current element's attribute,
		// and expression keys take the first evaluated value, or null when there is none.
		Object key;
		switch (kind) {
			case KIND_FORMULA:
				try {
					key = gc.evaluate(query);
				} catch (FlexQueryException qe) {
					throw new GeneratorException(qe, ref, "at Sorting Key Formula Expression");
				}
				break;
				
			case KIND_ATTRIBUTE:
				key = gc.getCurrentElement().getAttributeValue(gc, attributeName);
				break;

			default:
				Object[] valKeys = gc.evaluateAll(expressions);
				key = valKeys.length > 0 ? valKeys[0] : null;
				break;
		}
		return key;
	}
	
	// Compare two keys
	int compare(Object leftKey, Object rightKey) {
		// i starts at 0 so that equal prefixes in the array and Vector modes fall through to the
		// length test.
		int i = 0;
		
		switch (comparisonMode) {
			case 1:
				int li, ri;
				// A null key counts as 0, so null versus 3 gives -1 in ascending order, the same
				// as 0 versus 3.
				li = (leftKey != null) ? toInt(leftKey) : 0;
				ri = (rightKey != null) ? toInt(rightKey) : 0;
				i = li < ri ? -1 : (li > ri ? 1 : 0);
				break;

   		case 2:
				double ld, rd;
				ld = leftKey != null ? toDouble(leftKey) : 0;
				rd = rightKey != null ? toDouble(rightKey) : 0;
				i = ld < rd ? -1 : (ld > rd ? 1 : 0) ;
   			break;

   		case 3:
   			Object[] larr, rarr;
   			int laln, raln;
   			
   			// Null arrays are replaced by ArrayUtil.EMPTY_ARRAY. Elements are compared pairwise
   			// with ArrayUtil.compare up to the shorter length. If all match, the shorter array
   			// sorts first, so [a, b] versus [a, b, c] gives -1.
   			larr = leftKey != null ? (Object[])leftKey : ArrayUtil.EMPTY_ARRAY;
   			rarr = rightKey != null ? (Object[])rightKey : ArrayUtil.EMPTY_ARRAY;

   			laln = larr.length;
				raln = rarr.length;

				for (int idx = 0, lmax = Math.min(laln, raln); idx < lmax; idx++) {
					i = ArrayUtil.compare(larr[idx], rarr[idx], ignoreCase);
					if (i != 0)
						break;
				}
				if (i == 0)
					i = laln < raln ? -1 : (laln > raln ? 1 : 0);
				break;
   			
   		case 4:
   			Vector lvect, rvect;
   			int lvln, rvln;

   			lvect = leftKey != null ? (Vector)leftKey : ArrayUtil.EMPTY_VECTOR;
   			rvect = rightKey != null ? (Vector)rightKey : ArrayUtil.EMPTY_VECTOR;

   			lvln = lvect.size();
				rvln = rvect.size();
   				
				for (int idx = 0, lmax = Math.min(lvln, rvln); idx < lmax; idx++) {
					i = ArrayUtil.compare(lvect.get(idx), rvect.get(idx), ignoreCase);
             if (i != 0)
                break;
				}
				if (i == 0)
					i = lvln < rvln ? -1 : (lvln > rvln ? 1 : 0);
   			break;

   		case 5:
				// When both keys are non-null, natural order is used, and the code falls through
				// to the string comparison below if compareTo throws ClassCastException. Otherwise
				// null sorts first: null versus x gives -1, and two nulls give 0.
				if (leftKey != null && rightKey != null) {
					try {
						i = ((Comparable)leftKey).compareTo(rightKey);
						break;
					} catch (ClassCastException cce) {
						// continue below
					}
				} else {
					i = leftKey != null ? 1 : (rightKey != null ? -1 : 0);
					break;
				}
				
   		default:
				// Reached for mode 0 and for mismatched Comparables; a null key is replaced by
				// StringUtils.EMPTY before the toString comparison.
				if (leftKey == null)
					leftKey = StringUtils.EMPTY;
				if (rightKey == null)
					rightKey = StringUtils.EMPTY;
			
				i  = this.ignoreCase
					? leftKey.toString().compareTo(rightKey.toString())
					: leftKey.toString().compareToIgnoreCase(rightKey.toString());
				break;
   	}

		// check for descending order
		if (direction == 1) 
			i = -i;

   	return i;
	}
	
	// parse Integers (0 on invalid conversion)
	private int toInt(Object ko) {
		// A Number is truncated by intValue. Anything else is parsed from its text, and unparsable
		// text gives 0, so "12" gives 12 and "1.5" gives 0.
		int n;

		if (ko instanceof Number)
			n = ((Number)ko).intValue();
		else {
			try {
				n = Integer.parseInt(ko.toString());
			} catch (NumberFormatException nfe) {
				n = 0;
			}
		}
		return n;
	}
	
	// parse Numbers (0 on invalid conversion)
	private double toDouble(Object ko) {
		// Same rule with doubles: "1.5" gives 1.5, and non-numeric text gives 0.
		double d;
		
		if (ko instanceof Number)
			d = ((Number)ko).doubleValue();
		else {
			try {
				d = Double.parseDouble(ko.toString());
			} catch (NumberFormatException nfe) {
				d = 0;
			}
		}
		return d;
	}
}
