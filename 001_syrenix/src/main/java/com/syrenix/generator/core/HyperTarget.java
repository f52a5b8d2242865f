/*
 * An HTML target definition that, during generation, either registers a selector rule for its
 * template or looks up a registered one. `bind` compiles the enabling condition, each key
 * expression and the optional name expression against the owning config's query handler; it must
 * run before `matches` or `resolveTarget`. `resolveTarget` evaluates the keys against the current
 * context. While targets are being collected, it builds a named `SelectorRule` from the non-null
 * keys and indexes it in the generation state. Otherwise it assembles a composite key and returns
 * the indexed rule only if that rule points at the same template element and scope.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.render.SourceFile;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.template.Attributed;
import com.syrenix.template.HtmlTarget;
import com.syrenix.ui.StringUtils;

public final class HyperTarget extends HtmlTarget
    implements TemplateInfo {
    
    /**
     * Owning template element; used only to build location text for messages.
     */
    private Attributed context; 

    /**
     * A null `keyQuery` means there is no enabling condition, so `matches` always succeeds.
     * `nameQuery` stays null when the name is blank.
     */
    private FlexQuery keyQuery = null;
    private FlexQuery nameQuery = null;
//------------------------------------------------------------------------------
    HyperTarget() {}
//------------------------------------------------------------------------------
    void bind(KitGenerator config, Attributed tmpl) throws GeneratorException {
        // `elements` must hold `ExpressionValue` objects; each is compiled in place, with this
        // target as the location context for errors.
        this.context = tmpl;

        QueryHandler eval = config.queryCompiler;
        keyQuery = eval.compileEnablingCondition(this);

        if (this.elements != null) {
            ExpressionValue[] exprs = (ExpressionValue[])this.elements;
            for(int j = 0; j < exprs.length; j++) {
                exprs[j].compile(
                    eval, this, "at HyperTarget Key Expression");
            }
        }    
        if (StringUtils.isNotBlank(getName())) {
            nameQuery = eval.compileInContext(
                getName(), QueryOptions.STRING_RESULT,
                this, "at HyperTarget Name Expression");
        }
    }
//------------------------------------------------------------------------------
    public String getLocation() {
        // Prefixes the owner's location, e.g. "at HyperTarget\n" followed by the owner's own
        // location text.
        return StringUtils.format("at HyperTarget\n%1%", context.getLocation());
    }
//------------------------------------------------------------------------------
    public boolean matches(GeneratorContextImpl info) throws GeneratorException {
        return (keyQuery == null) || info.checkEnablingCondition(keyQuery, this);
    }
//------------------------------------------------------------------------------
    SelectorRule resolveTarget(GeneratorContextImpl info, boolean globalScope) 
        throws GeneratorException {
        
        // `keys` is filled from the front with non-null values only, so `keyCount` can be smaller
        // than `count`. With three expressions where the second yields null, `keys[0]` and
        // `keys[1]` are filled and `keyCount` is 2.
        int j, keyCount = 0, count = 0;
        FlaggedValue[] keys = null;
        if (this.elements != null) {
            ExpressionValue[] exprs = (ExpressionValue[])this.elements;
            count = exprs.length;
            keys = new FlaggedValue[count];
            for (j = 0; j < count; j++) {
                ExpressionValue expr = exprs[j];
                Object key = expr.evaluate(info);
                if (key != null) {
                    keys[keyCount++] = new FlaggedValue(key, expr.flags);
                }
            }        
        } else {
            keys = new FlaggedValue[0];
        }

        GenerationState gs = info.getGlobals();
        SourceFile tmpl = info.getOutputTarget().getCurrentElement();
        SelectorRule target = null;

        if (gs.collectingTargets) {
            String name = null;
            if (nameQuery != null) {
                try {
                    // The evaluated name is trimmed, and an empty result becomes null so that the
                    // rule is registered without a name.
                    name = info.evaluateToString(nameQuery).trim();
                } catch (FlexQueryException ex) {
                    // Query failures are rethrown as generator exceptions tagged with the
                    // name-expression location.
                    throw ImageUtils
                        .wrapGeneratorException(
                            ex, this, "at HyperTarget Name Expression");
                }
                if (name.length() == 0) name = null;
            }

            // Shrinks the array to the kept keys so that the registered rule never holds the
            // trailing null slots.
            if (keyCount < count) {//exclude 'null' keys
                FlaggedValue[] temp = new FlaggedValue[keyCount];
                while (--keyCount >= 0) temp[keyCount] = keys[keyCount];
                keys = temp;
            }
            target = new SelectorRule(
                        name, globalScope, tmpl, keys, info.getDocSpace());               
            gs.indexRule(target);        

        } else {        
            // In lookup mode a key whose second flag bit is set holds an array; the first non-null
            // element of that array stands for it. If every element is null, that slot stays null.
            Object[] compositeKey = new Object[keyCount];

            while (--keyCount >= 0) {
                FlaggedValue key = keys[keyCount];
                if (key.hasFlagBitTwo()) {
                    Object[] set = (Object[])key.value;
                    for (j = 0; j < set.length; j++) {
                        Object elem = set[j];
                        if (elem != null) {
                            compositeKey[keyCount] = elem;
                            break;
                        }
                    }
                    continue;
                }
                compositeKey[keyCount] = key.value;
            }

            target = gs.findRule(info, compositeKey, 1);
            // A found rule is discarded unless it was registered for this same template element
            // with the same global-scope setting, so identical keys from another target don't
            // match.
            if (target != null && (target.target != tmpl || target.isWildcard != globalScope)) {
                target = null;
            }        
        }

        return target;
    }
//------------------------------------------------------------------------------
} //class HyperTarget
