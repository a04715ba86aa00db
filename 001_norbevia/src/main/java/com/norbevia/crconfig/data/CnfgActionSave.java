/*
 * Save action whose argument picks a sequence of tasks built by DataManager: a full save when it
 * is empty, an export to a fixed file, or key regeneration. undo restores backed-up configuration
 * files over the live ones. Tasks run in the order the DataManager creators are called, so
 * validation always comes first and backup precedes writing. Label, description and help fall back
 * to resource messages when the XML supplies none.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public class CnfgActionSave extends CnfgActionOld
{
	/**
	 * The empty default selects the full save when the XML has no argument element.
	 */
	private String	m_sArgument = "";

	public void load(Element elem)
	{
		loadCommon(elem);

		Element argumentsElem = elem.element(ELEM_ARGUMENTS);
		if (null != argumentsElem)
		{
			List argumentElems = argumentsElem.elements(ELEM_ARGUMENT);
			if (argumentElems.size() > 0)
			{
				Element argElem = (Element) argumentElems.get(0);
				m_sArgument = argElem.attributeValue(ATTRIB_VALUE, "");
			}
		}
	}

	/**
	 * For each entry in DataManager's backup map (config file name to backup file name), copies
	 * the backup over the config file. Entries with an empty backup name or a missing backup file
	 * are skipped. Each failure is logged and added to errorList as "[backup name] message"; if
	 * any were added, a notification heading is inserted at this call's first position so it comes
	 * before those errors.
	 */
	public void undo(ArrayList errorList)
	{
		int beginIdx = errorList.size();
		Hashtable backedFileMap = DataManager.getInstance().getBackedupFilesMap();
		Set backedFiles = backedFileMap.keySet();
		Iterator it = backedFiles.iterator();
		while (it.hasNext())
		{
		    String configFileName = (String) it.next();
		    String fileName = (String) backedFileMap.get(configFileName);
		    if (fileName.length() > 0)
		    {
				try
				{
					File backedupFile = DataManager.getInstance().resolveEffectiveFilePath(fileName);
					if (backedupFile.exists())
					{
					    // copy the file
					    FileInputStream in = new FileInputStream(backedupFile);
		                FileOutputStream out = new FileOutputStream(configFileName.toString());
		                // Copies in 16 KB chunks until read returns -1 at end of file.
		                byte[] buffer = new byte[16384];
		                while(true)
		                {
		                    int len = in.read(buffer);
		                    if (len == -1)
		                    {
		                        break;
		                    }
		                    out.write(buffer, 0, len);
		                }
		                out.flush();
					    out.close();
			        	in.close();
					}
		        } 
				catch(Exception e)
				{
					CnfgLog.error(e);
                    String sMessage = new StringBuffer("[").append(fileName).append("] ").append(e.getLocalizedMessage()).toString();
					errorList.add(sMessage);
		        }
		    }
		}
		if (errorList.size() > beginIdx)
		{
			errorList.add(beginIdx, new StringBuffer(CnfgResource.getMessage("Message.action.save.undo.failed.notification")).append("\n").toString());
		}
	}

	/**
	 * Export runs validation and backup, then writes to "../configuration/cogstartup.xml", which
	 * resolves against the process working directory.
	 */
	private void createExportTask(ArrayList taskList)
	{
		// The exported configuration file name is fixed.
		File exportFile = new File("../configuration/cogstartup.xml");
        
		DataManager.getInstance().createValidationTask(taskList);
        DataManager.getInstance().createBackupTask(taskList);
        DataManager.getInstance().createExportConfigTask(taskList, exportFile);
	}

	/**
	 * Full save: validate, encrypt, check encrypted data and back up before writing the
	 * configuration, locale and Tomcat files.
	 */
	private void createSaveTask(ArrayList taskList)
	{
		DataManager.getInstance().createValidationTask(taskList);
		DataManager.getInstance().createCryptoTask(taskList);
        DataManager.getInstance().createCheckEncryptedDataTask(taskList);
        DataManager.getInstance().createBackupTask(taskList);
        DataManager.getInstance().createSaveConfigTask(taskList);
        DataManager.getInstance().createSaveLocaleTask(taskList);
        DataManager.getInstance().createSaveTomcatTask(taskList);
	}

	/**
	 * Key regeneration reuses the save sequence without the encrypted-data check and the locale
	 * and Tomcat writes.
	 */
	private void createGenCryptoActionTask(ArrayList taskList)
	{
		DataManager.getInstance().createValidationTask(taskList);
        DataManager.getInstance().createCryptoTask(taskList);
        DataManager.getInstance().createBackupTask(taskList);
        DataManager.getInstance().createSaveConfigTask(taskList);
	}

	/**
	 * A non-empty argument other than "export" or "regenkeys" matches no branch and yields an
	 * empty array.
	 */
	public ICnfgTask[] getTasks(ArrayList paramList, ICnfgFeedback feedback)
	{
		ArrayList taskList = new ArrayList();

		if(0 == m_sArgument.length())
		{
			createSaveTask(taskList);
		}
		else if (m_sArgument.equalsIgnoreCase("export"))
		{
			createExportTask(taskList);
		}
		else if(m_sArgument.equalsIgnoreCase("regenkeys"))
		{
			createGenCryptoActionTask(taskList);
		}

		ICnfgTask[] tasks = new ICnfgTask[taskList.size()];
		for (int i = 0; i < taskList.size(); ++i)
		{
			tasks[i] = (ICnfgTask) taskList.get(i);
		}
		return tasks;
	}
	
	/**
	 * A null or empty label from the XML is replaced by a resource message; getDesc and getHelp
	 * below follow the same rule.
	 */
	public String getLabel()
	{
		String sLabel = super.getLabel();
		if ((null == sLabel) ||
			(null != sLabel && sLabel.length() == 0) )
			return CnfgResource.getMessage("Message.actionsave.actionlabel");
		else
			return sLabel;
	}
	
	public String getDesc()
	{
		String sDesc = super.getDesc();
		if ((null == sDesc) ||
			(null != sDesc && sDesc.length() == 0) )
			return CnfgResource.getMessage("Message.actionsave.actiondesc");
		else
			return sDesc;
	}
	
	public String getHelp()
	{
		String sHelp = super.getHelp();
		if ((null == sHelp) ||
			(null != sHelp && sHelp.length() == 0) )
			return CnfgResource.getMessage("Message.actionsave.actionhelp");
		else
			return sHelp;
	}
}
