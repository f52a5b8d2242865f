/*
 * Delimiter control with a ChoiceHandler renderer that is initialized unless the enabled flag is
 * set. Its evaluator methods report no match and a count of zero for any context.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.DelimiterControl;

public final class NullSection extends DelimiterControl implements RendererHolder, ElementEvaluator {

    private ChoiceHandler renderer;

    public NullSection(KitGenerator stockSet) {
        renderer = new ChoiceHandler(stockSet, this);
    }

    /*override*/
    public QueryElement getRenderer() {
        return renderer;
    }

    /*override*/
    public void initialize() throws SyreNixException {
        if (isEnabledFlag())
            return;

        super.initialize();
        renderer.initialize();
    }

    /*override*/
    public boolean matches(GeneratorContextImpl gce) {
        // Evaluation ignores the context and mark flag entirely, so this element never counts as a
        // match.
        return false;
    }

    /*override*/
    public boolean matchesFlag(GeneratorContextImpl gce, boolean useMark) {
        return false;
    }

    /*override*/
    public int countMatches(GeneratorContextImpl gce) {
        return 0;
    }


}
