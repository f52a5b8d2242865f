package com.syrenix.inspector;

import java.util.EventListener;

/**
 * Receives property events from PropertyTable; the newest listener is notified first.
 */
public interface EditorCallbacks extends EventListener {

   void edited(PropertyEvent event);
   void selected(PropertyEvent event);
   void focused(PropertyEvent event);
}
