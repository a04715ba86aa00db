package com.norbevia.logcon.sl;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The LogElement class is the object which records the enabled/disabled state
 * and the formatted log filename.
 * It holds a reference to it's own persist store (a LogElementPS object).
 * It has a reference back to it's parent component (a LogComponent object).
 *
 * The oElementChangedListenerVector is provided to manage objects implementing
 * the ElementChangedListener interface.
 */
public class LogElement
{
  private String oNameString = null;
  private boolean bEnabled = false;
  private String oLevelString = null;
  private String oLogFilenameString = null;
  private String oConfigFilenameString = null;
  private boolean bRestart = false;
  private LogElementPS oLogElementPS = null;
  private boolean bIpf = false;
  private LogComponent oParentLogComponent = null;  // reference to parent
  private boolean bEditable = true;
  private Vector oElementChangedListenerVector = null;
  /**
   * One event instance, with this element as its source, is created once and reused for every
   * notification.
   */
  private ElementChangedEvent oElementChangedEvent = null;
  /**
   * Pads sequence numbers to four digits, so 7 becomes 0007.
   */
  private DecimalFormat oSeqDecimalFormat = null;
  private int iId;

  /**
   * Placeholders are matched case-sensitively, and only their first occurrence is replaced.
   */
  private static final String DATE_VALUE = "yyyy-MM-dd";
  private static final String DATE2_VALUE = "yyyyMMdd";
  private static final String SEQ_VALUE = "nnnn";
  private static final String BALTIC_HOME = "${baltic_home}";
  private static final String INSTALL_PATH = "${install_path}";
  
  /**
   * Constructor
   */
  public LogElement()
  {
    oElementChangedListenerVector = new Vector();
    oElementChangedEvent = new ElementChangedEvent(this,this);  // set source to me
    oSeqDecimalFormat = new DecimalFormat("0000");
  }

  /**
   * Constructor
   *
   * @param oNameString name
   * @param oParentLogComponent parent
   */
  public LogElement(String oNameString, LogComponent oParentLogComponent)
  {
    this();
    this.oNameString = oNameString;
    this.oParentLogComponent = oParentLogComponent;
  }

  /**
   * Sets the name
   *
   * @param oNameString name
   */
  public void setName(String oNameString)
  {
    this.oNameString = oNameString;
  }

  /**
   * Gets the name
   *
   * @return name
   */
  public String getName()
  {
    return oNameString;
  }

  /**
   * Sets the enabled/disabled state of this element
   *
   * @param bEnabled true or false
   */
  public void setEnabled(boolean bEnabled)
  {
    this.bEnabled = bEnabled;
    // Notifies listeners on every call, even when the value is unchanged. No other setter
    // notifies.
    fireElementChanged(oElementChangedEvent);
  }

  /**
   * Sets the editable state of this element
   *
   * @param edit state
   */
  public void setEditable(boolean edit) {
    bEditable = edit;
  }

  /**
   * Is this element enabled?
   *
   * @return true or false
   */
  public boolean isEnabled()
  {
    return bEnabled;
  }

  /**
   * Is this element allowed to be enabled or disabled?
   *
   * @return editable state
   */
  public boolean isEditable() {
    return bEditable;
  }


  /**
   * Sets the level of this LogElement
   *
   * @param oLevelString level
   */
  public void setLevel(String oLevelString)
  {
    this.oLevelString = oLevelString;
  }

  /**
   * Gets the level of this LogElement
   *
   * @return level
   */
  public String getLevel()
  {
    return oLevelString;
  }

  /**
   * Sets the restart state of this LogElement
   *
   * @param bRestart restart
   */
  public void setRestart(boolean bRestart)
  {
    this.bRestart = bRestart;
  }

  /**
   * Is this element restartable?
   *
   * @return true or false
   */
  public boolean isRestart()
  {
    return bRestart;
  }

  /**
   * Set IPF state
   *
   * @param bIpf true or false
   */
  public void setIpf(boolean bIpf)
  {
    this.bIpf = bIpf;
  }

  /**
   * Is IPF on?
   *
   * @return true or false
   */
  public boolean isIpf()
  {
    return bIpf;
  }

  /**
   * Sets the config filename of this LogElement
   *
   * @param oConfigFilenameString config filename
   */
  public void setConfigFilename(String oConfigFilenameString)
  {
    this.oConfigFilenameString = oConfigFilenameString;
  }

  /**
   * Gets the config filename of this LogElement
   *
   * @return filename
   */
  public String getConfigFilename()
  {
    return oConfigFilenameString;
  }

  /**
   * Sets the LogElementPS object which will load/save the state of this element
   *
   * @param oLogElementPS
   */
  public void setPsObject(LogElementPS oLogElementPS)
  {
    this.oLogElementPS = oLogElementPS;
  }

  /**
   * Gets the LogElementPS object which will load/save the state of this element
   *
   * @return LogElementPS object
   */
  public LogElementPS getPsObject()
  {
    return oLogElementPS;
  }

  /**
   * Sets the log filename of this LogElement
   *
   * @param oLogFilenameString filename
   */
  public void setLogFilename(String oLogFilenameString)
  {
    this.oLogFilenameString = oLogFilenameString;
  }

  /**
   * Gets the log filename of this LogElement
   *
   * @return filename
   */
  public String getLogFilename()
  {
    return oLogFilenameString;
  }

  /**
   * Gets the formatted log filename of this element
   * Takes flat filename and replaces place holders
   * 
   * @return formated name
   */
  public String getFormatedLogFilename()
  {
    String oFormatedFilenameString = oLogFilenameString; // start with flat filename ...

    // A null or empty name is returned as it is, with no substitution.
    if (oFormatedFilenameString == null || oFormatedFilenameString.length() == 0)
    {
      // can't do anything here ...
    }
    else
    {
      // substitute date into name
      // check for yyyy-mm-dd
      String oFormatString = DATE_VALUE;
      // The yyyy-MM-dd placeholder is tried first. The yyyyMMdd placeholder is looked for only
      // when the first is absent, so at most one date placeholder is replaced.
      int iDateIndex = oLogFilenameString.indexOf(DATE_VALUE);
      if (iDateIndex < 0)
      {
        // check for yyyymmdd
        oFormatString = DATE2_VALUE;
        iDateIndex = oLogFilenameString.indexOf(DATE2_VALUE);
      }

      // The placeholder becomes today's date in the same pattern. For example, app_yyyyMMdd.log
      // becomes app_ followed by eight digits and .log.
      if (iDateIndex >= 0)
      {
        // then do the subsitution
        // have found the data format .. create date format object
        SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(oFormatString);
        // get todays date in required format
        String oDateString = oSimpleDateFormat.format(new Date());
        // build up filename with new data string in it
        oFormatedFilenameString = new StringBuffer().
                                  append(oLogFilenameString.substring(0,iDateIndex)).
                                  append(oDateString).
                                  append(oLogFilenameString.substring(iDateIndex+oFormatString.length())).
                                  toString();
      } // date place holder found

      // substitute sequence into name
      int iSeqIndex = oFormatedFilenameString.indexOf(SEQ_VALUE);
      // The sequence is searched after the date is substituted. 0001 is used even when no such
      // file exists; 0002, 0003 and so on are then tried, and the last readable one is kept.
      if (iSeqIndex >= 0)
      {
        // build filename with first sequence number 0001
        String oSeqFilenameString = new StringBuffer().
                                 append(oFormatedFilenameString.substring(0,iSeqIndex)).
                                 append("0001").
                                 append(oFormatedFilenameString.substring(iSeqIndex+SEQ_VALUE.length())).
                                 toString();

        File oNextFile = null;
        String oNextFilenameString = null;
        // The search stops at the first unreadable number, so a gap hides later files. With 0001,
        // 0002 and 0004 present, the result is 0002. No number above 9999 is checked.
        for (int iInd = 2; iInd <= 9999; iInd++)
        {
          // build next filename in sequence
          oNextFilenameString = new StringBuffer().
                                append(oFormatedFilenameString.substring(0,iSeqIndex)).
                                append(oSeqDecimalFormat.format(iInd)).
                                append(oFormatedFilenameString.substring(iSeqIndex+SEQ_VALUE.length())).
                                toString();

          oNextFile = new File(oNextFilenameString);
          if (oNextFile.canRead()) // successful
          {
            // keep current one
            oSeqFilenameString = oNextFilenameString;
          }
          else
          {
            // quit
            break;
          }
        } // for next sequence number

        oFormatedFilenameString = oSeqFilenameString; // have correct name
      }


      // replace baltic / install home place holders
      int iHomeIndex = oFormatedFilenameString.indexOf(BALTIC_HOME);
      // The home placeholder becomes "..", which is relative to the working directory. For
      // example, ${baltic_home}/logs/x.log becomes ../logs/x.log.
      if (iHomeIndex >= 0)
      {
        // have to replace with ..
        oFormatedFilenameString = new StringBuffer().
                                  append(oFormatedFilenameString.substring(0,iHomeIndex)).
                                  append("..").
                                  append(oFormatedFilenameString.substring(iHomeIndex+BALTIC_HOME.length())).
                                  toString();
      }
      // Applied after the home replacement, in the same way.
      int iInstallIndex = oFormatedFilenameString.indexOf(INSTALL_PATH);
      if (iInstallIndex >= 0)
      {
        // have to replace with ..
        oFormatedFilenameString = new StringBuffer().
                                  append(oFormatedFilenameString.substring(0,iInstallIndex)).
                                  append("..").
                                  append(oFormatedFilenameString.substring(iInstallIndex+INSTALL_PATH.length())).
                                  toString();
      }

      // Substitute for wildcard *
      File oDirectoryFile = null;
      int iAsteriskIndex = oFormatedFilenameString.indexOf("*");
      if (iAsteriskIndex >= 1)
      {
        AsteriskFilter oAsteriskFilter = new AsteriskFilter(oFormatedFilenameString.substring(iAsteriskIndex+1));

        // extract directory name
        oDirectoryFile = new File(oFormatedFilenameString.substring(0,iAsteriskIndex-1));
        // listFiles gives null if the directory cannot be listed, and its order is not guaranteed.
        // With several matches, any one of them may be picked.
        File[] oaFiles = oDirectoryFile.listFiles(oAsteriskFilter);

        // set filename to first matching file found in array of matching files
        if (oaFiles != null && oaFiles.length > 0)
        {
          // With no match, the returned name keeps its literal star.
          oFormatedFilenameString = oaFiles[0].getPath();
        }
      }
    }
    return oFormatedFilenameString;
  }

  /**
   * private class to support wildcard * filename substitution on filename
   * checks ending string
   */
  private class AsteriskFilter implements FileFilter
  {
    private String oEndsWithString = null;
    
    public AsteriskFilter(String oEndsWithString)
    {
      this.oEndsWithString = oEndsWithString;
    }
    
    /**
     * Accepts only non-directories whose name ends with the text after the star. For example, a
     * suffix of .log accepts both a.log and .log.
     */
    public boolean accept(File oFile)
    {
      if (oFile.isDirectory())
      {
        return false;
      }
      String oNameString = oFile.getName();
      boolean bOk = (oEndsWithString != null && oNameString.endsWith(oEndsWithString));
      return bOk;
    }
  }
  
  /**
   * Gets the parent component of this element
   *
   * @return parent component
   */
  public LogComponent getParent()
  {
    return oParentLogComponent;
  }

  /**
   * Adds a new ElementChangedListener
   *
   * @param oElementChangedListener listener
   */
  public void addElementChangedListener(ElementChangedListener oElementChangedListener)
  {
    oElementChangedListenerVector.add(oElementChangedListener);
  }

  /**
   * Removes an ElementChangedListener
   *
   * @param oElementChangedListener listener
   */
  public void removeElementChangedListener(ElementChangedListener oElementChangedListener)
  {
    oElementChangedListenerVector.remove(oElementChangedListener);
  }

  /**
   * Notify all ElementChangedListeners that the underlying data has changed
   *
   * @param oElementChangedEvent
   */
  private void fireElementChanged(ElementChangedEvent oElementChangedEvent)
  {
    // Listeners are called in the order they were added, on the caller's thread. A listener that
    // throws stops the remaining ones.
    for (int iIndex = 0; iIndex < oElementChangedListenerVector.size(); iIndex++)
    {
      ( (ElementChangedListener)oElementChangedListenerVector.get(iIndex) ).elementChanged(oElementChangedEvent);
    }
  }
  
  public void setIId(int id)
  {
    iId = id;
  }
  
  public int getIId()
  {
    return iId;
  }
}
