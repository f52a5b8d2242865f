package com.syrenix.inspector;

import com.syrenix.ui.HexDocument;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.option.settings.Option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Editor implementation for a property value whose type is Color.
 */
final class ColorEditor extends TextEditor {
/*======================================================*
 * Constants.
 *======================================================*/
	/**
	 * {<code>Class</code>} representation of this class.
	 */
	static final Class COLOR_CLASS = new ColorEditor().getClass ();
/*======================================================*
* Constructor.
*======================================================*/
	/**
	 * Default constructor.
	 */
	ColorEditor () {
		escapeNewlines = false;
	}
/*======================================================*
 * <code>AbstractEditor</code> methods.
 *======================================================*/
	/**
	 * Initializes this editor for the given table.
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		super.initEditor (table);
		label.setOpaque (true);
		label.setBorder (UiUtils.createEdgeBorder (null, null, null, Color.white));
		// Replacing the document discards any text the superclass had already put in the field.
		textField.setDocument (new HexDocument ());
	}
	/**
	 * {@inheritDoc}
	 * The text is passed on only if this editor requests focus
	 * on validation.
	 */
	protected void setDisplayText (String text) {
		// When focusOnValidate is false the field keeps its previous text, and only the label
		// swatch follows a new colour.
		if (focusOnValidate)
			super.setDisplayText (text);
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method accepts a {@link Color} object as its
	 * parameter.
	 * @param value The <code>Color</code> for this editor.
	 * @throws ClassCastException If <code>value</code> is not a
	 * <code>Color</code>.
	 */
	public void setValue (Object value) {
		label.setBackground ((Color) value);
		setDisplayText (UiUtils.toHexString ((Color) value));
	}
	/**
	 * {@inheritDoc}
	 * This (overloaded) method returns a {@link Color} object.
	 */
	public Object getValue () {
		// The label's current background is passed as the second argument; setValue below then
		// brings the label and the text back into line with the result.
		Color color = UiUtils.parseColor (getTextValue (), label.getBackground ());
		setValue (color);
		return color;
	}
	/**
	 * Shows a dialog that allows the user to select a color.
	 */
	protected void browse () {
		// The chooser opens on the colour the label currently shows.
		JColorChooser colorChooser = new JColorChooser (label.getBackground ());
		JDialog d = JColorChooser.createDialog (
			this, dialogTitle (), true,
			colorChooser,
			new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					// Only OK reaches this listener; Cancel has a null listener, so the colour
					// stays as it was.
					setValue (colorChooser.getColor ());
				}
			},
			null  // Cancel
		);
		// The dialog is modal, so this blocks until it closes; editing is then stopped after the
		// events already queued.
		d.show ();
		stopEditingLater ();
	}
/*======================================================*
 * Internal methods.
 *======================================================*/
	/**
	 * Builds the title of the color dialog from the property's label.
	 * @return The dialog title.
	 */
	private String dialogTitle () {
		StringBuffer buf = new StringBuffer ();
		buf.append ("Select");
		// Example: the label "line color" gives "Select Line Color", and "border" gives "Select
		// Border Color".
		Vector tokens = StringUtils.splitOnCharTrimmed (property.getLabel(), ' ');
		String token;
		for (Enumeration it = tokens.elements(); it.hasMoreElements(); ) {
			token = (String) it.nextElement ();
			buf.append (' ');
			// Each token must be non-empty, since its first character is read.
			buf.append (Character.toUpperCase (token.charAt (0)));
			buf.append (token.substring (1));
		}
		token = "Color";
		// An empty label gives just "Select Color"; a label already ending in "color", in any
		// case, gets no second "Color".
		if (tokens.isEmpty () || !((String) tokens.lastElement()).equalsIgnoreCase (token))
			buf.append (' ').append (token);
		return buf.toString ();
	}
	/**
	 * Determines whether this editor can edit the given option.
	 * @param p The parameter to be edited.
	 * @param o The implementing option.
	 * @return <code>true</code> if the option's type is 8.
	 */
	protected boolean acceptsValue (ParamRow p, Option o) {
		return o.getType () == Option.TYPE_COLOR;
	}
	/**
	 * Extracts the value of the given option.
	 * @param p The <code>Property</code> to which this option is mapped.
	 * @param o The <code>Option</code> whose value is to be set in
	 * this editor.
	 * @return The option's effective value, or <code>null</code> if the
	 * option's type is not 8.
	 */
	protected Object extractValue (ParamRow p, Option o) {
		return (o.getType () == Option.TYPE_COLOR) ? o.getEffectiveValue () : null;
	}

}
