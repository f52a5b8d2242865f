package com.syrenix.element;

/**
 * Exposes an integer id together with a BaseElement2.
 */
interface ElementSource {

    int getIndex();

    BaseElement2 createElement();
}
