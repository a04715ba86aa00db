package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.ICCLConfiguration;

/**
 * A test provider named by a test action of the configuration specification. It is initialized
 * on the startup configuration, gives the tasks of the test, and is terminated after the run.
 */
public interface ICnfgTest
{
	public boolean initialize(ICCLConfiguration cfgapi, ICnfgFeedback feedback);

	public ICnfgTask[] getTasks(String location, ICnfgFeedback feedback);

	public void terminate(ICnfgFeedback feedback);
}
