/*
 * Base for template elements that compute a source string. checkValid compiles the optional source
 * expression and the element filter. render then either disables the element, when it is disabled
 * or the filter rejects it, or evaluates the expression into source, making absolute local paths
 * relative to the generator output. isLeaf reports the outcome of the last render.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.element.FrameElement;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;

/**
 * Base class for template elements that have a source expression.
 *
 * @see TemplateNode
 */

public abstract class SourceExpressionElement extends FrameElement implements TemplateNode {

	protected TemplateGenerator context;

	private FlexQuery sourceQuery = null,
					  sourceExpression = null;
	private boolean   sourceEnabled = true;

	public String	  source;

	public SourceExpressionElement (TemplateGenerator context)
	{
		this.context = context;
	}

	protected void checkValid () throws SyreNixException {
		if (isDisabled ())
			return;

		// A blank expression leaves sourceExpression null, so render yields an empty source.
		if (StringUtils.isNotBlank(sourceExpr))
			sourceExpression = context.template.compileQuery (sourceExpr, QueryTypes.QUERY, this, "Invalid Source Expression");

		sourceQuery	= context.template.compileFilter (this);
	}

	public boolean isLeaf () {
		return sourceEnabled;
	}

	public void render (GeneratorContext context) throws GeneratorException {
		// sourceEnabled is recomputed on every render, so isLeaf reflects only the latest call.
		if (isDisabled() || (sourceQuery != null && !context.selectElement (sourceQuery, this)))
			sourceEnabled = false;
		else {
			sourceEnabled = true;
			try {
				// Without a compiled expression the source is empty; otherwise the evaluated text
				// is trimmed.
				source = sourceExpression != null ? context.evaluateToString (sourceExpression).trim() : StringUtils.EMPTY;
			}
			catch (FlexQueryException e) {
				throw ErrorFactory.wrap (e, this, "at Source Expression");
			}

			// absolute local paths are converted by the generator output

			if (source.length() > 0 && !FileUtils.isUrl (source)) {
				// Slashes become the platform separator only to test whether the path is absolute;
				// the relative result is converted back to '/'.
				String realPath = source.replace ('/', File.separatorChar);
				if (new File (realPath).isAbsolute())
					source = (this.context.output.toRelativePath (realPath).replace (File.separatorChar, '/'));
			}
		}
	}

	public String getTemplateName () {
		return StringUtils.format ("at %1%", toString());
	}

	public Template getTemplate () {
		return context.template;
	}
}
