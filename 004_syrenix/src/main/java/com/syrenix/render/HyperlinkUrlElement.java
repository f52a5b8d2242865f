/*
 * Implements a URL hyperlink for a template element. initialize compiles the element's expressions
 * into FlexQueries: the enabling condition, context element, title, target frame and URL. evaluate
 * later runs them in a QueryContext and builds a TextNode holding the URL, with an optional label
 * and target frame. If the frame-name query is applicable when initialized, it is evaluated once
 * and cached in targetFrame. init and resolve only delegate to initialize and evaluate.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.Renderable;
import com.syrenix.element.UrlLinkElement;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;

public final class HyperlinkUrlElement extends UrlLinkElement implements HyperlinkProvider, TemplateRef {
	private FlexQuery contextQuery = null;
	private FlexQuery contextElementQuery = null;
	private FlexQuery titleQuery = null;
	private FlexQuery frameNameQuery = null;
	/**
	 * This holds the frame name evaluated during initialize. While it is null, evaluate runs
	 * frameNameQuery on every call instead.
	 */
	private String targetFrame = null;
	private FlexQuery urlQuery;
	private Renderable parentElement;

	/**
	 * This location text is attached to errors raised by the URL expression, both when it is
	 * compiled and when it is evaluated.
	 */
	private static final String HYPERLINK_URL_LOCATION = "at Hyperlink URL Expression";

	HyperlinkUrlElement() {
	}

	public void initialize(AbstractGenerator context, Renderable baseElement) throws GeneratorException {
		// The base element is stored first because the template name and Template are delegated to
		// it. The queries compiled below pass this object as their TemplateRef.
		this.parentElement = baseElement;

		DocTemplate tmpl = context.template;
		contextQuery = tmpl.evaluateEnablingCondition(this);
		String hint = getHint();
		if (StringUtils.isNotBlank(hint)) {
			contextElementQuery = tmpl.query(hint, GOMElement.CLASS, this, "at Context Element Expression");
		}
		if (StringUtils.isNotBlank(getTitle())) {
			titleQuery = tmpl.query(getTitle(), QueryConstants.STRING_CLASS, this, "at Hyperlink Title Expression");
		}
		if (StringUtils.isNotBlank(getTarget())) {
			frameNameQuery = tmpl.query(getTarget(), QueryConstants.STRING_CLASS, this, "at Hyperlink Targeted Frame Name Expression");
			// The frame-name query is evaluated once here only when it is applicable to the
			// template's query engine. Otherwise it is left for evaluate to run.
			if (frameNameQuery != null) {
				try {
					ExecutionContext queryCtx = tmpl.getQueryEngine();
					if (frameNameQuery.isApplicable(queryCtx)) {
						String frameName = null;
						Object result = queryCtx.evaluateQuery(frameNameQuery);
						if (result != null) {
							frameName = result.toString();
						}
						// A blank or null result is stored as an empty string, not null. evaluate
						// then reuses that value without re-running the query, and sets no target.
						targetFrame = (StringUtils.isBlank(frameName) ? StringUtils.EMPTY : frameName.trim());
					}
				} catch (FlexQueryException qe) {
					throw FunctionRegistry.wrapException(qe, this, "at Hyperlink Targeted Frame Name Expression");
				}
			}
		}

		urlQuery = tmpl.query(getUrl(), QueryConstants.STRING_CLASS, this, HYPERLINK_URL_LOCATION);
	}

	public String getTemplateName() {
		// The parent's template name is placed into the format at %1%, after a fixed prefix and a
		// newline.
		return StringUtils.format("at URL HyperLink\n%1%", parentElement.getTemplateName());
	} // getTemplateName()

	public Template getTemplate() {
		return parentElement.getTemplate();
	}

	public String getTargetFrame() {
		return targetFrame;
	} // getTargetFrame()

	public String getFrameName() {
		return getTargetFrame();
	}

	public void init(AbstractGenerator context, Renderable baseElement) throws GeneratorException {
		initialize(context, baseElement);
	}

	public Target resolve(QueryContext queryCtx, boolean ignoreFlag) throws GeneratorException {
		return evaluate(queryCtx, ignoreFlag);
	}

	/**
	 * Evaluates the queries of the hyperlink.
	 */
	public Target evaluate(QueryContext queryCtx, boolean ignoreFlag) throws GeneratorException {
		TextNode text = null;
		// When ignoreFlag is set and the element is flagged altHlink, no hyperlink is produced.
		if (ignoreFlag && altHlink) {
			return null;
		}
		// A false enabling condition also returns null, before any context switch, so no scope
		// needs closing.
		if ((contextQuery != null) && !queryCtx.matches(contextQuery, this)) {
			return null;
		}
		boolean pushSuccess = false;
		if (contextElementQuery != null) {
			ElementNode element = null;
			try {
				// The context element expression must yield an element of matchingEts. A null
				// result means no link.
				element = queryCtx.evaluateElement(contextElementQuery, matchingEts);
			} catch (FlexQueryException ffe) {
				throw new GeneratorException(ffe, this, "at Context Element Expression");
			} catch (DSMException de) {
				throw new GeneratorException(de, this);
			}
			if (element == null) {
				return null;
			}
			// pushSuccess records whether a scope was actually opened. The finally block ends the
			// scope only in that case, so the query context stays balanced on every return and
			// exception path.
			pushSuccess = queryCtx.switchElement(element);
		} else {
			// Without a context element expression, the current node is checked against
			// matchingEts instead, and a mismatch returns null.
			if (matchingEts != null) {
				try {
					ElementNode currentElement = queryCtx.currentContextNode();
					if (!currentElement.matches(matchingEts)) {
						return null;
					}
				} catch (DSMException de) {
					throw new GeneratorException(de, this);
				}
			}
		}
		try {
		String urlName;
		try {
			urlName = queryCtx.evaluateString(urlQuery).trim();
		} catch (FlexQueryException fqe) {
			throw new GeneratorException(fqe, this, HYPERLINK_URL_LOCATION);
		}
		// An empty URL after trimming returns null text. In that case the title and frame queries
		// are never run.
		if (urlName.length() > 0) {

			// absolute file paths are made relative to the output
			if (!FileUtils.isUrl(urlName)) {
				// Only non-URL strings that form an absolute file path are rewritten. They become
				// relative to the output target, with '/' separators. A relative path is left as
				// written.
				File file = new File(urlName.replace('/', File.separatorChar));
				if (file.isAbsolute()) {
					urlName = queryCtx.getOutputTarget().fileToRelativePath(file).replace(File.separatorChar, '/');
				}
			}

			text = new TextNode(urlName);
			if (titleQuery != null) {
				String title = null;
				try {
					title = queryCtx.evaluateString(titleQuery).trim();
				} catch (FlexQueryException ffe) {
					throw FunctionRegistry.wrapException(ffe, this, "at Hyperlink Title Expression");
				}
				// An empty title leaves the node's label unset.
				if (title.length() > 0) {
					text.label = title;
				}
			}

			if (frameNameQuery != null) {
				String frameName = null;
				try {
					// The cached targetFrame takes precedence. Once it is set, including to an
					// empty string, the frame query is not evaluated again.
					frameName = (targetFrame != null ? targetFrame : queryCtx.evaluateString(frameNameQuery).trim());
				} catch (FlexQueryException ffe) {
					throw FunctionRegistry.wrapException(ffe, this, "at Hyperlink Targeted Frame Name Expression");
				}
				// A target and the visited flag from targetAlways are set only for a non-empty
				// frame name.
				if (frameName.length() > 0) {
					text.target = frameName;
					text.visited = this.targetAlways;
				}
			}
		}
		return text;
		} finally {
		if (pushSuccess) {
			queryCtx.endScope();
		}
		}
	} // evaluate()
} // class HyperlinkUrlElement
