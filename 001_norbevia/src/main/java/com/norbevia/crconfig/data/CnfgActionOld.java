/*
 * Abstract base for configuration actions read from XML. Subclasses implement load to parse their
 * element, getTasks to turn the collected parameters into runnable tasks, and undo to reverse
 * their effects. loadCommon reads the attributes every action shares (name, type, flags, message
 * bundle and localized texts) and must run inside load before the getters return anything useful.
 * The class also holds element and attribute name constants and a helper that finds a Java
 * launcher under a given home directory.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgUIDocResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.io.File;
import java.util.ArrayList;

import org.dom4j.Element;

public abstract class CnfgActionOld
{
    public abstract void load(Element node);

    public abstract ICnfgTask[] getTasks(ArrayList params, ICnfgFeedback feedback);

    public abstract void undo(ArrayList errorList);
    
    protected String m_sName;
    protected String m_sType;
    protected boolean m_bMandatory;
    protected boolean m_bNoRegAction;
    protected boolean m_bSilent;
    protected String m_sMsgBase;    
    protected String m_sLabel;
    protected String m_sDesc;
    protected String m_sHelp;
    protected String m_sErrorMessage;
    private static final String ELEM_ACTION = "action";             
    protected static final String ELEM_PATH = "path";             
    protected static final String ELEM_ARGUMENTS = "arguments";             
    protected static final String ELEM_ARGUMENT = "argument";             
    protected static final String ELEM_OUTPUT = "output";
    protected static final String ELEM_PROVIDER = "provider";
    protected static final String ELEM_JAVACLASS = "javaclass";
    protected static final String ELEM_LOCATION = "location";
    public static final String ATTRIB_NAME = "name";
    public static final String ATTRIB_NOREGACTION = "noRegAction";
    private static final String ATTRIB_TYPE = "type";
    private static final String ATTRIB_MANDATORY = "mandatory";
    private static final String ATTRIB_SILENT = "silent";    
    private static final String ATTRIB_LABEL = "label";
    private static final String ATTRIB_DESC = "description";
    private static final String ATTRIB_HELP = "help";
    private static final String ATTRIB_ERRMSG = "errorMsg";
    private static final String ATTRIB_MSGBASE = "msgBase";
    protected static final String ATTRIB_PLATFORM = "platform";
    protected static final String ATTRIB_INDEX = "index";
    protected static final String ATTRIB_REFERENCE = "reference";
    protected static final String ATTRIB_VALUE = "value";
    
    // action names
    public static final String ATTRIB_NAME_SAVE = "save";
    public static final String ATTRIB_NAME_CHECKSERVICE = "checkservice";
    public static final String ATTRIB_NAME_DELETECRN = "deletecrn";
    public static final String ATTRIB_NAME_GENWAR = "genwar";
    public static final String ATTRIB_NAME_TEST = "test";
    
    public static final String ATTRIB_TYPE_CNFG = "cnfg";
    public static final String ATTRIB_TYPE_EXTPROCESS = "externalprocess";
    public static final String ATTRIB_PLATFORM_WIN = "win";
    public static final String ATTRIB_PLATFORM_UNIX = "unix";

    /**
     * Missing attributes read as "" or "false". The three flags are set only when the attribute
     * equals "true", ignoring case; any other value leaves them as they were, which is false on a
     * new instance.
     */
    protected void loadCommon(Element elem)
    {
        m_sName = elem.attributeValue(ATTRIB_NAME, "");
		m_sType = elem.attributeValue(ATTRIB_TYPE, "");        
        
        String sMandatory = elem.attributeValue(ATTRIB_MANDATORY, "false");
        if (sMandatory.equalsIgnoreCase("true"))
        	m_bMandatory = true;  
        
        String sNoRegAction = elem.attributeValue(ATTRIB_NOREGACTION, "false");
        if (sNoRegAction.equalsIgnoreCase("true"))
            m_bNoRegAction = true;
        
        String sSilent = elem.attributeValue(ATTRIB_SILENT, "false");
        if (sSilent.equalsIgnoreCase("true"))
        	m_bSilent = true;
        
    	m_sMsgBase = elem.attributeValue(ATTRIB_MSGBASE, "");
		// The bundle is set before the four lookups below, each of which uses the attribute value
		// as a message key in m_sMsgBase.
		CnfgUIDocResource.setResourceBundle(m_sMsgBase);
    	
    	m_sLabel = CnfgUIDocResource.getMessage(elem.attributeValue(CnfgActionOld.ATTRIB_LABEL, ""), m_sMsgBase);
    	m_sDesc = CnfgUIDocResource.getMessage(elem.attributeValue(CnfgActionOld.ATTRIB_DESC, ""), m_sMsgBase);
    	m_sHelp = CnfgUIDocResource.getMessage(elem.attributeValue(CnfgActionOld.ATTRIB_HELP, ""), m_sMsgBase);
    	m_sErrorMessage = CnfgUIDocResource.getMessage(elem.attributeValue(CnfgActionOld.ATTRIB_ERRMSG, ""), m_sMsgBase);
    }

    public String getLabel()
    {
        return m_sLabel;
    }
    
    public String getDesc()
    {
        return m_sDesc;
    }

    public String getHelp()
    {
        return m_sHelp;
    }

    public String getName()
    {
        return m_sName;
    }

    public String getMsgBase()
    {
        return m_sMsgBase;
    }    
    
    public String getErrorMessage()
    {
        return m_sErrorMessage;
    }

    public boolean isMandatory()
    {
        return m_bMandatory;
    }
    
    public boolean requiresNoRegistration()
    {
        return m_bNoRegAction;
    }
    
    public boolean isSilent()
    {
    	return m_bSilent;
    }    
    
    public String getType()
    {
    	return m_sType;
    }    
    
    /**
     * Writes the launcher path into one of the two caller-supplied buffers and reports whether
     * that file exists. On Windows only sExecPathWin is written, trying javaw.exe and then
     * java.exe; elsewhere only sExecPathUNIX receives bin/java. The path is appended, so callers
     * should pass empty buffers. Example: home "C:/jdk" without javaw.exe leaves
     * "C:/jdk/bin/java.exe" in sExecPathWin.
     */
    protected static boolean findJavaExecPath(String sJavaHome, StringBuffer sExecPathWin, StringBuffer sExecPathUNIX)
	{
		// First look for javaw.exe (if running on Windows), and use that if it exists.
		if(CnfgUtils.isWindowsPlatform())
		{
			sExecPathWin.append(sJavaHome).append("/bin/javaw.exe");
			if(!(new File(sExecPathWin.toString()).exists()))
			{
				if(CnfgLog.isDebugEnabled())
				{
					CnfgLog.debug(new StringBuffer("CnfgActionOld::findJavaExecPath()::Couldn't find '").append(sExecPathWin.toString()).append("'.  Now falling back to java.exe.").toString());
				}
				// Clears the buffer so the fallback path replaces the javaw path instead of
				// extending it.
				sExecPathWin.delete(0, sExecPathWin.length());
				sExecPathWin.append(sJavaHome).append("/bin/java.exe");
				return (new File(sExecPathWin.toString()).exists());
			}
		
			return true;
		}

		sExecPathUNIX.append(sJavaHome).append("/bin/java");
		
		return (new File(sExecPathUNIX.toString()).exists());
	}
	
}
