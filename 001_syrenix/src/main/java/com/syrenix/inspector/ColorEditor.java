package com.syrenix.inspector;

import com.syrenix.ui.HexDocument;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Editor for color properties. The color can be entered through the hex field, or using the java color chooser.
 */
final class ColorEditor extends TextPropertyEditor {
    /**
     * The class object is taken from an instance, so the no-argument constructor runs once when
     * this class is initialised.
     */
    static final Class TYPE = new ColorEditor().getClass();

    ColorEditor() {
        escaped = false;
    }

    /**
     * Sets editor and control properties.
     */
    public void setContext(PropertyTable context) {
        super.setContext(context);
        label.setOpaque(true);
        label.setBorder(SwingUtils.createSideColorBorder(null, null, null, Color.white));
        textField.setDocument(new HexDocument());           // allow only hex characters
    }

    /**
     * Changes the text field text, only while the editor is editable.
     *
     * @param text Text to place.
     */
    protected void setDisplayText(String text) {
        // A read-only row still gets its color swatch from setValue but keeps its current text.
        if (editable) super.setDisplayText(text);
    }

    /**
     * Sets color as background of the label and the text in normal hex format.
     */
    public void setValue(Object value) {
        label.setBackground((Color) value);
        setDisplayText(SwingUtils.toHex((Color) value));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Parses the color from hex string in the text field. If parsing fails, tries to use the current background color.
     * The label background and editor text are changed to the returned value.
     */
    public Object getValue() {
        // Text that does not parse falls back to the swatch color, so a bad entry brings back the
        // last shown color.
        Color color = SwingUtils.parseColorOrDefault(
            getEditedText(), label.getBackground());
        // Writes the result back, so swatch and text both show the value that is returned.
        setValue(color);
        return color;
    }

    /**
     * Opens a standard JColorChooser. When the user presses OK, the new selected color is used as the value of the
     * property.
     */
    protected void openDialog() {
        final JColorChooser colorChooser = new JColorChooser(label.getBackground());
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Runs only on OK; cancel has no listener, so the value stays unchanged.
                setValue(colorChooser.getColor());
            }
        };
        JDialog dialog = JColorChooser.createDialog(
            this, buildDialogTitle(), true, colorChooser, listener, null);
        dialog.show();
        // The dialog is modal, so this runs after it closes.
        stopEditingLater();
    }

    private String buildDialogTitle() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Select"); //$NON-NLS-1$
        Vector v = StringUtils.splitOnChar(title, ' ', true);
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            String word = (String) e.nextElement();
            buffer.append(' ').append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        String colorText = "Color"; //$NON-NLS-1$
        // Avoids a doubled word: "background color" gives "Select Background Color", while "font"
        // gives "Select Font Color".
        if (v.isEmpty() || !((String) v.lastElement()).equalsIgnoreCase(colorText))
            buffer.append(' ').append(colorText);
        return buffer.toString();
    }
}
