package com.norbevia.logcon.ps.visual;

import com.norbevia.logcon.sl.SummaryItem;
import com.norbevia.logcon.sl.SummaryRegExp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Builds a per-message-code summary of a log file: count, last timestamp and text. The log is
 * parsed with the regular expressions registered for its type. The tables keep accumulating across
 * analyzeLog calls unless clear is true.
 */
public class Summary {
  public class TimeOrdered {
    private long ts;

    public TimeOrdered(String messageCode, long timestamp, String timeStamp) {
	ts = timestamp;
	msg = messageCode;
        ts_string = timeStamp;
    }
    private String msg = "";
    private String ts_string = "";

    public String getMsgCode() {
      return msg;
    }

    public long getTimestamp() {
	return ts;
    }

    public String getTimestamp_Str() {
	return ts_string;
    }
  } // end class TimeOrdered

  /**
   * Sorts by ascending timestamp. Equal timestamps compare equal, so Collections.sort, being
   * stable, keeps their Hashtable enumeration order.
   */
  public class TimeOrderedComparator implements Comparator {
    public TimeOrderedComparator() {}
  
    public int compare(Object arg0, Object arg1) {
      if (((TimeOrdered)arg0).getTimestamp() == ((TimeOrdered)arg1).getTimestamp() ) {
         return 0;
      } else if (((TimeOrdered)arg0).getTimestamp() > ((TimeOrdered)arg1).getTimestamp() ) {
         return 1;
      } else {
         return -1;
      }
    }
  } // end class TimeOrderedComparator

  /**
   * analyzeLog upper-cases the type before lookup, so map keys must be upper case.
   */
  public static final String IPF = "IPF";
  public static final String CQE = "CQE";
  public static final String UDA = "UDA";

  private String msgCodeSummaryReport = "";
  private Vector	oSummaryItemVector	= new Vector();
  private Hashtable h_msgCodes_Str_Str         = new Hashtable();
  private Hashtable h_lastMsgTime_Str_Str      = new Hashtable();
  private Hashtable h_msgCodeCount_Str_Int     = new Hashtable();

  private HashMap oTypeToRegExpMap = new HashMap();


  public void setRegularExpressionsMap() {
  }

  public Summary(HashMap oTypeToRegExpMap) {
    this.oTypeToRegExpMap = oTypeToRegExpMap;
  }
  
  /**
   * logType must have an entry in oTypeToRegExpMap, or a NullPointerException follows. Codes in
   * oExcludeVector, which may be null, are left out of the report and items. An IOException from
   * opening or reading the file propagates.
   */
  public void analyzeLog(final String filename, String logType, Vector oExcludeVector, boolean clear) throws IOException {

    //determine which set of regular expressions to use
    logType = logType.toUpperCase();
    SummaryRegExp regularExpressions = (SummaryRegExp)oTypeToRegExpMap.get(logType);

    //ensure hashtables are containing new log for analysis      
    if (clear) {
      h_msgCodes_Str_Str.clear();
      h_lastMsgTime_Str_Str.clear();
      h_msgCodeCount_Str_Int.clear();
    }

    //prepare REs
    RE timePattern         = new RE(regularExpressions.getTimeStamp());
    RE codeFormat1         = new RE(regularExpressions.getMessageCode());
    RE oStartOfRecordRE    = new RE(regularExpressions.getStartOfRecord());
    RE basicTimePattern    = new RE("([0-9]+)-([0-9]+)-([0-9]+) ([0-9]+):([0-9]+):([0-9]+)\\.([0-9]+)");

    try {
      // Open the log file to analyze
      BufferedReader in = new BufferedReader(new FileReader(filename));

      //prepare time stamp construction
      Calendar timeConverter = Calendar.getInstance();
      // Milliseconds are zeroed once. Only the IPF branch sets them later.
      timeConverter.set(Calendar.MILLISECOND, 0); //from now on ignore millis (for better or for worse)
      String msgTimeStamp = null;
      String lastTimeStamp = "";
      Date millisecTime = timeConverter.getTime();
      millisecTime = null;

      //remaining declarations
      String msgCodePattern1 = null;
      String msgCodePattern2 = null;
      String msgCode         = "";
      String lastMsgCode     = "";
      String msgText	     = "";
      String log4Jline	     = null;
      String inputLine	     = null;
      String lineSeg         = null;
      String nextInputLine   = "";   //input logic started with line that had passed within-a-log-line 
                                     // check and wraps around to next log line

      //pull in all log lines
      int _rawLogLine = 0;
      boolean readingLines = true;
      boolean withinCorrelationWindow = false;
      int firstCorrWindowEntry = 0;
      while (readingLines) {

        //read log record in groups combining lines
        // because each line is not a complete log record
    
         log4Jline = nextInputLine;
         nextInputLine = "";

         // Appends continuation lines until a start-of-record line or end of file, joining them
         // with no separator. The start line is held in nextInputLine for the next record. On the
         // first pass log4Jline starts empty, so lines before the first record start form their
         // own record.
         while (true) {
          _rawLogLine++;
          if ((nextInputLine = in.readLine()) == null) {
            readingLines = false;
            break;
          }
          //only read lines until we get next log record
          if (oStartOfRecordRE.match(nextInputLine)) {
            break;
          } else {
            log4Jline = log4Jline + nextInputLine;
          }
         }

         try {
         //Verify this is the start of an atomic log entry (as opposed to within a log record)
         lineSeg = log4Jline;
         // Records not matching the time pattern are skipped. The timestamp is the whole match for
         // CQE and group 1 for IPF and UDA. Other types keep the previous record's timestamp.
         if (timePattern.match(log4Jline)) {
           //build time
	   if (logType.equalsIgnoreCase(CQE)) {
              msgTimeStamp  = timePattern.getParen(0);
           } else if (logType.equalsIgnoreCase(IPF)) {
              msgTimeStamp  = timePattern.getParen(1);              
           } else if (logType.equalsIgnoreCase(UDA)) {
              msgTimeStamp  = timePattern.getParen(1);              
           }

           //for this one line stored in Str, store the found message codes in 
           //Hashtable after parsing

           //pull out all msg codes from this one log.detail entry
           //check prevents infinite loop
           while (lineSeg.length() > 5) {
             lastMsgCode = msgCode; //hang onto for differentiation purposes
             msgCode = "";  //so we don't repeat matching on last one
	     if (lineSeg.trim().equals("")) break;  //added to prevent blank codes

             //does the segment of the log detail line still contain a msg code?
             //if so, extract the bits out
             if (codeFormat1.match(lineSeg)) {
               // The code is groups 1 to 3 joined by hyphens: "ABC", "12", "0003" gives
               // "ABC-12-0003".
               msgCode = msgCodePattern2 =  codeFormat1.getParen(1) + "-" + codeFormat1.getParen(2) + "-" + codeFormat1.getParen(3);                    
               try {
                 // If group 4 cannot be read, the code is dropped and the scan of this record
                 // ends.
                 msgText    	= codeFormat1.getParen(4);
               } catch (java.lang.IllegalStateException e) {
                 msgCode = "";
                 System.out.println("\n" + "Unrecognized message pattern on line: " + msgTimeStamp + "\n");
               }   
             }

             if (msgCode.trim().equals("")) break; //added because codes were BLANK
             
             //for now -- do nothing with msgCodePattern2  

             //build a hash of message codes in log
             //and remember the last Time stamp for each code
           
             //increment code counts
             if (h_msgCodes_Str_Str.containsKey(msgCode)) {
               // Presence is tested on h_msgCodes_Str_Str. Both tables always gain the same keys
               // together.
               h_msgCodeCount_Str_Int.put(msgCode, new Integer(((Integer)h_msgCodeCount_Str_Int.get(msgCode)).intValue() + 1));
             } else {
               h_msgCodeCount_Str_Int.put(msgCode, new Integer(1));
             }
             //store hashkey with or REuse hashDataValue
             h_msgCodes_Str_Str.put(msgCode,msgText);

             //overwrite the previous timestamp for each message code with latest entry                                
             h_lastMsgTime_Str_Str.put ( msgCode,msgTimeStamp );

             //pull to left for next check
             lineSeg = lineSeg.substring(lineSeg.indexOf(msgCode) + msgCode.length(), lineSeg.length() - 1); 
             
           } //while we have some lineSeg to inspect
          
           } //if we have a timeStamp
         } catch (RESyntaxException e) {
           e.printStackTrace();
         }

       
     } //for all inputLine entries

     //Now process overall hashtable and write out in summary form
      
     Enumeration oMsgCodeEnum = h_lastMsgTime_Str_Str.keys();

     // A code gets a report row only if its stored timestamp parses for its type.
     Vector v_msgCodeTimestamps = new Vector(); //for sorting later on
     int codeLookupIndex = -1;
     String code = "";
     String timeStamp = "";
     while (oMsgCodeEnum.hasMoreElements()) {
       code     = (String)oMsgCodeEnum.nextElement();
       if (oExcludeVector!=null) if (oExcludeVector.contains(code)) continue;
       timeStamp = (String)h_lastMsgTime_Str_Str.get(code);

       //Create a sortable item version of code to add to vector of codes (sorted by time)
       if (logType.equalsIgnoreCase(IPF) && basicTimePattern.match(timeStamp)) {
           timeConverter.set(Calendar.SECOND,Integer.parseInt(basicTimePattern.getParen(1)));
           timeConverter.set(Calendar.MONTH,Integer.parseInt(basicTimePattern.getParen(2))-1);
           timeConverter.set(Calendar.DATE,Integer.parseInt(basicTimePattern.getParen(3)));
           timeConverter.set(Calendar.HOUR_OF_DAY,Integer.parseInt(basicTimePattern.getParen(4)));
           timeConverter.set(Calendar.MINUTE,Integer.parseInt(basicTimePattern.getParen(5)));
           timeConverter.set(Calendar.SECOND,Integer.parseInt(basicTimePattern.getParen(6)));
           timeConverter.set(Calendar.MILLISECOND,Integer.parseInt(basicTimePattern.getParen(7))+codeLookupIndex);
           millisecTime = timeConverter.getTime(); 

           TimeOrdered msgCodeInfo = new TimeOrdered(code, millisecTime.getTime(), timeStamp);
           v_msgCodeTimestamps.add(msgCodeInfo);
       } else if (logType.equalsIgnoreCase(UDA)) {
           timeConverter.set(Calendar.SECOND,Integer.parseInt(timeStamp));
           millisecTime = timeConverter.getTime(); 
           TimeOrdered msgCodeInfo = new TimeOrdered(code, millisecTime.getTime(), timeStamp);
           v_msgCodeTimestamps.add(msgCodeInfo);
       } else if ((timePattern.match(timeStamp)) && (logType.equalsIgnoreCase(CQE))) {
           timeConverter.set(Calendar.SECOND,Integer.parseInt(timePattern.getParen(1)));
           timeConverter.set(Calendar.MONTH,Integer.parseInt(timePattern.getParen(2))-1);
           timeConverter.set(Calendar.DATE,Integer.parseInt(timePattern.getParen(3)));
           timeConverter.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timePattern.getParen(4)));
           timeConverter.set(Calendar.MINUTE,Integer.parseInt(timePattern.getParen(5)));
           timeConverter.set(Calendar.SECOND,Integer.parseInt(timePattern.getParen(6)));
           millisecTime = timeConverter.getTime(); 

           TimeOrdered msgCodeInfo = new TimeOrdered(code, millisecTime.getTime(), timeStamp);
           v_msgCodeTimestamps.add(msgCodeInfo);
       }
     }

     // Tab-separated rows, one per code, ordered from the oldest last occurrence.
     msgCodeSummaryReport = "\n\n=========== Message Code Summary ==========\nMessage Code\t\tCount\tLast Occurrence\t\tMessage Text\n===========\t\t=====\t==============\t\t============";
     Collections.sort(v_msgCodeTimestamps, new TimeOrderedComparator());
     for (int i=0;i<v_msgCodeTimestamps.size();i++) {
       code = (String)((TimeOrdered)v_msgCodeTimestamps.elementAt(i)).getMsgCode();
       msgCodeSummaryReport = msgCodeSummaryReport + "\n" + 
         code + "\t\t" + h_msgCodeCount_Str_Int.get(code) + "\t" + h_lastMsgTime_Str_Str.get(code) + "\t" + (String)h_msgCodes_Str_Str.get(code);
     }
     msgCodeSummaryReport = msgCodeSummaryReport + "\n\n";
    
    in.close();

    
    //collect overall results as summary items
    if ( oSummaryItemVector == null )
		{
			oSummaryItemVector = new Vector();
		}
		else
		{
			oSummaryItemVector.clear();
		}
		
		for (int i=0;i<v_msgCodeTimestamps.size();i++) {
       code = (String)((TimeOrdered)v_msgCodeTimestamps.elementAt(i)).getMsgCode();
       oSummaryItemVector.add(new SummaryItem(code, ((Integer)h_msgCodeCount_Str_Int.get(code)).intValue(), (String)h_lastMsgTime_Str_Str.get(code), (String)h_msgCodes_Str_Str.get(code)));
     }    
   
   } catch (IOException e) {
     throw e;
   }

  }


  /**
   * Empty until analyzeLog completes. A failed call leaves the previous report in place.
   */
  public String getMsgCodeSummaryReport() {
    return msgCodeSummaryReport;
  }



   /**
	 * Returns a vector of summary items.
	 * @return Vector of SummaryItem objects
	 */
	public Vector getSummaryItems()
	{
		return oSummaryItemVector;
	}

} // end class Summary
