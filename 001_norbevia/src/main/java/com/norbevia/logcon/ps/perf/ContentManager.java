/*
 * Links the Content Manager performance switch to the perf config file: load and reset enable the
 * element only if a category named CATEGORY_NAME exists, and save rewrites the file with a
 * stylesheet.
 */
package com.norbevia.logcon.ps.perf;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * This class provides the perf property setter for the Content Manager.
 *
 */
public class ContentManager extends LogElementPS
{
    private static final String CATEGORY_NAME = "Perf.CAM.AAA"; //$NON-NLS-1$
    
    public void load( LogElement oLogElement )
    {
        PerfUtil.perfLoad( oLogElement, CATEGORY_NAME );
    }
    
    public void save( LogElement oLogElement )
    {
        // The stylesheet follows the current flag, and perfSave deletes the file once no category
        // starting with "Perf." remains.
        PerfUtil.perfSave( oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/perf/PerfContentManagerEnable.xsl" : "/com/norbevia/logcon/ps/perf/PerfContentManagerDisable.xsl" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void reset( LogElement oLogElement )
    {
        PerfUtil.perfReset( oLogElement, CATEGORY_NAME );
    }
}
