package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListMarker;

/**
 * A template part that yields a value for output: formatted field expressions and page
 * numbers. ValueExistsTest asks it whether a value is there. Like every part of an area row, it
 * carries its section (getSection), which the row's generator reads through Sectioned.
 */
public interface ValueQuery extends Sectioned
{
    /**
     * True when the part has nothing that can yield a value.
     */
    boolean isEmpty();

    /**
     * True when the value is present by construction (a leaf), so no test is needed.
     */
    boolean isLeaf();

    /**
     * True when the value is a list, to be read with evaluateList(); otherwise evaluateText()
     * gives it.
     */
    boolean test(QueryContext context);

    /**
     * The list markers that go with the value, or null.
     */
    ListMarker getSource2();

    /**
     * The value as text, or null when there is none.
     */
    String evaluateText(QueryContext context) throws GeneratorException;

    /**
     * The value as a list of texts, or null when there is none.
     */
    String[] evaluateList(QueryContext context) throws GeneratorException;
}
