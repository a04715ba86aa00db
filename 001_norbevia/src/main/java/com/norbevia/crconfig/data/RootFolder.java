/*
 * Root of the folder tree that summarizes service state. On a non-empty status message it recounts
 * enabled ServiceFolder descendants as running or stopped, picks a root icon from the two counts,
 * and fires a service-folder-changed event through DataManager. Counting runs only when
 * DataManager.isBTSVInstalled or ServiceManager.hasOtherServicesInstalled is true. The label is
 * always the not-installed message.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

public class RootFolder extends Folder implements ServiceManager.ServiceManagerListener
{
	
	private Integer m_isRunning = null;
	private int m_runningServ = 0;
	private int m_stoppedServ = 0;
	private final String LABEL_NOT_INSTALLED = CnfgResource.getMessage("Label.ServiceManagerNotInstalled");
	
    public String getLabel()
    {
    	return LABEL_NOT_INSTALLED;
    }

    public String getIcon()
    {
    	if(m_icon == null)
    		m_icon = "root";
    	
        return m_icon;
    }
    
    /**
     * Depth-first walk over every descendant. The exact class comparison means subclasses of
     * ServiceFolder are not counted. Calling isRunning on a folder that has never been checked
     * runs that folder's status check.
     */
    public void checkServiceStatus(Folder cf) throws InterruptedException
	{
		Folder f;
		for (int i = 0; i < cf.getFolders().size(); i++)
		{
			f = (Folder)cf.getFolders().get(i);
			if ((f.getClass() == classForName("com.norbevia.crconfig.data.ServiceFolder")) && (f.getDisabled() == false))
			{
				if(((ServiceFolder)f).isRunning() == true)
					m_runningServ++;
				else
					m_stoppedServ++;
			}
			checkServiceStatus(f);			
		}
	}

    public void serviceStatusChecking(String msg) throws InterruptedException
	{	
      if ((msg != null) && (msg.length() != 0))
      	{
      	// Counts are reset first; without this they would accumulate across successive messages.
      	m_runningServ = 0;
      	m_stoppedServ = 0;
      	
      	if(DataManager.getInstance().isBTSVInstalled() || ServiceManager.hasOtherServicesInstalled())
      	    checkServiceStatus(this);
      	
      	serviceFolderStatusChanged();
      	}  
	}

    /**
     * Maps the counts to an icon. With 2 running and 1 stopped the icon is "root_mixed". With no
     * services installed, or nothing counted, it stays "root".
     */
    public void serviceFolderStatusChanged()
    {

	if ((DataManager.getInstance().isBTSVInstalled() == false)
		&& (ServiceManager.hasOtherServicesInstalled() == false))
	{
	    m_icon = "root";
	}
	else if ((m_runningServ == 0) && (m_stoppedServ == 0))
	{
		m_icon = "root";
	}
	else if((m_runningServ > 0) && (m_stoppedServ > 0))
	{	
		m_icon = "root_mixed";
	}
	else if ((m_runningServ > 0) && (m_stoppedServ == 0))
	{
		m_icon = "root_start";
	}
	else if ((m_runningServ == 0) && (m_stoppedServ > 0))
	{
		m_icon = "root_stop";
	}
	else
	{
		m_icon = "root";
	}
	
        CnfgServiceFolderChangedEvent e = new CnfgServiceFolderChangedEvent(this);
        DataManager.getInstance().fireServiceFolderChanged(e);
    }

   /**
    * Wraps ClassNotFoundException in an Error, so callers need no checked-exception handling.
    */
   static Class classForName(String className)
	  { try
	     { return Class.forName(className); }
	    
	    catch (ClassNotFoundException e)
	     { throw new NoClassDefFoundError(e.getMessage()); }
	  }
        
}
