/*
 * Holds an ordered array of location steps, optionally marked absolute, and derives text, result
 * types and validation results from it against an element-type context. Formatting walks the steps
 * left to right and narrows the owner type to the union of each axis step's node types, so later
 * steps are formatted relative to it. resultType and resultClass instead walk backward from the
 * last step to find the type that owns the final value, and the static helpers merge those answers
 * across several paths. The array passed to the array constructor is kept as is and is what
 * getSteps returns.
 */
package com.syrenix.locator;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.elements.Attribute;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class LocationPath implements Cloneable {
	public static final int TYPE_ANY = 0x0001;
	public static final int TYPE_STRING = 0x0002;
	public static final int TYPE_NODESET = 0x0004;

	/**
	 * Never null after construction: a null array or a null single step becomes an empty array.
	 */
	private LocationStep steps[];
	/**
	 * When set, format writes a leading '/'.
	 */
	private boolean absolute = false;

	public LocationPath() {
		steps = new LocationStep[0];
	}

	public LocationPath(LocationStep steps[]) {
		this.steps = steps;
		if (this.steps == null) {
			this.steps = new LocationStep[0];
		}
	}

	/**
	 * Every element must be a LocationStep, or toArray fails with ArrayStoreException.
	 */
	public LocationPath(Vector steps) {
		this.steps = (LocationStep[])steps
				.toArray(new LocationStep[steps.size()]);
	}

	public LocationPath(Enumeration steps) {
		this(ArrayUtil.toVector(steps));
	}

	public LocationPath(LocationStep step) {
		steps = (step == null ? new LocationStep[0] : new LocationStep[] {
				step,
		});
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	public boolean isEmpty() {
		return steps.length == 0;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof LocationPath)) {
			return false;
		}
		// Only the steps are compared pairwise, from the last index down; the absolute flag is not
		// part of equality.
		LocationStep steps1[] = ((LocationPath) obj).steps;
		if (steps1.length != steps.length) {
			return false;
		}
		for (int i = steps1.length; --i >= 0;) {
			if (!steps1[i].equals(steps[i])) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		// Flags 0 and no owner give the compact form, with no spaces around the slashes.
		return format((ElementType) null, 0);
	}

	public LocationStep[] getSteps() {
		return steps;
	}

	public Enumeration stepsEnumeration() {
		return ArrayUtil.toVector(steps).elements();
	}

	public LocationStep first() {
		return steps.length > 0 ? steps[0] : null;
	}

	public LocationStep last() {
		return steps.length > 0 ? steps[steps.length - 1] : null;
	}

	/**
	 * Compiles each step's filter in order and stops at the first failure, which gets a prefix
	 * added to its label and is rethrown wrapped together with this path's text.
	 */
	public void check(ExecutionContext compiler) throws LocationPathException {
		try {
			for (int s = 0; s < steps.length; ++s) {
				steps[s].compileFilter(compiler);
			}
		} catch (FlexQueryException fqe) {
			fqe.label = "Invalid Location Path specification:\n"
					+ fqe.label;
			throw new LocationPathException(fqe, toString());
		}
	}

	public static void check(LocationPath[] locations,
			ExecutionContext options) throws LocationPathException {
		for (int i = 0; i < locations.length; ++i) {
			locations[i].check(options);
		}
	}

	public String describeSpaced(ElementType context) {
		// Flags 3 include bit 2, so the steps are separated by spaced slashes.
		return format(context, 3);
	}

	public String format(ElementType owner, int flags) {
		StringBuffer buf = new StringBuffer();
		if (absolute) {
			buf.append('/');
		}
		// Bit 2 spaces the separators: steps a and b on an absolute path give "/ a / b" with the
		// bit and "/a/b" without it.
		boolean show_axis = (flags & 2) != 0;
		int last_axis = -1;
		for (int s = 0; s < steps.length; ++s) {
			// A slash is written before a step only when the previous step reported a non-negative
			// axis.
			if (last_axis >= 0) {
				if (show_axis) {
					buf.append(' ');
				}
				buf.append('/');
			}
			if (show_axis && buf.length() > 0) {
				buf.append(' ');
			}
			LocationStep step = steps[s];
			buf.append(step.format(owner, flags));
			if (step instanceof AxisStep) {
				AxisStep astep = (AxisStep) step;
				ElementType types[] = astep.getNodeTypes();
				// Later steps format relative to the union of this step's node types; non-axis
				// steps leave the owner unchanged.
				owner = DSMModel.unionOf(types);
			}
			last_axis = step.getAxis();
		}
		return buf.toString();
	}

	/**
	 * Same walk as format, but with no leading slash, and it uses up the enumeration.
	 */
	public static String formatSteps(ElementType owner,
			Enumeration steps, int flags) {
		StringBuffer buf = new StringBuffer();
		boolean show_axis = (flags & 2) != 0;
		int last_axis = -1;
		while (steps.hasMoreElements()) {
			if (last_axis >= 0) {
				if (show_axis) {
					buf.append(' ');
				}
				buf.append('/');
			}
			if (show_axis && buf.length() > 0) {
				buf.append(' ');
			}
			LocationStep step = (LocationStep) steps.nextElement();
			buf.append(step.format(owner, flags));
			if (step instanceof AxisStep) {
				AxisStep astep = (AxisStep) step;
				ElementType types[] = astep.getNodeTypes();
				owner = DSMModel.unionOf(types);
			}
			last_axis = step.getAxis();
		}
		return buf.toString();
	}

	/**
	 * Joins the compact forms of the paths with '|'; a null array gives an empty string.
	 */
	public static String formatAll(ElementType owner,
			LocationPath[] locations) {
		StringBuffer buf = new StringBuffer();
		if (locations != null) {
			for (int l = 0; l < locations.length; ++l) {
				if (l > 0) {
					buf.append('|');
				}
				buf.append(locations[l].format(owner, 0));
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the type code of the values this path yields in the given
	 * context, or 0 when it cannot be determined.
	 */
	public int resultType(ElementType owner) throws FlexQueryException {
		if (owner == null || steps.length == 0)
			return 0;

		int last_step_index = steps.length - 1;
		LocationStep last_step = steps[last_step_index];
		// For a trailing attribute, the owner is the nearest earlier axis step with a non-null
		// node-type union. Non-axis steps are skipped, an axis step with a null union stops the
		// search with 0 unless its axis is 4, and if nothing is found the given owner is used.
		if (last_step instanceof AttributeStep) {
			String attrName = ((AttributeStep) last_step).getAttrName();
			ElementType attrOwner = null;
			for (int i = last_step_index; --i >= 0;) {
				LocationStep step = steps[i];
				if (!(step instanceof AxisStep)) {
					continue;
				}
				AxisStep axis_step = (AxisStep) step;
				attrOwner = DSMModel.unionOf(axis_step.getNodeTypes());
				if (attrOwner != null) {
					break;
				}
				if (step.getAxis() != 4) {
					return 0;
				}
			}
			if (attrOwner == null) {
				attrOwner = owner;
			}
			Attribute attr = attrOwner.getChild(attrName);
			if (attr == null) {
				return 0;
			}
			if (attr.isObjectType()) {
				// Object-typed attributes report the type code of their value class.
				return ArrayUtil.typeOf(attr.getObjectType().getValueClass());
			}
			return attr.getValueType();
		}

		ElementType nodeType = null;
		// Any last step that is not an AttributeStep is cast to AxisStep. While the union stays
		// null and the axis is 4, the loop moves to earlier steps, and running out of steps falls
		// back to owner.
		for (int step_index = last_step_index;;) {
			AxisStep astep = (AxisStep) last_step;
			nodeType = DSMModel.unionOf(astep.getNodeTypes());
			if (nodeType != null) {
				break;
			}
			if (last_step.getAxis() != 4) {
				return 0;
			}
			if (--step_index < 0) {
				break;
			}
			last_step = steps[step_index];
		}
		if (nodeType == null) {
			nodeType = owner;
		}
		if (nodeType.isObjectType()) {
			return ArrayUtil.typeOf(nodeType.getObjectType().getValueClass());
		}
		return nodeType.getValueType();
	}

	/**
	 * Returns the type code shared by the results of all locations
	 * (12 when they conflict), or 0 when any of them is unknown.
	 */
	public static int commonType(ElementType owner,
			LocationPath[] locations) throws FlexQueryException {
		if (owner == null || locations == null) {
			return 0;
		}
		// Code 1 is replaced by the next type seen and is ignored once another type is held. 3 and
		// 4 merge to 3, and any mix of 6, 7 and 8 merges to 8. For example, types 4, 3, 1 give 4,
		// then 3, then 3 again.
		int common_type = 0;
		for (int l = 0; l < locations.length; ++l) {
			int type = locations[l].resultType(owner);
			if (type == 0) {
				return 0;
			}
			if (common_type == 0 || common_type == 1) {
				common_type = type;
				continue;
			}
			if (common_type == type) {
				continue;
			}
			switch (type) {
			case 1:
				continue;
			case 3:
				if (common_type == 4) {
					common_type = 3;
					continue;
				}
				break;
			case 4:
				if (common_type == 3) {
					continue;
				}
				break;
			case 6:
			case 7:
			case 8:
				switch (common_type) {
				case 6:
				case 7:
				case 8:
					common_type = 8;
					continue;
				}
				break;
			}
			// Any other mismatch gives 12, and 12 then stays, since no later type can replace it.
			common_type = 12;
		}
		return common_type;
	}

	/**
	 * Mirrors resultType but returns the Java class, mapping plain value types through
	 * ArrayUtil.classOf.
	 */
	public Class resultClass(ElementType owner) throws FlexQueryException {
		if (owner == null || steps.length == 0)
			return null;

		int last_step_index = steps.length - 1;
		LocationStep last_step = steps[last_step_index];
		if (last_step instanceof AttributeStep) {
			String attrName = ((AttributeStep) last_step).getAttrName();
			ElementType attrOwner = null;
			for (int i = last_step_index; --i >= 0;) {
				LocationStep step = steps[i];
				if (!(step instanceof AxisStep)) {
					continue;
				}
				AxisStep axis_step = (AxisStep) step;
				attrOwner = DSMModel.unionOf(axis_step.getNodeTypes());
				if (attrOwner != null) {
					break;
				}
				if (step.getAxis() != 4) {
					return null;
				}
			}
			if (attrOwner == null) {
				attrOwner = owner;
			}
			Attribute attr = attrOwner.getChild(attrName);
			if (attr == null) {
				return null;
			}
			if (attr.isObjectType()) {
				return attr.getObjectType().getValueClass();
			}
			return ArrayUtil.classOf(attr.getValueType());
		}

		ElementType nodeType = null;
		for (int step_index = last_step_index;;) {
			AxisStep astep = (AxisStep) last_step;
			nodeType = DSMModel.unionOf(astep.getNodeTypes());
			if (nodeType != null) {
				break;
			}
			if (last_step.getAxis() != 4) {
				return null;
			}
			if (--step_index < 0) {
				break;
			}
			last_step = steps[step_index];
		}
		if (nodeType == null) {
			nodeType = owner;
		}
		if (nodeType.isObjectType()) {
			return nodeType.getObjectType().getValueClass();
		}
		return ArrayUtil.classOf(nodeType.getValueType());
	}

	public static Class commonClass(ElementType owner,
			LocationPath[] locations) throws FlexQueryException {
		if (owner == null || locations == null) {
			return null;
		}
		Class common_class = null;
		for (int l = 0; l < locations.length; ++l) {
			Class a_class = locations[l].resultClass(owner);
			if (a_class == null) {
				return null;
			}
			// Keeps the most general class: Integer then Number gives Number, Number then Integer
			// keeps Number, and Integer then String gives ANY_CLASS.
			if (common_class == null || a_class.isAssignableFrom(common_class)) {
				common_class = a_class;
			}
			else if (!common_class.isAssignableFrom(a_class)) {
				common_class = QueryOptions.ANY_CLASS;
			}
		}
		return common_class;
	}

	/**
	 * Validates each step of this Location Path against the context defined
	 * by the previous steps.
	 * @throws LocationPathException
	 */
	public void validate(ElementType context) throws LocationPathException {
		// Messages from all failing steps are collected and thrown together once, so a failing
		// step does not stop the checks on later steps.
		StringBuffer errBuf = new StringBuffer();
		LocationStep last_step = null;
		for (int i = 0; i < steps.length; ++i) {
			LocationStep step = steps[i];
			if (last_step == null) {
				try {
					step.validate(context);
				}
				catch (LocationPathException err) {
					errBuf.append(StringUtils.format(
							"Step '%1%' is incompatible with its context:\n%2%",
							step.toString(), err.getMessage()));
				}
			}
			else if (last_step instanceof AxisStep) {
				ElementType[] nodeTypes = ((AxisStep)last_step).getNodeTypes();
				// With no node types the context becomes the registry's global type, unless the
				// next step's axis is 4, which keeps the current context. One type is used
				// directly, and several are merged into their union.
				switch(nodeTypes.length) {
				case 0:
					if( step.getAxis() != 4) {
						context = context.getRegistry().getGlobalType();
					}
					break;
				case 1:
					context = nodeTypes[0];
					break;
				default:
					context = DSMModel.unionOf(nodeTypes);
				}
				try {
					step.validate(context);
				}
				catch (LocationPathException err) {
					if( errBuf.length()>0 ) {
						errBuf.append("\n\n");
					}
					errBuf.append(StringUtils.format(
							"Step '%1%' is incompatible with the previous step:\n%2%",
							step.toString(), err.getMessage()));
				}
			}
			else {
				// A step after a non-axis step cannot be given a context, so it is reported and
				// validation stops there.
				if( errBuf.length()>0) {
					errBuf.append("\n\n");
				}
				errBuf.append(StringUtils.format(
						"Step '%1%' is incompatible with the previous step.",
						step.toString()));
				break;
			}
			
			last_step = step;
		}
		if( errBuf.length()>0 ) {
			throw new LocationPathException(errBuf.toString());
		}
	}
	
	public static String formatNodeTests(ElementType[] nodeTypes,
			int inverseXPathOptions) {
		StringBuffer buf = new StringBuffer();
		// Bit 4 selects global names and bit 2 spaces the '|' join. No types, or a type that
		// accepts any node, print as '*', and several types print as "(a|b)".
		boolean use_globals = (inverseXPathOptions & 4) != 0;
		switch (nodeTypes.length) {
		case 0:
			buf.append('*');
			break;
		case 1:
			ElementType node_type = nodeTypes[0];
			if (node_type.isAny()) {
				buf.append('*');
			}
			else {
				buf.append(use_globals ? node_type.getGlobalName()
						: node_type.getName());
			}
			break;
		default:
			buf.append('(');
			String join = (inverseXPathOptions & 2) != 0 ? " | "
					: "|";
			for (int t = 0; t < nodeTypes.length; ++t) {
				if (t > 0) {
					buf.append(join);
				}
				node_type = nodeTypes[t];
				if (node_type.isAny()) {
					buf.append('*');
				}
				else {
					buf
							.append(use_globals ? node_type.getGlobalName()
									: node_type.getName());
				}
			}
			buf.append(')');
			break;
		}
		return buf.toString();
	}

	/**
	 * Every element must be an ElementType for the array conversion to succeed.
	 */
	public static String format(Vector nodeTypes, int options) {
		return formatNodeTests((ElementType[]) nodeTypes
				.toArray(new ElementType[nodeTypes.size()]), options);
	}

}
