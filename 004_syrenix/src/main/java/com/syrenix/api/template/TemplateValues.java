package com.syrenix.api.template;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.util.MultiValueProperties;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A set of parameter values for a template.
 * <p>
 * The values are accessible by their parameter name; the description of a
 * parameter is available as a {@link TemplateParamInfo} object.
 * </p>
 *
 * @see TemplateParamInfo
 * @see TemplateParamContext
 */
public interface TemplateValues
{
    /** Key suffix for values. */
    String VALUE_SUFFIX = ".value";
    /** Key suffix for groups. */
    String GROUP_SUFFIX = ".group";

    /**
     * Returns an enumeration of all keys in the set of values.
     */
    public Enumeration keys();

    /**
     * Returns the size of the set of values.
     */
    public int size();

    /**
     * Returns true if this object contains a value with the given name.
     */
    public boolean containsKey(String name);

    /**
     * Returns information about the parameter with the given name.
     * @param name Parameter name.
     * @return Parameter information.
     */
    public TemplateParamInfo getParam(String name);

    /**
     * Sets the value of the given parameter.
     * @param name Parameter name.
     * @param value New parameter value.
     */
    public void setValue(String name, Object value) throws TemplateException;

    /**
     * Sets the value of the given parameter to an integer value.
     * @param name Parameter name.
     * @param value New parameter value.
     */
    public void setValue(String name, int value) throws TemplateException;

    /**
     * Sets the value of the given parameter to a boolean value.
     * @param name Parameter name.
     * @param value New parameter value.
     */
    public void setValue(String name, boolean value) throws TemplateException;

    /**
     * Exports values to a multi-value properties object.
     * @param properties Property object.
     * @param group Group name.
     */
    public void exportProperties(MultiValueProperties properties, String group);

    /**
     * Saves the values to a property file.
     * @param directory Directory where the file is located.
     * @param fileName File name.
     * @throws IOException Thrown if an I/O error occurs.
     */
    public void saveToFile(File directory, String fileName)
        throws IOException;

    /**
     * Imports values from a multi-value properties object.
     * @param properties Property object.
     * @param group Group name.
     */
    public void importProperties(MultiValueProperties properties, String group);

    /**
     * Imports values from a property file.
     * @param directory Directory where the file is located.
     * @param fileName File name.
     */
    public void loadFromFile(File directory, String fileName)
        throws IOException;

    /** Shows a dialog for the template parameters.
     * @param parent Parent dialog.
     * @param title Dialog title (caption).
     */
    public boolean showDialog(Dialog parent, String title);

    /** Shows a dialog for the template parameters.
     * @param parent Parent frame.
     * @param title Dialog title (caption).
     */
    public boolean showDialog(Frame parent, String title);

    /** Shows a dialog for the template parameters.
     * @param parent Parent frame.
     * @param title Dialog title (caption).
     * @param dsm A <i>DSM</i> instance.
     */
    public boolean showDialog(Frame parent, String title, DSM dsm);
}
