/*
 * Validates a server reference written either as host:port or as host\instance. A value without a
 * backslash goes through the inherited host:port check, and a failure there adds a message about
 * the missing instance name. A value with a backslash is split at the first one: the plain string
 * checks run, then the server part, then the instance name. The instance name goes through a chain
 * of length, reserved-word, first-character and remaining-character checks. The static helpers
 * only test and log, and validateInstName turns their results into error messages.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

/* Accepts either "host:port" or "host\instance", where the instance name
 * is 1 to 16 characters long and is not a reserved word.
 */
public class HostPortInstanceParameter extends HostPortParameter
{
    public HostPortInstanceParameter( String namespace, String dataType )
    {
        super( namespace, dataType );
    }

    public boolean validate( String sValue )
    {
        // Requires a non-null value. Only the first backslash splits, so "db01\A\B" gives server
        // "db01" and instance "A\B", which the character check then rejects.
        int slashIdx = sValue.indexOf( "\\" );
        if ( slashIdx == -1 )
        {
            if ( !super.validate( sValue ) )
            {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameMissing"));
            	addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostInstanceName"));
                return false;
            }
        }
        else
        {
			// Calls the plain string check rather than super.validate, because
			// HostPortParameter.validate would demand a colon here. No port is checked on this
			// path.
			if ( !super.validateString( sValue ) )
                return false;

			String sServer = sValue.substring( 0, slashIdx );
			if ( !URLParameter.validateServer( sServer ) )
			{
                Object[] args = { sServer };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server", args));
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostInstanceName"));
				return false;
			}
			
			// Equals slashIdx + 1, because the server is all the text before the slash; a trailing
			// backslash gives an empty instance name, which the length check rejects.
			int nextIdx = sServer.length() + 1;
			String sInstName = sValue.substring( nextIdx, sValue.length() );
			if ( !validateInstName( sInstName ) )
			{
                Object[] args = { sInstName };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameInvalid", args));
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostInstanceName"));
				return false;
			}
		}
        return true;
    }

    /**
     * Only the first character is tested; the length check in validateInstName guarantees that one
     * exists.
     */
    private static boolean validateFirstLetter( String sValue )
    {
        char c = sValue.charAt( 0 );

        if ( ( ( c >= 'a' ) && ( c <= 'z' ) ) || ( ( c >= 'A' ) && ( c <= 'Z' ) ) || ( c == '&' ) || ( c == '_' ) || ( c == '#' ) )
        {
            return true;
        }

        if ( CnfgLog.isDebugEnabled() )
        {
            CnfgLog.debug( "HostPortInstanceParameter::validateLabel(" + sValue + "), '" + c + "' is not an acceptable first <letter>." );
        }

        return false;
    }

	private static boolean validateReservedWords( String sValue )
    {
        // The comparison ignores case, so "DEFAULT" and "mssqlserver" are rejected as well.
        if ( ( sValue.compareToIgnoreCase("default") == 0 ) ||
             ( sValue.compareToIgnoreCase( "MSSQLServer" ) == 0 ) )
        {
			if ( CnfgLog.isDebugEnabled() )
			{
				CnfgLog.debug( "HostPortInstanceParameter::validateFirstLetter(" + sValue + "), is not an acceptable Instance Name." );
			}
			return false;
        }
        return true;
    }

    /**
     * Returns false at the first character that is not a digit, ASCII letter, $, # or _. The
     * listed punctuation and space fail through the else branch, and any other bad character fails
     * through the return after the if. For example, "SALES$1" passes and "a-b" fails on '-'.
     */
    private static boolean validateRestLetters( String sValue )
    {
        char c;
        int iLength = sValue.length();

		// the first character has already been validated
        for ( int i = 1; i < iLength; i++ )
        {
            c = sValue.charAt( i );

            if ( (c != '!') && (c != ',') && (c != '@') && (c != ':') && (c != '\\') && (c != ' ') )
            {
                if ( ( ( c >= '0' ) && ( c <= '9' ) ) ||
                     ( ( c >= 'a' ) && ( c <= 'z' ) ) ||
                     ( ( c >= 'A' ) && ( c <= 'Z' ) ) ||
                     ( c == '$' ) || ( c == '#' ) || ( c == '_' ) )
                {
                    continue;
                }

				if ( CnfgLog.isDebugEnabled() )
				{
					CnfgLog.debug( "HostPortInstanceParameter::validateRestLetter(" + sValue + "), '" + c + "' is not an acceptable character." );
				}
			}
			else
			{
				if ( CnfgLog.isDebugEnabled() )
				{
					CnfgLog.debug( "HostPortInstanceParameter::validateRestLetter(" + sValue + "), '" + c + "' is not an acceptable character." );
				}
               	return false;
			}
            return false;
        }
        return true;
    }


    /**
     * Checks run in the order length, reserved word, first character, rest, and only the first
     * failing check adds a message. For example, a 17-character name fails on length, and "9db"
     * passes the first two checks but fails on its first character. A null name gets the length
     * message.
     */
    public boolean validateInstName( String sInstName )
    {
        if ( ( sInstName != null && sInstName.length() >= 1 ) && ( sInstName.length() <= 16 ) )
        {
			if ( validateReservedWords( sInstName ) )
			{
				if ( validateFirstLetter( sInstName ) )
				{
					if ( validateRestLetters( sInstName ) )
					{
						return true;
					}

                    Object[] args = { sInstName };
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameInvalid.character", args));
					return false;
				}
                Object[] args = { sInstName };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameInvalid.firstLetter", args));
				return false;
			}
            Object[] args = { sInstName };
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameInvalid.reservedWord", args));
			return false;
        }
        else
        {
            if ( CnfgLog.isDebugEnabled() )
                CnfgLog.debug( "HostPortInstanceParameter::validateInstName(" + sInstName + "), length is invalid." );

            Object[] args = { sInstName };
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.instanceNameInvalid.length", args));
			return false;
        }
    }
}
