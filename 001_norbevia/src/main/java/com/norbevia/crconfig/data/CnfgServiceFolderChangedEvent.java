/*
 * Event handed unchanged by DataManager.fireServiceFolderChanged to every service folder listener.
 */
package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 */
public class CnfgServiceFolderChangedEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgServiceFolderChangedEvent(Object source)
	{
		super(source);
	}
}
