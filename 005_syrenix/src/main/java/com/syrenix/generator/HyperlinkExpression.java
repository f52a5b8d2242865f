/*
 * Declares how a hyperlink expression is set up from a GeneratorScope and ScopeProvider, exposes
 * its text, and resolves to a Target for a QueryContext; the constants label its frame name and
 * title expressions.
 */
package com.syrenix.generator;

import com.syrenix.render.Target;
import com.syrenix.render.QueryContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ScopeProvider;

public interface HyperlinkExpression {
    public static final String TARGET_FRAME_LABEL = "at Hyperlink Targeted Frame Name Expression";
    public static final String TITLE_LABEL = "at Hyperlink Title Expression";

    void initialize(GeneratorScope scope, ScopeProvider provider) throws GeneratorException;

    String getText();

    Target resolve(QueryContext output, boolean flag) throws GeneratorException;
}
