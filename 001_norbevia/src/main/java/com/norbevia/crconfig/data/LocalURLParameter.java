package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

import java.net.InetAddress;
import java.net.UnknownHostException;

/* A URL whose server part must name this machine. */
public class LocalURLParameter extends URLParameter
{
	public LocalURLParameter( String namespace, String dataType )
	{
		super( namespace, dataType );
	}

    public boolean validate( String sValue )
	{
		if ( !super.validate( sValue ) )
			return false;

		int nextIdx = sValue.indexOf( "://" ) + 3;
		int colonIdx = sValue.indexOf( ":", nextIdx );
		String sServer = sValue.substring( nextIdx, colonIdx );

		if ( ! validateServerName( sServer ) )
        {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local"));
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local.info"));
			return false;
        }
        return true;
	}

    // Returns true if specified server is this machine.
    // Returns false if server is not this machine.
    private boolean validateServerName( String sServer )
    {
		// resolve the given name and compare all of its addresses with the local host's address;
		// a match means the given name is an alias for this machine
        if ( sServer.equals( "localhost" ) || sServer.equals( "127.0.0.1" ) )
            return true;

        try
        {
			InetAddress address = InetAddress.getByName( sServer );
			String sHostname = address.getHostName();
			InetAddress[] potentialMatch = InetAddress.getAllByName ( sHostname);
			InetAddress localhost = InetAddress.getLocalHost();

			for ( int i=0; i < potentialMatch.length; i++ )
			{
				if ( localhost.equals( potentialMatch[i] ) )
					return true;
			}
		}
        catch ( UnknownHostException e)
        {
            // A name that cannot be resolved, or a refused lookup, counts as not local.
            return exception( e, sServer );
        }
        catch ( SecurityException e)
        {
            return exception( e, sServer );
        }
        return false;
    }

    /**
     * Logs at debug level only and always returns false.
     */
    private boolean exception( Throwable e, String sServer )
    {
        if ( CnfgLog.isDebugEnabled() )
        {
            CnfgLog.debug( "LocalURLParameter::validateServerName(" + sServer + ") - '" + e.getClass() + "' message is '" + e.getMessage() + "'." );
		}
        return false;
    }
}
