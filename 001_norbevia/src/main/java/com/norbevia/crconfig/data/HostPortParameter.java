/*
 * Checks a host:port value in stages: the inherited string checks, the presence of a colon, the
 * server text before the first colon, and everything after it as the port. Each failure adds a
 * specific message plus a general host:port message and stops.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

/* Accepts a value of the form "host:port". */
public class HostPortParameter extends StringParameter
{
    public HostPortParameter( String namespace, String dataType )
    {
        super( namespace, dataType );
    }

    public boolean validate( String sValue )
    {
        if ( validateString( sValue ) )
        {
            int colonIdx = sValue.indexOf( ":" );
            if ( colonIdx == -1 )
            {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portMissing"));
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostPort"));
                return false;
            }

			// Splits at the first colon, so "host:80:1" passes "80:1" to the port check.
			String sServer = sValue.substring( 0, colonIdx );
			if ( !URLParameter.validateServer( sServer ) )
			{
                Object[] args = { sServer };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server", args));
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostPort"));
				return false;
			}
			
			int nextIdx = sServer.length() + 1;
			String sPort = sValue.substring( nextIdx, sValue.length() );
			if ( !URLParameter.validatePort( sPort ) )
			{
                Object[] args = { sPort };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portInvalid", args));
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostPort"));
				return false;
			}
		}
		else
			return false;

        return true;
    }

    /**
     * Lets subclasses run only the StringParameter checks, without this class's host:port rules.
     */
    public boolean validateString( String sValue )
    {
        if ( ! super.validate ( sValue ) )
            return false;

        return true;
    }
}
