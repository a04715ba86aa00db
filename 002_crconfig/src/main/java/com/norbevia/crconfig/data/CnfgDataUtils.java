package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ElementObject;
import com.ibm.bi.configutil.ConfigUtilHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * This class provides a set of utility methods that help parsing/generating/updating XML configuration files.
 * 
 */
public class CnfgDataUtils 
{
	
	/**
	 * Determine whether the network address represents the local machine.  
	 * @param hostnameOrIP Can be a hostname or IP.
	 * @return true if the network address represents the local machine, false if not.
	 */
	public static boolean isLocal(String hostnameOrIP) throws UnknownHostException, SocketException
	{
		// The literal names skip a DNS lookup. The match is exact and case-sensitive, and a null
		// argument throws NullPointerException.
		if( hostnameOrIP.equals("localhost") || hostnameOrIP.equals("127.0.0.1") )
			return true;
		
		 // Get address of the server specified by the parameter
        InetAddress serverAddress = null;
        
        // An unresolvable name throws UnknownHostException to the caller rather than returning
        // false.
        serverAddress = InetAddress.getByName( hostnameOrIP );
        
        if( serverAddress.isLoopbackAddress() ) {
            return( true );
        }

        // Get the host name of the server for comparision
        InetAddress localhost = null;

        // For an IP literal this is a reverse lookup. The host is local if any forward address of
        // that name equals the local host address.
        String sHostname = serverAddress.getHostName();
        InetAddress[] potentialMatch = InetAddress.getAllByName( sHostname );

        localhost = InetAddress.getLocalHost();
        for( int i = 0; i < potentialMatch.length; i++ )
        {
        	if( localhost.equals( potentialMatch[i] ) )
        	{
        		return( true );
        	}
        }

        // Check all the network interfaces on the server to see if one matches
        // ie: if you set it to 127.0.0.1 and your nics are 10.0.0.1 192.168.1.1

        Enumeration<?> interfaces = NetworkInterface.getNetworkInterfaces();
        // NetworkInterface.getNetworkInterfaces() can return null when no interfaces are found.
        if( interfaces != null )
        {
        	Enumeration<?> interfaceAddresses = null;
        	NetworkInterface networkInterface = null;
        	InetAddress interfaceAddress = null;

            while( interfaces.hasMoreElements() )
            {                
                networkInterface = ( NetworkInterface )interfaces.nextElement();
                interfaceAddresses = networkInterface.getInetAddresses();
                
                if( interfaceAddresses != null )
                {
                    while( interfaceAddresses.hasMoreElements() ) 
                    {
                        interfaceAddress = ( InetAddress )interfaceAddresses.nextElement();           
                        
                        if( serverAddress.equals( interfaceAddress ) )
                        {
                            return( true );
                        }
                        else
                        {
                            //Each interface address has a numeric value
                            //The getByName will resolve this to the correct InetAddress type
                            //getHostAddress by default does not return the correct string for IPv6
                            String numericAddress = interfaceAddress.getHostAddress();

                            if(numericAddress.indexOf('.') > 0){
                            	interfaceAddress = InetAddress.getByName( "[::" + numericAddress + "]");
                            }else{
                            	interfaceAddress = InetAddress.getByName( "[" + numericAddress + "]");
                            }
                            if( serverAddress.equals( interfaceAddress ) ){
                            	return( true );
                            }
                        }
                    } 
                }
            }
        }

        return( false );
	}
	
    
	/**
	 * Any exception, including a bad or null host, is logged and reported as not local.
	 */
	public static boolean validateServerNameAsLocal(String sServer){
		boolean valid = false;
        try {
            valid = isLocal(sServer);
        } catch (Exception e) {
            // record and ignore - probably an invalid host name
            CnfgLog.error("CnfgDataUtils::validateServerName(" + sServer + ") exception - '" + e.getClass() + "' message is '" +  e.getMessage() + "'.");
        }
        return valid;
	}
	public static int getBasePortNumber(String sDispParam)
	{
		if(null != sDispParam)
		{
			Folder rootFolder = DataManager.getInstance().getRootFolder();
			Parameter parameter = rootFolder.findParm(sDispParam);
			return extractPortFromLocalURL(parameter);
		}
		return -1;
	}
	
	 /**
	  * Returns the port only when the URI host resolves to this machine. Returns -1 for a null,
	  * disabled or hidden parameter, a null value, fewer than three ':' tokens, or a remote host.
	  * A non-numeric port throws NumberFormatException.
	  */
	 public static int extractPortFromLocalURL(Parameter parameter)
	    {
	    	if(null != parameter && !parameter.getDisabled() && parameter.getVisibility())
	    	{
	    		String dispURI = (String)parameter.getValue();
	    		if( null !=  dispURI)
	    		{
	    			StringTokenizer 	tokens = new StringTokenizer(dispURI,":");	
	    			// Expect at least protocol, host and port
	    			if (tokens.countTokens() >= 3)
	    			{
	    				tokens.nextToken();
	    				String hostName = tokens.nextToken().substring(2);
                                        if (hostName.startsWith("[")) {
                                            hostName += tokens.nextToken("]") + "]";
                                        }


	    				boolean isLocal = false;
	    				try
	    				{
	    					// A lookup failure is logged and treated as a remote host.
	    					isLocal = CnfgDataUtils.isLocal(hostName);
	    				}
	    				catch(Exception e)
		        		{			        		
		        			CnfgLog.error(e);
		        		}
	    				if(isLocal)
	    				{
	    					// Get the port
	    					String portAndRest = tokens.nextToken(":");
                                                // Check if hostname is IPv6, if yes, we have to take one more token
                                                if (hostName.startsWith("[")) {
                                                    // With an IPv6 host, the next ':' token is only the
                                                    // leftover "]", so one more token is taken to reach
                                                    // "9300/p2pd".
                                                    portAndRest = tokens.nextToken();
                                                }
                                                
	    					// The port is the text before the first '/', e.g. "9300/p2pd" gives
	    					// 9300.
	    					StringTokenizer tokens2 = new StringTokenizer(portAndRest,"/");				    					
	    					if(tokens2.countTokens() > 0)
	    					{
	    						return Integer.parseInt(tokens2.nextToken());
	    					}    					
	    				} 					  					
	    			}		    	
	    		}
	    	}
	    	return -1;
	    }

	 public static int getStandalonePortNumber()
	    {
		 Parameter p = DataManager.getInstance().findParam("webServicePort");
		 int iPort = -1;
		 
		 if((p==null || p.getDisabled()) || !p.getVisibility()){
	    	return -1;
		 } 
		 // The value must be a BigInteger, or ClassCastException is thrown. intValue() keeps only
		 // the low 32 bits.
		 iPort = ((BigInteger)p.getValue()).intValue();
	    
	    return iPort;
	}

	/**
	 * return the credential nodes in values element
	 * @param username
	 * @param password
	 * @return
	 */
	public static ElementObject buildCredentialValueElem(String username, String password){
		if ( (username != null) && (password != null) ){
			Element value_elem = DocumentHelper.createElement(DataManager.getInstance().m_qnValue);
			Element credential_elem = CredentialParameter.buildCredentials(username,password);
			value_elem.add(credential_elem);
			return new ElementObject(value_elem);
		}else
			return null;

	}

	/**
	 * @param webXMLDoc
	 * @param parentTag
	 * @param Tag
	 * @param value
	 */
	public static boolean removeElement(Document webXMLDoc, String parentTag, String Tag, String value)
			throws DataManagerException{
		// Only direct children of the root are searched. The first one whose Tag child text equals
		// value exactly is removed, so at most one goes.
		if (webXMLDoc != null){
			Element rootElem = webXMLDoc.getRootElement();
			List<Element> servlets = rootElem.elements(parentTag);

			for (Element elem : servlets){
				Element name = (Element)elem.element(Tag);
				if (name != null){
					if ((name.getText()).equals(value)) {
						rootElem.remove(elem);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Create a backup for the existing XML then replace the new one.
	 * @param xmlContent content of the XML.
	 * @param fileName name of the XML.
         * @throws com.norbevia.crconfig.data.DataManagerException
	 */
	public static void backupNUpdateFile(String xmlContent, String fileName)   throws DataManagerException {
		// 'kk' is the hour in the range 1-24, so a time just after midnight shows hour "24".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
		String timeStamp= formatter.format(new Date());
		OutputStream os=null;
		try {
                    // The backup is taken before the FileOutputStream below opens, and so
                    // truncates, the original.
                    CnfgDataUtils.backupFile(timeStamp, fileName, ".xml");
                    File webXMLFile = DataManager.getInstance().resolveEffectiveFilePath(fileName);
                    os = new FileOutputStream(webXMLFile);
                    // The bytes use the platform default charset. Write errors are logged and
                    // reported to the caller as a DataManagerException.
                    os.write(xmlContent.getBytes());
                    os.flush();
		} catch (FileNotFoundException e1) {
                    CnfgLog.error(e1);
                    throw new DataManagerException(new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(e1.getLocalizedMessage()).toString());
		} catch (IOException e2) {

                    CnfgLog.error(e2);
                    throw new DataManagerException(new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(e2.getLocalizedMessage()).toString());
		}
		finally {
                    if (os != null) {
			try {
                            os.close();
			} catch (IOException e) {
                            CnfgLog.error(e);
			}
                    }
                }

	}

	/**
	 * Backup file to backup folder and return file name.
	 * @param timeStamp the time when backup file happen.
	 * @param fileName original file name.
	 * @param fileExt file extension.
	 * @return backup file name.
         * @throws com.norbevia.crconfig.data.DataManagerException
	 */
	public static String backupFile(String timeStamp, String fileName, String fileExt) throws DataManagerException{

		try {
			File originalFile = DataManager.getInstance().resolveEffectiveFilePath(fileName);

			if (originalFile.exists()) {
				String originalFileName = originalFile.getName();
				StringBuffer backupFileName = new StringBuffer(fileName.length()+15);
				backupFileName.append(originalFile.getParent());
				backupFileName.append(File.separator);
				// The backup sits beside the original as name + '_' + timestamp + extension, e.g.
				// "web.xml" becomes "web_<timeStamp>.xml". The file name must contain fileExt,
				// otherwise substring throws StringIndexOutOfBoundsException.
				backupFileName.append(originalFileName.substring(0,originalFileName.lastIndexOf(fileExt)));
				backupFileName.append('_');
				backupFileName.append(timeStamp);
				backupFileName.append(fileExt);
				FileInputStream in = new FileInputStream(originalFile);
				FileOutputStream out = new FileOutputStream(backupFileName.toString());
				int len;
				byte[] buffer = new byte[16*1024];
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				in.close();
				return backupFileName.toString();
			}
			// When no original exists nothing is copied, and the given name is returned unchanged.
			return fileName;
		} catch (IOException e) {
			CnfgLog.error(e);
			String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(e.getLocalizedMessage()).toString();
			throw new DataManagerException(sMessage);
		} 
	}
	
	/**
	 * Set a valid host name as default if the parameter has no value.
	 * @param pHostName
	 * @param hostValues
	 */
	public static void setHostName(Parameter pHostName, String [] hostValues){
		// Set the dispatcherHostName parameter 
		if (null != pHostName && !pHostName.getDisabled()){
			Object value = pHostName.getValue();
			// An existing non-empty value is never replaced.
			if (value == null || value.toString().length() == 0) {

				// Look up the host names if none were passed in
				if (hostValues == null) {
					// This fallback keeps the indexing below working when getFQDNHost throws.
					hostValues = new String[] {"","",""};

					try {
						// Get FQHN - 0 = fqdn, 1 = cg host, 2 = localhost
						hostValues = ConfigUtilHelper.getFQDNHost();						
					} catch (Exception e) {
						CnfgLog.error("Exception when try to getFQDNHost - " + e.toString());
					}
			
				}
				try{ 
					// Preference is index 1, then 0, then 2 unless it is "localhost". If none
					// applies, the value stays empty.
					if (!hostValues[1].isEmpty()) {
						pHostName.setValue(hostValues[1]);
					} else if (!hostValues[0].isEmpty()) {
						pHostName.setValue(hostValues[0]);
					} else if (!hostValues[2].equalsIgnoreCase("localhost")) {
						pHostName.setValue(hostValues[2]);	
					} 
				} catch (Exception e){
					CnfgLog.error("Exception when try to populateHostName - " + e.toString());
				}
			}
		}
	}

	/** Set "dispatcherHostName" with local host name.
	 * @param pHostName parameter to set local host name.
	 */
	public static void setLocalHostName(Parameter pHostName, boolean bOverwrite)
	{
            if(null == pHostName || pHostName.getDisabled()){
                return;
            }
            String host = (String)pHostName.getValue();
            // A non-empty value is kept unless bOverwrite is set.
            if(!bOverwrite && host!=null && !host.isEmpty()){
                return;
            }

            // Falls back to "localhost" when the local name cannot be resolved.
            String sHostName = "localhost";
            try {
                sHostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                CnfgLog.error("populateHostNameParameter() - exception to get local host name. " + e);
                sHostName = "localhost";
            }
            // Set the "dispatcherHostName" parameter property
            pHostName.setValue(sHostName);

	}


	/**
	 * Get all the content manager's uri from the current configuration in memory
	 * @return ArrayList
	 */
	public static ArrayList<URL> getURIListOfCM(){

		// Never returns null. Entries are trimmed to protocol, host and port, and unusable entries
		// are logged and skipped.
		ArrayList<URL> cmurlList = new ArrayList<URL>();
		DataManager dm = DataManager.getInstance();
		Parameter cmsParm =dm.findParm("contentManagers") ; 
                
		if (cmsParm != null) {
			// "contentManagers" must be an ArrayParameter, otherwise the cast throws.
			ArrayParameter arrayParm = (ArrayParameter)cmsParm;
			Set<?> values = arrayParm.getCurrentValues();
			Iterator<?> it = values.iterator();
			while(it.hasNext()) {
                        Parameter	parm = (Parameter)it.next();
                        String value = (String)parm.getValue();
                        if ((value != null) && (value.length() > 0)) {
                            URL baseurl = getHostPortFromURL(value);
                            if(baseurl == null)
                                continue; 
                            cmurlList.add(baseurl);
                        }
			}
		}
		return cmurlList;
	}
	/**
	 * @param urlstr
	 * @return URL contains only protocall, host and port
	 */
	public static URL getHostPortFromURL(String urlstr){
		try {
			URL url = new URL(urlstr);
			String hoststr =  url.getHost();
			int     port = url.getPort();	
			String protocol = url.getProtocol();
			if(StringUtils.isEmpty(hoststr) || (port <= 0) || StringUtils.isEmpty(protocol)){				
				CnfgLog.error("getHostPortFromURL() - the url '" + urlstr + "' is not a valid base url.");
				return null;
			}else{
				return new URL(protocol + "://" + hoststr + ":" + port);
			}
			
		} catch (MalformedURLException e) {
			CnfgLog.error("getHostPortFromURL() - MalformedURLException when get baseurl from '" + urlstr +  "'. - " + e);
			return null;
		}
	}
	/**
	 * retrieve the parameter value with paramName 
	 * @param paramName (parameter name populated from contentManagerURI)
	 * @return
	 */
	public static URL getURLParamValue(String paramName){
		DataManager dm = DataManager.getInstance();
		Parameter urlParm =dm.findParm(paramName); 
		URL url = null;
		// Returns null when the parameter is missing, empty or malformed. The path is kept, unlike
		// getHostPortFromURL.
		if (urlParm != null) {
			String value = (String)urlParm.getValue();
			if ((value != null) && (value.length() > 0)) {
				try { 
					url = new URL(value);
				} catch (MalformedURLException e) {
					CnfgLog.error("getURLParamValue() - MalformedURLException when get baseurl from '" + value +  "'. - " + e);
				}
			}	
		}
		return url;
	}
	public static String getWebXMLDescVersion(Document webXMLDoc){
		// Returns an empty string when the document, root or description is missing.
		String descString = "";
		if (webXMLDoc != null) {
			Element rootElem = webXMLDoc.getRootElement();
			if (rootElem != null) {
				Element descElem = (Element)rootElem.element("description");
				if (descElem != null) {
					descString = descElem.getText();
				}
			}
		}
		return descString;
	}
	/**
	 * @param elemName
	 * @return
	 */
	protected static Element createWebXMLElem(String  elemName){
		// An empty prefix makes this the default namespace, so new elements serialize unprefixed
		// like the rest of web.xml.
		Namespace webxmlns = DocumentHelper.createNamespace("", "http://java.sun.com/xml/ns/javaee");
		QName qname = DocumentHelper.createQName(elemName, webxmlns);
		return DocumentHelper.createElement(qname);
	}
	/**
	 * @param rootElem
	 */
	protected static void updateWebXMLDesc(Element rootElem){
		String newdesc = buildWEBXMLDesc();
		Element descElem = (Element)rootElem.element("description");
		if (descElem != null){
			descElem.setText(newdesc);
		} else {
			Element desc_elem = createWebXMLElem("description");
			desc_elem.addText(newdesc); 
			rootElem.add(desc_elem);   
		}
	}
	/**
	 * upgrade web.xml if it contains the older configuration 
	 * @param webXMLDoc
	 */
	public static void upgradeWebXML(Document webXMLDoc){
		if (webXMLDoc != null){
			Element rootElem = webXMLDoc.getRootElement();
			// The class loader settings are upgraded first, then the CAM entries are added, and
			// the description is rewritten last.
			upgradeWebXMLClassLoader(rootElem);
			upgradeWebXMLCAMServlet(rootElem);
			updateWebXMLDesc(rootElem);
		}
	}
	/**
	 * upgrade web.xml's classloader part of code if it contains the older configuration 
	 */
	public static void upgradeWebXMLClassLoader(Element rootElem){

		List<Element> servlets = rootElem.elements("servlet");

		for(Element servletElem:servlets){
			// local-name() matches servlet-class whatever its namespace, and only when its text
			// contains "ServletWrapper".
			Node servletClsNode = servletElem.selectSingleNode("./*[local-name() = 'servlet-class'][text()[contains(.,'ServletWrapper')]]");
			if (servletClsNode != null){
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("found servlet to to updated: " + servletClsNode.getText());
				// The replacement class name is read from the matching init-param. When it is null
				// the servlet-class text is kept, but the init-params are still removed.
				String servletCls = upgradeServletClass(servletElem);
				if (servletCls!= null){
					Element servletClsElem = (Element)servletClsNode;
					servletClsElem.setText(servletCls);
				}
			}			 
		}
	}
	/**
	 * @return the version for current installtion 
	 */
	public static String buildWEBXMLDesc(){
		return "IBM Norbevia ver_11.1.6.0";		
	}
	/**
	 * upgrade CAM servlet part if it contains the older configuration 
	 */
	public static void  upgradeWebXMLCAMServlet(Element rootElem){
		CnfgLog.error("upgradeWebXMLCAMServlet -  start upgrade");
		addCAMServletElem(rootElem);
		addCAMServletMappingElem(rootElem);
	}
	/**
	 * Add CAM Servlet Element   
	 */
	protected static void addCAMServletElem(Element rootElem){		
		Node servletCAMNode = rootElem.selectSingleNode("//*[local-name() = 'servlet']/*[local-name() = 'servlet-name'][text()='CAM']");
		// Added only when no CAM servlet exists, so repeated upgrades do not duplicate it.
		if (servletCAMNode == null){
			CnfgLog.error("addCAMServletElem -  start upgrade");
			Element servlet_elem = createWebXMLElem("servlet");
			Element servletname_elem = createWebXMLElem("servlet-name");
			servletname_elem.addText("CAM"); 
			servlet_elem.add(servletname_elem);
			Element servletcls_elem = createWebXMLElem("servlet-class");
			servletcls_elem.addText("com.ibm.norbevia.camaaa.internal.common.service.CAMStandAloneServlet"); 
			servlet_elem.add(servletcls_elem);
			Element loadon_elem = createWebXMLElem("load-on-startup");
			loadon_elem.addText("150"); 
			servlet_elem.add(loadon_elem);
			rootElem.add(servlet_elem);
		}
	}
	
	/**
	 * Add CAM Servlet Mapping Element  
	 */
	protected static void addCAMServletMappingElem(Element rootElem){		
		Node servletMappingCAMNode = rootElem.selectSingleNode("//*[local-name() = 'servlet-mapping']/*[local-name() = 'servlet-name'][text()='CAM']");
		// Added only when no CAM mapping exists, so repeated upgrades do not duplicate it.
		if (servletMappingCAMNode == null){
			CnfgLog.error("addCAMServletMappingElem -  start upgrade");
			Element servletmapping_elem = createWebXMLElem("servlet-mapping");
			Element servletname_elem = createWebXMLElem("servlet-name");
			servletname_elem.addText("CAM"); 
			servletmapping_elem.add(servletname_elem);
			Element urlpattern_elem = createWebXMLElem("url-pattern");
			urlpattern_elem.addText("/cam/v1/*"); 
			servletmapping_elem.add(urlpattern_elem);
			rootElem.add(servletmapping_elem);
		}
	}
	
	/**
	 * upgrade the servlet class in servletElem. It removes all init-params;
	 */
	protected static String upgradeServletClass(Element servletElem){
		
		String servletClsValue = null;
		String initParamServletCls = getXPath("servlet-class");
		Element initParamElem = (Element)servletElem.selectSingleNode(initParamServletCls);
		if (initParamElem != null){
			Element valueElem = (Element)initParamElem.selectSingleNode("./*[local-name() = 'param-value']");
			servletClsValue = valueElem.getText();			
		}
		//remove the current init-param first
		servletElem.remove(initParamElem);
		//remove the other parts
		removeElement(servletElem,"classLoaderName");
		removeElement(servletElem,"classLoaderExclude");
		return servletClsValue;
	}
	
	/**
	 * Remove an element with "param-name" contains name
	 * @param servletElem
	 * @param name
	 */
	private static void removeElement(Element servletElem, String name){
		// Only the first matching init-param is removed.
		String xPath = getXPath(name);
		Node initParamElem = servletElem.selectSingleNode(xPath);
		if (initParamElem != null ){
			servletElem.remove(initParamElem);
		}
	}
	
	/**
	 * Build the XPath selecting the init-param whose param-name contains name.
	 * @param name
	 * @return
	 */
	private static String getXPath(String name){
		// Matching uses contains(), so any param-name that includes name is selected. name goes
		// inside a single-quoted XPath literal and must not contain a quote.
		return 	"./*[local-name() = 'init-param'][descendant::*[local-name() = 'param-name'][contains(text(), '" + name + "')]]";
	}
	
}
