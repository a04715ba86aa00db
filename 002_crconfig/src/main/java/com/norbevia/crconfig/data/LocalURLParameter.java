package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Restricts a URL path parameter to URLs whose server part counts as local according to
 * CnfgDataUtils.validateServerNameAsLocal.
 */
public class LocalURLParameter extends URLPathParameter
{
    /**
     * Returns true is a given string URL string has localhost as it's server
     * @param sURL The URL string
     * @return Returns true if the URL has localhost has it's server value. Returns false if it does not.
     */
    static public boolean isLocalURL(String sURL)
    {
       return CnfgDataUtils.validateServerNameAsLocal(getServer(sURL));
    }

    /**
     * Constructor, creates a parameter with the given namespace and data type
     * @param namespace The namespace of the parameter
     * @param dataType The data type of the parameter
     */
    public LocalURLParameter(String namespace, String dataType)
    {
        super(namespace, dataType);
    }
    
    /**
     * Returns the host name for a localhost that should be used by CA
     * @return the host name
     */
    public static String getFullyQualifiedHostName() throws UnknownHostException
    {
        String hostName   = "localhost";
       
        // getLocalHost throws UnknownHostException when the machine's own name cannot be resolved,
        // and the exception propagates to the caller.
        InetAddress localhost = InetAddress.getLocalHost();
        // If the reverse lookup fails, getCanonicalHostName returns the textual IP address instead
        // of a name.
        hostName = localhost.getCanonicalHostName(); 
                
        return hostName;
    }
    

    /**
     * Validates that the given value is a valid URL and that it is localhost
     * It adds an error to the error list whenever it has a validation error 
     * @param sValue The value that needs to be validated
     * @return boolean
     */
    public boolean validate(String sValue)
    {
        // The base URL checks run first, so getServer is only reached for values that already
        // passed them.
        if (!super.validate(sValue))
        {
            return false;
        } 
        else
        {
            // check if indeed it is a localhost URL
            String sServer = getServer(sValue);
            if (sServer == null)
            {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local"));
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local.info"));                
            }
            
            if (!CnfgDataUtils.validateServerNameAsLocal(sServer))
            {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local"));
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server.local.info"));
                return false;
            }
            return true;
        }
    }

    /**
     * This method returns the name of the server from a given URI
     * @param sURI The string that contains the URI
     * @return The server name
     */
    private static String getServer(String sURI)
    {
        int nextIdx = sURI.indexOf("://") + 3;                
      
        // IPv6 addresses are enclosed in brackets
        boolean isIPv6 = sURI.charAt(nextIdx) == '[';
        int endIdx = -1;
        if(isIPv6)
        {           
            endIdx = sURI.indexOf("]", nextIdx);
            if(endIdx == -1)
            {
                // A '[' with no closing ']' yields null.
                return null;
            }
            nextIdx += 1;
        }
        else
        {            
            endIdx = sURI.indexOf(":", nextIdx);
            if(endIdx == -1)
            {
                endIdx = sURI.indexOf("/", nextIdx);
            }
            if(endIdx == -1)
            {
                endIdx = sURI.length();
            }
        }
        String  sServer = null;
        if(isIPv6)
        {
            sServer  = sURI.substring(nextIdx - 1, endIdx + 1);
        }
        else
        {
            sServer  = sURI.substring(nextIdx, endIdx);
        }        
        
        return sServer;
    }    

   
}
