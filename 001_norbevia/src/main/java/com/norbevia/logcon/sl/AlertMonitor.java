/*
 * Tails the server log by polling it twice a second, checks each newly appended line against the
 * configured alert rules, and fires an alert's actions once its match count within its time window
 * is reached. On each poll, if XmlAlert's load reports true, the rules and SMTP host are reloaded,
 * and alertsChanged then keeps match counts only for codes still configured. The map of counts
 * lives in this object and is created by monitor, so the private helpers work only while monitor
 * runs. Monitor itself never returns unless an exception ends its loop.
 */
package com.norbevia.logcon.sl;

import com.norbevia.logcon.ps.XmlAlert;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

//===========================================================
// Norbevia Logging Console
//
// Alert Monitor
//===========================================================
public class AlertMonitor
{
   /**
    * Maps a message code to its AlertOccurrences; entries are added lazily as lines match.
    */
   private HashMap oOccurrencesMap = null;

   private String oSmtpServerString = null;

   //-------------------------------------------------------------
   // monitor
   //-------------------------------------------------------------
   public void monitor()
   {
      System.out.println("Norbevia Logging Monitor ...");

      oOccurrencesMap = new HashMap();

      XmlAlert oXmlAlert = new XmlAlert();

      // The path is relative to the working directory, and the file chosen depends on
      // ResourceUtil.isNorbevia8().
      String oLogFilenameString = ResourceUtil.isNorbevia8() ? "../logs/cogserver.log" : "../logs/crnserver.log";
      File oLogFile = new File(oLogFilenameString);

      // Starting at the current end of the file means lines already in the log when monitoring
      // starts never fire alerts.
      long lLogFilePos = oLogFile.length();
      RandomAccessFile oLogRandomAccessFile = null;
      Vector oAlertVector = null;

      try
      {
         while (true)
         {
            // Until the first load returns true, the alert list stays null and no line can match;
            // on later false returns, the previous rules stay in force.
            if (oXmlAlert.load(true)) // true => check for changes
            {
               oSmtpServerString = oXmlAlert.getSmtpServer();
               oAlertVector = oXmlAlert.getAlerts();
               alertsChanged(oAlertVector); // reset necessary structures
            }

            // While the log is missing, nothing is read, and the saved position and any open
            // handle are kept for when it reappears.
            if (oLogFile.exists())
            {
               if (oLogRandomAccessFile == null)
               {
                  oLogRandomAccessFile = new RandomAccessFile(oLogFile, "r"); // open log file for reading
               }

               // A length below the saved position means the log was cleared or replaced, so the
               // file is reopened and read from offset 0. Example: position 5000 and length 1200
               // give a reopen and a scan of all 1200 bytes.
               long lLogFileLength = oLogFile.length();

               // see if the log was deleted and recreated / see if the log was cleared

               if (lLogFileLength < lLogFilePos)
               {
                  try
                  {
                     // A failed close is ignored because the handle is replaced on the next line
                     // either way.
                     oLogRandomAccessFile.close();
                  }
                  catch (Exception oException)
                  {
                     //do nothing
                  }

                  oLogRandomAccessFile = new RandomAccessFile(oLogFile, "r");
                  lLogFilePos = 0L;
               }

               // Equal length means nothing new was written since the last poll.
               if (lLogFileLength > lLogFilePos)
               {
                  oLogRandomAccessFile.seek(lLogFilePos);

                  String oLineString = null;

                  // RandomAccessFile.readLine turns each byte into one char, so lines are matched
                  // without any charset decoding.
                  while ((oLineString = oLogRandomAccessFile.readLine()) != null)
                  {
                     checkForAlert(oLineString, oAlertVector, oSmtpServerString);
                  }

                  // The position after the last line read is where the next poll resumes.
                  lLogFilePos = oLogRandomAccessFile.getFilePointer();
               }
            }

            Thread.sleep(500);
         }
      }
      catch (Exception oException)
      {
         // Any exception from the loop, including an interrupt during the sleep, ends monitoring
         // for good.
         oException.printStackTrace();
         return;
      }
   }

   //-------------------------------------------------------------
   // checkForAlert
   //-------------------------------------------------------------
   private void checkForAlert(String oLineString, Vector oAlertVector, String oSmtpServerString)
   {
      for (int iInd = 0; oAlertVector != null && iInd < oAlertVector.size(); iInd++)
      {
         Alert oAlert = (Alert) oAlertVector.get(iInd);

         // The code must be followed by a space: code ABC-1 matches a line holding "ABC-1 failed"
         // but not "ABC-10 failed", nor a line that ends in ABC-1.
         if (oLineString.indexOf(oAlert.getMessageCode() + " ") >= 0)
         {
            matchedMessageCode(oLineString, oAlert, oSmtpServerString);
            // Each line counts toward at most one alert, the first matching one in list order.
            break;
         }
      }
   }

   //-------------------------------------------------------------
   // matchedMessageCode
   //-------------------------------------------------------------
   private void matchedMessageCode(String oLineString, Alert oAlert, String oSmtpServerString)
   {
      AlertOccurrences oAlertOccurrences = (AlertOccurrences) oOccurrencesMap.get(oAlert.getMessageCode());

      if (oAlertOccurrences == null)
      {
         oAlertOccurrences = new AlertOccurrences();

         oOccurrencesMap.put(oAlert.getMessageCode(), oAlertOccurrences);
      }

      // Records the minute the line was read, not any time written in the line itself.
      oAlertOccurrences.add();

      if (oAlertOccurrences.isTrigger(oAlert.getCount(), oAlert.getWindowMinutes()))
      {
         // After firing, the count is cleared, so the next firing needs a full new set of matches.
         trigger(oLineString, oAlert, oSmtpServerString);

         // reset alert occurrences

         oAlertOccurrences.reset();
      }
   }

   //-------------------------------------------------------------
   // trigger
   //-------------------------------------------------------------
   private void trigger(String oLineString, Alert oAlert, String oSmtpServerString)
   {
      // log message

      System.out.println(oLineString);

      // send notification

      String oEmailAddressString = oAlert.getEmailAddress();

      if (oEmailAddressString != null && oEmailAddressString.length() > 0)
      {
         System.out.println("    Sending e-mail to: " + oEmailAddressString);

         try
         {
            Properties oProperties = new Properties();
            oProperties.put("mail.smtp.host", oSmtpServerString);
            Session oSession = Session.getInstance(oProperties, null);
            MimeMessage oMimeMessage = new MimeMessage(oSession);
            oMimeMessage.setFrom(new InternetAddress("console@monitor.example"));
            oMimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(oEmailAddressString));
            oMimeMessage.setSubject("Norbevia Logging Monitor " + oAlert.getMessageCode());
            oMimeMessage.setText(oLineString);
            // A send failure is only printed, and the program and restart actions below still run.
            Transport.send(oMimeMessage);
         }
         catch (Exception oException)
         {
            System.out.println(oException.getMessage());
         }
      }

      // start program

      String oProgramString = oAlert.getProgram();

      if (oProgramString != null && oProgramString.length() > 0)
      {
         System.out.println("    Starting program: " + oProgramString);

         try
         {
            // Runtime.exec(String) splits the command on whitespace and does not wait for the
            // program to finish.
            Runtime.getRuntime().exec(oProgramString);
         }
         catch (Exception oException)
         {
            System.out.println(oException.getMessage());
         }
      }

      // restart service

      if (oAlert.isRestartService())
      {
         try
         {
            System.out.println("    Stopping Service");

            // If stopping throws, starting is skipped for this firing.
            ServiceManager.stop();

            System.out.println("    Starting Service");

            ServiceManager.start();
         }
         catch (Exception oException)
         {
            System.out.println(oException.getMessage());
         }
      }
   }

   //-------------------------------------------------------------
   // alertsChanged
   //-------------------------------------------------------------
   private void alertsChanged(Vector oAlertVector)
   {
      if (oAlertVector == null || oAlertVector.size() == 0)
      {
         oOccurrencesMap.clear();
      }
      else
      {
         // Rebuilds the map with only the codes still configured. Counts for unchanged codes
         // survive a reload even if their count or window changed, and counts for removed codes
         // are dropped.
         HashMap oNewOccurrencesMap = new HashMap();

         for (int iInd = 0; iInd < oAlertVector.size(); iInd++)
         {
            Alert oAlert = (Alert) oAlertVector.get(iInd);

            Object oOccurrenceObject = oOccurrencesMap.get(oAlert.getMessageCode());

            if (oOccurrenceObject != null)
            {
               oNewOccurrencesMap.put(oAlert.getMessageCode(), oOccurrenceObject);
            }
         }

         oOccurrencesMap.clear();
         oOccurrencesMap = oNewOccurrencesMap;
      }
   }
}
