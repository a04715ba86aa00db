/*
 * Holds one alert rule as plain settable values: the message code to look for in the log, how many
 * matches within how many minutes fire it, and the actions to take when it fires. AlertMonitor
 * reads these values while matching lines and when firing, and it hands the count and window to
 * AlertOccurrences.isTrigger.
 */
package com.norbevia.logcon.sl;

//===========================================================
// Norbevia Logging Console
//
// Alert
//===========================================================
public class Alert
{
   /**
    * Matched against each log line as this code followed by one space, and used as the key under
    * which matches are counted.
    */
   private String oMessageCodeString = null;

   /**
    * Number of matches needed; at 1 or below the time window is not checked, so each match fires
    * the alert.
    */
   private int iCount = 0;
   /**
    * Span in whole minutes that the last count matches must fit in; 0 or less turns the window
    * check off.
    */
   private int iWindowMinutes = 0;

   /**
    * An empty string or null means no e-mail is sent when the alert fires.
    */
   private String oEmailAddressString = "";
   /**
    * Command line handed to Runtime.exec when the alert fires; an empty string or null runs
    * nothing.
    */
   private String oProgramString = "";
   /**
    * When true, firing the alert stops and then starts the service through ServiceManager.
    */
   private boolean bRestartService = false;

   //-------------------------------------------------------------
   // getMessageCode
   //-------------------------------------------------------------
   public String getMessageCode()
   {
      return oMessageCodeString;
   }

   //-------------------------------------------------------------
   // setMessageCode
   //-------------------------------------------------------------
   public void setMessageCode(String oMessageCodeString)
   {
      this.oMessageCodeString = oMessageCodeString;
   }

   //-------------------------------------------------------------
   // getCount
   //-------------------------------------------------------------
   public int getCount()
   {
      return iCount;
   }

   //-------------------------------------------------------------
   // setCount
   //-------------------------------------------------------------
   public void setCount(int iCount)
   {
      this.iCount = iCount;
   }

   //-------------------------------------------------------------
   // getWindowMinutes
   //-------------------------------------------------------------
   public int getWindowMinutes()
   {
      return iWindowMinutes;
   }

   //-------------------------------------------------------------
   // setWindowMinutes
   //-------------------------------------------------------------
   public void setWindowMinutes(int iWindowMinutes)
   {
      this.iWindowMinutes = iWindowMinutes;
   }

   //-------------------------------------------------------------
   // getEmailAddress
   //-------------------------------------------------------------
   public String getEmailAddress()
   {
      return oEmailAddressString;
   }

   //-------------------------------------------------------------
   // setEmailAddress
   //-------------------------------------------------------------
   public void setEmailAddress(String oEmailAddressString)
   {
      this.oEmailAddressString = oEmailAddressString;
   }

   //-------------------------------------------------------------
   // getProgram
   //-------------------------------------------------------------
   public String getProgram()
   {
      return oProgramString;
   }

   //-------------------------------------------------------------
   // setProgram
   //-------------------------------------------------------------
   public void setProgram(String oProgramString)
   {
      this.oProgramString = oProgramString;
   }

   //-------------------------------------------------------------
   // isRestartService
   //-------------------------------------------------------------
   public boolean isRestartService()
   {
      return bRestartService;
   }

   //-------------------------------------------------------------
   // setRestartService
   //-------------------------------------------------------------
   public void setRestartService(boolean bRestartService)
   {
      this.bRestartService = bRestartService;
   }
}
