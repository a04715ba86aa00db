/*
 * Callback for renamed nodes; DataManager and the navigation label both implement it.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for NodeRenamed events
 */
public interface CnfgNodeRenamedListener extends EventListener 
{
	void nodeRenamed(CnfgNodeRenamedEvent e);
}
