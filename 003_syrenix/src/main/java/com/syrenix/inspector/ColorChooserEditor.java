package com.syrenix.inspector;

import com.syrenix.ui.UiUtils;
import com.syrenix.engine.LimitedDocument;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.Option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Edit color values. The editor is based upon text editing capabilities
 * of TextBasedEditor: the typed text is converted to a color value which
 * is shown as the background of the swatch.
 *
 * In addition, the editor can show a color chooser dialog.
 *
 * Used for options of kind 8.
 */
final class ColorChooserEditor extends TextBasedEditor {

    /**
     * TYPE is the cache key used by PropertyInspector. Because it is built by instantiating once
     * at class load, the constructor must not depend on attach().
     */
    static final Class TYPE = new ColorChooserEditor().getClass();

    ColorChooserEditor() {
        suspended = false;
    }

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        // the swatch shows the current color as its background
        swatch.setOpaque(true);
        swatch.setBorder(UiUtils.createEdgeBorder(null, null, null, Color.white));
        textField.setDocument(new LimitedDocument());
    }

    protected void applyText(String text) {
        // When text updates are disabled, setValue still recolors the swatch but leaves the text
        // alone.
        if (textUpdatesEnabled) {
            super.applyText(text);
        }
    }

    public void setValue(Object v) {
        swatch.setBackground((Color)v);
        applyText(UiUtils.toHexString((Color)v));
    }

    public Object getValue() {
        Color color = UiUtils.parseColor(currentText(), swatch.getBackground());
        // The parsed color is written back, so the swatch and the text agree with the returned
        // value.
        setValue(color);
        return color;
    }

    /**
    * Show the color picker dialog
    */
    protected void showDialog() {
        final JColorChooser chooser = new JColorChooser(swatch.getBackground());
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only OK updates the value; the cancel listener is null, so cancelling leaves the
                // swatch unchanged.
                setValue(chooser.getColor());
            }
        };
        JDialog dialog = JColorChooser.createDialog(this, buildDialogTitle(), true /*modal*/, chooser, okListener, null /* cancel listener */);
        // The dialog is modal, so finishEdit runs only after it closes.
        dialog.show();
        finishEdit();
    }

    /**
     * Build a syntheic title for the dialog
     */
    private String buildDialogTitle() {
        StringBuffer title = new StringBuffer();
        title.append("Select");
        // append the option's name, upper-casing the first char of each word
        Vector key = StringUtils.splitOnCharTrimmed(option.getLabelOrName(), ' ');
        for (Enumeration words = key.elements(); words.hasMoreElements();) {
            String word = (String)words.nextElement();
            title.append(' ');
            title.append(Character.toUpperCase(word.charAt(0)));
            title.append(word.substring(1));
        }
        String colorString = "Color";
        // With no words, " Color" is still appended, giving "Select Color".
        if (key.isEmpty() || !((String)key.lastElement()).equalsIgnoreCase(colorString)) {
            title.append(' ').append(colorString);
        }
        return title.toString();
    }

    /**
     * Accept property with color editor kind
     */
    protected boolean acceptsInput(Property p, Option option) {
        return option.getKind() == 8;
    }

    protected Object parseInput(Property p, Option option) {
        // Any kind other than 8 yields null.
        return option.getKind() == 8 ? option.getEffectiveValue() : null;
    }
}
