/*
 * Formats a resource message from a key and its arguments and appends it to the caller's error
 * list.
 */
package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.CnfgResource;

import java.util.ArrayList;

public class VerifyConfigCommons
{
    protected void addErrorMessage(ArrayList<String> errors,
       Object[] args, String messageString)
       
    {
        String sMessage = CnfgResource.getMessage(messageString, args);
        errors.add(sMessage);
        return;
    }

}
