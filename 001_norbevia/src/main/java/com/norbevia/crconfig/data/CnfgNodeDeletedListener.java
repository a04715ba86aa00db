/*
 * Callback for deleted nodes; DataManager implements it to mark the configuration dirty.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for NodeDeleted events
 */
public interface CnfgNodeDeletedListener extends EventListener 
{
	void nodeDeleted(CnfgNodeDeletedEvent e);
}
