/*
 * A string parameter whose whole value must be a bare server name: the inherited string checks run
 * first, then the server check, which adds two error messages when it fails.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

public class HostOnlyParameter extends StringParameter
{
    public HostOnlyParameter( String namespace, String dataType )
    {
        super( namespace, dataType );
    }

    public boolean validate( String sValue )
    {
        if( !super.validate( sValue ) )
            return false;

        if( !URLParameter.validateServer( sValue ) )
        {
            Object[] args = { sValue };
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server", args));
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.hostOnly"));
            return false;
        }
        return true;
    }
}
