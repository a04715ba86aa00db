/*
 * Ties the spec-writing switch to the qrsvp properties file: load and reset look for a structure
 * whose property child reads PROPERTY, and save applies a stylesheet chosen by the element's flag.
 */
package com.norbevia.logcon.ps.qrsvp;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

/**
 * This class provides the qrsvp property setter for Reporting.
 *
 */
public class QrsvpSpec extends LogElementPS
{
    private static final String PROPERTY = "WriteSpecsToFiles"; //$NON-NLS-1$
    
    public void load( LogElement oLogElement )
    {
        // The element is enabled only when the matching value child is exactly "1", and a missing
        // file or entry leaves it disabled.
        QrsvpUtil.qrsvpLoad( oLogElement, PROPERTY );
    }
    
    public void save( LogElement oLogElement )
    {
        QrsvpUtil.qrsvpSave( oLogElement, oLogElement.isEnabled() ? "/com/norbevia/logcon/ps/qrsvp/QrsvpSpecEnable.xsl" : "/com/norbevia/logcon/ps/qrsvp/QrsvpSpecDisable.xsl" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void reset( LogElement oLogElement )
    {
        QrsvpUtil.qrsvpReset( oLogElement, PROPERTY );
    }
}
