package com.syrenix.element;

/**
 * Exposes an integer id together with a AbstractTemplateElement.
 */
interface ElementSource {

    int getIndex();

    AbstractTemplateElement createElement();
}
