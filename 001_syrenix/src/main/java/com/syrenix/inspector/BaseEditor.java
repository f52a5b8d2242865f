package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Base class for the inspector's cell editors and renderers. The panel wraps a main editing component and notifies
 * cell editor listeners when editing stops or is canceled.
 */
public abstract class BaseEditor extends JPanel implements RowEditor, FocusListener {
    protected PropertyTable context;                   //!< Main context object. Subclasses may need to call its methods.
    protected boolean editable;                 //!< Flag if the editor is editable.
    private JComponent component;               //!< Main editing component.
    private ArrayList listeners;                //!< Cell editor listeners.
    private ChangeEvent changeEvent;            //!< Reusable event sent to listeners.
    private boolean editing;                    //!< Flag set when the component gained focus.

    /**
     * Creates the listener list and a new ChangeEvent with this editor as source. Sets the editable flag to false.
     */
    public BaseEditor() {
        super(new BorderLayout());
        this.editable = false;
        this.component = null;
        listeners = new ArrayList();
        // One event object is reused for every notification, so listeners should not keep it.
        changeEvent = new ChangeEvent(this);
    }

    /**
     * If subclasses override, call this method on top of the overriden.
     */
    public void setContext(PropertyTable context) {
        this.context = context;
    }

    /**
     * Marks the editor as editable or not.
     */
    void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Registers the main component of the editor. It is used as focus listener source and receives the
     * requested focus.
     */
    protected void bindComponent(JComponent component) {
        this.component = component;
        component.addFocusListener(this);
        // Tab from the component goes back to the context table. The context must be set before
        // this is called.
        component.setNextFocusableComponent(context);
    }

    /**
     * Delegates the request to the main component.
     */
    public void requestFocus() {
        if (component != null) component.requestFocus();
    }

    /**
     * If the gain is not temporary mark the state that the user is editing the cell.
     */
    public void focusGained(FocusEvent ev) {
        // Temporary gains, such as a popup or a window switch, do not start an edit.
        if (!ev.isTemporary()) editing = true;
    }

    /**
     * Stops the editing when the focus is lost permanently after it was gained.
     */
    public void focusLost(FocusEvent ev) {
        // A permanent loss before any gain does nothing. After a gain, every permanent loss stops
        // editing until onPropertyBound resets the flag.
        if (!ev.isTemporary() && editing) fireEditingStopped();
    }

    /**
     * Make the root pane cycle root as well.
     */
    public boolean isFocusCycleRoot() {
        return true;
    }

    /**
     * Allow the editor to handle the focus cycle internally.
     */
    public boolean isManagingFocus() {
        return true;
    }

    /**
     * Calls onPrepare() and returns this component.
     *
     * @param focusLost  Flag passed to onPrepare().
     */
     Component prepareComponent(boolean focusLost) {
        onPrepare(focusLost);
        return this;
    }

    /**
     * Calls onPrepareEditing() and returns this component.
     *
     * @param focusLost  Flag passed to onPrepareEditing().
     * @return This panel.
     */
    public Component getRendererComponent(boolean focusLost) {
        onPrepareEditing(focusLost);
        return this;
    }

    /**
     * Called by prepareComponent(). Nothing is done here by default.
     */
    void onPrepare(boolean focusLost) {}

    /**
     * Called by getRendererComponent(). Nothing is done here by default.
     */
    void onPrepareEditing(boolean focusLost) {}

    /**
     * Ensures that the current editor state is reset. All subclasses should call this method before configuring
     * their components and state to a new property row.
     *
     * @param row Property row to bind.
     */
    public void onPropertyBound(InspectorRow row) {
        // Without this reset, a focus loss left over from the previous row would stop editing of
        // the new one.
        editing = false;
    }

    public abstract void setValue(Object value);

    public abstract Object getValue();

    /**
     * Enables or disables the main editor component.
     */
    public void setEnabled(boolean enabled) {
        if (component != null) component.setEnabled(enabled);
    }

    /**
     * Always true here.
     */
    protected boolean isAutoFocus() { return true; }

    void addEditorListener(CellEditorListener l) {
        listeners.add(l);
    }

    void removeEditorListener(CellEditorListener l) {
        if (listeners != null) listeners.remove(l);
    }

    /**
     * Notifies the listeners that editing was canceled, if the context table is editing.
     */
    protected void fireEditingCanceled() {
        if (context.isEditing()) {
            // Goes from last to first, so later listeners hear first. A listener that removes
            // itself does not shift the ones still waiting.
            int i = listeners.size();
            while (--i >= 0)
                ((CellEditorListener) listeners.get(i)).editingCanceled(changeEvent);
        }
    }

    /**
     * Notifies the listeners that editing stopped, if the context table is editing.
     */
    protected void fireEditingStopped() {
        // Nothing is sent when the table is not editing.
        if (context.isEditing()) {
            int i = listeners.size();
            while (--i >= 0)
                ((CellEditorListener) listeners.get(i)).editingStopped(changeEvent);
        }
    }

    /**
     * Calls fireEditingStopped() later on the event dispatch thread.
     */
    protected void stopEditingLater() {
        // Deferred so the event being handled, such as a dialog closing, finishes before editing
        // stops.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                fireEditingStopped();
            }
        });
    }

    /**
     * Validates the tree and, when editable, requests focus for the main component (for a combo box only while its
     * popup is hidden).
     */
    public void validate() {
        synchronized (getTreeLock()) {
            // Lays out the children under the tree lock, as Container.validate does.
            validateTree();
        }
        if (editable && component != null) {
            if (component instanceof JComboBox) {
                JComboBox cb = (JComboBox) component;
                // Focus is left alone while the popup is showing.
                if (!cb.isPopupVisible()) cb.requestFocus();
            }
            else component.requestFocus();
        }
    }
}
