/*
 * Callback for inserted nodes; DataManager implements it to mark the configuration dirty.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for NodeInserted events
 */
public interface CnfgNodeInsertedListener extends EventListener 
{
	void nodeInserted(CnfgNodeInsertedEvent e);
}
