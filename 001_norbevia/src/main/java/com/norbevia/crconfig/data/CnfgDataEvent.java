/*
 * Event whose source is the root of the folder tree, sent by DataManager when a configuration is
 * loaded.
 */
package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 */
public class CnfgDataEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgDataEvent(Object source)
	{
		super(source);
	}
}
