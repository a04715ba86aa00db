package com.norbevia.logcon.ps.gwy;

/**
 * Represents the persistence layer for the 
 * gateway's log config.
 */

public class GwyIsapi extends com.norbevia.logcon.sl.LogElementPS 
{
    /**
     * ISAPI config string
     */
    private static final String CONFIG = "gwISAPILoggingConfig";

	/**
	 * A default (empty) constructor.
	 */
	public GwyIsapi()
	{
	}
	
	/**
	 * Reads the first line starting with the ISAPI key from the element's config file; if there is
	 * no match, the element stays disabled.
	 */
	public void load(com.norbevia.logcon.sl.LogElement oLogElement)
	{
		GwyUtil.gwyLoad(oLogElement, CONFIG);
	}
	
	public void save (com.norbevia.logcon.sl.LogElement oLogElement)
	{
		// The saved line names "GWSiMTLogger" as its implementation, but load only reads back the
		// file name and level.
		GwyUtil.gwySave(oLogElement, GwyIsapi.CONFIG, "GWSiMTLogger");
	}
	
	public void reset (com.norbevia.logcon.sl.LogElement oLogElement)
	{
		GwyUtil.gwyReset(oLogElement, GwyIsapi.CONFIG);
	}	
	
}
