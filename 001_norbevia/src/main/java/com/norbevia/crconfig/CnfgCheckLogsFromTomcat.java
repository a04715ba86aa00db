/*
 * Watches the Tomcat log file for an ERROR entry stamped later than this thread's creation, and
 * reports it once through the feedback object. The constructor records the start time. run
 * resolves the log path through the configuration factory, opens the file lazily and reads it line
 * by line, sleeping at end of file so it keeps following lines as they are appended. Each ERROR
 * line's timestamp is parsed from the text after its first colon and compared with the start time.
 * interrupt clears the shared loop flag and interrupts the thread, and the reader is closed when
 * the loop ends.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class periodically checks for messages in the Tomcat log file, ../logs/tomcat.log
 *  Those entries should be considered errors.
 *
 *
 */
public class CnfgCheckLogsFromTomcat extends Thread
{
	//this variable is set to signal that the thread should exit now.  It is set to false in interrupt().
    private boolean m_bKeepRunning = true;

    //this refers back to the one ICnfgFeedback object created by the Norbevia Configuration GUI
    private ICnfgFeedback m_fb;

    //This is the BufferedReader that reads the tomcat log file.
	private BufferedReader m_bf = null;

	/**
	 * Start time compared with each parsed log timestamp in run; entries at or before it are
	 * ignored.
	 */
	private Date m_date;

	/**
	 * This constructor creates the thread
	 */
	public CnfgCheckLogsFromTomcat(ICnfgFeedback fb, String sActionName)
	{
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CnfgCheckLogsFromTomcat()");
        }

        m_fb = fb;

        //Save the start time when we the tomcat thread is created.  We won't consider log message logged
        //before this time.
        m_date = new Date();
	}

	/**
	 * This method sets the signal to stop the thread and interrupts it
	 */
	public void interrupt()
	{
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CheckLogsThread.interrupt()");
        }
        // Clearing the flag stops the loop at its next check; super.interrupt wakes a pending
        // sleep, whose InterruptedException is caught in run and also stops the loop.
        m_bKeepRunning = false;
        super.interrupt();
	}

	/**
	 * Reads the Tomcat log file and shows an error when an ERROR entry is logged after this thread was created.
	 */
    public void run()
    {
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CnfgCheckLogsFromTomcat.run()");
        }

        ICCLConfiguration cf = CCLConfigurationFactory.createConfiguration();
		String filePath = cf.resolveEffectivePath("../logs/tomcat.log");

		Object[] arg = { filePath };
		String message = CnfgResource.getMessage("Message.application.Tomcat.error", arg);

		// Jan Feb Mar ...
		String[] shortMonths = new DateFormatSymbols().getShortMonths();

		ObjectInputStream ois = null;
		while (m_bKeepRunning)
		{
			//Give other threads a chance to run on each pass of this loop
			yield();
		    if (isInterrupted()){
		        if (CnfgLog.isDebugEnabled()){
		            CnfgLog.debug("CnfgCheckLogsFromTomcat.isInterrupted()");
		        }
		        return;
		    }

		    try
		    {
	    		// The reader is opened on the first pass and then kept, so each later pass
	    		// continues from the last line read; a missing file makes FileReader throw, which
	    		// ends the loop through the catch below.
	    		if(m_bf == null)
	    		{
	    			m_bf = new BufferedReader(new FileReader(filePath));
	    		}
	    		if(m_bf != null)
	    		{
	    			String str = m_bf.readLine();
	    			// Lines not starting with ERROR are dropped at once without sleeping, so a
	    			// backlog of old lines is consumed quickly.
	    			if(str != null && str.startsWith("ERROR"))
	    			{
	    				//Check if it has the format we expect, after the first ':'
	    				//day, short month name, year and HH:mm:ss,SSS
    					int ind = str.indexOf(":");
    					// Because the line starts with ERROR, a colon that is found is at index 5
    					// or later, so this only rejects lines with no colon.
    					if(ind > 0)
    					{
    						String sub = str.substring(ind + 1);
    						//Try to parse the date
    						Date logDate = null;
    						try
    						{
    				            Calendar cal = Calendar.getInstance();
    				            // clear unsets every field, so anything the parse does not set
    				            // falls back to the calendar's defaults rather than to the current
    				            // time.
    				            cal.clear();

    				            String jour = "";
    				            String mois = "";
    				            String year = "";
    				            String heur = "";
    				            String min = "";
    				            String sec = "";
    				            String milli = "";

    				            StringTokenizer st = new StringTokenizer(sub);
    				            // Exactly four whitespace-separated tokens are required: day,
    				            // month name, year and time; any other count leaves logDate null
    				            // and the line is ignored.
    				            if (st.countTokens() == 4)
    				            {
    				                jour = st.nextToken();
    				                int d = Integer.valueOf(jour).intValue();
    				                cal.set(Calendar.DAY_OF_MONTH, d);
    				                mois = st.nextToken();
    				                // Month names are matched exactly, case included, against the
    				                // default locale's short names; a name with no match leaves
    				                // the month at its cleared default.
    				                for (int i = 0; i < shortMonths.length; i++)
    				                {
    				                    if (shortMonths[i].equals(mois))
    				                    {
    				                        //a calendar month derived from a string
    				                        cal.set(Calendar.MONTH, i);
    				                        break;
    				                    }
    				                }
    				                year = st.nextToken();
    				                int y = Integer.valueOf(year).intValue();
    				                cal.set(Calendar.YEAR,y);
    				                // Example: the token 10:15:30,250 splits on ':' into 10, 15
    				                // and 30,250, and the last piece splits on ',' into 30 seconds
    				                // and 250 milliseconds; a missing piece throws
    				                // NoSuchElementException, caught below.
    				                StringTokenizer st2 = new StringTokenizer(st.nextToken(), ":");
    				                heur = st2.nextToken();
    				                int h = Integer.valueOf(heur).intValue();
    				                min = st2.nextToken();
    				                int m = Integer.valueOf(min).intValue();
    				                //seconds and milliseconds, separated by ','
    				                String ss = st2.nextToken();
    				                StringTokenizer st3 = new StringTokenizer(ss,",");
    				                sec = st3.nextToken();
    				                int s = Integer.valueOf(sec).intValue();
    				                milli = st3.nextToken();
    				                int mm = Integer.valueOf(milli).intValue();
    				                cal.set(Calendar.HOUR, h);
    				                cal.set(Calendar.MINUTE, m);
    				                cal.set(Calendar.SECOND, s);
    				                cal.set(Calendar.MILLISECOND, mm);
    				                logDate = cal.getTime();
    				            }
    						}
    						catch (Exception e)
    						{
    				            // Parse failures are logged only when debug is enabled; logDate
    				            // stays null and reading goes on.
    				            if (CnfgLog.isDebugEnabled())
    				            {
    				                CnfgLog.error("CnfgCheckLogsFromTomcat. ParseException: Could not parse the date from Tomcat.log: "+e.getMessage());
    				            }
    						}

    						if(logDate != null)
    						{
    							// Only an entry strictly later than thread creation counts; the
    							// first one found shows the message once and ends the thread.
    							if(m_date.before(logDate))
    							{
    								m_fb.showError(message);
    								m_bKeepRunning = false;
    								// This break leaves the while loop itself and goes straight to
    								// closing the reader.
    								break;
    							}
    						}
    					}
	    			}
	    			else
	    			{
	    				if(str == null)
	    				{
	    					// A null line means end of file for now; waiting 200 ms and reading
	    					// again picks up lines appended later.
	    					sleep(200);
	    				}
	    			}
	    		}
	    		else
	    		{
	    			sleep(100);
	    		}
		    }
		    catch (Exception e)	{
		        if (CnfgLog.isDebugEnabled()){
		            CnfgLog.debug("CnfgCheckLogsFromTomcat.Exception, e is " + e.getMessage());
		        }
		        // Any exception, including the InterruptedException that interrupt causes during
		        // sleep, stops the loop.
		        m_bKeepRunning = false;
		    }
		    catch (Error e)	{
		        if (CnfgLog.isDebugEnabled()){
		            CnfgLog.debug("CnfgCheckLogsFromTomcat.Error, e is " + e.getMessage());
		        }
		        m_bKeepRunning = false;
		    }
		}

		//Close the log file reader
		try
		{
			m_bf.close();
		}
		catch(Exception e)
		{
            if (CnfgLog.isDebugEnabled()){
                CnfgLog.debug("CnfgCheckLogsFromTomcat Exception: " + e.getMessage());
            }
		}
    }
}
