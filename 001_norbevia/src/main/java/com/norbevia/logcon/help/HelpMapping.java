/*
 * Holds a help topic's tree label, which toString returns for the JTree, and the classpath
 * resource path that HelpFrame loads for that topic.
 */
package com.norbevia.logcon.help;

public class HelpMapping
{
	private String oName;
	private String oUrlString;

	public HelpMapping(String oName, String oUrlString)
	{
		this.oName = oName;
		this.oUrlString = oUrlString;
	}

	public String getUrlString()
	{
		return oUrlString;
	}

	public String toString()
	{
		return oName;
	}
}
