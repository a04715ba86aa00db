package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

import org.dom4j.Element;

/**
 * A StringParameter specialization that permits only certain URLs.
 */
public class URLParameter extends StringParameter {
    protected static final String HTTP="http";
    protected static final String HTTPS="https";
    String m_sPath;

    public URLParameter(String namespace, String dataType){
        super(namespace, dataType);
    }
    
    @Override
    public boolean load(Folder parentFolder , Element elem){
        boolean bSuccess=super.load(parentFolder,elem);
        // m_sPath is read only when the base class has loaded the element.
        if (bSuccess == false) return false;
        
        m_sPath = elem.attributeValue("path");
        // A missing or invalid "path" attribute leaves m_sPath null, and validate then applies
        // only the generic path check. The load itself still succeeds.
        if (!validateRest(m_sPath, isPathRequired())) {
            m_sPath=null;
        }
                
        return true;
    }
    
    /**
     * Determines whether the URL must contain a path.
     * 
     * Default = false.
     * 
     * @return boolean true if the URL must contain a path to be valid
     */
    protected boolean isPathRequired() {
        return false;
    }
    
    /**
     * Determines whether the URL must contain a port number.
     * 
     * Default = true.
     * 
     * @return boolean true if the URL must contain a port number to be valid
     */
    protected boolean isPortRequired() {
        return true;
    }
    
    /**
     * Strict checking of the URL value.
     * 
     * The code enforces the following syntax:
     * 
     * In ABNF:
     * complete-url = <scheme> "://" <server [ ":" <port>] <path>
     * scheme = "http" | "https"
     * server = ipv4 | ipv6 | hostname
     * 
     * ipv4 = dotted-quad
     * ipv6 = 1*8(x16-16 ":") x16-16 ; does not enforce the 1*6(x16 ":") x16-32 a.b.c.d syntax 
     * x16-16 = 1*4HEXDIG
     * x16-32 = 1*4HEXIG ":" dotted-quad
     * x16 = 1*4HEXDIG
     * HEXDIG = x16DIG | "a" | "b" | "c" | "d" | "e" | "f"
     * 
     * hostname = as per RFC2181
     * <ip> dotted-quad ":" 1*5DIGIT <port> ; port is 1-65535
     * <path> = 1*(%x21-7E) ; allows everything from ! (hex 21) to ~ (hex 7E) ; does not allow space
     */

    @Override
    @SuppressWarnings("null")
    public boolean validate(String sValue) {
        if (!super.validate(sValue)) {
            return false;
        }
        // Every failure below adds a specific message and then this context message. When a path
        // is configured, the context message names it.
        String sContextErrMsg = null;
        boolean bSkipPortChecking = false;
      
        // super.validate runs before this, so its rules apply even to an empty optional value.
        if (!isMandatory() && sValue.length()==0) {
            return true;
        }
        if (m_sPath!=null) {
            Object args[]=new Object[1];
            args[0]=m_sPath;
            sContextErrMsg = CnfgResource.getMessage("Message.errorOnValidation.url2",args);
        } else {
            sContextErrMsg = CnfgResource.getMessage("Message.errorOnValidation.url");
        }
        //get the scheme 
        int nextIdx=sValue.indexOf("://");
        if (nextIdx==-1) {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.specifierMissing"));
            addErrorMsg(sContextErrMsg);
            return false;
        }
        String sProtocol=sValue.substring(0,nextIdx);
        // The comparison is exact and case-sensitive, so "HTTP" is rejected.
        if (sProtocol.compareTo(HTTP)!=0 && sProtocol.compareTo(HTTPS) !=0) {
            Object args[]=new Object[1];
            args[0]=sProtocol;
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.protocol",args));
            addErrorMsg(sContextErrMsg);
            return false;
        }

        //get the server name
        nextIdx+=3;
        boolean isIPv6 = (nextIdx < sValue.length() && sValue.charAt(nextIdx) == '[');
        int endIdx = sValue.length();
        if (isIPv6) {
            // IPv6 servers keep their brackets in sServer. The port colon is searched only after
            // ']', so the colons inside the address are not taken as a port.
            endIdx = sValue.indexOf("]", nextIdx);
            // A missing ']' is reported with the same message as a missing port.
            if (endIdx == -1) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portMissing"));
                addErrorMsg(sContextErrMsg);
                return false;
            } else {
                // assume port follows
                endIdx = sValue.indexOf(":", endIdx + 1);
            }
        } else {
            // see if a port follows
            endIdx = sValue.indexOf(":", nextIdx);
        }
        if (endIdx == -1) {
            // did not find port
            if (this.isPortRequired()) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portMissing"));
                addErrorMsg(sContextErrMsg);
                return false;
            } else {
                // a path follows the server spec
                int pathSep = sValue.indexOf("/", nextIdx);
                if (pathSep == -1) {
                    // there's no path either
                    endIdx = sValue.length();
                } else {
                    endIdx = pathSep;
                }
                // since we don't have a port we skip the port checking
                bSkipPortChecking = true;
            }
        }
        
        String sServer=sValue.substring(nextIdx,endIdx);
        if (! validateServer(sServer)) {
            Object args[]=new Object[1];
            args[0]=sServer;
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server",args));
            addErrorMsg(sContextErrMsg);
            return false;
        }
        
        if (bSkipPortChecking==false) {
            nextIdx+=sServer.length() + 1;
        } else {
            // Without a port, nextIdx stays on the '/' that starts the path, or at the end of the
            // value.
            nextIdx = endIdx;
        }
                
        //get the port
        int separatorIdx=sValue.indexOf("/", nextIdx);
        if (separatorIdx == -1) {
            // no path
            if (this.isPathRequired()) {
                // path mandatory
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
                addErrorMsg(sContextErrMsg);
                return false;
            } else {
                // no path expected, assume we're at the end
                separatorIdx = sValue.length();
            }
        }
        if (bSkipPortChecking==false) {                       
            String sPort=sValue.substring(nextIdx, separatorIdx);
            if (! validatePort(sPort)) {
                Object args[]=new Object[1];
                args[0]=sPort;
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portInvalid",args));
                addErrorMsg(sContextErrMsg);
                // The debug line carries the whole value, and it is never written for a parameter
                // named "returnUrl".
                if (CnfgLog.isDebugEnabled() && getName().equals("returnUrl") !=true) {
                   CnfgLog.debug("URLParameter::validate("+ sValue +") for parameter '" +
                                 getName() + "' , the port '" + sPort + "' is not valid."); 
                }
                return false;            
            }
             nextIdx+=sPort.length()+1;
        }
        
        // get the path
        if (m_sPath!=null) {
            separatorIdx=sValue.indexOf("/",nextIdx);
            if (separatorIdx==-1) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.contextroot"));
                addErrorMsg(sContextErrMsg);
                return false;
            }
            String sContextRoot=sValue.substring(nextIdx,separatorIdx);
            if (! validateRest(sContextRoot, this.isPathRequired())) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.contextroot2"));
                addErrorMsg(sContextErrMsg);
                return false;
            }

            nextIdx+=sContextRoot.length()+1;
            String sPath=sValue.substring(nextIdx,sValue.length());
            // The remainder must match the configured path exactly, so a trailing '/' or query
            // string fails.
            if (! m_sPath.equals(sPath)) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
                addErrorMsg(sContextErrMsg);
                return false;
            }
            
        } else {
            String sRest=null;
            if (nextIdx>= sValue.length()) {
                sRest = "";
            } else {
                sRest = sValue.substring(nextIdx, sValue.length());
            }
            if (! validateRest(sRest, this.isPathRequired())) {
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
                addErrorMsg(sContextErrMsg);
                return false;
            }
        }
                
        return true;
    }
    
    /**
     * validate the server per the scheme (see above).
     * <br/>
     * Not a robust parser, but enough for simple IP dotted pair and cnames
     * 
     * @param sServer Server name to verify
     * @return true is the parameter is valid, false otherwise
     */
	public static boolean validateServer(String sServer) {
        if (sServer != null && sServer.length() != 0) {
            int iNumOfSection = 0;          // index for the current section
            int iNumOfDigSection = 0;       // valid dotted pair (0 - 255)
            boolean bIsLastValid = false;   // whether the last section is valid in hostname,
                                            // i.e. start with a letter
            int ipTotal = 0;                // total value for the dotted pair.
                                            // it should be > 0
            int startIdx = 0;
            int zoneIdx = -1;
            String ipGroupSeparator = null;
            String ipZoneSeparator = null;
                                            // only for IPV6, id delimiter
            
            boolean isIPv6 = sServer.charAt(0) == '[';
            
            int iMaxNumOfSections = 0;
            int iMinNumOfSections = 0;
            if (isIPv6) {
                ipGroupSeparator = ":";
                ipZoneSeparator = "%";
                // Leading or trailing "::" adds an empty section, so a full address can count 9
                // sections. "[::1]" counts 3, which sets the minimum.
                iMaxNumOfSections = 9;
                iMinNumOfSections = 3;                
                // skip the bracket
                startIdx++;
            } else {
                ipGroupSeparator = ".";
                iMaxNumOfSections = 4;
                iMinNumOfSections = 4;
            }
            int endIdx = sServer.indexOf(ipGroupSeparator, startIdx);
            
            if (!isIPv6) {
            	// check to see if hostname: the first section is not made of 1-4 digits
            	boolean isHostname = false;
            	if (endIdx >= 0) {
                	isHostname = isHostname(sServer.substring(startIdx, endIdx));
            	}
            	// Only a first section of 1 to 4 digits goes on to the dotted-quad walk below. An
            	// empty first section, as in ".1.2.3", also goes there.
            	if (endIdx==-1 || isHostname) {
            		if (endIdx==-1) {
            			endIdx = sServer.length();
            		}
    	            // Returns on the first label alone: for "web.example.com" only "web" is
    	            // checked, and the labels after the first dot are not examined. A server with
    	            // no dot at all, such as "localhost", is checked here as one label.
    	            return validateDomainLabel(sServer.substring(startIdx, endIdx));        
            	}
            }
            
            // we have a quad, validate it.
            if (isIPv6) {
                zoneIdx = sServer.indexOf(ipZoneSeparator, startIdx);
            }
            while (true) {
                
                int dottedValue = -1;
                
                if (isIPv6) {
                    if (sServer.length() == endIdx) {
                        // we've reached the end.. either we have a v4 or v6 value 
                        if (sServer.indexOf('.', startIdx) > 0) {
                            // we might have a prefixed (mapped) IPv4 in IPv6
                            
                            // chop final ] 
                            if (!validateServer(sServer.substring(startIdx, endIdx-1))) {
                                return false;
                            }
                            dottedValue = 1;
                        } else {
                            // we have a native v6, we should always have an end
                            // except in front of id separator
                            
                            if (zoneIdx==-1) {
                                if (startIdx==(endIdx-1)) {
                                    dottedValue = 0;
                                }
                                else {
                                    dottedValue = validateIPv6Decimal(sServer.substring(startIdx, endIdx-1));
                                }
                            } else {
                                // A zone id needs at least one character between '%' and ']'. Its
                                // content is never checked, and it counts as one more section.
                                // "[fe80::1%eth0]" passes, "[fe80::1%]" fails.
                                if (zoneIdx < (endIdx-2)) {
                                    // non empty zone id, considered dealing with this string
                                    // this is exclusive with above
                                    dottedValue = 0;
                                } else {
                                    if (CnfgLog.isDebugEnabled()) {
                                        CnfgLog.debug("Zone id separator found but no zone id.");
                                    }
                                    return false;
                                }
                            }
                        }
                    } else {
                        // An empty group comes from "::" and counts as a section with value 0.
                        // "[::1]" gives 3 sections totalling 1, while "[::]" totals 0 and fails
                        // the check below.
                        if (startIdx==endIdx || endIdx<0) {
                            // one or more : in a row (e.g. ::1)
                            dottedValue = 0;
                        } else {
                            dottedValue = validateIPv6Decimal(sServer.substring(startIdx, endIdx));                    
                        }                   
                    }
                } else {
                    dottedValue = validateIPv4Decimal(sServer.substring(startIdx, endIdx));
                }
                
                if (dottedValue == -1) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug(sServer.substring(startIdx, endIdx) + " is not a " +
                                      "valid IP dotted pair (0-255).  Continue processing.");
                    }
                    // See if it is a hostname section
                    // endIdx may be 1 less than length if there is a terminal separator
                    if (endIdx==sServer.length() || endIdx==sServer.length()-1) {
                        // the last section
                        if (!validateLabel(sServer.substring(startIdx, endIdx))) {
                            // not a valid hostname
                            return false;                    
                        } else {
                            // Only a non-numeric last section that is a valid toplabel can rescue
                            // a failed count below. A later numeric section clears it again.
                            bIsLastValid = true;
                        }
                    }
                    else {
                        if (!validateDomainLabel(sServer.substring(startIdx, endIdx))) {
                            // not a valid hostname
                            return false;
                        }
                    }
                } else {
                    // increase the counter
                    iNumOfDigSection++;
                    // save the total value
                    ipTotal += dottedValue;
                    // reset the bIsLastValid flag
                    bIsLastValid = false;
                }
                
                // increase the section counter
                iNumOfSection++;
                // If the endIdx reaches the end of the string then we assume
                // we've reached the end (i.e. for hostname url)
                if (endIdx==sServer.length()) {
                    break;
                }
                // we've reached a terminal separator, add an empty section
                // don't do this for IPv6
                if (endIdx+1 == sServer.length() && !isIPv6) {
                    // A trailing dot adds an empty fifth section, so "10.0.0.1." fails the section
                    // count.
                    iNumOfSection++;
                    break;
                }
                
                startIdx = endIdx + 1;
                // default is the next separator
                endIdx = sServer.indexOf(ipGroupSeparator, startIdx);
                // In the last group the zone separator ends the group, so "1" is read from
                // "1%eth0".
                if (endIdx==-1 && isIPv6) {
                    // fallback is zone id separator
                    endIdx = sServer.indexOf(ipZoneSeparator, startIdx);
                }
                // fall back is end of string
                if (endIdx==-1) {
                    endIdx = sServer.length();
                }
            }
            
            if (iNumOfSection > iMaxNumOfSections ||
                iNumOfSection < iMinNumOfSections ||
                iNumOfSection!=iNumOfDigSection ||
                ipTotal <= 0) {

                if (bIsLastValid) {
                    return true;
                }
                else {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("this is a hostname, but the last section is not a "+
                                    "<toplabel>, i.e. start with letter");
                    }
                    return false;  
                }              
            }
            // we have an IP address, return true
            return true;
        }
        if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("URLParameter::validateServer("+sServer +"), length is invalid.");
        }
        return false;

    }
    
    // a section longer than 4 chars or holding a non-digit is treated as a hostname
    private static boolean isHostname(String serverName) {
        for (int charIndex = 0; charIndex < serverName.length(); charIndex++) {
            // A section longer than 4 characters or holding a non-digit counts as a hostname:
            // "12345" and "a1" do, "123" and "" do not.
            if (charIndex > 3 || !Character.isDigit(serverName.charAt(charIndex))) {
                return true;
            }
        }
        return false;
    }
    /**
     * validate if sValue is a <domainlabel> 
     *
     */
    private static boolean validateDomainLabel(String sValue) {
        if (sValue == null || sValue.length() < 1 || sValue.length() > 255) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateDomainLabel("+sValue+
                            "), a label's length must be between 1 - 255");
            }
            return false;
        }
        int iLength = sValue.length();
        for (int i=0; i<iLength; i++) {
            char c = sValue.charAt(i);
            // The first and last characters must be letters or digits. Inner characters may also
            // be '-' or '_'.
            if (i==0 || i==iLength-1) {
                //                 "0" - "9",         "a" - "z",            "A" - "Z"
                if ((c < 48 || c > 57) && (c < 97 || c > 122) && (c < 65 || c > 90)) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("URLParameter::validateDomainLabel("+sValue+"), '"
                                      + c + "' is not a <let-dig>.");
                    }
                    return false;
                }
            } else {
                //          "0" - "9",          "a" - "z",          "A" - "Z",            "  -  "  "  _  "
                if ((c < 48 || c > 57) && (c < 97 || c > 122) && (c < 65 || c > 90) && c!=45 && c!=95) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("URLParameter::validateDomainLabel("+sValue+"), '"
                                      + c + "' is not a <let-dig-hyp-und>.");
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * validate if sValue is a <toplabel>.
     *
     */
    private static boolean validateLabel(String sValue) {
        if (sValue == null || sValue.length() < 1 || sValue.length() > 255) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateLabel("+sValue+
                            "), a label's length must be between 1 - 255");
            }
            return false;
        }
        
        int iLength = sValue.length();
        for (int i=0; i<iLength; i++) {
            char c = sValue.charAt(i);
            // Unlike a domain label, a toplabel must start with a letter, so "1com" fails.
            if (i==0) {
                //          "a" - "z",            "A" - "Z"
                if ((c < 97 || c > 122) && (c < 65 || c > 90)) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("URLParameter::validateLabel("+sValue+"), '"
                                      + c + "' is not a <letter>.");
                    }
                    return false;                    
                }
            } else if (i==iLength-1) {
                //          "a" - "z",            "A" - "Z",           "0" - "9",
                if ((c < 97 || c > 122) && (c < 65 || c > 90) && (c < 48 || c > 57)) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("URLParameter::validateLabel("+sValue+"), '"
                                      + c + "' is not a <let-dig>.");
                    }
                    return false;
                }
            } else {
                //      "a" - "z",            "A" - "Z",           "0" - "9",        "  -  "  "  _  "
                if ((c < 97 || c > 122) && (c < 65 || c > 90) && (c < 48 || c > 57) && c!=45 && c!=95) {
                    if (CnfgLog.isDebugEnabled()) {
                        CnfgLog.debug("URLParameter::validateLabel("+sValue+"), '"
                                      + c + "' is not a <let-dig>.");
                    }
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * validate an IPv4 section (per the scheme above)
     * 
     * @param sValue Value to validate
     * @return the section value (0-255), or -1 if it is not valid
     */
    private static short validateIPv4Decimal(String sValue) {
        if (sValue == null || sValue.length() < 1) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv4Decimal("+sValue+"), length is invalid.");
            }
            return -1;
        }
        Short nValue;
        try {
            // Decimal parsing accepts leading zeros, so "010" is 10. Values beyond the short range
            // throw and return -1.
            nValue = new Short(sValue);            
        } catch (NumberFormatException e) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv4Decimal("+sValue+"), '"
                    +  sValue + "' is not a numerical value");    
                CnfgLog.debug(e);            
            }
            return -1;
        }
        if (nValue < 0 || nValue > 255) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv4Decimal("+sValue+"), '"
                              + nValue + "' is not a <0-255>.");
            }
            return -1;
        }
        return nValue;
    }

    /**
     * validate an IPv6 hexadecimal group
     * 
     * @param sValue Value to validate
     * @return the group value (0-ffff), or -1 if it is not valid
     */
    private static int validateIPv6Decimal(String sValue) {
        if (sValue == null || sValue.length() < 1) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv6Decimal("+sValue+"), length is invalid.");
            }
            return -1;
        }
        Integer nValue;
        try {
            // Integer.decode rejects a sign after the "0x" prefix. Leading zeros let more than 4
            // digits pass: "0000ffff" gives 65535.
            nValue = Integer.decode("0x" + sValue); 
        } catch (NumberFormatException e) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv6Decimal("+sValue+"), '"
                              + sValue + "' is not a numerical value");
                CnfgLog.debug(e);
            }
            return -1;
        }
        if (nValue< 0 || nValue > 65535) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validateIPv6Decimal("+sValue+"), '"
                              + nValue + "' is not a <0-ffff>.");
            }
            return -1;
        }
        return nValue;        
    }
    
    /**
     * validate the Port (per the scheme above)
     * 
     * @param sPort Value to validate
     * @return true if everything is valid, false otherwise
     */
    public static boolean validatePort(String sPort){
        if (sPort==null || sPort.length()<1) {
          if (CnfgLog.isDebugEnabled()) {
              CnfgLog.debug("URLParameter::validatePort("+ sPort+"), length is invalid.");
          } 
          return false;
        }
        Integer iPort;
        try {
            // Leading zeros are accepted, so "0080" is port 80. Non-numeric input fails without a
            // debug line.
            iPort=new Integer(sPort);
        }catch(NumberFormatException e) {
            return false;
        }
        if (iPort<1 || iPort> 65535) {
            if (CnfgLog.isDebugEnabled()) {
                CnfgLog.debug("URLParameter::validatePort("+ sPort+"), '"
                             + iPort + "' is not a <1-65535>.");                                                     
            }
            return false;
        }
        return true;
    }
    

    /**
     * validate the path part per the scheme above; an empty value is not valid
     * 
     * @param value Value to validate
     * @return true if everything is valid, false otherwise
     */
    public static boolean validateRest(String value) {
    	// This overload rejects an empty value. The two-argument form accepts empty only when
    	// pathRequired is false.
    	return validateRest(value, true);
    }

    public static boolean validateRest(String sValue, boolean pathRequired){
        // null is always rejected, whatever pathRequired is.
        if (sValue == null || (sValue.isEmpty() && pathRequired)) {
            return false;
        }
        int iLength = sValue.length();
        for (int i=0; i<iLength; i++) {
            char c = sValue.charAt(i);
            // Only printable ASCII from '!' to '~' is allowed, so spaces, controls and non-ASCII
            // characters fail.
            if (c < 33 || c > 126) {  //'empty, spaces and non-ascii chars is invalid.'
                if (CnfgLog.isDebugEnabled()) {
                    CnfgLog.debug("URLParameter::validateRest("+sValue+"), '"
                                  + c +"', empty, spaces and non-ascii chars is invalid.");  
                }                       
                return false;
            }
        }
        return true;
    }

}
