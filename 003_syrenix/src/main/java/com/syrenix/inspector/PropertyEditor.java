package com.syrenix.inspector;

import com.syrenix.option.Option;

import java.awt.BorderLayout;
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
 * The base editor of property cells of the Value column.
 */
public abstract class PropertyEditor extends JPanel implements PropertyRenderer, FocusListener {

    /**
     * The PropertyInspector that owns the editor.
     * @see #initialize(PropertyInspector)
     */
    protected PropertyInspector inspector;
    
    /**
     * The flag indicating there is a pending focus request, served in
     * {@link #validate()}.
     */
    protected boolean focusPending = false;
    
    /**
     * The actual editor component within this panel.
     */
    private JComponent editorComponent = null;
    
    /**
     * The list of listeners interested in editing events.
     */
    private ArrayList cellEditorListeners = new ArrayList();
    
    /**
     * The event fired to the cell editor listeners.
     */
    private ChangeEvent changeEvent = new ChangeEvent(this);
 
    /**
     * The row being edited.
     */
    protected Property property;

    /**
     * Whether the editor component has gained a permanent focus since the
     * row was bound.
     */
    private boolean gainedFocus;

    /**
     * Creates the PropertyEditor.
     */
    public PropertyEditor() {
        // BorderLayout lets subclasses place their editor component at CENTER.
        super(new BorderLayout());
    }

    /**
     * Stores the inspector that owns the editor.
     */
    public void initialize(PropertyInspector inspector) {
        this.inspector = inspector;
    }

    /**
     * Attaches the editor, used as a renderer, to the inspector that owns it.
     */
    public void attachTable(PropertyInspector inspector) {
        initialize(inspector);
    }

    /**
     * Specifies if the editor should capture the focus on the next validation.
     */
    void setFocusPending(boolean b) {
        focusPending = b;
    }
     
    /**
     * Sets the actual editor component and listens to its focus events.
     */
    protected void setEditorComponent(JComponent component) {
        editorComponent = component;
        component.addFocusListener(this);
        // Traversing forward out of the editor component returns focus to the inspector.
        component.setNextFocusableComponent(inspector);
    }
    
    /**
     * Transfers the focus to the actual editor component.
     */
    public void requestFocus() {
        // Without an editor component the request is dropped, and the panel itself never takes
        // focus.
        if (editorComponent != null)
            editorComponent.requestFocus();
    }

    public void focusGained(FocusEvent evt) {
        // Temporary gains, as from a popup or window switch, do not count, so only a real gain
        // lets focusLost stop editing.
        if (!evt.isTemporary())
            gainedFocus = true;
    }
    
    /**
     * Stops editing when a permanently gained focus is permanently lost.
     */
    public void focusLost(FocusEvent evt) {
        // Editing stops only after a permanent gain since the last bindRow, so losing focus that
        // was never really held commits nothing.
        if (!evt.isTemporary())
            if (gainedFocus)
                fireEditingStopped();
    }

    /**
     * Together with isManagingFocus, keeps keyboard traversal within this panel's own components.
     */
    public boolean isFocusCycleRoot() {
        return true;
    }

    public boolean isManagingFocus() {
        return true;
    }
 
    /**
     * Both methods return the panel itself and differ only in which border hook runs.
     */
    JComponent configureInternal(boolean active) {
        applyActiveBorder(active);
        return this;
    }
    
    public JComponent createComponent(boolean active) {
        applyBorder(active);
        return this; 
    }

    /**
     * Applies the border for the active row, if needed.
     */
    void applyActiveBorder(boolean active) {
    }

    /**
     * Applies the border for active/inactive cells, if needed.
     */
    void applyBorder(boolean active) {
    }
    
    /**
     * Binds the row to be edited.
     */
    public void bindRow(Property property) {
        this.property = property;
        // Reset so focus gained on the previous row cannot cause this row's edit to stop.
        gainedFocus = false;
    }

    /**
     * Sets and displays the value.
     */
    public abstract void setValue(Object value);
    
    /**
     * Retrieves the value.
     */
    public abstract Object getValue();
    
    /**
     * Enables or disables the editor component.
     */
    public void setEnabled(boolean enabled) {
        if (editorComponent != null)
            editorComponent.setEnabled(enabled);
    }

    protected boolean isEditable() {
        return true;
    }

    void addCellEditorListener(CellEditorListener l) {
        cellEditorListeners.add(l);
    }

    void removeCellEditorListener(CellEditorListener l) {
        if (this.cellEditorListeners != null)
            this.cellEditorListeners.remove(l);
    }

    /**
     * Notifies the listeners, last added first, that editing was canceled,
     * if the inspector is editing.
     */
    protected void fireEditingCanceled() {
        // Nothing is sent outside an editing session. Some editors fire from setValue, which also
        // runs when the editor only renders a cell.
        if (!inspector.isEditing())
            return;
        // Walking backward lets a listener remove itself during notification without another being
        // skipped.
        for (int i = cellEditorListeners.size() - 1; i >= 0; i--)
            ((CellEditorListener) this.cellEditorListeners.get(i))
                    .editingCanceled(changeEvent);
    }

    /**
     * Notifies the listeners, last added first, that editing was stopped,
     * if the inspector is editing.
     */
    protected void fireEditingStopped() {
        if (!inspector.isEditing())
            return;
        for (int i = cellEditorListeners.size() - 1; i >= 0; i--)
            ((CellEditorListener) this.cellEditorListeners.get(i))
                    .editingStopped(changeEvent);
    }

    /**
     * Stops editing later on the event dispatch thread.
     */
    protected void fireEditingStoppedLater() {
        // Runs after the events already queued have been handled.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                PropertyEditor.this.fireEditingStopped();
            }
        });
    }

    /**
     * Validates the panel and then serves a pending focus request.
     */
    public void validate() {
        synchronized (getTreeLock()) {
            validateTree(); 
        }
        // The request comes after layout so the component has its bounds. focusPending is not
        // cleared here, so each validate repeats it until setFocusPending(false).
        if (focusPending && editorComponent != null) {
            if (editorComponent instanceof JComboBox) {
                // do not disturb an open popup
                JComboBox comboBox = (JComboBox) editorComponent;
                if (!comboBox.isPopupVisible())
                    comboBox.requestFocus();
            } else
                editorComponent.requestFocus();
        }
    }

    /**
     * Returns <code>true</code> if the option's input can be processed by
     * the editor.
     */
    protected boolean acceptsInput(Property property, Option option) {
        // By default accepts an option only when its type matches the property's.
        return (property.sameType(option));
    }

    /**
     * Extracts and converts proposed replacement input for this property.
     */
    protected Object parseInput(Property property, Option option) {
        return property.getValueFor(option);
    }

}
