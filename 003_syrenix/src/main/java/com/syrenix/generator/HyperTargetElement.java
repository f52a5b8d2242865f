package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.HtmlTarget;
import com.syrenix.element.RangeSource;

/**
 * A hyper-target: key expressions and an optional name expression
 * that identify a link target.
 */
public final class HyperTargetElement extends HtmlTarget implements
    TemplateRef {
    private RangeSource parent;

    private FlexQuery keyQuery = null;
    private FlexQuery nameQuery = null;

    HyperTargetElement() { // package-private
    }

    /**
     * Must run before isActive, buildTargets, findTarget or getTemplateName, which rely on parent
     * and the queries set here.
     */
    void resolve(TemplateGenerator generator, RangeSource parentTemplate)
        throws GeneratorException {

        parent = parentTemplate;
        SyrenixTemplate template = generator.template;
        // A null enabling query makes isActive always true.
        keyQuery = template.createEnablingQuery(this);

        if (targets != null) {
            DeferredValue[] keys =(DeferredValue[])targets;
            for (DeferredValue key: keys)
                key.bind(template, this, "at HyperTarget Key Expression");
        }

        // A name query is made only for a non-empty name. Otherwise buildTargets passes a null
        // link name.
        if (StringUtils.isNotBlank(getName())) {
            nameQuery = template.createQuery(getName(), TypeCodes.STRING_TYPE,
                this, "at HyperTarget Name Expression");
        }
    }

    public String getTemplateName() {
        return StringUtils.format("at HyperTarget\n%1%", parent.getTemplateName());
    }

    public Template getTemplate() {
        return parent.getTemplate();
    }

    public boolean isActive(GeneratorContext context)
        throws GeneratorException {
        return ((keyQuery == null) || context.checkEnablingCondition(
        	keyQuery, this));
    }

    /**
     * Keys that evaluate to null are dropped, keeping order. Three keys with a null middle one
     * give two values. The link is registered with the globals.
     */
    ChainLink buildTargets(GeneratorContext context, boolean linkAnywhere)
        throws GeneratorException {
        FlaggedValue[] vals;
        if (targets != null) {
            DeferredValue[] keys =(DeferredValue[])targets;
            final int n = keys.length;

            vals = new FlaggedValue[n];
            int k = 0;
            for (int i = 0; i < n; ++i) {
                DeferredValue key = keys[i];
                Object val = key.getValue(context);
                if (val != null) {
                    vals[k++] = new FlaggedValue(val, key.flags);
                }
            }
            if (k < n) {
                FlaggedValue[] temp = new FlaggedValue[k];
                System.arraycopy(vals, 0, temp, 0, k);
                vals = temp;
            }
        } else {
            vals = new FlaggedValue[0];
        }

        String linkName = null;
        if (nameQuery != null) {
            try {
                // The name is trimmed, and blank names become null. evaluateToString must not
                // return null here.
                linkName = context.evaluateToString(nameQuery).trim();
            } catch (FlexQueryException ex) {
                throw ErrorFactory.wrap(ex, this,
                    "at HyperTarget Name Expression");
            }
            if (linkName.length() == 0)
                linkName = null;
        }

        ChainLink node = new ChainLink(linkName, linkAnywhere, context
            .getRuntimeContext().getKind(), vals, context.getElementSet());

        context.getGlobals().registerFunctionKeys(node);

        return node;
    }

    /**
     * Keys that evaluate to null are dropped as in buildTargets. A pinned value whose elements are
     * all null leaves its slot null.
     */
    ChainLink findTarget(GeneratorContext context, boolean linkAnywhere)
        throws GeneratorException {
        final Object[] keyVals;

        if (targets != null) {
            DeferredValue[] keys =(DeferredValue[])targets;
            final int n = keys.length;

            FlaggedValue[] vals = new FlaggedValue[n];
            int k = 0;
            for (int i = 0; i < n; ++i) {
                DeferredValue key = keys[i];
                Object val = key.getValue(context);
                if (val != null) {
                    vals[k++] = new FlaggedValue(val, key.flags);
                }
            }

            // multi-valued keys are reduced to their first non-null value
            keyVals = new Object[k];
            for (int i = k; --i >= 0;) {
                FlaggedValue fval = vals[i];
                if (fval.isPinned()) {
                    Object[] p =(Object[])fval.value;
                    for (int j = 0; j < p.length; ++j) {
                        Object v = p[j];
                        if (v != null) {
                            keyVals[i] = v;
                            break;
                        }
                    }
                } else {
                    keyVals[i] = fval.value;
                }
            }
        } else {
            keyVals = ArrayUtil.EMPTY_ARRAY;
        }

        ChainLink link = context.getGlobals().findFunction(context, keyVals,
            1);
        // A found link counts only when its kind equals the runtime kind and its matchFlag equals
        // linkAnywhere. Otherwise null is returned.
        return (link != null)
            && (link.kind == context.getRuntimeContext().getKind())
            && (link.matchFlag == linkAnywhere) ? link : null;
    }
}
