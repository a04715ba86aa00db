/*
 * Saves WebSphere trace and activity log settings by passing the entry to RsvpUtil.rsvpSave with a
 * stylesheet. The entry's enabled flag chooses the enable or the disable stylesheet. load and
 * reset do nothing.
 */
package com.norbevia.logcon.ps;

import com.norbevia.logcon.ps.rsvp.RsvpUtil;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

public class WebsphereElementPS extends LogElementPS {
	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#load(com.norbevia.logcon.sl.LogElement)
	 */
	public void load(LogElement element) throws Exception {}

	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#reset(com.norbevia.logcon.sl.LogElement)
	 */
	public void reset(LogElement oElement) throws Exception {}

	/* (non-Javadoc)
	 * @see com.norbevia.logcon.sl.LogElementPS#save(com.norbevia.logcon.sl.LogElement)
	 */
	public void save(LogElement oElement) throws Exception {
		// The match is on the filename suffix: ".../trace.log" selects a trace stylesheet and
		// ".../activity.log" selects an activity stylesheet. Any other file is left unsaved.
		if (oElement.getLogFilename().endsWith("trace.log")) {
			RsvpUtil.rsvpSave(oElement, (oElement.isEnabled() ? "/com/norbevia/logcon/ps/WebsphereTraceEnable.xsl" : "/com/norbevia/logcon/ps/WebsphereTraceDisable.xsl"));
		} else if (oElement.getLogFilename().endsWith("activity.log")) {
			RsvpUtil.rsvpSave(oElement, (oElement.isEnabled() ? "/com/norbevia/logcon/ps/WebsphereActivityEnable.xsl" : "/com/norbevia/logcon/ps/WebsphereActivityDisable.xsl"));
		}
	}
}
