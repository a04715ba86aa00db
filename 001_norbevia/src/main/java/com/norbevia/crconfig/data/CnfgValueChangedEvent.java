/*
 * Event for a changed value; DataManager reads its source as the changed data object.
 */
package com.norbevia.crconfig.data;

import java.util.EventObject;

/**
 * Custom event
 */
public class CnfgValueChangedEvent extends EventObject
{
	/**
	 * Constructor
	 */
	public CnfgValueChangedEvent(Object source)
	{
		super(source);
	}
}
