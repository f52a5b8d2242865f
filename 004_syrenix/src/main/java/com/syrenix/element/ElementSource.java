package com.syrenix.element;

/**
 * Exposes an integer id together with a BaseElement2.
 */
interface ElementSource {

    int getSourceId();

    BaseElement2 getElement();
}
