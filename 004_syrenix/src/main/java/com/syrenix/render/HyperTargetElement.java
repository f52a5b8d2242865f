/*
 * Describes a link target through key expressions, an optional name expression and an enabling
 * condition, all compiled against the generator's template. isActive tests the condition in a
 * query context. build evaluates the keys and the name into a GeneratorTarget and registers it
 * with the session. buildValues evaluates the same keys and looks a target up through the
 * session's findMacro.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.Template;
import com.syrenix.api.template.TemplateRef;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.HyperTarget;
import com.syrenix.element.Renderable;

/**
 * A hyper-target: key expressions and an optional name expression
 * that identify a link target.
 */
public final class HyperTargetElement extends HyperTarget implements
    TemplateRef {
    /**
     * Supplies the template name and template; set by compile.
     */
    private Renderable parent;

    private FlexQuery keyQuery = null;
    private FlexQuery nameQuery = null;

    HyperTargetElement() { // package-private
    }

    /**
     * Must run before isActive, build, buildValues or getTemplateName, which rely on parent
     * and the queries set here.
     */
    void compile(AbstractGenerator generator, Renderable parentTemplate)
        throws GeneratorException {

        parent = parentTemplate;
        DocTemplate template = generator.template;
        // The enabling condition; null makes isActive return true.
        keyQuery = template.evaluateEnablingCondition(this);

        if (targets != null) {
            // targets must hold QueryValueHolder instances; each is bound to the template and to
            // this target with a location text.
            QueryValueHolder[] keys =(QueryValueHolder[])targets;
            for (QueryValueHolder key: keys)
                key.bind(template, this, "at HyperTarget Key Expression");
        }

        // A name query is made only for a non-empty name. Otherwise build passes a null
        // link name.
        if (StringUtils.isNotBlank(getTargetName())) {
            nameQuery = template.query(getTargetName(), QueryTypes.STRING_TYPE,
                this, "at HyperTarget Name Expression");
        }
    }

    public String getTemplateName() {
        // E.g. a parent named Main gives "at HyperTarget", a line break, then Main.
        return StringUtils.format("at HyperTarget\n%1%", parent.getTemplateName());
    }

    public Template getTemplate() {
        return parent.getTemplate();
    }

    public boolean isActive(QueryContext context)
        throws GeneratorException {
        return ((keyQuery == null) || context.matches(
        	keyQuery, this));
    }

    GeneratorTarget build(QueryContext context, boolean linkAnywhere)
        throws GeneratorException {
        KeyHolder[] vals;
        if (targets != null) {
            QueryValueHolder[] keys =(QueryValueHolder[])targets;
            final int n = keys.length;

            vals = new KeyHolder[n];
            int k = 0;
            // Null key values are skipped and the array is then cut to the k kept entries, so
            // three keys with a null middle value give two holders.
            for (int i = 0; i < n; ++i) {
                QueryValueHolder key = keys[i];
                Object val = key.getValue(context);
                if (val != null) {
                    vals[k++] = new KeyHolder(val, key);
                }
            }
            if (k < n) {
                KeyHolder[] temp = new KeyHolder[k];
                System.arraycopy(vals, 0, temp, 0, k);
                vals = temp;
            }
        } else {
            vals = new KeyHolder[0];
        }

        String linkName = null;
        if (nameQuery != null) {
            try {
                // Evaluation errors are rethrown wrapped with this location text; a name that
                // trims to empty counts as no name.
                linkName = context.evaluateString(nameQuery).trim();
            } catch (FlexQueryException ex) {
                throw FunctionRegistry.wrapException(ex, this,
                    "at HyperTarget Name Expression");
            }
            if (linkName.length() == 0)
                linkName = null;
        }

        // Stores the name, linkAnywhere, the current source file, the kept keys and the document
        // context in the target.
        GeneratorTarget node = new GeneratorTarget(linkName, linkAnywhere, context
            .getSourceFile(), vals, context.getDocumentContext());

        context.getSession().registerMacroKeys(node);

        return node;
    }

    /**
     * Keys that evaluate to null are dropped as in build. A pinned value whose elements are
     * all null leaves its slot null.
     */
    GeneratorTarget buildValues(QueryContext context, boolean linkAnywhere)
        throws GeneratorException {
        final Object[] keyVals;

        if (targets != null) {
            QueryValueHolder[] keys =(QueryValueHolder[])targets;
            final int n = keys.length;

            KeyHolder[] vals = new KeyHolder[n];
            int k = 0;
            for (int i = 0; i < n; ++i) {
                QueryValueHolder key = keys[i];
                Object val = key.getValue(context);
                if (val != null) {
                    vals[k++] = new KeyHolder(val, key);
                }
            }

            // multi-valued keys are reduced to their first non-null value
            keyVals = new Object[k];
            // Walks the kept entries from last to first; a holder flagged emptyKey carries an
            // Object array as its key, so {null, 7} yields 7 and {null, null} leaves the slot
            // null.
            for (int i = k; --i >= 0;) {
                KeyHolder fval = vals[i];
                if (fval.emptyKey) {
                    Object[] p =(Object[])fval.key;
                    for (int j = 0; j < p.length; ++j) {
                        Object v = p[j];
                        if (v != null) {
                            keyVals[i] = v;
                            break;
                        }
                    }
                } else {
                    keyVals[i] = fval.key;
                }
            }
        } else {
            // With no key expressions the lookup runs with an empty key array.
            keyVals = ArrayUtil.EMPTY_ARRAY;
        }

        // The found target is returned only when it belongs to the current source file and its
        // unnamed flag equals linkAnywhere; any other result gives null.
        GeneratorTarget link = context.getSession().findMacro(context, keyVals,
            keyVals.length, 1, keyVals.length);
        return (link != null)
            && (link.file == context.getSourceFile())
            && (link.unnamed == linkAnywhere) ? link : null;
    }
}
