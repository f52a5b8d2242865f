/*
 * A named set of TemplateParam entries. It supports lookup by name, plain, int and boolean
 * setters, and clearing. Its contents can be exchanged with MultiValueProperties or files, always
 * scoped by a group string. It can also ask for confirmation through an AWT Dialog or Frame, which
 * returns a boolean.
 */
package com.syrenix.api.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.MultiValueProperties;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public interface TemplateVariables {
/**
 * Both suffixes begin with a dot, so appending one to a name adds a new segment. This fits
 * dot-separated keys like the ones MultiValueProperties splits on.
 */
String VALUE_SUFFIX = ".value";
String GROUP_SUFFIX = ".group";
public Enumeration getNames();
public int size();
public boolean contains(String name);
public TemplateParam get(String name);
/**
 * Reading a value may throw SyreNixException, while the setters only declare TemplateException.
 */
public Object getValue(String name) throws SyreNixException;
public void set(String name, Object value) throws TemplateException;
public void setInt(String name, int value) throws TemplateException;
public void setBoolean(String name, boolean value) throws TemplateException;
public void clear();
public void loadProperties(MultiValueProperties multiValueProperties, String group);
public void loadFile(File file, String group) throws IOException;
public void importProperties(MultiValueProperties multiValueProperties, String group);
public void saveFile(File file, String group) throws IOException;
public boolean confirmDialog(Dialog dialog, String title);
public boolean confirmFrame(Frame frame, String title);
}
