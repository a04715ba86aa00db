/*
 * Callback for service folder changes, called once per registration, duplicates included.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for ServiceFolderChanged events
 */
public interface CnfgServiceFolderChangedListener extends EventListener 
{
	void serviceFolderChanged(CnfgServiceFolderChangedEvent e);
}
