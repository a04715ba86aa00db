package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs an external command. While it runs, the command's standard output and error are drained
 * into buffers until it exits or stays idle too long.
 */
public class ExternalProcess
{
	private String 			m_sProcessName;
	private String[] 		m_argsArray;
	private StringBuffer 	m_sbInputMsg	= new StringBuffer();
	private StringBuffer 	m_sbErrorMsg	= new StringBuffer();
	private Integer 		m_maxTries;
	private Integer			m_waitInterval;
	
	public static final int SUCCESS = 0;
	public static final int FAILED = -1;

	/*
	 * Constructor only needs the user application name, and a pre-initialised
	 * array of the executable arguments. The first element will be discarded
	 * and the application name stored.
	 */
	static Class integerClass;

	public ExternalProcess(final String sProcessName, final String[] args)
	{
		// With the preference defaults of 500 ms and 3600 tries, about 30 minutes of polling with
		// no output passes before a timeout.
		Integer iWaitInterval = (Integer)CnfgPreferences.getInstance().getProperty ("ExternalProcessWaitInterval", "500", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass );
		Integer iMaxTries = (Integer)CnfgPreferences.getInstance().getProperty ("ExternalProcessMaxTries", "3600", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass );
		
		commonInit(sProcessName, args, iWaitInterval, iMaxTries);
	}

	public ExternalProcess(final String sProcessName, final String[] args, final Integer iWaitInterval, final Integer iMaxTries){

		commonInit(sProcessName, args, iWaitInterval, iMaxTries);
	}
	
	private void commonInit( final String sProcessName, final String[] args, final Integer iWaitInterval, final Integer iMaxTries )
	{
		
		m_sProcessName = sProcessName;
		// The array is kept by reference. executeExternalProcess() overwrites element 0, so the
		// caller's array changes and must have at least one slot.
		m_argsArray = args;
		m_waitInterval = iWaitInterval;
		m_maxTries = iMaxTries;

	}//commonInit()

	/**
	 * arguments maps Integer keys 0..size-1 to Object[] {static text, parameter name}. Non-empty
	 * static text wins. The name is looked up in paramList first, then in DataManager. A name that
	 * does not resolve drops its argument, which shifts the later ones left.
	 */
	public static String[] resolveArguments(final HashMap arguments, final ArrayList paramList, final HashMap valueMap){

		String[] argsArray = null;
		ArrayList argsList = new ArrayList();

		for (int index = 0; index < arguments.size(); index++)
		{
			Integer iIndex = new Integer(index);

			/*
			 * Reconstruct the information from the array slot for this
			 * argument.
			 */
			
			Object[] arg = (Object[])arguments.get(iIndex);

			if( (((String)arg[0]).length()) > 0 )
			{
					/*
					 * the processing parameter contains a static arugment, use it.
					 */
					argsList.add((String)arg[0]);
					
			}else{
					/*
					 * the processing parameter only contains the reference.
					 * find the associated parameter and resolve the value.
					 */
					String sReference = (String)arg[1];
					if( sReference.length() != 0 )
					{
						Parameter p = null;
	
						for ( int j=0; j < paramList.size(); j++ )
						{
							Parameter param = (Parameter)paramList.get(j);
		
							if ( param.getName().equals(sReference) )
							{
								p = param;
								break;
							}
						}

						if ( null == p )
						{
							p = DataManager.getInstance().findParm(sReference);
						}

						if ( p != null )
						{
							// Add the value
							Object oValue = p.getValue();
							String sValue = ( oValue == null ? new String("") : oValue.toString() );
	
							// Check for any mappings if valueMap is not empty
							HashMap map = (HashMap)valueMap.get(iIndex);
							if (null != map)
							{
								String sMappedValue = (String) map.get(sValue);
								// When a map exists for this index, a value with no mapping
								// becomes "".
								sValue = (sMappedValue != null ? sMappedValue : "");
							}
	
							argsList.add(sValue);
						}
					}
			}
		}//for
		
		// Slot 0 stays null for the process name. Two resolved values give {null, a, b}.
		argsArray = new String[argsList.size()+1];
		//zero element is reserved
		for ( int i=0; i < argsList.size(); i++ )
		{
			argsArray[i+1] = (String)argsList.get(i);
		}		

		return argsArray;
	}//resolveArguments()

	/**
	 * executeExternalProcess executes the external process described by m_sProcessName
	 * using the arguments in m_argArray.  It returns an integer to indicate success
	 * or failure of the executed process - typically indicated by the reserved
	 * integers SUCCESS and FAILED.
	 * If a failure occurs an ExternalProcessException is thrown.
	 * In addition an InterruptedException is thrown if the thread is interrupted
	 */
	public int executeExternalProcess() throws ExternalProcessException, InterruptedException
	{
		Process process = null;
		int retVal = 0;

		try {
			// Set the name of the process to resolve
			m_argsArray[0] = m_sProcessName;

			// Execute the process.
			process = Runtime.getRuntime().exec(m_argsArray);
			
			if (CnfgLog.isDebugEnabled())
			{
				StringBuffer cmdLine = new StringBuffer(1024);
				for (int j=0; j<m_argsArray.length; j++)
				{
					// Quotes are added only to the logged line. exec() gets the array unchanged.
					if (-1 != m_argsArray[j].indexOf(' '))
						cmdLine.append('"').append(m_argsArray[j]).append('"');
					else
						cmdLine.append(m_argsArray[j]);
						
					if (j<(m_argsArray.length - 1))
						cmdLine.append(" ");
				}
				CnfgLog.debug("Process ("+process.toString()+") excecuting : "+cmdLine);
			}
			int r;

			// Poll the process, collecting its output and error streams
			InputStream input	= process.getInputStream();
			InputStream error	= process.getErrorStream();

			byte b[] = new byte[512];

			boolean alive = true;
			boolean incrementTries = false;
			int tries = 0;

			// exitValue() throws IllegalThreadStateException while the process runs. available()
			// keeps the reads from blocking, and draining stops the child stalling on a full pipe.
			while(alive && tries < m_maxTries.intValue())
			{
				try
				{
					retVal = process.exitValue();
					alive = false;
				}

				catch(IllegalThreadStateException e)
				{
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug ("No response from the process ("+process.toString()+") , so keep polling. This is attempt # "+tries);
				}

				incrementTries = false;

				if( input.available() > 0 )
				{
					if ((r=input.read(b)) > 0)
					{
						// Decoded with the platform default charset, at most 512 bytes per stream
						// on each pass.
						String str = new String(b, 0, r);
						m_sbInputMsg.append( str );
						// Any output resets the count, so tries measures consecutive idle polls,
						// not total run time.
						tries = 0;
					}
				}else{
					incrementTries = true;
				}

				if( error.available() > 0 )
				{
					if ((r=error.read(b)) > 0)
					{
						String str = new String(b, 0, r);
						m_sbErrorMsg.append( str );
						tries = 0;
					}
				}else{
					incrementTries = true;
				}

				// At most one increment per pass, even when both streams are idle.
				if ( incrementTries )
				{
					tries++;
				}

				if (alive)
					Thread.sleep(m_waitInterval.longValue());					
				else{
					while ( input.available() > 0 && (r=input.read(b)) > 0 )
						m_sbInputMsg.append( new String(b, 0, r) );
					while ( error.available() > 0 && (r=error.read(b)) > 0 )
						m_sbErrorMsg.append( new String(b, 0, r) );
                    if (CnfgLog.isDebugEnabled()){                        
                        CnfgLog.debug ("Process (" + process.toString()+ ") is done, retval = " + retVal +
							", number of tries = " + tries);
                    }
                    break;
                }
			}

			if ( tries >= m_maxTries.intValue() )
			{
				String[] args = new String[]{m_sProcessName};
				String sMessage = CnfgResource.getMessage("Message.extps.timeout.notification", args);
				CnfgLog.error(sMessage);
				process.destroy();
				throw new ExternalProcessException(sMessage);
			}

		}//try
        catch(InterruptedException ie){
			// The child is destroyed before the interrupt is rethrown.
			if (CnfgLog.isDebugEnabled())
					CnfgLog.debug ( ie );
			if ( null != process )
			{
				process.destroy();	
			}
			throw ie;
		}
		catch(IOException e){
			CnfgLog.error(e);
			String[] args = new String[]{m_sProcessName, e.getLocalizedMessage()};
			String sMessage = CnfgResource.getMessage("Message.extps.ioexception.notification", args);
			throw new ExternalProcessException(sMessage, e);
		}
		finally
		{
			if (null != process)
			{
				try{
					// getOutputStream() is the child's standard input.
					process.getOutputStream().close();					
				}catch(IOException e){
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug ("Exception occurred while closing input stream of Process (" + process.toString() + ").");
				}
				try{
					process.getInputStream().close();				
				}catch(IOException e){
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug ("Exception occurred while closing output stream of Process (" + process.toString() + ").");
				}
				try{
					process.getErrorStream().close();
				}catch(IOException e){
					if (CnfgLog.isDebugEnabled())
						CnfgLog.debug ("Exception occurred while closing error stream of Process (" + process.toString() + ").");
				}									
			}
		}

		return retVal;
	}

	/**
	 * getErrorMsg returns a string containing messages from the standard error
	 * and output streams associated with the execution of the process.
	 * This may be empty or may contain some level of output - no formatting etc
	 * is done to this data.
	 */
	public String getErrorMsg()
	{
		// Standard output comes first, then standard error. They are not interleaved.
		return ( m_sbInputMsg.toString() + m_sbErrorMsg.toString() );
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }   
	}

}
