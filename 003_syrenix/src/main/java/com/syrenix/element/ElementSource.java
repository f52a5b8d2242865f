package com.syrenix.element;

/**
 * Allows to use different objects as a source of a template component. 
 */
interface ElementSource
{
   /**
    * Returns a reference to the owner element.
    * @return an instance of <code>TemplateComponent</code>.
    */
   TemplateComponent getElement();
}
