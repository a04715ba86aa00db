package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;

import java.io.File;
import java.util.ArrayList;

import org.dom4j.Element;

/**
 * A string parameter holding a file or folder path, with optional existence checking and
 * file-dialog filters.
 */
public class PathParameter	extends StringParameter 
{
	private boolean 		m_bFileExists;
	private boolean 		m_bIsFilePath;
	private ArrayList       m_lFileFilterExt = new ArrayList();
	private String          m_sFileFilterDesc = null;
	
	public PathParameter(String namespace, String dataType) 
	{
		super(namespace, dataType);
		// Only the "filePath" datatype means a file; every other datatype is treated as a folder,
		// because isFolderPath is simply the negation.
		m_bIsFilePath = dataType.equals("filePath");
	}

	public ArrayList getFileFilterExtList()
	{
		return m_lFileFilterExt;
	}
	
	/**
	 * An explicit non-empty description wins. Otherwise one is built from the extensions: ["txt",
	 * "xml"] gives "*.txt;*.xml", and an empty list gives "".
	 */
	public String getFileFilterDesc()
	{
		if ((m_sFileFilterDesc != null)
			&& m_sFileFilterDesc.length() != 0)
		{
			return m_sFileFilterDesc;
		}
		
		StringBuffer desc = new StringBuffer();
		String sExt;
		for (int i = 0; i < m_lFileFilterExt.size(); i++)
		{
			sExt = (String)m_lFileFilterExt.get(i);
			if (i == 0)
			{
				desc.append("*.").append(sExt);
			}
			else
			{
				desc.append(";*.").append(sExt);
			}
		}
		return desc.toString();
	}
	
	/**
	 * The list is kept as passed in. With a null list and an empty description, getFileFilterDesc
	 * has no list to walk.
	 */
	public void setFileFilterExt(ArrayList lExts, String desc)
	{
		m_lFileFilterExt = lExts;
		m_sFileFilterDesc = desc;
	}
	
	public boolean hasFilter()
	{
		return (m_lFileFilterExt != null) && (m_lFileFilterExt.size() > 0);
	}
	
	public boolean load (Folder parentFolder, Element elem)
	{
		// load basics
		boolean		bSuccess = super.load(parentFolder, elem);
		if (bSuccess != true)
		{
			return false;
		}

		// pick up the "pathExists" attribute. "pathExists" indicates if 
		// a specified file or directory has to be exist or not.
		String sFileExists = elem.attributeValue("pathExists", "false");
		// Only "true", in any case, turns on the existence check; an absent attribute leaves it
		// off.
		if (sFileExists.equalsIgnoreCase("true"))
		{
			m_bFileExists = true;
		}

		return true;
	}

	/*
	*
	* @param  new  value
	* @return  boolean for valid or invalid
	*/ 	
	public boolean validate(String sValue) 
	{
		// The character check runs before string validation, so a path with bad characters reports
		// only that message.
		if (!CnfgUtils.isValidPath( sValue ))
		{
			Object[] args = {CnfgUtils.getInvalidChars()};
			addErrorMsg( CnfgResource.getMessage( "Message.errorOnValidation.invalidChars", args )); 
			return false;
		}
		
		// regular string validation
		if (super.validate(sValue) != true)
		{
			return false;
		}
		
		if (m_bFileExists == true)
		{
			// Existence is checked on the resolved effective path, and the error shows the
			// resolved form rather than the typed one.
			String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sValue);
	
			// check if path is valid or not
			// check if a path is file
			File curFile = new File(sResolvedPath);
			if ((this.isFilePath() == true) && (curFile.isFile() != true))
			{
			    Object[] args = {sResolvedPath};
			    addErrorMsg( CnfgResource.getMessage( "Message.errorOnEditPath.filenotexist.notification", args )); 

			    return false;
			}
			else if ((this.isFolderPath() == true) && (curFile.isDirectory() != true))
			{
			    Object[] args = {sResolvedPath};
			    addErrorMsg( CnfgResource.getMessage( "Message.errorOnEditPath.pathnotexist.notification", args )); 
			    return false;
			}
		}
	    
	    return true;
	}

	
	/* (non-Javadoc)
	 * @see ParameterSetting#setValue(java.lang.Object)
	 */
	public boolean setValue(Object value) 
	{
		// Clearing first leaves only this value's messages from validate.
		clearErrorMsg();
		// value must be non-null.
		String sValue = value.toString();
		// do the regular string operations
		if (validate(sValue) == true)
		{
			return super.setValue(sValue);
		}
		else
		{
			// make sure to save the bad value and return false so the user can select to keep their input
			m_sBadValue = sValue;
		}
		
		// On failure the previous value stays and the rejected text is kept in m_sBadValue.
		return false;
	}
	
	public boolean isFilePath()
	{
	    return m_bIsFilePath;
	}
	
	public boolean isFolderPath()
	{
	    return !m_bIsFilePath;
	}
	
	public void setFilePath( boolean isFilePath )
	{
	    m_bIsFilePath = isFilePath;
	}
}
