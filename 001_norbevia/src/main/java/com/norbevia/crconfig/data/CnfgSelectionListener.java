/*
 * Callback run, in registration order, for each new folder selection.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for Selection events
 */
public interface CnfgSelectionListener extends EventListener 
{
	void selectionChanged(CnfgSelectionEvent e);
}
