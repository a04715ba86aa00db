/*
 * Runs an external command through Runtime.exec, waits for it by polling, and collects its stdout
 * and stderr text. A caller builds the argument array with resolveArguments, which leaves slot 0
 * empty, and passes it to a constructor. The caller then calls executeExternalProcess, which
 * writes the process name into slot 0 before launching. The wait loop sleeps a fixed interval
 * between polls and keeps a poll counter that is reset whenever output arrives; when the counter
 * reaches the limit, the process is destroyed and ExternalProcessException is thrown. Captured
 * output stays in instance buffers and is read back through getErrorMsg.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ExternalProcess
{
    /**
     * Reads the polling interval and poll limit from preferences, defaulting to 500 ms and 3600
     * polls, which is about 30 minutes of silence; it passes the array straight to commonInit, so
     * no cmd /c wrapping happens here even on Windows.
     */
    public ExternalProcess( String sProcessName, String[] args )
    {
        // Value is in milliseconds
        Integer iWaitInterval = (Integer) CnfgPreferences.getInstance().getProperty( "ExternalProcessWaitInterval", "500", Integer.class );
        Integer iMaxTries = (Integer) CnfgPreferences.getInstance().getProperty( "ExternalProcessMaxTries", "3600", Integer.class );
        commonInit( sProcessName, args, iWaitInterval, iMaxTries );
    }

    /**
     * On Windows the name parameter only fills a null slot 0 of args, and the command becomes cmd /c " args... ". Only
     * this constructor applies that wrapping; the two-argument one does not.
     */
    public ExternalProcess( String sProcessName, String[] args, Integer iWaitInterval, Integer iMaxTries )
    {
        if ( CnfgUtils.isWindowsPlatform() )
        {
            // Argument array plus leading "cmd /c \"" and trailing "\""
            String[] procArgs = new String[args.length + 4];

            procArgs[0] = "cmd";
            procArgs[1] = "/c";
            procArgs[2] = "\"";

            int idx = 2;
            for ( String arg : args )
            {
                // Each null argument is replaced by the process name, normally the empty slot 0
                // left by resolveArguments; for example args {null, "-x"} with name "tool" becomes
                // {"cmd", "/c", "\"", "tool", "-x", "\""}.
                procArgs[++idx] = ( arg == null ) ? sProcessName : arg;
            }
            procArgs[++idx] = "\"";

            // Passing "cmd" as the name matters because executeExternalProcess copies the name
            // into slot 0, which here must stay "cmd".
            commonInit( procArgs[0], procArgs, iWaitInterval, iMaxTries );
        }
        else
        {
            // The caller's own array is stored without copying, so its slot 0 is overwritten when
            // the process runs.
            commonInit( sProcessName, args, iWaitInterval, iMaxTries );
        }
    }

    private void commonInit( String sProcessName, String[] args, Integer iWaitInterval, Integer iMaxTries )
    {
        m_sProcessName = sProcessName;
        m_argsArray = args;
        m_waitInterval = iWaitInterval;
        m_maxTries = iMaxTries;
    }

    /**
     * Builds argv from indexed argument specs: each value is an Object[] whose element 0 is a
     * literal and element 1 a parameter name, fetched by Integer keys 0 through size-1, so the
     * keys must be contiguous.
     */
    public static String[] resolveArguments( HashMap<?, ?> arguments, ArrayList<?> paramList, HashMap<?, ?> valueMap, String context )
    {
        String[] argsArray = null;

        ArrayList<String> argsList = new ArrayList<String>();

        for ( int index = 0; index < arguments.size(); ++index )
        {
            Integer iIndex = new Integer( index );
            Object[] arg = (Object[]) arguments.get( iIndex );
            // A non-empty literal wins; the reference is consulted only when the literal is empty,
            // and a spec with both empty adds nothing.
            if ( ( (String) arg[0] ).length() > 0 )
            {
                argsList.add( (String) arg[0] );
            }
            else
            {
                String sReference = (String) arg[1];
                if ( sReference.length() != 0 )
                {
                    Parameter p = null;
                    for ( int j = 0; j < paramList.size(); ++j )
                    {
                        Parameter param = (Parameter) paramList.get( j );
                        if ( param.getName().equals( sReference ) )
                        {
                            p = param;
                            break;
                        }
                    }
                    // Parameters in paramList shadow those known to DataManager; the context
                    // narrows the global lookup only when it is non-empty.
                    if ( p == null )
                    {
                        if ( context != null && context.length() > 0 )
                        {
                            p = DataManager.getInstance().findParm( sReference, context );
                        }
                        else
                        {
                            p = DataManager.getInstance().findParm( sReference );
                        }
                    }

                    // An unresolved reference is dropped rather than added as empty, so later
                    // arguments shift left by one.
                    if ( p != null )
                    {
                        Object oValue = p.getValue();
                        String sValue = ( oValue == null ) ? "" : oValue.toString();
                        // A per-index value map translates the parameter's text, and a value
                        // missing from the map becomes empty; for example value 2 with map {"2" ->
                        // "fast"} yields fast, while value 3 yields an empty argument.
                        HashMap<String, String> map = (HashMap<String, String>) valueMap.get( iIndex );
                        if ( map != null )
                        {
                            String sMappedValue = map.get( sValue );
                            sValue = ( sMappedValue != null ) ? sMappedValue : "";
                        }
                        argsList.add( sValue );
                    }
                }
            }
        }

        // Slot 0 stays null for the process name; e.g. specs {0: ["-f", ""], 1: ["", "mode"]} with
        // mode resolving to fast give {null, "-f", "fast"}.
        argsArray = new String[argsList.size() + 1];
        for ( int i = 0; i < argsList.size(); ++i )
        {
            argsArray[i + 1] = argsList.get( i );
        }

        return argsArray;
    }

    /*
     * Drains everything currently available on the stream into msgBuffer.
     * Returns true if anything was read.
     */
    private boolean readFromStream( InputStream input, StringBuffer msgBuffer ) throws IOException
    {
        byte b[] = new byte[1024];
        int r;
        boolean result = false;

        // Checking available() first keeps the poll loop from blocking on a quiet pipe; bytes are
        // decoded with the platform default charset.
        while ( ( input.available() ) > 0 )
        {
            r = input.read( b );
            if ( r > 0 )
            {
                String str = new String( b, 0, r );
                msgBuffer.append( str );
                result = true;
            }
        }
        return result;
    }

    public int executeExternalProcess() throws ExternalProcessException, InterruptedException
    {
        // Uses the environment supplied by CnfgUtils.getEnv().
        return executeExternalProcess( CnfgUtils.getEnv() );
    }

    public int executeExternalProcess( String[] env ) throws ExternalProcessException, InterruptedException
    {
        Process process = null;

        int retVal = SUCCESS;

        try
        {
            // Fills the slot left empty by resolveArguments; on Windows this writes "cmd" over
            // itself.
            m_argsArray[0] = m_sProcessName;

            process = Runtime.getRuntime().exec( m_argsArray, env );
            if ( CnfgLog.isDebugEnabled() )
            {
                StringBuffer cmdLine = new StringBuffer( 1024 );

                for ( int j = 0; j < m_argsArray.length; j++ )
                {
                    // Quoting applies only to the debug log text; exec receives the array
                    // unchanged.
                    if ( -1 != m_argsArray[j].indexOf( ' ' ) )
                    {
                        // Quote arguments containing spaces
                        cmdLine.append( '"' ).append( m_argsArray[j] ).append( '"' );
                    }
                    else
                    {
                        cmdLine.append( m_argsArray[j] );
                    }
                    if ( j < m_argsArray.length - 1 )
                    {
                        cmdLine.append( " " );
                    }
                }

                CnfgLog.debug( "Process (" + process.toString() + ") executing : " + cmdLine + ". maxTries = " + m_maxTries + ". waitInterval = " + m_waitInterval + " ms." );
            }
            InputStream input = process.getInputStream();
            InputStream error = process.getErrorStream();
            boolean alive = true;

            boolean incrementTries = false;
            int tries = 0;

            // If m_maxTries is 0 the loop never runs, and the check after it throws the timeout at
            // once.
            while ( alive && tries < m_maxTries )
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, so the catch below is the still-alive path, not an error.
                    retVal = process.exitValue();
                    alive = false;
                }
                catch ( IllegalThreadStateException e )
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "No response from the process (" + process.toString() + ") , so keep polling. This is attempt # " + tries );
                    }

                }

                // tries is bumped whenever either stream is idle in a poll, even right after the
                // other stream reset it, so polls with only stdout output keep tries at 1; it
                // climbs only across polls where both streams stay silent.
                incrementTries = false;
                if ( input.available() > 0 )
                {
                    if ( readFromStream( input, m_sbInputMsg ) )
                    {
                        tries = 0;
                        if ( CnfgLog.isDebugEnabled() )
                        {
                            CnfgLog.debug( "Received output from stdout from the process (" + process.toString() + "). Resetting the tries." );
                        }
                    }
                }
                else
                {
                    incrementTries = true;
                }

                if ( error.available() > 0 )
                {
                    if ( readFromStream( error, m_sbErrorMsg ) )
                    {
                        tries = 0;
                        if ( CnfgLog.isDebugEnabled() )
                        {
                            CnfgLog.debug( "Received output from stderr from the process (" + process.toString() + "). Resetting the tries." );
                        }

                    }
                }
                else
                {
                    incrementTries = true;
                }

                if ( incrementTries )
                {
                    ++tries;
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "No activity on stdout or stderr from the process (" + process.toString() + "). Incrementing tries." );
                    }
                }

                if ( alive )
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "Sleeping " + m_waitInterval + ". Process: "
                            + process.toString() );
                    }
                    // Both streams were already drained in this same pass after the exit was seen,
                    // so output ready at exit is kept before the break.
                    Thread.sleep( m_waitInterval );
                }
                else
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "Process (" + process.toString() + ") is done, retval = " + retVal
                            + ", number of tries = " + tries );
                    }
                    break;
                }
            }

            if ( tries >= m_maxTries )
            {
                // external process seems to be hung
                String[] args =
                {
                    m_sProcessName
                };

                String sMessage = CnfgResource.getMessage( "Message.extps.timeout.notification", args );
                CnfgLog.error( sMessage );
                // The still-running child is destroyed before the exception so it does not outlive
                // the call.
                process.destroy();
                throw new ExternalProcessException( sMessage );
            }
        }
        catch ( InterruptedException ie )
        {
            if ( CnfgLog.isDebugEnabled() )
            {
                CnfgLog.debug( ie );
            }
            // The child is killed so an interrupted wait does not leave it running, and the
            // original InterruptedException is rethrown to the caller.
            if ( process != null )
            {
                process.destroy();
            }

            throw ie;
        }
        catch ( IOException e )
        {
            // IOExceptions from exec or from checking and reading the pipes are logged and wrapped
            // with a localized message naming the process and the cause.
            CnfgLog.error( e );
            String[] args =
            {
                m_sProcessName, e.getLocalizedMessage()
            };

            String sMessage = CnfgResource.getMessage( "Message.extps.ioexception.notification", args );
            throw new ExternalProcessException( sMessage, e );
        }
        finally
        {
            // All three pipes are closed on every exit path, including timeout and interrupt; a
            // failed close is only logged at debug level, so it cannot replace the result or the
            // exception in flight.
            if ( null != process )
            {
                try
                {
                    // getOutputStream is the child's stdin, which is never written to here.
                    process.getOutputStream().close();
                }
                catch ( IOException e )
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "Exception occurred while closing input stream of Process (" + process.toString() + ")." );
                    }
                }

                try
                {
                    process.getInputStream().close();
                }
                catch ( IOException e )
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "Exception occurred while closing output stream of Process (" + process.toString() + ")." );
                    }
                }

                try
                {
                    process.getErrorStream().close();
                }
                catch ( IOException e )
                {
                    if ( CnfgLog.isDebugEnabled() )
                    {
                        CnfgLog.debug( "Exception occurred while closing error stream of Process (" + process.toString() + ")." );
                    }
                }
            }
        }
        return retVal;
    }

    public String getErrorMsg()
    {
        // Returns stdout followed by stderr, not only error text; because the buffers live on the
        // instance, a second execute on the same object appends to the first run's output.
        return m_sbInputMsg.toString() + m_sbErrorMsg.toString();
    }

    private String m_sProcessName;
    private String[] m_argsArray;
    private StringBuffer m_sbInputMsg = new StringBuffer();
    private StringBuffer m_sbErrorMsg = new StringBuffer();

    /**
     * Both are unboxed in the loop condition and in Thread.sleep, so neither may be null.
     */
    private Integer m_maxTries;
    private Integer m_waitInterval;

    /**
     * retVal starts at SUCCESS and is replaced by the child's exit code once exitValue succeeds.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
}
