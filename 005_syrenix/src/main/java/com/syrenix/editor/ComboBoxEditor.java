package com.syrenix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;

/**
 * Provides a combo-box for list-based properties.
 * 
 * <p><b>Non-Edit Combo-Boxes</b></p>
 * For values that are list-based, non-editable values like enums, booleans
 * or string selections from a specific set of choices, use this class.
 * Combo-box based editor classes may be implemented by deriving from
 * this class and overriding the {@link #setValue} and {@link #getValue}
 * methods appropriately.
 * 
 * <p><b>Editable Combo-Boxes</b></p>
 * For list-based values which are editable and may allow for entry of new text
 * other than just those items defined in the list, use special version of
 * this class which can be obtained by calling
 * {@link #initializeEditable}.  Derived classes should override the setValue, getValue,
 * acceptsValue, extractValue and setProperty methods typically when using the editable-version
 * of this class.
 * 
 * @see #setProperty
 * @see #acceptsValue
 * @see #extractValue
 * @see #setValue
 * @see #getValue
 * @see #initializeEditable
 */
public abstract class ComboBoxEditor extends AbstractEditor
	implements KeyListener, ActionListener
{
	/** The combo-box component. */
	protected JComboBox comboBox;
	/** The component displaying edits. */
	protected JTextField editorField = null;
	/** Background color to use when enabled. */
	private Color enabledBackground;
	/** Background color to use when disabled. */
	private Color disabledBackground;
	/** Whether this is editable. */
	protected boolean editable = false;
	/** Whether to commit edits as soon as action is observed. */
	protected boolean commitOnAction = true;

	
	/** Initializes the combo-box editor. */
	@Override
	public void initialize(EditorPanel panel) {
		super.initialize(panel);

		//create the combo-box component
		comboBox = new JComboBox();
		UiUtils.makePlainFont(comboBox);
		// This client property sets how the Swing combo-box UI handles arrow-key navigation.
		comboBox.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
		comboBox.addActionListener(this);
		//listen for keys
		comboBox.addKeyListener(this);
		
		// In the non-editable form, the combo box itself receives keyboard focus.
		bindComponent(comboBox);
		//add the combo-box to the editor
		add(comboBox, BorderLayout.CENTER);
	}

	/**
	 * An alternate version of initialize() to create an editable list.
	 * Consider overriding the methods described above to correctly setup
	 * the derived class.
	 * @see #setProperty
	 * @see #acceptsValue
	 * @see #extractValue
	 * @see #setValue
	 * @see #getValue
	 */
	protected void initializeEditable(EditorPanel panel) {
		// This is used instead of initialize, not after it; it builds its own combo box on top of
		// the base initialization.
		super.initialize(panel);
		editable = true;
		//create the combo-box component
		comboBox = new JComboBox();
		UiUtils.makePlainFont(comboBox);
		comboBox.addActionListener(this);
		comboBox.addKeyListener(this);
		comboBox.setEditable(true);
		// The editable combo box's editor component is assumed to be a JTextField, as with the
		// standard Swing editor.
		editorField = (JTextField)comboBox.getEditor().getEditorComponent();
		editorField.addKeyListener(this);
		// The colours are captured only in the editable form; setEnabled reads them only when
		// editorField exists.
		enabledBackground = editorField.getBackground();
		disabledBackground = comboBox.getBackground();
		
		// Keyboard focus goes to the text portion rather than the combo box.
		bindComponent(editorField);
		//add the combo-box to the editor
		add(comboBox, BorderLayout.CENTER);
	}
	
	/** Sets the property whose value will be edited. */
	@Override
	public void setProperty(Property property) {
		super.setProperty(property);
		// This re-arms commit-on-action, so the first selection on a newly set property commits.
		commitOnAction = true;
	}
	
	//===>   ComboBoxEditor Operations   <===
	
	/** Sets non-editable combo-box items, consisting of objects. */
	protected void setItems(Object[] items) {
		// Each setter replaces all existing items rather than appending.
		comboBox.removeAllItems();
		for (int i = 0; i < items.length; i++)
			comboBox.addItem(items[i]);
	}
	/** Sets non-editable combo-box items, consisting of integers. */
	protected void setIntItems(int[] items) {
		comboBox.removeAllItems();
		for (int i = 0; i < items.length; i++)
			comboBox.addItem(ArrayUtil.boxInt(items[i]));
	}
	/** Sets non-editable combo-box items, consisting of enumeration values. */
	protected void setEnumItems(Enumeration values) {
		comboBox.removeAllItems();
		while (values.hasMoreElements())
			comboBox.addItem(values.nextElement());
	}
	/** Sets non-editable combo-box items, consisting of iterated values. */
	protected void setIteratorItems(Iterator values) {
		comboBox.removeAllItems();
		while (values.hasNext())
			comboBox.addItem(values.next());
	}
	/** Sets non-editable combo-box items, consisting of vector tietms. */
	protected void setVectorItems(Vector values) {
		comboBox.removeAllItems();
		Enumeration items = values.elements();
		while (items.hasMoreElements())
			comboBox.addItem(items.nextElement());
	}
	
	/** Switches the editor to edit mode. */
	@Override
	void enterEditMode(boolean asAction) {
		//show a thin border in the background color
		setBorder(BorderFactory.createLineBorder(getBackground()));
	}
	
	/** Redisplays the combo-box label, if needed. */
	@Override
	void enterDisplayMode(boolean focused) {
		// The display background is forced to white whatever the enabled state.
		setBackground(Color.white);
		if (focused)
			setBorder(editor.focusBorder);
		else
			setBorder(BorderFactory.createLineBorder(getBackground()));
	}
	
	/** Sets whether the list editor is enabled. */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the editable form's text field changes background; the non-editable combo box
		// relies on its own disabled look.
		comboBox.setEnabled(enabled);
		if (editorField != null)
			editorField.setBackground(enabled ? enabledBackground : disabledBackground);
	}

	//===>   KeyListener Implementation   <===
	/** Receives key presses. */
	public void keyPressed(KeyEvent e) {
		//disable combo-box action until loses focus
		commitOnAction = false;
		
		// Any key press suppresses the next action commit, so arrow keys can move the selection
		// without committing each step. Enter and Escape end the edit explicitly.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				//cancel editing
				cancelEditing();
				break;
			case KeyEvent.VK_ENTER:
				//commit to edits, if valid
				stopEditing();
				break;
			// Space only closes an open popup; it never opens one here.
			case KeyEvent.VK_SPACE:
				//close the dropdown if it is open
				if (comboBox.isPopupVisible())
					stopEditingLater();
				break;
		}
	}
	
	/** Not used. */
	public void keyTyped(KeyEvent e) {
	}
	
	/** Not used. */
	public void keyReleased(KeyEvent e) {
	}
	
	//===>   ActionListener Implementation   <===
	
	/** Is called by the combo-box after the selected item is changed. */
	public void actionPerformed(ActionEvent e) {
		// A mouse selection commits immediately. An action that follows a key press is skipped
		// once, and then the flag is re-armed.
		if (commitOnAction)
			stopEditing();
		commitOnAction = true;
	}

	//===>   Handling Focus   <===
	
	@Override
	public void focusGained(FocusEvent e) {
		// Temporary focus changes and editable combo boxes are ignored. If the panel is not
		// editing yet, focus goes back to the panel instead of opening the popup.
		if (!e.isTemporary() && !editable)
			if (editor.isEditing()) {
				//automatically open the combo-box down when gains focus
				comboBox.setPopupVisible(true);
				//commit auto-edit when the edit in progress is on same component
				super.focusGained(e);
			} else
				//force editing
				editor.requestFocus();
	}
	
}
