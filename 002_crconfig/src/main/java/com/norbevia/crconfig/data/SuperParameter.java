/*
 * Collects configuration overrides from process environment variables when constructed and turns
 * them into parameter values. Variables whose names start with cnfg_env_prefix are kept, trimmed,
 * under their suffix when that suffix is in one of the four static supported lists; variables that
 * start with cnfg_envvar_prefix go into a Properties object instead. getValue then shapes an
 * override by kind: URL parameters get the scheme and host part of the original URL replaced,
 * array parameters become a list of URI parameters, and other names return the raw string. The URL
 * scheme prefix is static, so an https choice made by one instance applies to every instance.
 */
package com.norbevia.crconfig.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class SuperParameter
{
    public static final String cnfg_env_prefix = "IBMCA_CNFG_";									//MCF Conf parm env var prefix
    public static final String cnfg_envvar_prefix = "IBMCA_ENVVAR_";								//Env. var prefix for setting CBS envvars
    private static final String cnfg_env_name_ssl = "httpssl";										//SSL indicator name in env vars

    /**
     * Override values keyed by the name with the prefix removed; a variable named cnfg_env_prefix
     * plus "jmxPort" is stored under "jmxPort".
     */
    private Map<String, String> m_envCnfgParms = new HashMap<String, String>();
    
    /**
     * Scheme used when rebuilding URLs; shared by all instances and only ever switched from http
     * to https, never back.
     */
    private static String httpProtocolPrefix = "http://";
    
    // Holder for CBS environment variables
    private Properties m_envVarsProperties = new Properties();
    
    public Properties getEnvVarsProperties()
    {
    	return m_envVarsProperties;
    }
    
    /**
     * Names accepted after the prefix, filled once in the static block; their order sets the order
     * of getSupportedList.
     */
    static ArrayList<String> m_supportedCogstartupParms = new ArrayList<String>();
    static ArrayList<String> m_supportedURLParms = new ArrayList<String>();
    static ArrayList<String> m_supportedArrayParms = new ArrayList<String>();
    static ArrayList<String> m_supportedSpecialParms = new ArrayList<String> ();

    static
    {
        m_supportedCogstartupParms.add("serverTimeZoneID");
        m_supportedCogstartupParms.add("serverLocale");
        m_supportedCogstartupParms.add("deploymentPath");
        m_supportedCogstartupParms.add("data");
        m_supportedCogstartupParms.add("temp");
        m_supportedCogstartupParms.add("encryptTemporaryFiles");
        m_supportedCogstartupParms.add("jmxPort");
        m_supportedCogstartupParms.add("rsvpExecutionMode");
        m_supportedCogstartupParms.add("hostName");
        m_supportedCogstartupParms.add("networkConfiguration");
        m_supportedCogstartupParms.add("gatewayNamespace");
        m_supportedCogstartupParms.add("configGroupName");
        m_supportedCogstartupParms.add("configGroupContactPort");
        m_supportedCogstartupParms.add("configGroupContactHost");
        m_supportedCogstartupParms.add("configGroupMemberSyncPort");
        m_supportedCogstartupParms.add("configGroupMemberCoordinationPort");
        m_supportedCogstartupParms.add("configGroupMemberHost");
        m_supportedCogstartupParms.add("webServiceHostName");            
        m_supportedCogstartupParms.add("webServicePort");    
        m_supportedCogstartupParms.add("enableWebServiceSSL");  
        m_supportedCogstartupParms.add("sanDNSName");
        m_supportedCogstartupParms.add("sanIPAddress");
        m_supportedCogstartupParms.add("sanEmail");

        m_supportedURLParms.add("internalDispatcher");
        m_supportedURLParms.add("externalDispatcher");
        m_supportedURLParms.add("sdk");
        m_supportedURLParms.add("gateway");

        m_supportedArrayParms.add("contentManagers");

        // httpssl is accepted so that setHTTPPrefix can read it through find.
        m_supportedSpecialParms.add(cnfg_env_name_ssl);
    }
    
    public SuperParameter()
    {
        // setup runs from the constructor, so a subclass override of getSystemEnv or addCBSEnvVar
        // is called before that subclass's own field initializers have run.
        setup();
    }

    public void setup()
    {
        // The environment must be read first, because setHTTPPrefix looks up httpssl in the map
        // that setCnfgParms fills.
        setCnfgParms();
        setHTTPPrefix();
    }

    public static ArrayList<String> getSupportedList()
    {
        // Builds a fresh list on each call, sized to the four lists combined.
        ArrayList<String> list = new ArrayList<String>(m_supportedCogstartupParms.size() + m_supportedURLParms.size()
                + m_supportedArrayParms.size() + m_supportedSpecialParms.size());
        list.addAll(m_supportedCogstartupParms);
        list.addAll(m_supportedURLParms);
        list.addAll(m_supportedArrayParms);
        list.addAll(m_supportedSpecialParms);
        return list;
    }

    public Map<String, String> getEnvConfiguredParms()
    {
        return m_envCnfgParms;
    }

    public void setHTTPPrefix()
    {
        String sHttpProtocol = find(cnfg_env_name_ssl);
        // Only the exact value "1" selects https; any other value, or no httpssl variable, leaves
        // the prefix unchanged.
        if( sHttpProtocol != null && sHttpProtocol.equals("1") )
        {
            httpProtocolPrefix = "https://";
        }
    }

    public static boolean isURLParm(String parmName)
    {
        return m_supportedURLParms.contains(parmName);
    }

    public static boolean isArrayParm(String parmName)
    {
        return m_supportedArrayParms.contains(parmName);
    }

    private void setCnfgParms()
    {
        Map<String, String> enParms = getSystemEnv();
        if(enParms != null )
        {
            // A name in the first prefix family whose suffix is not in the supported list is
            // dropped without notice.
            for(String key : enParms.keySet())
            {
                if(key.startsWith(cnfg_env_prefix))
                {
                    String mcfParmName = key.substring(cnfg_env_prefix.length());
                    if (isSupported(mcfParmName))
                    {
                        m_envCnfgParms.put(mcfParmName, enParms.get(key).trim());
                    }
                }
                else if ( key.startsWith(cnfg_envvar_prefix))
                {
                	String envVarName = key.substring(cnfg_envvar_prefix.length());
                	addCBSEnvVar(envVarName,enParms.get(key).trim());
                }
            }
        }
    }
    // This method could be overwritten by a subclass to handle handling of the CBS environment variables per platform 
    protected void addCBSEnvVar(String key, String value)
    {
    	// Entries with a null or empty name, such as a variable named exactly cnfg_envvar_prefix,
    	// are skipped.
    	if(key != null && !key.isEmpty())
    		m_envVarsProperties.put(key, value);
    }
    
    protected Map<String,String> getSystemEnv()
    {
    	// Returns the live process environment; a subclass can return another map, and a null map
    	// leaves both collections empty.
    	return System.getenv();
    }

    private boolean isSupported(String key)
    {
        return getSupportedList().contains(key);
    }

    public String find(String name)
    {
        String sRet = null;
        if(m_envCnfgParms.containsKey(name))
        {
            sRet = m_envCnfgParms.get(name);
        }
        return sRet;
    }

    /**
     * Returns null when the name has no override; otherwise getMCFValue shapes it, and for a URL
     * parameter that result can itself be null.
     */
    public Object getValue(String name, Object origValue)
    {
        if (!m_envCnfgParms.containsKey(name))
        {
            return null;
        }

        String valueFromEnv = m_envCnfgParms.get(name);
        return getMCFValue(name, valueFromEnv, origValue);
    }

    private Object getMCFValue(String name, String valueFromEnv, Object origValue)
    {
        Object mcfValue = valueFromEnv;

        if (isURLParm(name))
        {
            mcfValue = getURLValue(valueFromEnv, origValue);
        }
        else if (isArrayParm(name))
        {
            mcfValue = getArrayValue(valueFromEnv, origValue);
        }
        return mcfValue;
    }

    private Object getURLValue(String valueFromEnv, Object origValue)
    {
        return getURLFullPath(valueFromEnv, origValue);
    }

    private Object getArrayValue(String valueFromEnv, Object origValue)
    {
        ArrayList<Parameter> ret = new ArrayList<Parameter>();
        if (origValue != null)
        {
            String origStr = origValue.toString();
            // If this is just a placer holder for an unlimited array, remove the '...'
            if(origStr.endsWith("..."))
                    origStr = origStr.substring(0,origStr.length()-3);
            
            String[] cmURIs = valueFromEnv.split(";");
            for (String s : cmURIs)
            {
                String fullURI = getURLFullPath(s, origStr);
                if (fullURI != null)
                {
                    Parameter p = (Parameter) DataManager.getInstance().createParameter(null, "xsd:anyURI", "xsd");
                    p.setValue(fullURI);
                    ret.add(p);
                }
            }
        }
        return ret;
    }
    
    private static String getURLFullPath(String valueFromEnv, Object origValue)
    {
        if(StringUtils.isBlank(valueFromEnv))
            return null;
        
        valueFromEnv = valueFromEnv.trim();
        String sRet = null;
        if (null != origValue)
        {
            sRet = origValue.toString();
            int pos1 = sRet.indexOf("//");
            if (-1 != pos1)
            {
                int afterPort = sRet.substring(pos1 + 2).indexOf('/');
                if (-1 != afterPort)
                {
                    StringBuffer buf = new StringBuffer(httpProtocolPrefix);
                    buf.append(valueFromEnv);
                    buf.append(sRet.substring(pos1 + 2 + afterPort));
                    sRet = buf.toString();
                }
            }
        }
        return sRet;
    }

}
