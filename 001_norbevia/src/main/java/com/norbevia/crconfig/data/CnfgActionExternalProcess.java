/*
 * Turns an XML action description into one runnable task that launches a platform-specific
 * executable. load fills three maps from the action element: executable paths keyed by platform,
 * argument value/reference pairs keyed by integer index, and optional from/to value maps per
 * index. getTasks records the parameters available for resolving argument references and returns a
 * single task whose run calls execute, which resolves the executable path, builds an
 * ExternalProcess and returns its exit code. A zero exit code shows the optional success message;
 * any other code shows either the contents of the configured output file or the process's error
 * message.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class CnfgActionExternalProcess extends CnfgActionOld {

	public CnfgActionExternalProcess() {}
	
	/**
	 * Copies only the common action settings from the given action and sets the type to
	 * externalprocess; paths, arguments and output settings stay empty until load or setArguments
	 * fills them.
	 */
	public CnfgActionExternalProcess( CnfgActionOld action ) {
		m_sName = action.getName();
		m_sType = "externalprocess";
		m_bMandatory = action.isMandatory();
		m_bSilent = action.isSilent();
		m_sMsgBase = action.getMsgBase();
		m_sLabel = action.getLabel();
		m_sDesc = action.getDesc();
		m_sHelp = action.getHelp();
		m_sErrorMessage = action.getErrorMessage();
	}
	
	public void load( Element elem ) {
		loadCommon( elem );

		List pathElems = elem.elements( "path" );
		for( int i=0; i<pathElems.size(); i++) {
			Element pathElem = (Element)pathElems.get(i);
			// A path element without a platform attribute is stored under win, and a later element
			// with the same platform replaces an earlier one.
			String sPlatform = pathElem.attributeValue( "platform", "win" );
			String sValue = pathElem.attributeValue( "value", "" );
			m_path.put( sPlatform, sValue );
		}

		Element argumentsElem = elem.element( "arguments" );
		if( argumentsElem != null ) {

			List argumentElems = argumentsElem.elements( "argument" );
			for( int j=0; j<argumentElems.size(); j++) {
				Element argElem = (Element)argumentElems.get(j);
				// Each argument needs an index that Integer can parse; that index is the key
				// shared by m_arguments and m_valueMap.
				Integer iIndex = new Integer( argElem.attributeValue( "index", "" ) );
				Object[] arg = new Object[2];
				arg[0] = argElem.attributeValue( "value", "" );
				arg[1] = argElem.attributeValue( "reference", "" );
				m_arguments.put( iIndex, arg );

				// tempMap stays null when the argument has no map children, so m_valueMap holds a
				// null entry for that index rather than an empty map.
				HashMap tempMap = null;
				List mapElems = argElem.elements( "map" );
				for( int k=0; k< mapElems.size(); k++ ) {
					Element mapElem = (Element)mapElems.get(k);
					if( tempMap == null )
						tempMap = new HashMap();
					
					tempMap.put( mapElem.attributeValue( "from", "" ), mapElem.attributeValue( "to", "" ) );
				}

				m_valueMap.put( iIndex, tempMap );
			}
		}

		Element outputElem = elem.element( "output" );
		if( outputElem != null ) {
			m_sOutputFile = outputElem.attributeValue( "value", "" );
		}
	}

	/**
	 * Replaces the path and argument maps with the caller's objects and leaves m_valueMap as it
	 * was.
	 */
	public void setArguments( HashMap path, HashMap arguments, String outputFile, String outputMsg ) {
		m_path = path;
		m_arguments = arguments;
		m_sOutputFile = outputFile;
		m_sOutputMsg = outputMsg;
	}

	public void undo( ArrayList errorList ) {}

	/**
	 * A null list becomes an empty one, so m_lAvailableParams is never null when execute passes it
	 * on.
	 */
	public void setAvailableParams( ArrayList paramList ) {
		if( paramList == null ) {
			m_lAvailableParams = new ArrayList();
		} else {
			m_lAvailableParams = paramList;
		}
	}

	public ICnfgTask[] getTasks(ArrayList paramList, final ICnfgFeedback feedback) {
		setAvailableParams( paramList );

		ICnfgTask[] taskList = new ICnfgTask[1];
		taskList[0] = new CnfgTask() {
			public String getLabel() { return CnfgActionExternalProcess.this.getLabel(); }
			public String getDescription() {
				String description = CnfgActionExternalProcess.this.getDesc();
				if( description == null || ( description != null && description.length()==0 ) ) {
					description = CnfgActionExternalProcess.this.getLabel();
				}
				return description;
			}
			// Messages go to this feedback argument, not to the one given to getTasks.
			public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
				int retVal = execute();
				if( retVal != 0 ) {
					// On failure an output file, when configured, takes priority over the
					// process's own error text; its path is resolved through the configuration
					// before it is opened.
					if( m_sOutputFile != null ) {
						final int BUFFERSIZE = 4096;
						StringWriter writer = new StringWriter( BUFFERSIZE );

						File output = new File(
								CCLConfigurationFactory.getInstance().resolveEffectivePath( m_sOutputFile ) );
						InputStream is = new FileInputStream( output );
						BufferedReader in = new BufferedReader( new InputStreamReader( is ) );

						if( in  == null ) {
							String [] messageArgs = { m_sOutputFile };
							String sMessage = CnfgResource.getMessage( "Message.actionextps.nullIStream.notification", messageArgs );
							CnfgLog.error( "CnfgActionExternalProcess::run() - error is "+sMessage );
							throw new DataManagerException( sMessage );
						}
						char [] cbuf = new char[BUFFERSIZE];
						int size = 0;
						// Copies the file in chunks of up to 4096 characters until read returns -1
						// at end of stream.
						while( (size = in.read(cbuf, 0, BUFFERSIZE) )!=-1 ) {
							writer.write( cbuf, 0, size );
						}
						in.close();

						writer.flush();

						feedback.showError( writer.toString() );
					} else {
						// m_sOutputErrorMsg was set by execute from ExternalProcess.getErrorMsg
						// for this nonzero exit code.
						feedback.showError( m_sOutputErrorMsg );
					}
				} else {
					if( m_sOutputMsg != null ) {
						feedback.showInformational( m_sOutputMsg );
					}
				}
				return (retVal == 0);
			}

			public boolean isMandatory() {
				return true;
			}
		};

		return taskList;		
	}

	/*
	 * Resolve and format the passed process name.
	 */
	private String resolveProcessName(String sOrigPath)
	{
		if (sOrigPath == null || sOrigPath.length() == 0)
		{
			return "";
		}
		
		String sOrigProcessName = "";
		String sExeFolderPath = "";
		// Splits at whichever forward or back slash comes last: for ../bin\tool.exe the split
		// index is 6, giving process name tool.exe and folder ../bin; a path with no separator
		// keeps an empty folder.
		int idxOrig1 = sOrigPath.lastIndexOf('/');
		int idxOrig2 = sOrigPath.lastIndexOf('\\');
		if (idxOrig1 == -1 && idxOrig2 == -1)
		{
			sOrigProcessName = sOrigPath;
		}
		else
		{
			int idxOrig = idxOrig1>idxOrig2 ? idxOrig1 : idxOrig2;
			sOrigProcessName = sOrigPath.substring(idxOrig+1, sOrigPath.length());
			sExeFolderPath = sOrigPath.substring(0, idxOrig);
		}
		
		if(CnfgLog.isDebugEnabled())
		{
			CnfgLog.debug("The original path is '" + sOrigPath + "'.");
			CnfgLog.debug("The original process name is '" + sOrigProcessName + "'.");
			CnfgLog.debug("The original folder path is '" + sExeFolderPath + "'.");
		}

		String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath( sExeFolderPath );
		
		String sExePath = "";

		// Only the folder goes through resolveEffectivePath; when it resolves to null or empty the
		// bare process name is returned, otherwise the two parts are rejoined with a forward
		// slash.
		if (sResolvedPath == null || sResolvedPath.length() <= 0)
		{
			sExePath = sOrigProcessName;
		}
		else
		{
			sExePath = sResolvedPath + "/" + sOrigProcessName;
		}
		
		if(CnfgLog.isDebugEnabled())
		{
			CnfgLog.debug("The resloved folder path is '" + sResolvedPath + "'.");
			CnfgLog.debug("The resolved executable path is '" + sExePath + "'.");
		}

		return sExePath;		
	}
	
	/**
	 * Returns the process exit code, or -1 if an InterruptedException is caught; any other
	 * exception propagates to the task's run.
	 */
	private int execute() throws Exception {
		int retVal = -1;

		ExternalProcess ep;
		try {
			String sProcessName =
				resolveProcessName( (String)m_path.get( CnfgUtils.getPlatform() ) );
			ep = new ExternalProcess(
				sProcessName,
				ExternalProcess.resolveArguments( m_arguments, m_lAvailableParams, m_valueMap ) );
			retVal = ep.executeExternalProcess();
			
			if( retVal != 0 ) {
				m_sOutputErrorMsg = ep.getErrorMsg();
			}

			if( CnfgLog.isDebugEnabled() ) {
				CnfgLog.debug( "Process output: " + ep.getErrorMsg() );
			}
		} catch( InterruptedException e ) {
			if( CnfgLog.isDebugEnabled() )
				CnfgLog.debug( e );
		}
		return retVal;
	}

	private HashMap m_path = new HashMap(); // key = platform, data = pathname
	private HashMap m_arguments = new HashMap(); // key = index, data = [value,reference]
	private HashMap m_valueMap = new HashMap(); // key = index, data = map of from/to values
	private String m_sOutputFile;
	private ArrayList m_lAvailableParams = new ArrayList();
	private String m_sOutputErrorMsg;		// actual output messages
	private String m_sOutputMsg;	// message to use when we have success
}
