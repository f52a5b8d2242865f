/*
 * A template hyperlink that is turned into a link target during generation. setup stores the
 * document and compiles the enabling condition, the non-blank title and target frame expressions,
 * and every key expression in children. check and computeArray then run those compiled queries
 * against a context, so setup must be called first. computeArray finds a selector rule from the
 * key values and wraps it together with the evaluated title and frame.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.template.Attributed;
import com.syrenix.template.DocHyperlink;
import com.syrenix.ui.StringUtils;

public final class Hyperlink extends DocHyperlink implements Evaluable, TemplateInfo {
	private FlexQuery condition = null;
	private FlexQuery titleQuery = null;
	private FlexQuery targetFrameQuery = null;
	private Attributed document;

	Hyperlink() {
	}

	@Override
	public void setup(KitGenerator ctx, Attributed doc) throws GeneratorException {
		document = doc;
		QueryHandler qs = ctx.queryCompiler;
		condition = qs.compileEnablingCondition(this);
		if (StringUtils.isNotBlank(getTitle())) {
			titleQuery = qs.compileInContext(getTitle(), QueryOptions.RESULT_TYPE, this, "at Hyperlink Title Expression");
		}
		if (StringUtils.isNotBlank(getTargetFrame())) {
			targetFrameQuery = qs.compileInContext(getTargetFrame(), QueryOptions.RESULT_TYPE, this,
					"at Hyperlink Targeted Frame Name Expression");
		}
		if (children != null) {
			ExpressionValue[] list = ((ExpressionValue[]) children);
			for (ExpressionValue element : list) {
				element.compile(qs, this, "at Hyperlink Key Expression");
			}
		}
	}

	@Override
	public String getLocation() {
		return StringUtils.format("at Document HyperLink\n%1%", document.getLocation());
	}

	public boolean check(GeneratorContextImpl env, boolean multiformat) throws GeneratorException {
		// With multiformat set, a link marked altLink is never taken; a missing condition counts
		// as enabled.
		if (multiformat && altLink)
			return false;
		return condition == null || env.checkEnablingCondition(condition, this);
	}

	public LinkTarget computeArray(GeneratorContextImpl ctx) throws GeneratorException {
		if (children == null)
			return null;
		LinkTarget result = null;
		ExpressionValue[] exs = (ExpressionValue[]) children;
		Object[] keys = new Object[exs.length];
		Object[][] multiKeys = null;
		SelectorRule rule;
		for (int i = 0; i < exs.length; ++i) {
			ExpressionValue ex = exs[i];
			Object result2 = ex.evaluate(ctx);
			// Any null key means no rule can be looked up, so the link yields no target.
			if (result2 == null) {
				return null;
			}
			// Keys flagged this way yield an array of alternative values, which is kept in
			// multiKeys while keys[i] stays null. Their presence switches the lookup to the search
			// with alternatives.
			if (ex.isFlagTwo()) {
				if (multiKeys == null)
					multiKeys = new Object[exs.length][];
				multiKeys[i] = (Object[]) result2;
			} else
				keys[i] = result2;
		}
		if (multiKeys != null) {
			rule = ctx.getGlobals().findRuleWithAlternatives(ctx, keys, multiKeys, matchMode);
		} else {
			rule = ctx.getGlobals().findRule(ctx, keys, matchMode);
		}
		if (rule != null) {
			WrapperNode link = new WrapperNode(rule);
			if (titleQuery != null) {
				try {
					// A blank result leaves the wrapper's name untouched, and a query failure is
					// rethrown with the expression's location.
					String title = ctx.evaluateToString(titleQuery).trim();
					if (title.length() > 0) {
						link.name = title;
					}
				} catch (FlexQueryException ex2) {
					throw ImageUtils.wrapGeneratorException(ex2, this, "at Hyperlink Title Expression");
				}
			}
			if (targetFrameQuery != null) {
				try {
					String targetFrame = ctx.evaluateToString(targetFrameQuery).trim();
					if (targetFrame.length() > 0) {
						link.target = targetFrame;
						// popup follows targetAlways only when a non-blank frame name was set.
						link.popup = targetAlways;
					}
				} catch (FlexQueryException ex2) {
					throw ImageUtils.wrapGeneratorException(ex2, this, "at Hyperlink Targeted Frame Name Expression");
				}
			}
			result = link;
		}
		return result;
	}
}
