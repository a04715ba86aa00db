/*
 * Reads one column of an IPF indication line for a log4j pattern layout. Each converter keeps the
 * column position it was built with. convert takes the event's rendered message and returns null
 * when that message is null. The address and port share the first column and are split at the
 * first colon. Any later column is found by counting tab characters.
 */
package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

 public class LogIPFPatternConverter extends PatternConverter
{
   // -- the position in the log indication object that
   // -- knows about this token
   int position;

  /**
   * Package-private constructor; position should be one of the _POS constants below, and it
   * selects which column convert returns.
   */
  LogIPFPatternConverter( final int position )
  {
    this.position = position;
  }

  //
  // -- Column names and positions of an IPF indication line.
  // -- Columns are tab separated; the IP address and port are separated by a ":".
  //
  public static final String IPF_COL_DELIMITER = "\t";


  /**
   * Each three-letter token names a column, and its _POS value is the index convert uses. Because
   * address and port share the first column, PID at 2 is the text after the first tab.
   */
  public static final String IPF_IPADDR = "IPA";
  public static final int IPF_IPADDR_POS = 0;
  public static final String IPF_PORT = "PRT";
  public static final int IPF_PORT_POS = 1;
  public static final String IPF_PROCID = "PID";
  public static final int IPF_PROCID_POS = 2;
  public static final String IPF_TIMESTAMP = "TST";
  public static final int IPF_TIMESTAMP_POS = 3;
  public static final String IPF_TZ = "TZN";
  public static final int IPF_TZ_POS = 4;
  public static final String IPF_SESSIONID = "SID";
  public static final int IPF_SESSIONID_POS = 5;
  public static final String IPF_REQUESTID = "RID";
  public static final int IPF_REQUESTID_POS = 6;
  public static final String IPF_SUBREQID = "SUD";
  public static final int IPF_SUBREQID_POS = 7;
  public static final String IPF_STEPID = "STD";
  public static final int IPF_STEPID_POS = 8;
  public static final String IPF_THREADID = "TID";
  public static final int IPF_THREADID_POS = 9;
  public static final String IPF_COMPID = "CID";
  public static final int IPF_COMPID_POS = 10;
  public static final String IPF_BUILDNUM = "BNM";
  public static final int IPF_BUILDNUM_POS = 11;
  public static final String IPF_LEVEL = "LVL";
  public static final int IPF_LEVEL_POS = 12;
  public static final String IPF_LOGGER = "LOG";
  public static final int IPF_LOGGER_POS = 13;
  public static final String IPF_OPERATION = "OPP";
  public static final int IPF_OPERATION_POS = 14;

  /**
   * These tokens have no position constant here, so convert cannot select them.
   */
  public static final String IPF_LOGDATA = "LDA";
  public static final String IPF_OBJECTTYPE = "OBT";
  public static final String IPF_STATUS = "STA";

  public String convert(org.apache.log4j.spi.LoggingEvent event)
  {
      String indicationMsg = event.getRenderedMessage();
      if (indicationMsg == null)
          return null;

      switch(position)
      {
          case IPF_IPADDR_POS:
          { // IPF indicates ipaddress and port separated by a :
              int stopIndex = indicationMsg.indexOf(":");
              return indicationMsg.substring(0, stopIndex);
          }
          case IPF_PORT_POS:
          {
              int startIndex = indicationMsg.indexOf(":");
              // Character 9 is the tab, so the port runs from just after the colon to the first
              // column delimiter.
              int stopIndex = indicationMsg.indexOf(9);
              return indicationMsg.substring(startIndex+1, stopIndex);
          }
          default:
          {
              // the order of strings - they are hardcoded IPF positions
              int ii = -1;
              String tok = null;
              for ( int tokPos = 1; 
                    tokPos < this.position && ii < indicationMsg.length(); 
                    ii = indicationMsg.indexOf(9, ii + 1), tokPos++);
              // A negative ii means no tab was found, and null is returned. Otherwise the column
              // is the text up to the following tab, which is 88 in the example above.
              if ( ii >= 0 )
                  tok = indicationMsg.substring(ii + 1, indicationMsg.indexOf(9,ii+1));
              return tok;
          }
      }
   }
}
