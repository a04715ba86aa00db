package com.norbevia.logcon.ps.rsvp;

import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.LogElementPS;

// <p>
// RsvpDataset
// </p>
// <p>
// Description: The LogElementPS class for Dataset configuration. Dataset tracing
// can be configured through the rsvpproperties.xml or warpproperties.xml files.
// This class handles the loading and saving of
// configuration settings using these files.
// </p>
public class RsvpDataset extends LogElementPS
{
  // The property string used for dataset tracing.
  private static final String PROPERTY = "WriteDatasetsToFile";

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#load(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void load(final LogElement oLogElement)
  {
    // This value is a flag, not a file name. The element is enabled only when the value is exactly
    // "1".
    RsvpUtil.rsvpLoad(oLogElement, PROPERTY, false);
  }

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#save(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void save(final LogElement oLogElement)
  {
    // One stylesheet pair serves every install here, so there is no isNorbevia8 branch like in the
    // other elements.
    RsvpUtil.rsvpSave(oLogElement, (oLogElement.isEnabled())
        ? "/com/norbevia/logcon/ps/rsvp/RsvpDatasetEnable.xsl"
        : "/com/norbevia/logcon/ps/rsvp/RsvpDatasetDisable.xsl");
  }

  //
  // (non-Javadoc)
  //
  // @see com.norbevia.logcon.sl.LogElementPS#reset(
  // com.norbevia.logcon.sl.LogElement)
  //
  public void reset(final LogElement oLogElement)
  {
    // The same "1" flag rule applies when the bundled defaults are read.
    RsvpUtil.rsvpReset(oLogElement, PROPERTY, false);
  }
}
