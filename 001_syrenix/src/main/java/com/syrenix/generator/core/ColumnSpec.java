/*
 * Declares what a table column definition supplies to the generator: its column count and
 * visibility, plus a title, formula, per-row cells, a cell attachment and a total built for a
 * given generator context and base size, any of which may fail with GeneratorException.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.Size;
import com.syrenix.settings.PropertyChooser;

public interface ColumnSpec extends PropertyChooser {

    int getColumnCount();

    String getTitle(GeneratorContextImpl gce) throws GeneratorException;

    FileAttachment createCell(GeneratorContextImpl gce, Size baseSize) throws GeneratorException;

    ResourceSource createTotal(GeneratorContextImpl gce, Size baseSize) throws GeneratorException;

    String getFormula(GeneratorContextImpl gce) throws GeneratorException;

    boolean isVisible();

    LinkTarget[] getCells(GeneratorContextImpl gce) throws GeneratorException;
}
