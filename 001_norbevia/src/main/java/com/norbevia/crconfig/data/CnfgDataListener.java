/*
 * Callback for views that must rebuild after DataManager loads a configuration.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for Data events
 */
public interface CnfgDataListener extends EventListener 
{
	void dataLoaded(CnfgDataEvent e);
}
