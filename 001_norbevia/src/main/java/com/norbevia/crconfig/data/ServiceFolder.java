/*
 * Represents one service in the folder tree. After loading, it caches its "isRunning" actions. A
 * status check combines the ServiceManager result with the other action's result into a state: 0
 * running, 1 stopped, 2 mixed. The folder updates its icon and fires a change event only when that
 * state changes. It also builds start, stop and restart task arrays. On Windows, register tasks
 * are added ahead of the start tasks when the service is not registered.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgTaskFeedback;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ServiceFolder extends Folder implements ServiceManager.ServiceManagerListener, CnfgNodeRenamedListener
{

	/**
	 * Stays null until the first status check that has an isRunning action. After that it holds 0,
	 * 1 or 2.
	 */
	private Integer m_isRunning = null;
	protected ArrayList m_lActionIsRunning = new ArrayList();
	private String m_sServiceName;

    public ServiceFolder(String name)
    {
        m_sServiceName = name;     
    }

    public String getIcon()
    {
        if (m_icon != null)
            return m_icon;
        return "resource";
    }
 
    /**
     * The isRunning actions are cached only when the base load succeeds; otherwise the list stays
     * as it was.
     */
    public boolean load(Folder parentFolder, Element elem)
    {
        boolean bRet = super.load(parentFolder, elem);
        if (bRet)
            findRunningActions();
		
        return bRet;
    }
    
    /**
     * Returns the first action whose name matches, ignoring case, or null.
     */
    public CnfgActionOld findAction( String name )
    {
        if ( name == null ) return null;
        // loop through the actions looking for the desired action
        List alist = getActions();
        for ( int i = 0; i < alist.size(); i++ )
        {
            CnfgActionOld action = ( CnfgActionOld )alist.get( i );

            if ( action.getName().equalsIgnoreCase( name ))
            {
                return action;
            }
        }

        return null;
    }

    /**
     * Builds a fresh list and swaps it in, so a repeated call replaces the cached actions rather
     * than appending to them.
     */
    public void findRunningActions()
    {
    	ArrayList lActions = new ArrayList();
    	
        // loop through the actions looking for the desired action
        List alist = getActions();
        for (int i=0;i<alist.size();i++)
        {
        	CnfgActionOld action = (CnfgActionOld)alist.get(i);

            if (action.getName().equalsIgnoreCase("isRunning"))
            {
            	lActions.add(action);
            }
        }

    	m_lActionIsRunning = lActions; 
    }

    public ICnfgTask[] createStartTasks( CnfgActionOld action )
    {
        if ( action == null ) return null;

    	ICnfgTask[] startTasks = action.getTasks( null, new CnfgTaskFeedback() );
 		ICnfgTask[] regTaskList = null;
 		
		// check if we need to register
        if ( CnfgUtils.isWindowsPlatform() && !action.requiresNoRegistration() )
        {
        	boolean bRegistered = false;
  			CnfgActionOld isRegAction = findAction( "isRegistered" );
        	if ( isRegAction != null )
        	{
				// run the isRegistered action, harness the return value
				ICnfgTask checkRegisteredTask = isRegAction.getTasks( null, new CnfgSilentActionFeedback() )[0];
				
				try
				{
					// An exception from the check counts as not registered, so the register tasks
					// are added.
					bRegistered = checkRegisteredTask.run( null, new CnfgSilentActionFeedback(m_sServiceName) );
				}
				catch (Exception e)
				{
					bRegistered = false;
				}
        	}
         	
            CnfgActionOld regAction;
            if ( bRegistered != true )
            {
                regAction = this.findAction( "register" );
                if ( regAction == null )
                {
                   CnfgLog.error( "No register action is defined for service folder '" + getName() + "'." );    
                }
                else
                {
                	regTaskList = regAction.getTasks( null, new CnfgTaskFeedback() );
                	
   				    // A missing register action only logs an error; regTaskList may still be null
   				    // when passed to mergeTaskList.
   				    if (( regTaskList == null ) || (regTaskList.length == 0))
                    {
                		CnfgLog.error( "No register action is defined for service folder '" + getName() + "'." );     	
                	}
                }
            }
            // register tasks + start tasks.
            return DataManager.getInstance().mergeTaskList( regTaskList, startTasks );
        }
        else
        {
            return startTasks;
        }
    }
    
    /**
     * Returns null when the service is not running, including when its state is unknown. In that
     * case a restart carries start tasks only.
     */
    public ICnfgTask[] createStopTasks( CnfgActionOld action )
    {
        if ( action == null ) return null;
    	
        // check if service is running. If we can't find a stop action, then don't worry
        if ( isRunning() )
        {
            return action.getTasks(null, new CnfgTaskFeedback());
        }
        else
        {
            CnfgLog.error( "The service '" + m_sServiceName + "' is not running. " );
            return null;
        }
    }
    
    /**
     * Stop tasks are passed first and start tasks second; either array may be null.
     */
    public ICnfgTask[] createRestartTasks()
    {
        ICnfgTask[] stopList = createStopTasks(findAction("stop"));
        ICnfgTask[] startList = createStartTasks(findAction("start"));
		
        return DataManager.getInstance().mergeTaskList( stopList, startList );
    }
    
    /**
     * Appends into the caller's lists instead of merging, skipping any null array.
     */
    public void createRestartTasks(List stopList, List startList)
    {
        ICnfgTask[] stopTaskList = createStopTasks(findAction("stop"));
        ICnfgTask[] startTaskList = createStartTasks(findAction("start"));
        
        if (stopTaskList != null)
        {
	        for(int i=0;i<stopTaskList.length;i++)
	        	stopList.add(stopTaskList[i]);
        }
        
        if (startTaskList != null)
        {
	        for(int i=0;i<startTaskList.length;i++)
	        	startList.add(startTaskList[i]);
        }
    }
    
    /**
     * Inputs are -1 for no result, 0 for running and 1 for not running. For example, (0, 1) gives
     * 2 (mixed), (-1, 0) gives 0, and (-1, -1) gives 1.
     */
    private Integer getRunningState(int CBSState, int CDSState)
    {
    	int iRunning = 1;
    	
    	if (CBSState == -1)
    		iRunning = (CDSState == 0) ? 0 : 1;
    	else if (CBSState == 0)
    		iRunning = (CDSState == 1) ? 2 : 0;
    	else if (CBSState == 1)
    		iRunning = (CDSState == 0) ? 2 : 1;    	
    	
    	return new Integer(iRunning);
    }

    public void checkServiceStatus() throws InterruptedException
	{
		int iCBSState = -1;
		int iCDSState = -1;
		
		// With no cached isRunning actions nothing changes, and m_isRunning keeps its value.
		if (m_lActionIsRunning.size() > 0)
		{
			for (int i = 0; i < m_lActionIsRunning.size(); i++)
			{
				CnfgActionOld action = (CnfgActionOld)m_lActionIsRunning.get(i);
				if (action.getType().equals("cnfg"))
				{
					boolean bCBSRunning = ServiceManager.checkServiceStatus();
					// The result is inverted so that running maps to 0, matching the task result
					// mapping below.
					iCBSState = (bCBSRunning) ? 0 : 1;

					if (CnfgLog.isDebugEnabled())
					{
						CnfgLog.debug("ServiceFolder::servicdStatusChecking() -- launch ServiceManager.checkServiceStatus(), iCBSState=" + iCBSState + " Folder name=" + super.getLabel());
					}
				}				
				else
				{
					ICnfgTask checkStatusTask = action.getTasks(null, new CnfgSilentActionFeedback())[0];
					try
					{
						iCDSState = checkStatusTask.run(null, new CnfgSilentActionFeedback(m_sServiceName)) ? 0 : 1;
					}
					catch (Exception e)
					{
						iCDSState = 1;
					}

					if (CnfgLog.isDebugEnabled())
					{
						CnfgLog.debug("ServiceFolder::servicdStatusChecking() -- launch user defined isRunning action, iCDSState=" + iCDSState + " Folder name=" + super.getLabel());

					}
				}
			}
			
			boolean bNotify = false;
			Integer iRunning = getRunningState(iCBSState, iCDSState);
			
	    	// Notification happens on the first result or on a change, so repeated identical
	    	// checks fire no events.
	    	if(null == m_isRunning)
	    	{	    		
	    		m_isRunning = iRunning;
	    		bNotify = true;
	    	}
	    	else
	    	{
	    		synchronized(m_isRunning)
	    		{
	    			if (m_isRunning.intValue() != iRunning.intValue())
	    			{
		    			m_isRunning = iRunning;
		    			bNotify = true;
	    			}
	    		}
	    	}
		    if (bNotify)
		    {
		    	serviceFolderStatusChanged(iRunning);
		    	
				// Only a folder whose parent is named "CBS" reports to ServiceManager; mixed (2)
				// counts as running there.
				if ((super.getParent() != null) && (super.getParent().getName().equals("CBS") == true))
				{
					ServiceManager.updateRunningStatus((m_isRunning.intValue() != 1));
				}
		    }
		}
	}
    
    public void serviceStatusChecking(String msg) throws InterruptedException
	{	
	
      if ((msg == null) || (msg.length() == 0))
      {
      	return;
      }
      
      checkServiceStatus();
	}


    /**
     * An unknown value leaves the icon as it was, but the event still fires.
     */
    public void serviceFolderStatusChanged(Integer iRunning)
    {
    	int iState = iRunning.intValue();
    	if (iState == 1)
    		m_icon = "resource_stop";
    	else if (iState == 0)
    		m_icon = "resource_start";
    	else if (iState == 2)
    		m_icon = "resource_mixed";
  	
        CnfgServiceFolderChangedEvent e = new CnfgServiceFolderChangedEvent(this);
        DataManager.getInstance().fireServiceFolderChanged(e);
    }
    
    public void serviceFolderStatusChanged()
    {
    	// An unknown state is displayed as stopped.
    	serviceFolderStatusChanged((m_isRunning != null) ? m_isRunning : new Integer(1));
    }

    /**
     * The first call runs a status check. Both running (0) and mixed (2) return true.
     */
    public boolean isRunning()
    {
        if (null == m_isRunning)
        {
        	try
        	{
        		checkServiceStatus();
        	}
        	catch (InterruptedException e)
        	{
        		return false;
        	}
        }
        
        // no isRunning action means the state stays unknown; treat it as stopped
        if (null == m_isRunning)
        {
        	return false;
        }
        
    	synchronized(m_isRunning)
    	{
    		return (m_isRunning.intValue() != 1);
    	}

    }
    
    
    /**
     * Feedback that sends messages only to the debug log, declines every confirmation, and answers
     * every prompt with null.
     */
    private class CnfgSilentActionFeedback implements ICnfgFeedback
    {
        private String m_sDbgId;

        public CnfgSilentActionFeedback()
        {
            m_sDbgId = "[No debug id]";
        }

        public CnfgSilentActionFeedback( String sIdentifier )
        {
            m_sDbgId = sIdentifier;
        }

        public void showError(String message)
        {
            if ( CnfgLog.isDebugEnabled() )
            {
                CnfgLog.debug( m_sDbgId + " " + message );
            }
        }

        public void showInformational(String message)
        {
            if ( CnfgLog.isDebugEnabled() )
            {
                CnfgLog.debug( m_sDbgId + " " + message );
            }
        }

        public void showWarning(String message)
        {
            if ( CnfgLog.isDebugEnabled() )
            {
                CnfgLog.debug( m_sDbgId + " " + message );
            }
        }
        
        public boolean promptForConfirmation(String message)
        {
            return false;
        }

     	public String prompt(String arg)
		{
     	    return null;
     	}

		public void invalidateParameter(String parameterPath)
        {
    	    // no-op
        }

    }
    
    /**
     * Clearing the state makes the next isRunning call run a fresh check and fire a change event.
     */
    public void resetIsRunning()
    {
    	m_isRunning = null;
    }
    
	/**
	 * A rename re-fires the event with the current icon state and does not run a new status check.
	 */
	public void nodeRenamed(CnfgNodeRenamedEvent e)
	{		
		serviceFolderStatusChanged();
	}
}
