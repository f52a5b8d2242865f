package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Size;
import com.syrenix.option.settings.ValueSource;

/**
 * Extends ValueSource with lookups that take the current QueryContext: child targets, label, name,
 * path, and Size-based resolution of a reference or element into file objects. isRoot and
 * getImageType need no context.
 */
public interface LayoutContext extends ValueSource {

  Target[] getChildren(QueryContext gom) throws GeneratorException;

  String getLabel(QueryContext gom) throws GeneratorException;

  boolean isRoot();

  FileSource resolveReference(QueryContext gom, Size size) throws GeneratorException;

  FileAttachment resolveElement(QueryContext gom, Size size) throws GeneratorException;

  String getName(QueryContext gom) throws GeneratorException;

  String getPath(QueryContext gom) throws GeneratorException;

  int getImageType();

}
