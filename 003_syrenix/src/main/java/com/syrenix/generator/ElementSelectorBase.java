/*
 * Base for attribute items attached to a bordered control, which it keeps as parentScope.
 */
package com.syrenix.generator;

import com.syrenix.element.BorderedControl;

abstract class ElementSelectorBase extends AttributeItem {

    protected BorderedControl parentScope;
    
    ElementSelectorBase(TemplateGenerator context, BorderedControl scope) {
        super(context, scope);
        this.parentScope = scope;
    }
    

}
