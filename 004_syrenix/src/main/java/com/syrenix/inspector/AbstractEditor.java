package com.syrenix.inspector;

import com.syrenix.option.settings.Option;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Base class for editing a property value.
 *
 */
public abstract class AbstractEditor
		extends JPanel
		implements CellComponent, FocusListener {
	/**
	 * Enclosing table.
	 */
	protected PropertyTable table;

	/**
	 * Set to <code>true</code> if focus is to be automatically granted
	 * to the edit component once it is validated.  Set via
	 * {@link #setFocusOnValidate(boolean)}.
	 */
	protected boolean focusOnValidate = false;

	/**
	 * The enclosed component that receives focus when this component
	 * wants to grant it to some sub-component.
	 */
	private JComponent component = null;

	/**
	 * Listener notification list.
	 */
	private java.util.ArrayList listeners = new java.util.ArrayList ();

	/**
	 * Event object passed to the listeners.
	 */
	private ChangeEvent changeEvent = new ChangeEvent (this);

	/**
	 * The property being edited.
	 */
	protected ParamRow property;

	/**
	 * Set to <code>true</code> when the edit component gains permanent
	 * focus after {@link #setProperty(ParamRow) setProperty} is called.
	 * Focus-loss events before that are disregarded.
	 */
	private boolean focusSeen;
	/**
	 * Default constructor.
	 */
	public AbstractEditor () {
		// BorderLayout lets subclasses add their single component at CENTER.
		super (new java.awt.BorderLayout ());
	}

	/**
	 * Identifies this component with its enclosing table.
	 * 
	 * @param table The property table.
	 */
	public void initEditor (PropertyTable table) {
		// Must run before any fire method, since those read table.isEditing.
		this.table = table;
	}

	/**
	 * Sets whether the edit component requests focus on validation.
	 * 
	 * @param focusOnValidate Sets whether this editor is to request focus
	 * on validation.
	 */
	void setFocusOnValidate (boolean focusOnValidate) {
		this.focusOnValidate = focusOnValidate;
	}

	/**
	 * Registers this object as a focus listener for the given component
	 * and makes it the component that receives focus.
	 * <p>
	 * The property table is registered as the next focusable component
	 * for the component passed as a parameter.
	 * 
	 * @param c The component to register.
	 */
	protected void setComponent (JComponent c) {
		component = c;
		// Focus events from c drive focusGained and focusLost, and so decide when editing stops.
		c.addFocusListener (this);
		// Tabbing out of the component goes back to the table rather than to a sibling.
		c.setNextFocusableComponent (table);
	}

	/**
	 * Grants focus to the registered component, if any.
	 */
	public void requestFocus () {
		if (component != null)
			component.requestFocus ();
	}

	/**
	 * Notes that the registered component gained permanent focus.
	 * 
	 * @param event The focus event.
	 */
	public void focusGained (FocusEvent event) {
		// Temporary gains, such as focus coming back from a popup, do not count.
		if (!event.isTemporary ()) focusSeen = true;
	}

	/**
	 * Stops editing when the registered component loses permanent focus
	 * after having gained it.
	 * 
	 * @param event The focus event.
	 */
	public void focusLost (FocusEvent event) {
		// A loss before any permanent gain, or a temporary loss such as an opened popup or dialog,
		// must not end the edit.
		if (event.isTemporary () || !focusSeen) return;
		fireEditingStopped ();
	}

	/**
	 * Indicates that this is a focus-cycle root.
	 * 
	 * @return Always returns <code>true</code>.
	 */
	public boolean isFocusCycleRoot () {
		// Keeps focus traversal inside this editor.
		return true;
	}

	/**
	 * Indicates that this component manages focus.
	 * 
	 * @return Always returns <code>true</code>.
	 */
	public boolean isManagingFocus () {
		return true;
	}

	/**
	 * Lets sub-classes adjust this component for the text field's
	 * visibility.  Returns <code>this</code> to simplify method-call
	 * chaining.
	 * 
	 * @param visible Should the text field be displayed.
	 * @return Always returns <code>this</code>.
	 */
	JComponent setTextFieldShown (boolean visible) {
		showTextField (visible);
		return (this);
	}

	/**
	 * Lets sub-classes adjust this component for the label's
	 * visibility.  Returns <code>this</code> to simplify method-call
	 * chaining.
	 * 
	 * @param visible Whether the label is visible.
	 * @return Always returns <code>this</code>.
	 */
	public JComponent setLabelShown (boolean visible) {
		showLabel (visible);
		return (this);
	}

	/**
	 * Allows sub-classes to process the visibility state of the text
	 * field.  Does nothing by default.
	 * 
	 * @param visible Whether the field is visible for editing.
	 */
	void showTextField (boolean visible) {
	}

	/**
	 * Allows sub-classes to process the visibility state of the label
	 * used during rendering.  Does nothing by default.
	 * 
	 * @param visible Whether the label is visible.
	 */
	void showLabel (boolean visible) {
	}

	/**
	 * Identifies the property being edited or rendered.
	 * 
	 * @param p The property being edited.
	 */
	public void setProperty (ParamRow p) {
		property = p;
		// Reset for each row, so a focus loss left over from the previous edit cannot stop the new
		// one.
		focusSeen = false;
	}

	/**
	 * Establishes the edited value.
	 * 
	 * @param value The value.
	 */
	public abstract void setValue (Object value);

	/**
	 * Returns the edited value.
	 * 
	 * @return The value.
	 */
	public abstract Object getValue ();

	/**
	 * Enables or disables the registered component, if any.
	 */
	public void setEnabled (boolean enabled) {
		// Only the registered component changes; the panel's own enabled state is left as it is.
		if (component != null) component.setEnabled (enabled);
	}

	/**
	 * Indicates whether the user is permitted to edit the current
	 * property value.
	 * 
	 * @return Always returns <code>true</code>.  Sub-classes can override.
	 */
	protected boolean isEditingAllowed () {
		return true;
	}

	/**
	 * Indicates whether the text the user has entered is acceptable,
	 * so that editing may stop.
	 * 
	 * @return Always returns <code>true</code>.  Sub-classes can override.
	 */
	protected boolean isInputValid () {
		return true;
	}

	//  CellEditor impl
	//
	//
	/**
	 * Adds a listener to the list that is notified when editing stops
	 * or is canceled.
	 * 
	 * @param listener the CellEditorListener
	 */
	void addEditorListener (CellEditorListener listener) {
		listeners.add (listener);
	}

	/**
	 * Removes the specified CellEditorListener.
	 * 
	 * @param listener the CellEditorListener
	 */
	void removeEditorListener (CellEditorListener listener) {
		if (listeners != null) {
			listeners.remove (listener);
		}
	}

	/**
	 * Notifies all registered listeners that editing has been canceled.
	 */
	protected void fireEditingCanceled () {
		if (table.isEditing ()) {
			// Walking the list backwards lets a listener remove itself during the callback without
			// others being skipped.
			for (int n = listeners.size (); --n >= 0;) {
				((CellEditorListener) listeners.get (n)).editingCanceled (changeEvent);
			}
		}
	}

	/**
	 * Notifies all registered listeners that editing has stopped.
	 */
	protected void fireEditingStopped () {
		// Does nothing unless the table is editing, so repeated calls after editing has ended are
		// harmless.
		if (table.isEditing ()) {
			for (int n = listeners.size (); --n >= 0;) {
				((CellEditorListener) listeners.get (n)).editingStopped (changeEvent);
			}
		}
	}

	/**
	 * Notifies the listeners that editing has stopped, later on the
	 * event dispatch thread.
	 */
	protected void stopEditingLater () {
		// Deferred so that events already queued, such as a dialog closing, are handled before
		// editing stops.
		java.awt.EventQueue.invokeLater (new Runnable () {
			public void run () {
				fireEditingStopped ();
			}
		});
	}

	/**
	 * Calls {@link #validateTree} then, if requested, calls
	 * <code>requestFocus</code> on the registered component.  A combo
	 * box with a visible popup is left alone.
	 */
	public void validate () {
		// validateTree needs the tree lock, as Container.validate holds it.
		synchronized (getTreeLock ()) {
			validateTree ();
		}
		if (focusOnValidate && component != null) {
			if (component instanceof JComboBox) {
				final JComboBox combo = (JComboBox) component;
				if (!combo.isPopupVisible ()) combo.requestFocus ();
			} else
				component.requestFocus ();
		}
	}

	/**
	 * Determines whether this editor can edit the given option.
	 * The default implementation tests for the same key as the
	 * property.
	 * 
	 * @param p The parameter to be edited.
	 * @param g The implementing option.
	 * @return <code>true</code> if the option can be edited.
	 */
	protected boolean acceptsValue (ParamRow p, Option g) {
		return p.sameKeyAs (g);
	}

	/**
	 * Extracts the value of the given option.  The default
	 * implementation extracts using a method defined in
	 * {@link ParamRow ParamRow}.
	 * 
	 * @param p The <code>Property</code> to which this option is mapped.
	 * @param g The <code>Option</code> whose value is to be set in
	 * this editor.
	 * @return An <code>Object</code> value extracted from the option.
	 */
	protected Object extractValue (ParamRow p,
								   Option g) {
		return p.getMatchingValue (g);
	}

}
