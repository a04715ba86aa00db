/*
 * Reporting uses the same scheme: load reads the user's perf config file, reset reads the bundled
 * default, and each enables the element only when a category named CATEGORY_NAME is found.
 */
package com.norbevia.logcon.ps.perf;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * This class provides the perf property setter for Reporting.
 *
 */
public class Report extends LogElementPS
{
    private static final String CATEGORY_NAME = "Perf.RSVP"; //$NON-NLS-1$
    
    public void load( LogElement oLogElement )
    {
        PerfUtil.perfLoad( oLogElement, CATEGORY_NAME );
    }
    
    public void save( LogElement oLogElement )
    {
        // A missing or unparsable config file is created from the default only when enabling.
        PerfUtil.perfSave( oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/perf/PerfReportEnable.xsl" : "/com/norbevia/logcon/ps/perf/PerfReportDisable.xsl" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void reset( LogElement oLogElement )
    {
        PerfUtil.perfReset( oLogElement, CATEGORY_NAME );
    }
}
