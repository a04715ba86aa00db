/*
 * Turns a configured action with one argument ("disp", "gateway" or "dsnet") into deferred tasks
 * that run an Ant build script under the install's war folder to produce an ear, a war or an
 * expanded tree. load reads the first argument element. getTasks maps that argument to a folder,
 * scans the parameter list for file type, content flags, context root, location and app server
 * type, and builds an Ant target name from them. addGenWarTasks checks that build.xml exists, then
 * queues either a task that runs Ant through the inner CnfgAntMain or a task that only reports an
 * error. Ant output is captured in memory and shown to the user only when debug logging is on.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.dom4j.Element;

public class CnfgActionGenWar extends CnfgActionOld
{
	/**
	 * Set by load and read by getTasks, both to pick the build folder and to form parameter names
	 * such as "disp_location".
	 */
	private String							m_sArgument;

	/**
	 * Only the first argument element is used; if there is no arguments element, or it holds no
	 * argument, m_sArgument keeps its previous value.
	 */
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
	 * Returns the folder that holds the build subfolders, ending in a slash so callers can append
	 * a folder name directly. With install dir "/opt/app" the result is the canonical form of
	 * "/opt/app/war" plus "/"; with no install dir, or if canonicalising throws, it falls back to
	 * the relative "../war/".
	 */
	private String getPathToWarDir()
	{
		String sWarPath = "../war";
		String sInstallPath = DataManager.getPathToInstallDir();

		if ((null != sInstallPath) && (sInstallPath.length() > 0))
		{
			try
			{
				sWarPath = new File(new StringBuffer(sInstallPath).append("/war").toString()).getCanonicalPath();
			} catch (IOException e)
			{
				sWarPath = "../war";

				if (CnfgLog.isDebugEnabled())
				{
					CnfgLog.debug(new StringBuffer("getPathToWarDir - io exception ").append(e.getMessage()).toString());
				}
			}
		}

		// A canonical path normally lacks a trailing slash, so one is added here.
		if (!sWarPath.endsWith("/"))
		{
			sWarPath = new StringBuffer(sWarPath).append("/").toString();
		}

		return sWarPath;
	}

	/**
	 * Runs the whole Ant build inside its constructor, so an instance is created only for that
	 * effect; a BuildException from configuring or running the project reaches the caller.
	 */
	class CnfgAntMain
	{
	    /**
	     * Target names to execute, filled from "target" pairs in args; 5 is only the initial
	     * capacity.
	     */
	    private Vector targets = new Vector(5);

	    /**
	     * args holds Object[2] pairs of name and value; logStream receives the start message and
	     * all Ant logger output, both normal and error.
	     */
	    CnfgAntMain(ArrayList args, File buildFile, PrintStream logStream) throws BuildException
	    {
	    	Project project = new Project();
	    	
	        BuildLogger logger = new DefaultLogger();
	        // Ant logger verbosity follows the application's debug setting.
	        if (CnfgLog.isDebugEnabled())
	        {
	        	logger.setMessageOutputLevel(Project.MSG_DEBUG);	        	
	        }
	        else
	        {
	        	logger.setMessageOutputLevel(Project.MSG_INFO);	        	
	        }
	        logger.setOutputPrintStream(logStream);
	        logger.setErrorPrintStream(logStream);
	        project.addBuildListener(logger);

	        Object[] arg = new Object[1];
	        arg[0] = buildFile.getAbsolutePath();
	        String sStartMsg = CnfgResource.getMessage("Message.actiongenwar.buildfile", arg);
        	logStream.println(sStartMsg);

	        // init comes before any property is set or the script is parsed; ant.file is set to
	        // the script's absolute path.
	        project.init();
	        project.setUserProperty("ant.file", buildFile.getAbsolutePath());

	        for (int i = 0; i < args.size(); i++)
	        {
	        	Object[] obj = (Object[]) args.get(i);
	        	String sName = (String) obj[0];
	        	String sValue = (String) obj[1];
	        	// A "target" pair with a non-empty value becomes a target to run; every other
	        	// pair, including "target" with an empty value, becomes an Ant user property.
	        	// Pairs with a null or empty name or a null value are skipped.
	        	if ((null != sName) && (sName.length() > 0) && (null != sValue))
	        	{
		        	if (sName.equalsIgnoreCase("target") && sValue.length() > 0)
		        	{
	                    targets.addElement(sValue);
		        	}
		        	else
		        	{
		        		project.setUserProperty(sName, sValue);
		        	}
	        	}
	        }
	        // User properties are set before configureProject so the parsed script already sees
	        // them.
	        ProjectHelper.configureProject(project, buildFile);

	        // With no target given, the script's default target runs.
	        if (targets.size() == 0)
	        {
	            targets.addElement(project.getDefaultTarget());
	        }

	        project.executeTargets(targets);	    	
	    }
	}

	/**
	 * Queues a mandatory task that, when run, only shows errMsg and returns false, so the failure
	 * surfaces while the tasks run rather than while they are built.
	 */
	private void addErrorTask(ArrayList tasklist, final String errMsg)
	{
		final String sErrorMessage = errMsg;
		tasklist.add(new CnfgTask()
		{
			public String getLabel()
			{
				return CnfgActionGenWar.this.getLabel();
			}

			public String getDescription()
			{
				String desc = CnfgActionGenWar.this.getDesc();
				// A null or empty description falls back to the label.
				if ((null == desc) || ((null != desc) && (desc.length() == 0)))
					return CnfgActionGenWar.this.getLabel();
				return desc;
			}

			public boolean isMandatory()
			{
				return true;
			}

			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
			{
				feedback.showError(sErrorMessage);

				return false;
			}
		});
	}

	/**
	 * Builds the Ant argument list, picks success and failure messages, and appends one task to
	 * tasklist. If build.xml is missing under the war dir's sFolderName subfolder, an error task
	 * is queued instead and Ant is never run.
	 */
	private void addGenWarTasks(String sFolderName, final String sTarget, String sLocation, String sContextRoot,
								ArrayList tasklist, ArrayList paramList, String sAppServerType,
								final ICnfgFeedback feedback)
	{
		final File buildFile = new File(new StringBuffer(getPathToWarDir()).append(sFolderName).append("/build.xml").toString());
		if (!buildFile.exists())
		{
			CnfgLog.error(new StringBuffer("Build file '").append(buildFile.getAbsolutePath()).append("' doesn't exist.").toString());

	        Object[] arg = new Object[1];
	        arg[0] = buildFile.getAbsolutePath();
	        String sFailedMsg = CnfgResource.getMessage("Message.actiongenwar.buildfile_notfound", arg);
	        addErrorTask(tasklist, sFailedMsg);

	        return;
		}

	    final ArrayList argList = new ArrayList();
	    Object[] targetArg = new Object[2];
	    targetArg[0] = "target";
	    targetArg[1] = sTarget;
        argList.add(targetArg);

        ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
		// The location is resolved once, and that effective path is what is passed as ear_name,
		// war_name or expand_location and shown in messages.
		String abslocation = CCLCFGAPI.resolveEffectivePath(sLocation);

	    // Targets are matched by substring, so "gateway_ear_without_docsamples" matches "ear".
	    // context_root is passed only with ear targets, and only when both the location and the
	    // context root are non-empty.
	    if ((sTarget.indexOf("ear") >= 0) && (null != sLocation) && (sLocation.length()> 0))
	    {
		    Object[] earArg = new Object[2];
		    earArg[0] = "ear_name";
		    earArg[1] = abslocation;
		    argList.add(earArg);

		    if ((null != sContextRoot) && (sContextRoot.length()> 0))
		    {
			    Object[] contextArg = new Object[2];
			    contextArg[0] = "context_root";
			    contextArg[1] = sContextRoot;
		        argList.add(contextArg);
		    }
	    }
	    if ((sTarget.indexOf("war") >= 0) && (null != sLocation) && (sLocation.length()> 0))
	    {
		    Object[] warArg = new Object[2];
		    warArg[0] = "war_name";
		    warArg[1] = abslocation;
	        argList.add(warArg);
	    }
	    if ((sTarget.indexOf("expand") >= 0) && (null != sLocation) && (sLocation.length()> 0))
	    {
		    Object[] expandArg = new Object[2];
		    expandArg[0] = "expand_location";
		    expandArg[1] = abslocation;
	        argList.add(expandArg);
	    }

	    Object[] appServerArg = new Object[2];
	    appServerArg[0] = "appserver_type";
	    appServerArg[1] = sAppServerType;
        argList.add(appServerArg);

        // When debug logging is on, a "debug" property with an empty value is passed to the build.
        if (CnfgLog.isDebugEnabled())
        {
	        Object[] debugArg = new Object[2];
	        debugArg[0] = "debug";
	        debugArg[1] = "";
	        argList.add(debugArg);
        }

        String successMsg = null;
		String failedMsg = null;

        Object[] msgArgs = new Object[1];
        msgArgs[0] = abslocation;

        // Targets starting with "expand" get the expand messages; all others, including those with
        // a "gateway_" prefix, get the genwar messages.
        if (sTarget.startsWith("expand"))
        {
            successMsg = CnfgResource.getMessage("Message.actiongenwar.expand.success", msgArgs);
    		failedMsg = CnfgResource.getMessage("Message.actiongenwar.expand.failed", msgArgs);
        }
        else
        {
            successMsg = CnfgResource.getMessage("Message.actiongenwar.genwar.success", msgArgs);
    		failedMsg = CnfgResource.getMessage("Message.actiongenwar.genwar.failed", msgArgs);
        }

	    // Ant output collects in this buffer, which the queued task captures. It is read only in
	    // debug mode, after the PrintStream is flushed.
	    final OutputStream oStream = new ByteArrayOutputStream();
		final PrintStream antOut = new PrintStream(oStream);

		// Final copies so that the anonymous task below can capture them.
		final String sSuccessMsg = successMsg;
		final String sFailedMsg = failedMsg;

		try
		{
			tasklist.add(new CnfgTask()
			{
				public String getLabel()
				{
					return CnfgActionGenWar.this.getLabel();
				}

				public String getDescription()
				{
					String desc = CnfgActionGenWar.this.getDesc();
					if ((null == desc) || ((null != desc) && (desc.length() == 0)))
						return CnfgActionGenWar.this.getLabel();
					return desc;
				}

				public boolean isMandatory()
				{
					return true;
				}

				// Runs Ant synchronously and returns true after showing the success message. On a
				// BuildException it shows the failure message followed by the captured Ant output
				// in debug mode, or else the exception message. Any other throwable is logged and
				// only the failure message is shown.
				public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception
				{
					try
					{
						new CnfgAntMain(argList, buildFile, antOut);

						String sInfo = sSuccessMsg;
						if (CnfgLog.isDebugEnabled())
						{
							 antOut.flush();
							 sInfo = new StringBuffer(sSuccessMsg).append("\n\n").append(oStream.toString()).append("\n").append(CnfgResource.getMessage("Message.actiongenwar.genwar.ant.success")).toString();
						}
						feedback.showInformational(sInfo);
						return true;
					}
					catch (BuildException be)
					{
						CnfgLog.error(new StringBuffer("Failed running ant.").append(be.getLocalizedMessage()).toString());
						String antOutMsg = null;						

						if (CnfgLog.isDebugEnabled())
						{
							 antOut.flush();
							 antOutMsg = new StringBuffer(oStream.toString()).append("\n").append(CnfgResource.getMessage("Message.actiongenwar.genwar.ant.failed")).toString();
						}
						else
						{
							 antOutMsg = be.getLocalizedMessage();
						}
						
						feedback.showError(new StringBuffer(sFailedMsg).append("\n\n").append(antOutMsg).toString());

						return false;
					}
					catch (Throwable t)
					{
						CnfgLog.error(t);
						feedback.showError(sFailedMsg);

						return false;
					}
				}
			});			
		}
		catch (Throwable t)
		{
			CnfgLog.error(t);
			addErrorTask(tasklist, t.toString());			
		}
	}

	/**
	 * Returns an empty array for an unknown argument, an unrecognised app server type or file
	 * type, or when either of those is empty. Example: argument "gateway", gateway_filetype "ear
	 * file", gatdocsamples false and appservertype "jboss 4" give target
	 * "gateway_ear_without_docsamples" and server type "jboss".
	 */
	public ICnfgTask[] getTasks(ArrayList paramList, ICnfgFeedback feedback)
	{
		String sFolderName = null;
		// Matching is case-insensitive; "disp" maps to folder "p2pd" and the other two map to
		// folders of the same name.
		if (m_sArgument.equalsIgnoreCase("disp"))
		{
			sFolderName = "p2pd";
		}
		else if (m_sArgument.equalsIgnoreCase("gateway"))
		{
			sFolderName = "gateway";
		}
		else if (m_sArgument.equalsIgnoreCase("dsnet"))
		{
			sFolderName = "dsnet";
		}
		else
		{
			CnfgLog.debug(new StringBuffer("Invalid argument of genwar action: '").append(m_sArgument).append("'. No tasks created.").toString());
			return new ICnfgTask[0];
		}

		ArrayList tasklist = new ArrayList();
		String sFileType = "";
		String sWebcontent = "";
		String sContextRoot = "";
		String sLocation = "";
		String sAppServerType = "";

		// Collect file type, web content and doc sample flags, context root, location and app server type.
		for (int idx = 0; idx < paramList.size(); idx++)
		{
			Parameter param = (Parameter) paramList.get(idx);
			// Per-action parameters are named with the argument as prefix, e.g. "dsnet_filetype";
			// a later matching parameter overwrites an earlier one.
			if (param.getName().equalsIgnoreCase(new StringBuffer(m_sArgument).append("_").append("filetype").toString()))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					sFileType = oValue.toString();
				}
			}

			// For "disp", webcontent false wins over docsamples false whatever their order:
			// docsamples never overwrites "_without_webcontent", while webcontent overwrites
			// "_without_docsamples". These values are cast to Boolean.
			if (m_sArgument.equalsIgnoreCase("disp") && param.getName().equalsIgnoreCase("webcontent"))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					Boolean bIncWeb = (Boolean) oValue;
					if (!bIncWeb.booleanValue())
					{
						sWebcontent = "_without_webcontent";
					}
				}
			}
			else if (m_sArgument.equalsIgnoreCase("disp") && param.getName().equalsIgnoreCase("docsamples"))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					Boolean bIncDOC = (Boolean) oValue;
					if (!bIncDOC.booleanValue() && !sWebcontent.equals("_without_webcontent"))
					{
						sWebcontent = "_without_docsamples";
					}
				}
			}
			else if (m_sArgument.equalsIgnoreCase("gateway") && param.getName().equalsIgnoreCase("gatdocsamples"))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					Boolean bIncWeb = (Boolean) oValue;
					if (!bIncWeb.booleanValue())
					{
						sWebcontent = "_without_docsamples";
					}
				}
			}

			if (param.getName().equalsIgnoreCase(new StringBuffer(m_sArgument).append("_").append("contextroot").toString()))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					sContextRoot = oValue.toString();
				}
			}

			if (param.getName().equalsIgnoreCase(new StringBuffer(m_sArgument).append("_").append("location").toString()))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					sLocation = oValue.toString();
				}
			}

			if (param.getName().equalsIgnoreCase("appservertype"))
			{
				Object oValue = param.getValue();
				if (null != oValue)
				{
					sAppServerType = oValue.toString();
				}
			}
		}

		// With no app server type given, no task is built and the array below is empty.
		if (sAppServerType.length() > 0)
		{
			// Matched by substring, with "jboss" tested first, so a value containing both words
			// yields "jboss".
			if (sAppServerType.indexOf("jboss") >= 0)
			{
				sAppServerType = "jboss";
			}
			else if (sAppServerType.indexOf("other") >= 0)
			{
				sAppServerType = "other";
			}
			else
			{
				CnfgLog.debug(new StringBuffer("The appserver type '").append(sAppServerType).append("' is not one of the following: jboss or other. No tasks created.").toString());
				return new ICnfgTask[0];
			}

			// Append target name for the build.xml ant usage.
			if (sFileType.length() > 0)
			{
				// File type is normalised by substring in the order ear, war, expand. Only ear and
				// war get the "gateway_" prefix for the gateway. Example: dsnet with file type
				// "war" and no content flags gives target "war".
				if (sFileType.indexOf("ear") >= 0)
				{
					sFileType = new StringBuffer(m_sArgument.equalsIgnoreCase("gateway") ? "gateway_" : "").append("ear").toString();
				}
				else if(sFileType.indexOf("war") >= 0)
				{
					sFileType = new StringBuffer(m_sArgument.equalsIgnoreCase("gateway") ? "gateway_" : "").append("war").toString();
				}
				else if(sFileType.indexOf("expand") >= 0)
				{
					sFileType = "expand";
				}
				else
				{
					CnfgLog.debug(new StringBuffer("The file type '").append(sFileType).append("' is not one of the following: ear, war or expand. No tasks created.").toString());
					return new ICnfgTask[0];
				}

				addGenWarTasks(sFolderName,
							  new StringBuffer(sFileType).append(sWebcontent).toString(),
							  sLocation,
							  sContextRoot,
							  tasklist,
							  paramList,
							  sAppServerType,
							  feedback);
			}
		}

		ICnfgTask[] tasks = new ICnfgTask[tasklist.size()];
		for (int i = 0; i < tasklist.size(); ++i)
		{
			tasks[i] = (ICnfgTask) tasklist.get(i);
		}
		return tasks;
	}

	public void undo(ArrayList errorList)
	{
	}
}
