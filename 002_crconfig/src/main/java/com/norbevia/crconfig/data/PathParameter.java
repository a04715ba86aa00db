package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Path parameter represents a path/file on the file system.
 */
public class PathParameter extends StringParameter
{
    private boolean m_bIsFilePath = false;
    private boolean m_bFileExists = false;
    private List<String> m_lFileFilterExt = new ArrayList<String>();
    private String m_sFileFilterDesc = null;

    /**
     * Path parameter represents a path/file on the file system.
     */
    public PathParameter(String namespace, String paramType)
    {
        super(namespace, paramType);
        
        // Only the "filePath" type is treated as a file. Every other type counts as a folder path.
        m_bIsFilePath = paramType.equals("filePath");
    }

    /**
     * Get the path filter extension list. The filter is used for open path dialog. 
     * @return List The path filter extension list. Each item represents string like: "txt" or "*"
     */
    public List<String> getFileFilterExtList()
    {
        return m_lFileFilterExt;
    }

    /**
     * Get the path filter description. The filter description is used for open path dialog. 
     * @return String The path filter description 
     */
    public String getFileFilterDesc()
    {
        // With no explicit description, one is built from the extensions. For example,
        // ["txt","log"] becomes "*.txt;*.log", and an empty list gives "".
        if((m_sFileFilterDesc == null) || (m_sFileFilterDesc.length() == 0))
        {
            StringBuffer desc = new StringBuffer();
            
            for(int i = 0; i < m_lFileFilterExt.size(); i++)
            {
                String sExt = m_lFileFilterExt.get(i);
            
                if(i == 0)
                    desc.append("*.").append(sExt);
                else
                    desc.append(";*.").append(sExt);
            }
            return desc.toString();
        }
        else
            return m_sFileFilterDesc;
    }

    /**
     * The method sets the path filter extension list and description. The filter is used for open path dialog. 
     * @param List Each item represents one extension, like "*" or "txt"
     * @param String The path filter description 
     */
    public void setFileFilterExt(List<String> lExts, String desc)
    {
        // The given list object is stored directly, so later changes to it affect this parameter's
        // filter.
        m_lFileFilterExt = lExts;
        m_sFileFilterDesc = desc;
    }

    /**
     * check if it has filter. 
     * @return true if the path has filter
     */
    public boolean hasFilter()
    {
        // A null extension list counts as having no filter.
        return (m_lFileFilterExt != null && m_lFileFilterExt.size() > 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbevia.crconfig.data.TemplatedParameter#load(com.norbevia.crconfig.data.Folder,
     *      org.dom4j.Element)
     */
    public boolean load(Folder parentFolder, Element elem)
    {
        boolean bSuccess = super.load(parentFolder, elem);
        if (!bSuccess)
        {
            return false;
        }

        // pathExists turns on the existence check in validate.
        String sFileExists = elem.attributeValue("pathExists", "false");
        if (sFileExists.equalsIgnoreCase("true"))
        {
            m_bFileExists = true;
        }

        // mark if a path is required to exist
        String sPathRequired = elem.attributeValue("pathRequired", "false");
        if (sPathRequired.equalsIgnoreCase("true"))
        {
            DataManager.getInstance().getVerifyConfig().registerRequiredFolderParameter(this);
        }

        return true;
    }

    /**
     * Validate a path for xml safe characters and that it exists (if needed). It
     * adds an error to the error list whenever it has a validation error
     * 
     * @param sValue
     *            The value that needs to be validated
     * @return boolean
     */
    public boolean validate(String sValue)
    {
        // Order of checks: forbidden characters first, then the inherited length and value checks,
        // then existence. The first failure stops validation.
        if (!CnfgUtils.isValidPath(sValue))
        {
            Object[] args =
            { CnfgUtils.getInvalidChars() };
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.invalidChars", args));
            return false;
        }
        else if (!super.validate(sValue))
        {
            return false;
        } 
        else
        {
            if (hasToExist())
            {
            	// Existence is tested on the resolved path, and error messages show that resolved
            	// path rather than the raw value.
            	String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sValue);
            	
                // We need to check if the path exists or check if there is a
                // file
                // at the path location
                File curFile = new File(sResolvedPath);

                if (isFilePath() && !curFile.isFile())
                {
                    Object[] args =
                    { sResolvedPath };
                    addErrorMsg(CnfgResource.getMessage("Message.errorOnEditPath.filenotexist.notification", args));
                    return false;
                }
                if (isFolderPath() && !curFile.isDirectory())
                {
                    Object[] args =
                    { sResolvedPath };
                    addErrorMsg(CnfgResource.getMessage("Message.errorOnEditPath.pathnotexist.notification", args));
                    return false;
                }
            }
            return true;
        }
    }

    private boolean hasToExist()
    {
        return m_bFileExists;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbevia.crconfig.data.TemplatedParameter#setValue(java.lang.Object)
     */
    public boolean setValue(Object value)
    {
        // value must not be null because toString is called on it.
        clearErrorMsg();
        String sValue = value.toString();
        if (validate(sValue))
        {
            // StringParameter.setValue clears the errors and calls validate again. Through
            // dispatch, that call runs this class's validate.
            return super.setValue(sValue);
        }
        // A rejected value is kept as the bad value.
        m_sBadValue = sValue;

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
    
    public void setFilePath(boolean isFilePath)
    {
    	m_bIsFilePath = isFilePath;
    }
}
