/*
 * Event whose source is the selected folder, possibly null, built by
 * DataManager.setCurrentSelection.
 */
package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 */
public class CnfgSelectionEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgSelectionEvent(Object source)
	{
		super(source);
	}
}
