/*
 * Callback for value changes; DataManager implements it to keep its dirty flags.
 */
package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for ValueChanged events
 */
public interface CnfgValueChangedListener extends EventListener 
{
	void valueChanged(CnfgValueChangedEvent e);
}
