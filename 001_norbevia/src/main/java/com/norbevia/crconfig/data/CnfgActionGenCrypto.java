/*
 * Assembles the ordered task list for replacing the configuration's crypto keys. Service stop
 * tasks come first. Then, given a JavaHome preference and a Java executable path, come an
 * external-process task that runs a Java class with export arguments, a task that renames the
 * existing key files to .bkup copies and reloads the configuration, and finally the save action's
 * tasks. The external step is written as XML text, parsed with dom4j and loaded into a
 * CnfgActionExternalProcess, whose argument references are filled from six StringParameters
 * appended to the parameter list; the save step is built the same way from a small XML string.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.io.File;
import java.util.ArrayList;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CnfgActionGenCrypto extends CnfgActionOld {

	public CnfgActionGenCrypto() {}

	public void load( Element elem ) {
		// name, label and description of the spec's action element
		loadCommon( elem );
	}

	public void undo( ArrayList errorList ) {
	}

	public ICnfgTask[] getTasks(ArrayList paramList, final ICnfgFeedback feedback) {

		// list collects tasks in the order they are returned; a null paramList is replaced so the
		// six parameters below can still be appended, while a list passed in by the caller is
		// modified in place.
		ArrayList list = new ArrayList();
		// the tree popup passes no parameter list
		if( paramList == null )
			paramList = new ArrayList();

		//If found any installed services, then stop the service first. 		
		if ((DataManager.getInstance().isBTSVInstalled())
				&& (ServiceManager.getName() != null) 
					&& (ServiceManager.isRegistered()) 
					&& (ServiceManager.isRunning())) { 
			// The stop task is added only when isBTSVInstalled holds and a named service is
			// registered and running; the service-folder stop actions are appended in every case.
			DataManager.getInstance().createStopTask( list );
		}
		//Stop the service folders as well.
		DataManager.getInstance().getAllServiceFoldersActions( "stop",list );

		final String sLabel = "Message.actiondecryptconfig.taskname";
		// Without a JavaHome preference the result is the collected stop tasks plus one task that
		// always fails with a message, so running the list reports the missing setting.
		String sCurrentBaseJH = (String) CnfgPreferences.getInstance().getProperty( "JavaHome", java.lang.String.class );

		//get tasks to decrypt config
		if( sCurrentBaseJH==null ) {
			CnfgLog.error( "CnfgActionGetCrypto::getTasks()::Decrypt the config. Unable to find a JavaHome property in the prefs file." );
			list.add( new CnfgTask() {
				public String getLabel() { return CnfgResource.getMessage( sLabel ); }
				public String getDescription() { return CnfgResource.getMessage( sLabel ); }
				public boolean isMandatory() { return true; }
		
				public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
					String sMsg = CnfgResource.getMessage( "Message.actiondecryptconfig.jhnotdefined" );
					feedback.showError( sMsg );
					return false;
				}
			});		
			return convertToArray( list );
		} else {
			StringBuffer sExecPathWin = new StringBuffer();
			StringBuffer sExecPathUNIX = new StringBuffer();
			 
			// If no executable path is found, an empty array is returned and the stop tasks
			// already collected are dropped as well.
			if( !findJavaExecPath( sCurrentBaseJH, sExecPathWin, sExecPathUNIX ) ) {
				CnfgLog.error( "CnfgActionGetCrypto::getTasks()::Unable to find the Java executable path. sExecPathWin is '"+sExecPathWin+"'. sExecPathUNIX is '"+sExecPathUNIX+"'. " );
				return new ICnfgTask[0];
			}
			
			// The two path elements carry the executables found above, so the action picks one by
			// platform at run time; each argument has only a reference, named after one of the
			// parameters created below, and a nonzero exit shows the response file's contents as
			// the error.
			StringBuffer sb = new StringBuffer(
					"<action mandatory=\"true\" label=\"" ).
					append( sLabel ).
					append( "\" msgBase=\"cogconfig\">" ).
					append( "<path platform=\"win\" value=\"" ).
					append( sExecPathWin.toString() ).
					append( "\"/>" ).
					append( "<path platform=\"unix\" value=\"" ).
					append( sExecPathUNIX.toString() ).
					append( "\"/>" ).
					append( "<arguments>" ).
					append( "<argument index=\"0\" reference=\"CLASSPATH_FLAG\" />" ).
					append( "<argument index=\"1\" reference=\"CLASSPATH_VALUE\" />" ).
					append( "<argument index=\"2\" reference=\"CLASSNAME\" />" ).
					append( "<argument index=\"3\" reference=\"EXPORT_FLAG\" />" ).
					append( "<argument index=\"4\" reference=\"EXPORT_VALUE\" />" ).
					append( "<argument index=\"5\" reference=\"NOLOCK_FLAG\" />" ).
					append( "</arguments>" ).
					append( "<output value=\"../logs/cogconfig_" ).append("response.csv\"/>" ).
					append( "</action>" );

			// Adds six parameters to the parameter list.
			StringParameter cpFlag = new StringParameter( "xsd", "string" );
			cpFlag.setName( "CLASSPATH_FLAG" );
			cpFlag.setValue( "-cp" );
			paramList.add( cpFlag );

			StringParameter cpValue = new StringParameter( "xsd", "string" );
			cpValue.setName( "CLASSPATH_VALUE" );
			// The classpath entries are joined with File.pathSeparatorChar, so the value uses the
			// separator of whichever platform runs it.
			cpValue.setValue( "."+File.pathSeparatorChar+"cclcfgapi_mcf.jar"+File.pathSeparatorChar+"cogconfig.jar"+File.pathSeparatorChar+
					"cogconfigi.jar"+File.pathSeparatorChar+"dom4j.jar"+File.pathSeparatorChar+"xercesImpl.jar"+File.pathSeparatorChar+
					"xml-apis.jar"+File.pathSeparatorChar+"cclcfgapi.jar"+File.pathSeparatorChar+
					"jcam_crypto.jar"+File.pathSeparatorChar+"i18nj.jar"+File.pathSeparatorChar+"icu4j.jar"+File.pathSeparatorChar+ 
					"commons-httpclient.jar"+File.pathSeparatorChar+"NorbeviaIPF.jar"+
					File.pathSeparatorChar+"log4j-1.2.8.jar"+File.pathSeparatorChar+"jcam_jni.jar"+File.pathSeparatorChar+"jdxslt.jar"+ 
					File.pathSeparatorChar+"ant.jar"+File.pathSeparatorChar+"commons-logging.jar"+File.pathSeparatorChar+"jcam_config_test.jar" );
			paramList.add( cpValue );

			StringParameter className = new StringParameter( "xsd", "string" );
			className.setName( "CLASSNAME" );
			className.setValue( "CRConfig" );
			paramList.add( className );

			StringParameter exportFlag = new StringParameter( "xsd", "string" );
			exportFlag.setName( "EXPORT_FLAG" );
			exportFlag.setValue( "-e" );
			paramList.add( exportFlag );

			StringParameter exportValue = new StringParameter( "xsd", "string" );
			exportValue.setName( "EXPORT_VALUE" );
			exportValue.setValue( "../configuration/cogstartup.xml" );
			paramList.add( exportValue );

			StringParameter noLockFlag = new StringParameter( "xsd", "string" );
			noLockFlag.setName( "NOLOCK_FLAG" );
			noLockFlag.setValue( "-nolockcheck" );
			paramList.add( noLockFlag );

			CnfgActionExternalProcess ep = new CnfgActionExternalProcess();
			try {
				// A parse failure abandons the whole list and returns no tasks.
				ep.load( DocumentHelper.parseText( sb.toString() ).getRootElement() );
			} catch( DocumentException e ) {
				CnfgLog.error( "CnfgActionGetCrypto::getTasks()::Decrypt the config - e is "+e.getLocalizedMessage() );
				return new ICnfgTask[0];
			}
			// paramList, now holding the six parameters, becomes the external action's available
			// parameters inside getTasks.
			ICnfgTask [] epTasks = ep.getTasks(paramList, feedback);
			for (int i = 0; i < epTasks.length; i++) {
				list.add( epTasks[i] );
			}

			//back up the existing crypto key files
			list.add( new CnfgTask() {
				public String getLabel() { return CnfgResource.getMessage( "Message.actionbackupcrypto.taskname" ); }
				public String getDescription() { return CnfgResource.getMessage( "Message.actionbackupcrypto.taskname" ); }
				public boolean isMandatory() { return true; }

				public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
					ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();
					Parameter [] params = new Parameter[3];
					params[0] = DataManager.getInstance().findParm( "CSKPath" );
					params[1] = DataManager.getInstance().findParm( "signKeyFile" );
					params[2] = DataManager.getInstance().findParm( "encryptKeyFile" );
					// Parameters that are missing or disabled are skipped, as are key files that
					// do not exist.
					for (int i = 0; i < params.length; i++) {
						if( params[i] != null && !params[i].getDisabled() ) {
							File oldfile = new File( cfg.resolveEffectivePath( (String)params[i].getValue() ) );
							if( oldfile.exists() ) {
								boolean bSuccess = true;
								String sMsgDetail = null;
								// Each existing file is moved to its canonical path plus .bkup.
								// Any old backup is deleted first, and a non-null string from
								// CnfgUtils.delete is taken as the error detail. A failed delete
								// or rename ends the task with false before later files are
								// handled.
								File newfile = new File( oldfile.getCanonicalPath()+".bkup" );
								String s = CnfgUtils.delete( newfile );
								if( s != null ) {
									sMsgDetail = s;
									bSuccess = false;
								}
								if( bSuccess && !oldfile.renameTo( newfile ) ) {
									Object [] messageArgs = { newfile };
									sMsgDetail = CnfgResource.getMessage( "Message.actionbackupcrypto.renameerrordetail", messageArgs );
									bSuccess = false;
								}
								if( !bSuccess ) {
									Object [] messageArgs = { oldfile };
									String sMsg = CnfgResource.getMessage( "Message.actionbackupcrypto.renameerror", messageArgs );
									feedback.showError( sMsg+sMsgDetail );
									return false;
								}
							}
						}
					}

					// The caSerial file under ../configuration is backed up by the same
					// delete-then-rename steps.
					File oldfile = new File( cfg.resolveEffectivePath( "../configuration/caSerial" ) );
					if( oldfile.exists() ) {
						boolean bSuccess = true;
						String sMsgDetail = null;
						File newfile = new File( oldfile.getCanonicalPath()+".bkup" );
						String s = CnfgUtils.delete( newfile );
						if( s != null ) {
							sMsgDetail = s;
							bSuccess = false;
						}
						if( bSuccess && !oldfile.renameTo( newfile ) ) {
							Object [] messageArgs = { newfile };
							sMsgDetail = CnfgResource.getMessage( "Message.actionbackupcrypto.renameerrordetail", messageArgs );
							bSuccess = false;
						}
						if( !bSuccess ) {
							Object [] messageArgs = { oldfile };
							String sMsg = CnfgResource.getMessage( "Message.actionbackupcrypto.renameerror", messageArgs );
							feedback.showError( sMsg+sMsgDetail );
							return false;
						}
					}

					// Reached only when every backup succeeded; the cached crypto handles are
					// reset and the configuration is reloaded before the save tasks that follow.
					DataManager.getInstance().resetCryptoHandles();
					DataManager.getInstance().reloadConfig();
					return true;
				}
			});

			//generate new crypto and encrypt the config
			String s2 = "<action mandatory=\"true\"><arguments><argument value=\"regenkeys\"/></arguments></action>";
			// The dirty flag for all services is set while the list is being built, before any
			// task runs, so it stays set even if an earlier task fails.
			DataManager.getInstance().setConfigDirtyFlag( true, DataManager.getInstance().getAllServices() );
			CnfgActionSave as = new CnfgActionSave();
			try {
				// The save action is loaded with a single argument whose value is regenkeys.
				as.load( DocumentHelper.parseText( s2 ).getRootElement() );
			} catch( DocumentException e ) {
				CnfgLog.error( "CnfgActionGetCrypto::getTasks()::Generate new crypto and encrypt the config - e is "+e.getLocalizedMessage() );
				return new ICnfgTask[0];
			}
			ICnfgTask [] asTasks = as.getTasks(paramList, feedback);
			for (int i = 0; i < asTasks.length; i++) {
				list.add( asTasks[i] );
			}
			return convertToArray( list );
		}
	}

	/**
	 * Copies the list into an array of the same length and in the same order; an empty list gives
	 * an empty array.
	 */
	ICnfgTask[] convertToArray( ArrayList list ) {
		ICnfgTask [] tasks = new ICnfgTask[list.size()];
		for (int i = 0; i < list.size(); i++) {
			tasks[i] = (ICnfgTask)list.get( i );
		}
		return tasks;
	}
}
