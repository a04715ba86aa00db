package com.norbevia.indications;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.log4j.or.ObjectRenderer;

/**
 *
 * Logging indication render object that will be used by the log4J rendering setup.
 *
 */
public class LogIndicationRenderer implements ObjectRenderer {
    /**
     * Formatter for the indication timestamp.
     */
    private static SimpleDateFormat m_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Rendering the logging object to a String that is understandable by the
     * indication type.  Uses the getters for the indicaton to gather all
     * the text for the tab separated logging format.  Objects that are not
     * indications render as an empty string.
     */
    public String doRender(Object o) {
        if (o instanceof LogIndication) {
            LogIndication ind = (LogIndication) o;

            String ipaddr = ind.getIPAddrStr();
            // 100 covers the fixed-width fields, and the buffer still grows if needed. Every
            // getter used here must return non-null, which an indication from the no-argument
            // constructor does not guarantee.
            int strBufLength = 100+
                ind.getSessionID().length() +
                ind.getRequestID().length() +
                ind.getSubRequestID().length() +
                ind.getStepID().length() +
                ind.getThreadID().length() +
                ind.getComponentID().length() +
                ind.getLoggerName().length();

            StringBuffer msg = new StringBuffer(strBufLength);
            msg.append(ipaddr);
            msg.append(":").append(ind.getPort());
            msg.append('\t').append(ind.getProcID());
            synchronized (m_formatter) {
                msg.append('\t').append(m_formatter.format(new Date(ind.getTime())));
            }
            // The offset is in minutes. 330 renders "+5:30" and -330 renders "-5:30". Minutes are
            // not zero-padded, so 305 renders "+5:5", and whole hours omit the minutes: 60 renders
            // "+1".
            int tz=ind.getTimeZoneOffset();
            if(tz>=0) msg.append('\t').append("+");
            else msg.append('\t');

            // hours
            int _hour=(tz-(tz%60))/60;
            // minutes
            int _min=(tz%60);
            msg.append(_hour);
            if(_min!=0) {
                if (_min < 0) { _min=-1 * _min; }
                msg.append(":").append(_min);
            }
            msg.append('\t').append(ind.getSessionID());
            msg.append('\t').append(ind.getRequestID());
            msg.append('\t').append(ind.getSubRequestID());
            msg.append('\t').append(ind.getStepID());
            msg.append('\t').append(ind.getThreadID());
            msg.append('\t').append(ind.getComponentID());
            msg.append('\t').append(ind.getBuildNumber());
            // Rendered as 1..5 rather than the raw level, so LEVEL5 prints 5.
            msg.append('\t').append(ind.toInteger(ind.getLevel()));
            msg.append('\t').append(ind.getLoggerName());
            return msg.toString();

        }

        // Objects that are not indications render as an empty string.
        return "";
    }

    /**
	 * Escape separators in text strings by doubling each one.
	 *
	 * We do not check for header separator because there cannot be one there
	 * in valid data
	 *
	 */
	protected static String escapeSeparators(String text) {
		// Null renders as a single space.
		if (text == null) {
			return new String(" ");
		}
		// All offsets are collected first, because each insertion shifts the positions after it.
		LinkedList seplist = new LinkedList();
		int offset = text.indexOf(LogIndication.FieldSeparator, 0);
		while (offset != -1) {
			seplist.add(new Integer(offset));
			offset++;
			offset = text.indexOf(LogIndication.FieldSeparator, offset);
		} // end while

		// insert from the end so earlier offsets stay valid
		StringBuffer sb = new StringBuffer(text);
		while (seplist.size() > 0) {
			Integer loc = (Integer) seplist.removeLast();
			// Doubles each separator, so "a\tb" becomes "a\t\tb".
			sb.insert(loc.intValue(), LogIndication.FieldSeparator);

		}
		return new String(sb);
	}

}
