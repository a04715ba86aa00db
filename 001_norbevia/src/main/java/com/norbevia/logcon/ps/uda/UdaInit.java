/*
 * Ties a log element to the TRACE_LAYER_COMMON variable through UdaUtil, using 0X004 as the value
 * that enables it; the element is supported only on Windows.
 */
package com.norbevia.logcon.ps.uda;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;
import com.norbevia.logcon.sl.ResourceUtil;

public class UdaInit extends LogElementPS
{
	private static final String ENV_LAYER_NAME = "TRACE_LAYER_COMMON";
	/**
	 * load compares against this exact string, and save writes it back.
	 */
	private static final String ENV_LAYER_VALUE = "0X004";

	public void load( LogElement oLogElement )
	{
		UdaUtil.load( oLogElement, ENV_LAYER_NAME, ENV_LAYER_VALUE );
	}

	public void save( LogElement oLogElement ) throws Exception
	{
		UdaUtil.save( oLogElement, ENV_LAYER_NAME, ENV_LAYER_VALUE );
	}

	public void reset( LogElement oLogElement )
	{
		UdaUtil.reset( oLogElement );
	}

	public boolean isSupported()
	{
		return ResourceUtil.isWindowsOS();
	}
}
