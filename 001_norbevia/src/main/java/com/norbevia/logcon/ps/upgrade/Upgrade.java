/*
 * Keeps its log element enabled at all times: load and reset both set it enabled, and save writes
 * nothing.
 */
package com.norbevia.logcon.ps.upgrade;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

public class Upgrade extends LogElementPS
{
	public void load( LogElement oLogElement )
	{
		reset( oLogElement );
	}

	public void reset( LogElement oLogElement )
	{
		oLogElement.setEnabled( true );
	}

	public void save( LogElement oLogElement ) throws Exception
	{
		// nothing
	}
}
