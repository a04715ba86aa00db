/*
 * Exception that keeps an optional root exception plus an ordered list of context messages, so one
 * failure can gather explanations as it travels up the stack. getIPFException is the entry point:
 * it appends to a LogException it is given, or wraps any other exception in a new instance of the
 * requested class. getMessage renders the root and the messages as one chain, and the
 * printStackTrace overrides print the root cause's trace after this exception's own trace.
 */
package com.norbevia.logging;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class LogException extends Exception
{
    private Exception _exRootException;
    private ArrayList _vMessages;

    public LogException()
    {
        _exRootException = null;
        _vMessages = new ArrayList();
    }

    public LogException(String message)
    {
        _exRootException = null;
        _vMessages = new ArrayList();
        init(null, message);
    }

    public static Exception getIPFException(Exception cause, String message)
    {
        return getIPFException(cause, message, LogException.class);
    }

    /**
     * Re-wrapping a LogException never nests it: the same object is returned with one more
     * message, so the chain grows flat. Any other cause gets a fresh wrapper.
     */
    public static Exception getIPFException(Exception cause, String message, Class exceptionClass)
    {
        Exception result;
        if (cause instanceof LogException)
        {
            // Already a LogException: just record the additional context message.
            LogException existing = (LogException)cause;
            existing.addMessage(message);
            result = existing;
        } else
        {
            LogException wrapper = null;
            try
            {
                // Needs a reachable no-argument constructor. A class that is not a LogException
                // fails the cast, and that failure is caught below just like a failed
                // construction.
                wrapper = (LogException)exceptionClass.newInstance();
            }
            catch(Exception exception)
            {
                wrapper = new LogException();
            }
            wrapper.init(cause, message);
            result = wrapper;
        }
        return result;
    }

    public Exception getRootException()
    {
        return _exRootException;
    }

    /**
     * Overwrites any earlier root. A null message is skipped, so no "'null'" entry appears in
     * getMessage.
     */
    public void init(Exception rootException, String message)
    {
        _exRootException = rootException;
        if(message != null)
            addMessage(message);
    }

    private void addMessage(String message)
    {
        _vMessages.add(message);
    }

    /**
     * Example: a root of IOException("x") with messages "a" and "b" gives 'java.io.IOException:
     * x', then 'a' and then 'b', each on a new line after "  WHILE ". With no root, the first
     * message gets no WHILE prefix. With no root and no messages, the result is "".
     */
    public String getMessage()
    {
        String result = null;
        StringBuffer sb = new StringBuffer(1024);
        if(_exRootException != null)
            sb.append("'").append(_exRootException.toString()).append("'");
        for(int i = 0; i < _vMessages.size(); i++)
        {
            String message = (String)_vMessages.get(i);
            if(i == 0)
            {
                if(_exRootException != null)
                    sb.append("\r\n  WHILE ");
            } else
            {
                sb.append("\r\n  WHILE ");
            }
            sb.append("'").append(message).append("'");
        }

        result = sb.toString();
        return result;
    }

    public void printStackTrace()
    {
        // Holding the stream lock keeps both traces together for writers that also synchronise on
        // System.err.
        synchronized(System.err)
        {
            super.printStackTrace();
            if(_exRootException != null)
            {
                System.err.println("Root cause:");
                _exRootException.printStackTrace();
            }
        }
    }

    public void printStackTrace(PrintStream printstream)
    {
        synchronized(printstream)
        {
            super.printStackTrace(printstream);
            if(_exRootException != null)
            {
                printstream.println("Root cause:");
                _exRootException.printStackTrace(printstream);
            }
        }
    }

    public void printStackTrace(PrintWriter printwriter)
    {
        synchronized(printwriter)
        {
            super.printStackTrace(printwriter);
            if(_exRootException != null)
            {
                printwriter.println("Root cause:");
                _exRootException.printStackTrace(printwriter);
            }
        }
    }
}
