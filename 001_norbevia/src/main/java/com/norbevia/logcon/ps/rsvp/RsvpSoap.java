package com.norbevia.logcon.ps.rsvp;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;
import com.norbevia.logcon.sl.ResourceUtil;

// <p>
// RsvpSoap
// </p>
// <p>
// Description: The LogElementPS class for Soap configuration. Soap tracing can
// be configured through the rsvpproperties.xml or warpproperties.xml files.
// This class handles the loading and saving of configuration settings using
// these files.
// </p>
public class RsvpSoap extends LogElementPS
{
  // The property string used for Soap tracing.
  private static final String PROPERTY = "TraceSoapRequest";

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#load(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void load(final LogElement oLogElement)
  {
    // The TraceSoapRequest value is a log file name. Finding it with a value enables the element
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
              ? "/com/norbevia/logcon/ps/rsvp/RsvpSoapEnable.xsl"
              : "/com/norbevia/logcon/ps/rsvp/RsvpSoapDisable.xsl");
    }
    else
    {
      RsvpUtil.rsvpSave(oLogElement, (oLogElement.isEnabled())
          ? "/com/norbevia/logcon/ps/rsvp/RsvpSoapEnableRN.xsl"
          : "/com/norbevia/logcon/ps/rsvp/RsvpSoapDisableRN.xsl");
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
