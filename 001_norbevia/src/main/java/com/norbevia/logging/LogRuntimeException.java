/*
 * Runtime exception with an integer error code, whose text comes from the "coglog" resource
 * bundle. getErrorStringKey maps the code to a bundle key. The parameterised constructor also
 * fills placeholders through generateMessage. getMessage and getLocalizedMessage return the stored
 * text in preference to the superclass message.
 */
package com.norbevia.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LogRuntimeException extends RuntimeException
{
    private int m_errorCode;
    private String m_message;
    /**
     * Loaded once when the class initialises and shared by every instance and by the static
     * getLogMessage.
     */
    private static ResourceBundle m_resources = ResourceBundle.getBundle("coglog");
    public static final int LOGIPF_GenericError = 0;
    public static final int LOGIPF_NoLogger = 1;
    public static final int LOGIPF_LevelRuntimeError = 2;
    public static final int LOGIPF_OperationRuntimeError = 3;
    public static final int LOGIPF_EmptyParamRuntimeError = 4;
    public static final int LOGIPF_IndexOutOfRange = 5;


    public LogRuntimeException()
    {
        m_errorCode = 0;
        m_message = null;
    }

    public LogRuntimeException(String s)
    {
        super(s);
        m_errorCode = 0;
        m_message = null;
        m_message = s;
    }

    /**
     * The text is never passed to super. Only the overridden getMessage and getLocalizedMessage
     * expose it. If no text is produced, the key itself becomes the message.
     */
    public LogRuntimeException(int errorCode, Object params[])
    {
        String key = null;
        String value = null;
        key = getErrorStringKey(errorCode);
        value = null;
        if(null != m_resources)
            value = generateMessage(m_resources.getString(key), params);
        if(null == value)
            value = key;
        m_message = value;
        m_errorCode = errorCode;
    }

    public LogRuntimeException(int errorCode)
    {
        String key = null;
        String value = null;
        key = getErrorStringKey(errorCode);
        value = null;
        if(null != m_resources)
            value = m_resources.getString(key);
        if(null == value)
            value = key;
        m_message = value;
        m_errorCode = errorCode;
    }

    /**
     * The cause goes to super, but the message still comes from the bundle, so getMessage shows
     * the bundle text, not the cause's text.
     */
    public LogRuntimeException(int errorCode, Throwable throwable)
    {
        super(throwable);
        String key = null;
        String value = null;
        key = getErrorStringKey(errorCode);
        value = null;
        if(null != m_resources)
            value = m_resources.getString(key);
        if(null == value)
            value = key;
        m_message = value;
        m_errorCode = errorCode;
    }

    /**
     * Codes 1 to 5 map to COGLOG_01 to COGLOG_05. Every other value, including 0, 7 and -1, maps
     * to COGLOG_00, so a key is always returned.
     */
    public static String getErrorStringKey(int errorCode)
    {
        String key = null;
        switch(errorCode)
        {
        case 1:
            key = "COGLOG_01";
            break;

        case 2:
            key = "COGLOG_02";
            break;

        case 3:
            key = "COGLOG_03";
            break;

        case 4:
            key = "COGLOG_04";
            break;

        case 5:
            key = "COGLOG_05";
            break;

        default:
            key = "COGLOG_00";
            break;
        }
        return key;
    }

    /**
     * Example: "Can't open {0}" becomes "Can''t open {0}", and formatting it with "x" gives "Can't
     * open x". Because every quote is doubled, bundle text cannot use quotes to escape braces. A
     * null pattern returns null.
     */
    public String generateMessage(String sMsg, Object params[])
    {
        String sFormattedMsg = null;
        if(sMsg != null)
        {
            // Double every apostrophe so MessageFormat keeps it as a literal quote.
            StringBuffer newMsgFormat = new StringBuffer(sMsg.length());
            int startIdx = 0;
            int idx = 0;
            while((idx = sMsg.indexOf('\'', startIdx)) != -1)
            {
                // Copies up to and including the quote, then adds a second quote.
                newMsgFormat.append(sMsg.substring(startIdx, idx + 1));
                newMsgFormat.append('\'');
                startIdx = idx + 1;
            }
            newMsgFormat.append(sMsg.substring(startIdx));
            MessageFormat oMsgFormatter = new MessageFormat("");
            oMsgFormatter.applyPattern(newMsgFormat.toString());
            sFormattedMsg = oMsgFormatter.format(params);
        }
        return sFormattedMsg;
    }

    public String getMessage()
    {
        if(null != m_message)
            return m_message;
        else
            return super.getMessage();
    }

    /**
     * Returns the raw bundle text without filling placeholders. Callers that need parameters must
     * use the parameterised constructor.
     */
    public static String getLogMessage(int errorCode)
    {
        String key = null;
        String value = null;
        key = getErrorStringKey(errorCode);
        if(null == key)
            return key;
        value = null;
        if(null != m_resources)
            value = m_resources.getString(key);
        return value;
    }

    public String getLocalizedMessage()
    {
        if(null != m_message)
            return m_message;
        else
            return super.getLocalizedMessage();
    }

    /**
     * Stays 0 for the no-argument and String constructors.
     */
    public int getErrorCode()
    {
        return m_errorCode;
    }

}
