package com.norbevia.logcon.ps.rsvp;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;
import com.norbevia.logcon.sl.ResourceUtil;

// <p>
// RsvpPrint
// </p>
// <p>
// Description: The LogElementPS class for Print configuration. Print tracing
// can be configured through the rsvpproperties.xml or warpproperties.xml files.
// This class handles the loading and saving of
// configuration settings using these files.
// </p>
public class RsvpPrint extends LogElementPS
{
  // The property string used for print tracing.
  private static final String PROPERTY = "TracePrintProcess";

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#load(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void load(final LogElement oLogElement)
  {
    // The TracePrintProcess value is a log file name. Finding it with a value enables the element
    // and sets its log file.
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
    // Norbevia 8 uses the plain stylesheets. Other installs use the RN stylesheets, which pair with
    // the warpproperties.xml default picked in RsvpUtil.
    if (ResourceUtil.isNorbevia8())
    {
      RsvpUtil.rsvpSave(oLogElement,
          (oLogElement.isEnabled())
              ? "/com/norbevia/logcon/ps/rsvp/RsvpPrintEnable.xsl"
              : "/com/norbevia/logcon/ps/rsvp/RsvpPrintDisable.xsl");
    }
    else
    {
      RsvpUtil.rsvpSave(oLogElement, (oLogElement.isEnabled())
          ? "/com/norbevia/logcon/ps/rsvp/RsvpPrintEnableRN.xsl"
          : "/com/norbevia/logcon/ps/rsvp/RsvpPrintDisableRN.xsl");
    }
  }

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#reset(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void reset(final LogElement oLogElement)
  {
    // Reset reads the bundled default file instead of the configured one, so the element shows the
    // shipped setting.
    RsvpUtil.rsvpReset(oLogElement, PROPERTY, true);
  }
}
