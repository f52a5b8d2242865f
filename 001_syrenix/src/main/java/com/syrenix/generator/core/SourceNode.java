/*
 * Template frame whose source location is computed for each generation. resolveQueries compiles
 * the source expression and the enabling condition once, and prepare evaluates them per context.
 * prepare also records whether the frame is enabled, which isSplittable reports.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.io.File;

public abstract class SourceNode
	extends com.syrenix.template.FrameElement
	implements PageBreakRule {
	public String source;
	protected KitGenerator context;

	private FlexQuery sourceQuery = null;
	private boolean enabled = true;
	private FlexQuery expressionQuery = null;

	public SourceNode(KitGenerator context) {
		this.context = context;
	}

	protected void resolveQueries() throws SyreNixException {
		if (isEnabledFlag())
			return;

		if (StringUtils.isNotBlank(sourceExpr)) {
			expressionQuery = context.queryCompiler.compileInContext(
					sourceExpr,
					QueryOptions.STRICT,
					this,
					"Invalid Source Expression");
		}

		// When this is null, prepare skips the condition check.
		sourceQuery = context.queryCompiler.compileEnablingCondition(this);
	}

	public boolean isSplittable() {
		return enabled;
	}

	public void prepare(GeneratorContextImpl ctx) throws GeneratorException {
		if (isEnabledFlag() ||
			sourceQuery != null &&
				!ctx.checkEnablingCondition(sourceQuery, this)) {
			enabled = false;
			return;
		}

		enabled = true;
		try {
			// Without a source expression, the source is the empty string. Evaluated results are
			// trimmed, and query errors are rethrown as generator exceptions that name this
			// element.
			source = expressionQuery != null
					? ctx.evaluateToString(expressionQuery).trim()
					: StringUtils.EMPTY;
		} catch (FlexQueryException e) {
			throw ImageUtils.wrapGeneratorException(
					e,
					this,
					"At Source Expression");
		}

		// Non-empty, non-URL sources are checked using platform separators. Only absolute paths
		// are rewritten through the output target and turned back to '/'; relative ones keep their
		// original text.
		if (source.length() > 0 && !FileUtil.isUrl(source)) {
			String path = source.replace('/', File.separatorChar);
			if (new File(path).isAbsolute())
				source = context.outputTarget
					.getAbsolutePathOf(path)
					.replace(File.separatorChar, '/');
		}
	}

	public String getLocation() {
		return StringUtils.format("at %1%", toString());
	}
}
