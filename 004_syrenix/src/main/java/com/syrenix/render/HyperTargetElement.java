package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.element.HyperTarget;
import com.syrenix.element.Renderable;
import com.syrenix.ui.StringUtils;

/**
 * The hypertarget the generator builds. Its keys (QueryValueHolder) and name are compiled once
 * by compile(); build() makes the target of the current element for the output file, and
 * buildValues() looks up a target already made with the same keys.
 */
public final class HyperTargetElement extends HyperTarget implements TemplateRef
{
    private static final String KEY_CONTEXT = "at HyperTarget Key Expression";
    private static final String NAME_CONTEXT = "at HyperTarget Name Expression";

    private Renderable owner;
    private FlexQuery nameQuery = null;

    public HyperTargetElement()
    {
    }

    /**
     * Must run before build or buildValues, which rely on the owner and the queries set here.
     */
    void compile(AbstractGenerator generator, Renderable owner) throws GeneratorException
    {
        this.owner = owner;
        if (targets != null) {
            QueryValueHolder[] keys = (QueryValueHolder[]) targets;
            for (int i = 0; i < keys.length; i++)
                keys[i].compile(generator.template, this, KEY_CONTEXT);
        }
        // A name query is made only for a non-empty name. Otherwise build passes a null name.
        if (StringUtils.isNotBlank(getTargetName())) {
            nameQuery = generator.template.query(getTargetName(),
                QueryConstants.STRING_CLASS, this, NAME_CONTEXT);
        }
    }

    public String getTemplateName()
    {
        return StringUtils.format("at HyperTarget\n%1%", owner.getTemplateName());
    }

    public Template getTemplate()
    {
        return owner.getTemplate();
    }

    /**
     * Keys that evaluate to null are dropped, keeping order: three keys with a null middle one
     * give two.
     */
    private KeyHolder[] evaluateKeys(QueryContext context) throws GeneratorException
    {
        if (targets == null)
            return new KeyHolder[0];
        QueryValueHolder[] keys = (QueryValueHolder[]) targets;
        int n = keys.length;
        KeyHolder[] values = new KeyHolder[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            Object value = keys[i].getValue(context);
            if (value != null)
                values[k++] = new KeyHolder(value, keys[i]);
        }
        if (k < n) {
            KeyHolder[] temp = new KeyHolder[k];
            System.arraycopy(values, 0, temp, 0, k);
            values = temp;
        }
        return values;
    }

    /**
     * The target of the current element in the current output file, its keys registered with the
     * session. The name is trimmed, and a blank name counts as none.
     */
    GeneratorTarget build(QueryContext context, boolean unnamed) throws GeneratorException
    {
        KeyHolder[] values = evaluateKeys(context);
        String name = null;
        if (nameQuery != null) {
            try {
                name = context.evaluateString(nameQuery).trim();
            }
            catch (FlexQueryException e) {
                throw FunctionRegistry.wrapException(e, this, NAME_CONTEXT);
            }
            if (name.length() == 0)
                name = null;
        }
        GeneratorTarget target = new GeneratorTarget(name, unnamed, context.getSourceFile(),
            values, context.getDocumentContext());
        context.getSession().registerMacroKeys(target);
        return target;
    }

    /**
     * The target already made for the same keys, or null. A multi-valued key is looked up by its
     * first non-null value. A target counts only when its unnamed flag equals the one given.
     */
    GeneratorTarget buildValues(QueryContext context, boolean unnamed) throws GeneratorException
    {
        KeyHolder[] values = evaluateKeys(context);
        int n = values.length;
        Object[] keys = new Object[n];
        for (int i = n; --i >= 0;) {
            KeyHolder value = values[i];
            if (value.emptyKey) {
                Object[] p = (Object[]) value.key;
                for (int j = 0; j < p.length; j++) {
                    if (p[j] != null) {
                        keys[i] = p[j];
                        break;
                    }
                }
            }
            else
                keys[i] = value.key;
        }
        GeneratorTarget target = context.getSession().findMacro(context, keys, n, 1, n);
        return (target != null && target.unnamed == unnamed) ? target : null;
    }
}
