package com.syrenix.inspector;

import java.util.EventListener;

/**
 * Receives property events from Frame2; the newest listener is notified first.
 */
public interface PropertyListener extends EventListener {

   void propertyEdited(EditorEvent event);
   void propertyReset(EditorEvent event);
   void propertySelected(EditorEvent event);
}
