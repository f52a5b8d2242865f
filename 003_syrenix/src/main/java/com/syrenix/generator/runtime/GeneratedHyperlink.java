/*
 * Runtime hyperlink that compiles its queries once in initialize and then, during generation,
 * checks its condition and resolves a link target. initialize must run first, since checkCondition
 * and resolveTarget use the compiled queries and bound keys, and the TemplateRef methods read the
 * range it stores. resolveTarget evaluates every key, hands the values to the context's target
 * finder, and adds an optional title and frame name to the found destination.
 */
package com.syrenix.generator.runtime;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ResultType;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;

/**
 * The runtime implementation of Flex HyperLink. 
 * 
 */
public final class GeneratedHyperlink
		extends com.syrenix.model.HyperlinkDefinition 
		implements HyperlinkSource, TemplateRef {
	/**
	 * Template component this link is attached to; it supplies the template and its name.
	 */
	private com.syrenix.model.TemplateComponent range;
	private FlexQuery condition = null;
	private FlexQuery titleQuery = null;
	private FlexQuery frameNameQuery = null; //query of targeted frame name
	private String targetFrameName = null; //constant targeted frame name

	GeneratedHyperlink() {
	}

	/**
	 * Compiles the queries of this link and binds its keys.
	 * This link is attached to given range.
	 */
	public void initialize(TemplateGenerator generator, com.syrenix.model.TemplateComponent rangeItem) throws GeneratorException {
		range = rangeItem;
		final com.syrenix.model.CompiledTemplate template = generator.template;
		this.condition = template.compileCondition(this);
		//lookup query for title
		if(com.syrenix.ui.StringUtils.isNotBlank(getTitleExpression()))
			titleQuery = template.compileQuery(getTitleExpression(), 
					ResultType.STRING, 
					this, "at Hyperlink Title Expression");
		//lookup query for frame name
		if(com.syrenix.ui.StringUtils.isNotBlank(getFrameNameExpression())) {
			frameNameQuery = template.compileQuery(getFrameNameExpression(), 
					ResultType.STRING, 
					this, "at Hyperlink Targeted Frame Name Expression");
			// A constant frame name is evaluated once and cached here; a blank result is cached as
			// EMPTY, so resolveTarget skips the query and sets no frame name.
			if(null != frameNameQuery && frameNameQuery.isConstant()) { 
				//known constant
				try {
					Object o = template.getEvaluator().evaluateConstant(frameNameQuery);
					String s = null==o ? null : o.toString();
					targetFrameName = 
						com.syrenix.ui.StringUtils.isBlank(s) ? com.syrenix.ui.StringUtils.EMPTY 
							: s.trim(); 
				} 
				catch(FlexQueryException e) {
					throw GeneratorErrors.wrap(e, this, "at Hyperlink Targeted Frame Name Expression");
				}
			}
		}
		//bind keys
		if(linkKeys==null) return;
		// Binding each key against the template prepares it for getValue in resolveTarget.
		LinkKey[] keys = (LinkKey[])linkKeys;
		for(LinkKey key : keys) 
			key.bind(template, this, "at Hyperlink Key Expression");
	}

	//-----------------------------------------------------
	// TemplateRef            
	//-----------------------------------------------------

	public String getTemplateName() {
		return com.syrenix.ui.StringUtils.format("at Document HyperLink\n%1%", range.getTemplateName());
	}

	public Template getTemplate() {
		return range.getTemplate();
	}

	public String getConstantFrameName() {
		return targetFrameName;
	}

	public boolean checkCondition(GeneratorContext ctx, boolean againstEndEvent) throws GeneratorException {
		// Links marked skipOnEnd never fire on end events; with no compiled condition the link
		// always fires.
		if(againstEndEvent && skipOnEnd) return false;
		return condition==null ? true : ctx.evaluateCondition(condition, this);
	}

	public Target resolveTarget(GeneratorContext context) throws GeneratorException {
		if(linkKeys==null) return null; //no keys specified
		LinkKey[] keys = (LinkKey[])linkKeys;
		int size = keys.length;
		//get values of dest keys
		final Object[] scalarValues = new Object[size];
		Object[][] vectorValues = null;
			for(int i=0; i<size; i++) { 
				LinkKey key = keys[i];
				Object v = key.getValue(context);
				// Any key that yields null ends resolution with no target.
				if(v==null) return null; 
				if(key.isMultiValued()) {
					// The vector array is created only when a multi-valued key appears, which
					// selects the finder overload. For keys [scalar, multi], scalarValues[0] holds
					// the first value, vectorValues[1] holds the array, and scalarValues[1] stays
					// null.
					if(null==vectorValues) vectorValues = new Object[size][];
					vectorValues[i] = (Object[])v;
				}
				else
					scalarValues[i] = v;
			}
		//find target
		Destination dest = vectorValues!=null ? 
						context.getTargetFinder().findTarget(context, scalarValues, vectorValues, searchMode) :
						context.getTargetFinder().findTarget(context, scalarValues, searchMode);
		if(null==dest) return null;
		LinkTarget result = new LinkTarget(dest);
		//set title
		if(null!=titleQuery) {
			try {
				String value = context.evaluateString(titleQuery).trim();
				// A blank title leaves the target without one.
				if(value.length()>0) result.title = value;
			}
			catch(FlexQueryException e) {
				throw GeneratorErrors.wrap(e, this, "at Hyperlink Title Expression");
			}
		}
		//set targeted frame name
		if(null != frameNameQuery) {
			try {
				// The cached constant wins over evaluating the query. The target type is copied
				// only when a non-empty name is set.
				String value = targetFrameName!=null ? targetFrameName : 
						context.evaluateString(frameNameQuery).trim();
				if(value.length()>0) {
					result.frameName = value;
					result.frameTargetType = frameTargetType;
				}
			}
			catch(FlexQueryException e) {
				throw GeneratorErrors.wrap(e, this, "at Hyperlink Targeted Frame Name Expression");
			}
		}
		return result;
	}
	
}
