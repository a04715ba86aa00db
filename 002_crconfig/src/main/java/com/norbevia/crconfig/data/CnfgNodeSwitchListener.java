package com.norbevia.crconfig.data;

import java.util.EventListener;

/**
 * Listener interface for node switch events
 *
 * <p>
 * Implementation restrictions:
 * <ul>
 * <li>None</ul>
 *
 */
public interface CnfgNodeSwitchListener extends EventListener 
{
	/**
	 * Node switch event occurred
	 * 
	 * @param e
	 */
	void nodeSwitch(CnfgNodeSwitchEvent e);
}
