package com.syrenix.element;

/**
 * Exposes an integer id together with a TemplateComponent.
 */
interface ElementSource {

    int getIndex();

    TemplateComponent createElement();
}
