package com.norbevia.logcon.ps.rsvp;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

// <p>
// RsvpQF
// </p>
// <p>
// Description: The LogElementPS class for QF configuration. QF tracing can be
// configured through the rsvpproperties.xml or warpproperties.xml files. This
// class handles the loading and saving of
// configuration settings using these files.
// </p>
public class RsvpQF extends LogElementPS
{
  // The property string used for QF tracing.
  private static final String PROPERTY = "TraceQFCommand";

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#load(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void load(final LogElement oLogElement)
  {
    // The TraceQFCommand value is a log file name. Finding it with a value enables the element and
    // sets its log file.
    RsvpUtil.rsvpLoad(oLogElement, PROPERTY, true);
  }

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#save(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void save(final LogElement oLogElement)
  {
    // One stylesheet pair serves every install here, so there is no isNorbevia8 branch.
    RsvpUtil.rsvpSave(oLogElement, (oLogElement.isEnabled())
        ? "/com/norbevia/logcon/ps/rsvp/RsvpQFEnable.xsl"
        : "/com/norbevia/logcon/ps/rsvp/RsvpQFDisable.xsl");
  }

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#reset(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void reset(final LogElement oLogElement)
  {
    // Reset reads the bundled default file instead of the configured one.
    RsvpUtil.rsvpReset(oLogElement, PROPERTY, true);
  }
}
