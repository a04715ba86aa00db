/*
 * Applies a startup XML file to the configuration model held by the DataManager singleton.
 * getStartupParameters first reads the file's first line to detect its encoding and scans the rest
 * for an encrypted marker. It then takes an upgraded or freshly parsed document and passes each
 * top-level parameter either to the matching Parameter or, for opaque ones, to readOpaqueFolder,
 * which recurses into nested folders and calls readInstances to build instance folders from
 * templated parameters. After reading, it registers DataManager as its own change listener and
 * normalizes several named parameters: locale, digest algorithm, cipher suite, host names,
 * execution mode, time zone and font paths. Two static values persist between calls: a lazily
 * loaded time zone ID map, and a crypto flag that readOpaqueFolder clears.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.service.ServiceManager;
import com.ibm.icu.util.TimeZone;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StartupProcessor extends com.norbevia.crconfig.data.Constants
{
    /**
     * Cache of old-to-new time zone IDs, filled on first use by loadTimeZonesMapping; once
     * non-null it is never reloaded, even if loading produced an empty map.
     */
    private static java.util.Properties timeZonesMapping = null;
    
    /**
     * Starts true and is set false only in readOpaqueFolder, when the CRYPTO folder holds a
     * JVMTrustStorePassword parameter; getStartupParameters marks crypto dirty while it is still
     * true. No line in this class sets it back to true, so once cleared it stays cleared for later
     * calls in the same JVM.
     */
    private static boolean bCryptoConfigChanged = true;

    /**
     * Namespace that the root, parameter, value, instances and instance elements must carry to be
     * matched through the QNames below.
     */
    protected static final Namespace nsCRN;
    protected static final QName qnPARAMETERS;
    protected static final QName qnPARAMETER;
    protected static final QName qnVALUE;
    private static final QName qnINSTANCES;
    private static final QName qnINSTANCE;
    /**
     * Compared case-insensitively with the type attribute of a parameter's value element to route
     * array-typed parameters to Parameter.setValue.
     */
    private static final String CFG_ARRAY_NS = "cfg:array";
    private static final String CFG_SORTEDARRAY_NS = "cfg:sortedArray";

    /**
     * System.loadLibrary throws UnsatisfiedLinkError if the native library cannot be found, which
     * makes this class fail to initialize before any QName is built.
     */
    static
    {
        System.loadLibrary("cogconfig_jni");
        nsCRN = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");
        qnPARAMETERS = new QName("parameters", nsCRN);
        qnPARAMETER = new QName("parameter", nsCRN);
        qnVALUE = new QName("value", nsCRN);
        qnINSTANCES = new QName("instances", nsCRN);
        qnINSTANCE = new QName("instance", nsCRN);
    }

    // native lookup of the system fonts directory
    static class SystemFontsDirectoryFinder
    {
        /**
         * Implemented in the cogconfig_jni library loaded by the static initializer; a null result
         * makes getStartupParameters leave fontPaths untouched.
         */
        public native static String getSystemFontsDirectory();
    }

    /**
     * Order matters: the file is read and applied first, DataManager is registered as a listener
     * next, and only then are the derived parameters adjusted. Parse failures and a
     * NoClassDefFoundError become StartupFileException with a localized message; other runtime
     * exceptions propagate unchanged. A missing or disabled parameter is skipped at each
     * normalization step.
     */
    public static void getStartupParameters() throws StartupFileException, DataManagerException
    {
        // Reused for every lookup below, so each step reassigns it before reading it.
        Parameter p; // The parameter
        Folder f;
        Element valueElement;

        DataManager dm = DataManager.getInstance();
        // Used only to normalize the preferred locale for serverLocale.
        ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
        try
        {
            InputStream startupFileStream = dm.getStartupInputStream();
            try
            {
                //set default encoding as ISO-8859-1
                BufferedReader xmlDeclReader = new BufferedReader(new InputStreamReader(startupFileStream, "ISO-8859-1"));
                // Lowercasing lets encoding="UTF-8" match the utf-8 checks below. If the stream is
                // empty, readLine returns null, and the resulting exception is handled by the
                // catch, which assumes UTF-8.
                String xmlDecl = xmlDeclReader.readLine().toLowerCase();
                //let DataManager know if it's UTF-8 or not
                int pos = xmlDecl.indexOf(" encoding=\"");
                if (0 <= pos)
                {
                    // The offset 11 is the length of the text being searched for: a space,
                    // encoding, = and the opening quote. For example, a first line with
                    // version="1.0" encoding="UTF-8" becomes the lowercase text after that quote,
                    // utf-8"?>, which matches the startsWith check below.
                    String encValue = xmlDecl.substring(pos + 11);
                    if (null != encValue)
                    {
                        // Only utf8 or utf-8 followed by a closing double quote count. Any other
                        // declared encoding leaves DataManager's default-encoding setting as it
                        // already was.
                        if (encValue.startsWith("utf8\"") || encValue.startsWith("utf-8\""))
                        {
                        	if (CnfgLog.isDebugEnabled())
                        	{
                                CnfgLog.debug("StartupProcessor::getStartupParameters() - The encoding is UTF-8.");
                        	}
                            // false is what this class passes whenever UTF-8 is detected or
                            // assumed; the same call is made in the no-attribute branch and in the
                            // catch.
                            dm.setDefaultEncoding(false);
                        }
                    }
                }
                else //just be sure of it here
                {
                	if (CnfgLog.isDebugEnabled())
                	{
                        CnfgLog.debug("StartupProcessor::getStartupParameters() - When there's no encoding attribute, the parser assumes UTF-8.");
                	}
                    dm.setDefaultEncoding(false);
                }
                
                //get isEncrypted flag, and skip backup it if true
                boolean isEncrypted = false;
                // Continues reading the same stream after the declaration line. The scan stops at
                // the first line containing the exact case-sensitive text encrypted="true", or at
                // end of stream.
                String xmlstr = xmlDeclReader.readLine();
                while (xmlstr != null){
                	int index = xmlstr.indexOf("encrypted=\"true\"");
                	if (index != -1){
                		isEncrypted = true;
                		break;
                	}
                	xmlstr = xmlDeclReader.readLine();
                }
                if (isEncrypted){
                	// Backup skipping is the reverse of the encrypted flag: an encrypted file has
                	// skipBackup set to false, and a clear-text file has it set to true.
                	dm.setSkipBackup(false);
                	if (CnfgLog.isDebugEnabled()){
                		CnfgLog.debug("The original cogstartup.xml file is encrypted.");
                	}
                }else{
                	dm.setSkipBackup(true);
                	if (CnfgLog.isDebugEnabled()){
                		CnfgLog.debug("The original cogstartup.xml file is clear text. Don\'t back it up.");
                	}
                }
            }
            catch(Exception e)
            {
            	// if an exception occurs, the parser assumes UTF-8
            	if (CnfgLog.isDebugEnabled())
            	{
                    CnfgLog.debug("StartupProcessor::getStartupParameters() - " + "An exception occured, " + e.getMessage() + ", the parser assumes UTF-8.");
            	}
                // Any failure while reading the declaration or the marker, including an empty
                // file, falls back to UTF-8. In that case skipBackup is not set here.
                dm.setDefaultEncoding(false);
            }
            // upgraded document will be returned by the DataManager
            Document dom = dm.getUpgradedStartupDoc();

            // A document supplied by DataManager is used as it is; the file is parsed here only
            // when that call returns null.
            if (dom == null)
            {
                // The earlier stream has been read line by line up to the marker or to its end, so
                // a new stream is requested for parsing.
                startupFileStream = dm.getStartupInputStream();
                SAXReader reader = new SAXReader();
                // do not resolve external entities
                try
                {
                    // Turns off external general and parameter entities for this parse. If the SAX
                    // driver rejects a feature, the error is only logged and parsing still goes
                    // ahead.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException se)
                {
                    CnfgLog.error(se);
                }
                dom = reader.read(startupFileStream);
            }

            Element rootElement = dom.getRootElement();
            // Content is applied only when the root is parameters in the crn namespace; any other
            // root is skipped silently, and the normalization steps after the try still run.
            if ((null != rootElement) && (rootElement.getName().equals("parameters")) && (rootElement.getNamespace().equals(nsCRN)))
            {
                List parameterList = rootElement.elements(qnPARAMETER);
                Iterator parameterListIt = parameterList.iterator();
                while (parameterListIt.hasNext())
                {
                    Element parameterElement = (Element) parameterListIt.next();
                    if ((parameterElement == null) || (!parameterElement.getName().equals("parameter")) || (!parameterElement.getNamespace().equals(nsCRN)))
                    {
                        // skip this node
                        continue;
                    }

                    String parameterName = parameterElement.attributeValue("name"); // get
                                                                                    // parameter
                                                                                    // name

                    if (null != parameterName)
                    {

                        String disabledAttr = parameterElement.attributeValue("disabled");
                        // Only a case-insensitive true marks the element disabled; a missing
                        // attribute or any other text counts as enabled.
                        boolean disabled = (null != disabledAttr) && (disabledAttr.equalsIgnoreCase("true"));
                        disabledAttr = null;

                        String parameterOpaque = parameterElement.attributeValue("opaque");
                            
                        //check if the type is cfg:array or cfg:sortedArray
                        Element elem = parameterElement.element("value");
                        // The value child is found by the plain name value, while the parameter's
                        // value itself is taken further on through qnVALUE.
                        String parameterArray = (elem != null) ? elem.attributeValue("type") : null;
                        // The array test comes before the opaque test, so an opaque parameter
                        // whose value is typed cfg:array or cfg:sortedArray is handled as an
                        // ordinary parameter, not as a folder.
                        if (parameterArray != null && (parameterArray.equalsIgnoreCase(CFG_ARRAY_NS) || parameterArray.equalsIgnoreCase(CFG_SORTEDARRAY_NS)))
                        {
                            // is array parameter
                            p = dm.findParm(parameterName);
                            if (null != p)
                            {
                                // A mismatch between the file's disabled attribute and the model's
                                // current state only marks the configuration dirty, passing along
                                // the parameter's restart services.
                                if (disabled != p.getDisabled())
                                {
                                    DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());
                                }
                                valueElement = parameterElement.element(qnVALUE);
                                if (null != valueElement)
                                {
                                    p.setValue(valueElement);
                                }
                            }
                        }
                        else if ((null != parameterOpaque) && (parameterOpaque.equalsIgnoreCase("true")))
                        {
                            // is top-level opaque Parameter
                            f = dm.findComplexFolder(parameterName, true);
                            // findComplexFolder is called with true and the result is
                            // null-checked, so a top-level opaque name the model does not know is
                            // ignored.
                            if (null != f)
                            {
                                if (disabled != f.getDisabled())
                                {
                                    dm.setConfigDirtyFlag(true, f.getRestartServicesList());
                                }
                                valueElement = parameterElement.element(qnVALUE);
                                if (null != valueElement)
                                {
                                	// Only the top-level CRYPTO folder is read with this flag;
                                	// readOpaqueFolder passes false when it recurses, so
                                	// JVMTrustStorePassword is recognised only directly under
                                	// CRYPTO.
                                	boolean isCrypto = parameterName.equals("CRYPTO");
                                    readOpaqueFolder(valueElement, f, isCrypto);
                                }
                            }
                        }
                        else
                        {
                            // is regular top-level parameter
                            p = dm.findParm(parameterName);
                            if (null != p)
                            {
                                if (disabled != p.getDisabled())
                                {
                                    DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());
                                }
                                valueElement = parameterElement.element(qnVALUE);
                                if (null != valueElement)
                                {
                                    p.setValue(valueElement);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (NoClassDefFoundError e)
        {
            // Raised when a configuration library class is missing at run time; the error is
            // logged and rethrown as a startup-file error.
            CnfgLog.error(e);
            throw new StartupFileException(com.norbevia.crconfig.CnfgResource.getMessage("Message.configurationlib.unabletoload.explanation"));
        }
        catch (DocumentException de)
        {
            CnfgLog.error(de);
            // Raised by SAXReader.read for malformed XML; the file is reported as having an
            // invalid startup format.
            throw new StartupFileException(com.norbevia.crconfig.CnfgResource.getMessage("Message.loadConfig.invalidFormatStartup.explanation"));
        }
        
        // The crypto dirty flag is raised unless it is already set or CRYPTO was found with a
        // JVMTrustStorePassword parameter during this or an earlier call.
        if (!dm.m_cryptoDirty && bCryptoConfigChanged)
        {
            dm.setCryptoDirtyFlag(true);
        }

        //register DataManager to listen for all changed nodes
        dm.addCnfgValueChangedListener(dm);
        dm.addCnfgNodeInsertedListener(dm);
        dm.addCnfgNodeDeletedListener(dm);
        dm.addCnfgNodeRenamedListener(dm);
        dm.addCnfgNodeSwitchListener(dm);
        
        // Default server locale to the user's locale
        p = dm.findParm("serverLocale");
        // serverLocale is filled only when its value is null or empty; a non-empty value is kept
        // as it is.
        if (null != p && !p.getDisabled())
        {
            Object value = p.getValue();

            if (value == null || value.toString().length()==0)
            {
                try
                {
                    String locale = CnfgPreferences.getInstance().getProperty("language");
                    // The language preference is normalized by the configuration API. A
                    // CCLConfigurationException or a missing resource both fall back to en.
                    p.setValue(CCLCFGAPI.normalizeLocale(locale));
                }
                catch (CCLConfigurationException e)
                {
                    CnfgLog.error(e);
                    p.setValue("en");
                }
                catch (MissingResourceException mre) {
                	CnfgLog.error(mre);
                    p.setValue("en");
                }
            }
        }

        p = dm.findParm("digestAlgorithm");
        if (null != p && !p.getDisabled())
        {
            // The value must be a key in the parameter's map of allowed values. For example, a
            // value present in the file but absent from that map is replaced by setToDefault.
            if (!p.getValues().containsKey(p.getValue()))
            {
                p.setToDefault();
            }
        }

  		p = dm.findParm("norbeviaCryptoCiphersuite");
        if (null != p && !p.getDisabled())
        {
        	// Assumes norbeviaCryptoCiphersuite is an ArrayParameter; any other type throws
        	// ClassCastException. An empty selection is replaced by the default list.
        	ArrayParameter listParam = (ArrayParameter)p;
  			Set<Parameter> curValues = listParam.getCurrentValues();
  			if (curValues == null || curValues.size() == 0)
            {
  				// Also covers a null set, so both a missing and an empty cipher suite selection
  				// end up with the default list.
  				listParam.setDefaultValue();
            }
        }

        // Runs on every startup, after the file values have been applied, so these two host name
        // parameters are always recomputed by CnfgDataUtils.
        populateHostNameParameter ();
        
        // Reset rsvpExecutionMode to the first allowed value if the current one is not valid.
    	p = dm.findParm("rsvpExecutionMode");
    	if (null != p && !p.getDisabled())
    	{
    		// Unlike the other steps, this cast assumes rsvpExecutionMode is a StringParameter; a
    		// null value skips the check entirely.
    		StringParameter rsvpExecModeParam = (StringParameter) p;
            Object value = rsvpExecModeParam.getValue();
    		if(value != null) {
    			String curvalue = value.toString();
    			// Check the value of rsvpExecutionMode
    			boolean valid = rsvpExecModeParam.validate(curvalue);
    			if(!valid) {
    				CnfgLog.error("rsvpExecutionMode - current value is not valid: " + curvalue);
    				java.util.Map values = rsvpExecModeParam.getValues();
					if (values != null && values.size() > 0) {
						java.util.Iterator<java.util.Map.Entry<String, String>> it = values.entrySet().iterator();
						// The replacement is the first key in the allowed-values map's iteration
						// order; an empty or null map leaves the invalid value in place after
						// logging.
						String prevalue = it.next().getKey();
				        rsvpExecModeParam.setValue(prevalue != null ? prevalue : "");						
						CnfgLog.error("rsvpExecutionMode - reset value to : " + prevalue);
					}
    			}    				
    		}
    	}
 	
        // Set the timezone to the current timezone if the
        // serverTimeZoneID parameter does not have a value.
        p = dm.findParm("serverTimeZoneID");
        if (null != p && !p.getDisabled())
        {
            Object value = p.getValue();
            // A null or empty time zone goes straight to setToDefaultTimeZone; a non-empty one is
            // first passed through the ID mapping.
            if (value != null  && value.toString().length()!=0 )
            {
    			// check if the old system timezone id from cogstartup.xml
    			// is a deprecated i18n timezone id.
    			// If so, map it to a valid icu4j timezone id.
            	String curtzid = value.toString();
            	// Returns the mapped ID when the mapping file lists the current ID with a
            	// non-empty target; otherwise the current ID comes back unchanged.
            	String newtzid = getEquivalentID(curtzid);
            	// Three outcomes: the mapped ID fails validation and the default zone is chosen;
            	// it validates and differs from the stored ID, which is replaced; or it validates
            	// and equals the stored ID, which is left untouched.
            	boolean valid = p.validate(newtzid);
            	if(!valid) {
            		setToDefaultTimeZone(p);
            	}
            	else {
            		if(!curtzid.equals(newtzid)) {
            			// We found that the old timezone id is a valid
            			// i18n timezone id and not a icu4j timezone id.
            			p.setValue(newtzid);
            		}
            	}
            }
            else
            {
        		setToDefaultTimeZone(p);
            }
        }
        // Append the system fonts directory to fontPaths
        if ( ! (com.norbevia.crconfig.CnfgUtils.isInternalSetup()))
        {            
        p = dm.findParm("fontPaths");
        if (null != p && !p.getDisabled() && p.getVisibility()) 
        {            
            String sFontsDir = SystemFontsDirectoryFinder.getSystemFontsDirectory();                
            if (sFontsDir != null) 
            {
                StringBuffer sbNewValue = new StringBuffer();                
                // Cast to String, so fontPaths is expected to hold a String value.
                String sValue = (String) p.getValue();                
                if (sValue != null) 
                {                
                    // Appends only when the directory text is not already a substring of the
                    // value. For example, a value of /a/fonts and a system directory of /sys/fonts
                    // give /a/fonts;/sys/fonts, and the result also becomes the default.
                    if (sValue.indexOf(sFontsDir) == -1)
                    {                                    
                        sbNewValue.append(sValue);                        
                        if (!sValue.endsWith(";")) 
                        {                    
                            sbNewValue.append(";");
                        }                                    
                        sbNewValue.append(sFontsDir);                        
                        p.setValue(sbNewValue.toString());                        
                        p.setDefault(sbNewValue.toString());                
                    }                                    
                    else 
                    {                                    
                        // When the directory is already present, only the default is updated to
                        // match the current value.
                        p.setDefault(sValue);           
                    }
                }
                else
                {
                    sbNewValue.append(sFontsDir);                        
                    p.setValue(sbNewValue.toString());
                    p.setDefault(sbNewValue.toString());
                }
            }    
        }        
        }//endif    
        
        // Called last, after every parameter adjustment in this method.
        ServiceManager.resetName();
    }

	/**
	 * Looks up hostName and webServiceHostName in the DataManager and hands each to CnfgDataUtils,
	 * the first with a null second argument and the second with false. Each findParm result is
	 * passed on as returned, null included.
	 */
	protected static void populateHostNameParameter() {
		
		Parameter fqdnHostNameParam = com.norbevia.crconfig.data.DataManager.getInstance().findParm("hostName");
		CnfgDataUtils.setHostName(fqdnHostNameParam, null);

		Parameter WSHostNameParam = com.norbevia.crconfig.data.DataManager.getInstance().findParm("webServiceHostName");
		CnfgDataUtils.setLocalHostName(WSHostNameParam, false);
	}

	/**
	 * Load the mapping from i18n timezone id to icu4j id
	 */
	private static void loadTimeZonesMapping () {
		// Lazy, single attempt: the first call always leaves a non-null Properties. That map is
		// empty when the resource is missing or loading fails, and later calls do not retry.
		if (timeZonesMapping == null) {
			timeZonesMapping = new java.util.Properties();
			String propertiesName = "/config/i18n_2_icu4j_map.properties";
			java.io.InputStream tzmapIS = StartupProcessor.class.getResourceAsStream(propertiesName);
			if (tzmapIS != null) {
				try {
					timeZonesMapping.load(tzmapIS);
					tzmapIS.close();
					return;
				} catch (java.io.IOException e) {
					// An IOException discards any partly loaded entries, so the map is either
					// fully loaded or empty; execution then falls through to the debug message.
					timeZonesMapping = new java.util.Properties();
				}
			}
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("Unable to load timezone mapping: " + propertiesName);
		}
	}

	/**
	 * @param oldtzID
	 * @return the equivalent icu4j timezone id
	 */
	private static String getEquivalentID (String oldtzID) {
		loadTimeZonesMapping();
		if (timeZonesMapping != null) {
			// Plain Properties lookup keyed by the exact stored ID, so any difference in case or
			// spelling is not mapped.
			String newid = (String) timeZonesMapping.get(oldtzID);
			if (newid != null && newid.length() > 0) {
				return newid;
			}
		}
		return oldtzID;
	}
	
	/**
	 * Set the parameter with a valid timezone.  First, check if the
	 * current system timezone id is valid.  If so, use it.  Otherwise,
	 * search all timezone ids, filtering for GMT offset 0 (GMT) and
	 * choose one that starts with Europe, as a default to choose London.
	 * If a Europe timezone id could not be found, then use the first
	 * valid GMT timezone id.
	 */
	public static void setToDefaultTimeZone(Parameter p)
	{
		// Uses ICU's default zone ID rather than java.util's. It is accepted only if the
		// parameter's own validation allows it.
		String sysTZ = getSystemTimeZoneID();
		boolean valid = false;
		if(sysTZ != null) {
			valid = p.validate(sysTZ);
		}
		if(valid) {
			p.setValue(sysTZ);
		} else {
			// When the system zone is invalid, the choice is delegated to setToGMTTimeZone, which
			// tries Europe/London and then other zones with a zero offset.
			setToGMTTimeZone(p);
		}
	}
	
	/**
	 * Get the system timezone id.
	 * @return the id of the default timezone
	 */
	private static String getSystemTimeZoneID() {
        // Returns the ID of the ICU default zone, which the debug line reports as it was detected.
        TimeZone curTz = TimeZone.getDefault();
        String curTzID = curTz.getID();
        if (CnfgLog.isDebugEnabled())
            CnfgLog.debug("Detected System Time Zone ID: '" + curTzID + "'");
        return curTzID;
	}
	
	/**
	 * Set the parameter with a valid timezone.  If a Europe timezone id
	 * could not be found, then use the first valid GMT timezone id.
	 */
	public static void setToGMTTimeZone(Parameter p)
	{
		//Try Europe/London first
        TimeZone gmttz = TimeZone.getTimeZone("Europe/London");
        // Europe/London is used only if the parameter validates the ID ICU returns for it;
        // otherwise the search of zero-offset zones begins.
        if (gmttz != null && gmttz.getID() != null) {
        	String gmtid = gmttz.getID();
        	if (p.validate(gmtid)){
        		p.setValue(gmtid);
        		return;
        	}
        }
        
        //If that fails, then try to find a Europe timezone.
        String GMTids[] = TimeZone.getAvailableIDs(0);
        String validid, firstValidGMTID=null;
        for (String tz0 : GMTids)
        {
        	validid = TimeZone.getCanonicalID(tz0);
        	if(validid!=null && p.validate(validid))
        	{
        		// Keeps the first ID that passes validation, whatever its region, and returns at
        		// once on the first valid ID starting with Europe. For example, if the list yields
        		// a valid Africa zone and then a valid Europe zone, the Europe one is chosen; with
        		// no Europe zone, the Africa one is chosen.
        		if (firstValidGMTID==null){ firstValidGMTID=validid; } // save first valid GMT ID
        		if (  validid.startsWith("Europe") ){
        			p.setValue(validid);
        			return;
        		}
        	}
        }
        p.setValue(firstValidGMTID); //fall back to the first valid GMT ID, which is null if none was found
        
	}
        
    /**
     * Applies one opaque value element to a folder in three passes. First its direct parameters
     * are applied, recursing into nested opaque folders. Next, each instances child is read
     * through readInstances. Last come the special cases for folders named NC, AAA and mdmDB,
     * which can add a default database instance or reorder the AAA instance.
     */
    private static void readOpaqueFolder(Element valueElement, Folder currentFolder, boolean isCrypto)
    {
        // look for parameters
        List parameterList = valueElement.elements(qnPARAMETER);
        Iterator parameterListIt = parameterList.iterator();
        while (parameterListIt.hasNext())
        {
            Element parameterElement = (Element) parameterListIt.next();
            if (null != parameterElement)
            {
                String parameterName = parameterElement.attributeValue("name");
                if (null != parameterName)
                {
                	// isCrypto is true only for the top-level CRYPTO folder, so finding this name
                	// there clears the static crypto flag checked by getStartupParameters.
                	if (isCrypto && parameterName.equals("JVMTrustStorePassword"))
                	{
                        bCryptoConfigChanged = false;
                	}
                	
                    String disabledAttr = parameterElement.attributeValue("disabled");
                    boolean disabled = (null != disabledAttr) && (disabledAttr.equalsIgnoreCase("true"));
                    disabledAttr = null;
                    String parameterOpaque = parameterElement.attributeValue("opaque");

                    //get the type of the value, if any
                    Element elem = parameterElement.element("value");
                    String parameterType = (elem != null) ? elem.attributeValue("type") : null;
                    // An opaque element counts as a nested folder only when its value has no type
                    // attribute. The nested folder is looked up through the DataManager, not in
                    // currentFolder, while simple parameters are looked up in currentFolder
                    // itself.
                    if ((null != parameterOpaque) && (parameterOpaque.equalsIgnoreCase("true")) && (parameterType == null))
                    {
                        // is nested opaque Folder
                        Folder f = DataManager.getInstance().findComplexFolder(parameterName, true);
                        if (null != f)
                        {
                            if (disabled != f.getDisabled())
                            {
                                DataManager.getInstance().setConfigDirtyFlag(true, f.getRestartServicesList());
                            }
                            Element folderValueElement = parameterElement.element(qnVALUE);
                            if (null != folderValueElement)
                            {
                                // Recursion always passes false, so the crypto check applies only
                                // at the CRYPTO level.
                                readOpaqueFolder(folderValueElement, f, false);
                            }
                        }
                    }
                    else
                    {
                        // is simple parameter
                        Parameter p = currentFolder.findParm(parameterName);
                        if (null != p)
                        {
                            if (disabled != p.getDisabled())
                            {
                                DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());
                            }
                            Element curValueElement = parameterElement.element(qnVALUE);
                            if (null != curValueElement)
                            {
                                p.setValue(curValueElement);
                            }
                        }
                    }
                }
            }
        }
        parameterList = null;

        // Find instances elements
        List instancesList = valueElement.elements(qnINSTANCES);
        // Every crn:instances child of this value is read into currentFolder. The list is also
        // kept for the NC and mdmDB checks, which treat an empty list as having no instances.
        Iterator instancesListIt = instancesList.iterator();
        while (instancesListIt.hasNext())
        {
            // read the instances tree
            Element instancesElement = (Element) instancesListIt.next();
            if (null != instancesElement)
            {
                // readInstances adds only folders whose labels are not already present in
                // currentFolder.
                readInstances(instancesElement, currentFolder);
            }
        }

        // Special case for NC: without instances, add a default database instance
		String javaVersion = (String) CnfgPreferences.getInstance().getProperty("JavaVersion", String.class);
        // A default DB2 instance is added to NC only when the file has no instances for it, NC is
        // visible, enabled and opaque, CM is not installed, and the JavaVersion preference is
        // unset.
        if (currentFolder.getName().equals("NC")) {
			if (instancesList.size() == 0) {
				if (currentFolder.getVisibility() && !DataManager.getInstance().isInstalled("CM")) {
					if (!currentFolder.getDisabled() && currentFolder.getOpaque() && javaVersion == null) {
			            String sDataBaseClass = "DB2";
			            String sFolderName = CnfgResource.getMessage("Label.Folder.Notification.Default.Database");//"Notification default database";
			            String sDataBaseValue = "cm";
			            String sDataBaseName = "name";
			            String sCredentialName = "user";
			            String sCredentialPass = "";
			            String sCredentialUser = "";

			            ArrayList lTP = currentFolder.getTParameters();
			        	TemplatedParameter tp = (TemplatedParameter) lTP.get(0);
			            // A missing or non-database templated parameter is only logged; the
			            // instance folder is still added with that tp.
			            if ( ((null!=tp) && (!tp.getName().equals("database"))) || (null==tp))
			            {
			                // We should not be here for this one as it needs to be the database folder.
			            	if (CnfgLog.isDebugEnabled())
			            	{
			                    CnfgLog.debug("readOpaqueFolder: Could not set Credential for NC element. tp null or not a database.");
			            	}
			            }
			            // Add folder
			    		Folder f = null;
			            // The label comes from a localized resource and serves as both the folder
			            // name and its label.
			            f = currentFolder.addInstanceFolder(tp, sDataBaseClass, sFolderName, sFolderName);
			            Iterator newFolderParamIt = f.getParameters().iterator();
			            // Set parameter default values
			            while (newFolderParamIt.hasNext())
			            {
			                Parameter param = (Parameter) newFolderParamIt.next();
			                // Within the new folder, the parameter named name is set to cm and the
			                // one named user gets a credential built from an empty user and an
			                // empty password.
			                if (null != param && param.getName().equals(sDataBaseName))
			                {
			                    param.setValue(sDataBaseValue);
			                }
			                else if (null != param && param.getName().equals(sCredentialName))
			                {
			                    // Build credentials from embedded db credentials
			                    Element eCredentialValue = CredentialParameter.buildCredentials(sCredentialUser, sCredentialPass);
			                    if (null != eCredentialValue)
			                    {
						            // setValue takes an Element here, as in the file-reading
						            // paths, so the credential is wrapped in a newly created value
						            // element and not in one taken from the document.
						            Namespace ns = org.dom4j.DocumentHelper.createNamespace("", "crn");
						            QName qnCred = org.dom4j.DocumentHelper.createQName("value", ns);
						            Element value_elem = org.dom4j.DocumentHelper.createElement(qnCred);
						            if (null != value_elem)
						            {							            
							            value_elem.add(eCredentialValue);   
							            param.setValue(value_elem);		
						            }
	                            else
	                            {
	                            	if (CnfgLog.isDebugEnabled())
	                            	{
	                                    CnfgLog.debug("readOpaqueFolder: Could not set Credential for NC element. value_elem is null.");
	                            	}
	                            }
			                    }
			                    else if (CnfgLog.isDebugEnabled())
			                    {
			                        CnfgLog.debug("readOpaqueFolder: Could not set Credential for NC element. eCredentialValue is null.");
			                    }
			                }
			            }
					}
				}
			}
        }

		// With BV or PMPSVC installed, move the first AAA instance to the end with disableCM set
        if (currentFolder.getName().equals("AAA")) {
	        // The move applies when either BV or PMPSVC is installed and AAA is visible, enabled
	        // and opaque with JavaVersion unset; the rename to the Business Viewpoint label
	        // happens only with BV.
	        boolean isBVInstalled = DataManager.getInstance().isInstalled("BV"); //BusinessViewpoint
			boolean isPMPInstalled = DataManager.getInstance().isInstalled("PMPSVC"); //PerformanceMetricsPackage
			

			// Make sure the instance name is updated for BV
			if (isBVInstalled || isPMPInstalled) { 
				if (currentFolder.getVisibility() && !currentFolder.getDisabled()
						&& currentFolder.getOpaque() && javaVersion == null) {
	        			        	
					// get the folders from AAA
					java.util.List lFolders = currentFolder.getFolders();
					
			        Folder instance = null;
					// The first subfolder is removed, adjusted and added back through addFolder;
					// with no subfolders nothing changes.
					if (lFolders != null && lFolders.size() > 0) {
				        // The first folder is the instance
						instance = (Folder)lFolders.get(0);
				        currentFolder.remove(instance);
			        	
			            if (isBVInstalled) {
			            	instance.setName("IBM Norbevia Business Viewpoint");
			            	instance.setLabel("IBM Norbevia Business Viewpoint");
			            }
			            
			            // Go get the parameters for the new instance and set disableCM to true
			        	java.util.List lParams = instance.getParameters();
			        	
			    		java.util.Iterator paramIt = lParams.iterator();
			    		while (paramIt.hasNext()) {
			    			Parameter param = (Parameter)paramIt.next();
			    			// Every parameter named disableCM in that instance is set to true; the
			    			// cast assumes it is a BooleanParameter.
			    			if (param.getName().equals("disableCM")) {
			    				// disableCM
			    				BooleanParameter boolParam = (BooleanParameter)param;
			    				boolParam.setValue("true");
			    			}
			    		}
			    		// add the new folder to AAA Folders
			        	currentFolder.addFolder(instance);
			        }
		        }
	        }
		}
        
        // Special case for mdmDB: without instances, add a default database instance
        if (currentFolder.getName().equals("mdmDB"))
        {
        	// Same default-instance logic as for NC, except that CM is not checked, the folder is
        	// labelled Database and the name parameter is set to bv.
        	if (instancesList.size() == 0)
        	{
				if (currentFolder.getVisibility() && !currentFolder.getDisabled())
				{
					if (!currentFolder.getDisabled() && currentFolder.getOpaque() && javaVersion == null) {
			            String sDataBaseClass = "DB2";
			            String sFolderName = "Database";
			            String sDataBaseValue = "bv";
			            String sDataBaseName = "name";
			            String sCredentialName = "user";
			            String sCredentialPass = "";
			            String sCredentialUser = "";

			            ArrayList lTP = currentFolder.getTParameters();
			        	TemplatedParameter tp = (TemplatedParameter) lTP.get(0);
			            if ( ((null!=tp) && (!tp.getName().equals("database"))) || (null==tp))
			            {
			                // We should not be here for this one as it needs to be the database folder.
			            	if (CnfgLog.isDebugEnabled())
			            	{
			                    CnfgLog.debug("readOpaqueFolder: Could not set Credential for mdmDB element. tp null or not a database.");
			            	}
			            }
			            // Add folder
			    		Folder f = null;
			            f = currentFolder.addInstanceFolder(tp, sDataBaseClass, sFolderName, sFolderName);
			            Iterator newFolderParamIt = f.getParameters().iterator();
			            // Set parameter default values
			            while (newFolderParamIt.hasNext())
			            {
			                Parameter param = (Parameter) newFolderParamIt.next();
			                if (null != param && param.getName().equals(sDataBaseName))
			                {
			                    param.setValue(sDataBaseValue);
			                }
			                else if (null != param && param.getName().equals(sCredentialName))
			                {
			                    // Build credentials from embedded db credentials
			                    Element eCredentialValue = CredentialParameter.buildCredentials(sCredentialUser, sCredentialPass);
			                    if (null != eCredentialValue)
			                    {
						            Namespace ns = org.dom4j.DocumentHelper.createNamespace("", "crn");
						            QName qnCred = org.dom4j.DocumentHelper.createQName("value", ns);
						            Element value_elem = org.dom4j.DocumentHelper.createElement(qnCred);
						            if (null != value_elem)
						            {							            
							            value_elem.add(eCredentialValue);   
							            param.setValue(value_elem);		
						            }
	                            else
	                            {
	                            	if (CnfgLog.isDebugEnabled())
	                            	{
	                                    CnfgLog.debug("readOpaqueFolder: Could not set Credential for mdmDB element. value_elem is null.");
	                            	}
	                            }
			                    }
			                    else if (CnfgLog.isDebugEnabled())
			                    {
			                        CnfgLog.debug("readOpaqueFolder: Could not set Credential for mdmDB element. eCredentialValue is null.");
			                    }
			                }
			            }
					}					
				}
        	}        	
        }        
    }

    /**
     * Creates instance folders under currentFolder from one crn:instances element, whose name
     * attribute selects the templated parameter to build from. It then recurses into each new
     * folder's nested instances. Elements without a name, and instances whose label already names
     * a folder, add nothing.
     */
    private static void readInstances(Element instancesElement, Folder currentFolder)
    {
        if ((null != instancesElement) && (null != currentFolder))
        {
            String instancesName = instancesElement.attributeValue("name");
            if (null != instancesName)
            {
                List instanceList = instancesElement.elements(qnINSTANCE);
                Iterator instanceListIt = instanceList.iterator();
                while (instanceListIt.hasNext())
                {
                    Element instanceElement = (Element) instanceListIt.next();
                    if (null != instanceElement)
                    {
                        String instanceLabel = instanceElement.attributeValue("name");
                        String instanceClass = instanceElement.attributeValue("class");

						// A Derby-class element is treated together with the element that follows
						// it. With CCD installed, the Derby element is kept and the next element
						// is consumed unread; otherwise the Derby element is dropped and the next
						// one is read in its place. For example, with Derby A, B and C: CCD
						// processes A and C, while no CCD processes B and C.
						if (instanceClass.compareToIgnoreCase("Derby") == 0)
						{
	                        //At this point we have to make sure we don't populate both the EmbeddedDerby and Derby folders
	                        //This check is to see if CCD is installed
	                        if (DataManager.getInstance().isInstalled("CCD"))
	                        {
								//then only populate EmbeddedDerby and not Derby
								if (instanceListIt.hasNext())
								{
									instanceListIt.next();
								}
							}
							else
							{
								//then only populate Derby and not EmbeddedDerby
								if (instanceListIt.hasNext())
								{
									instanceElement = (Element) instanceListIt.next();
									if (null != instanceElement)
									{
										instanceLabel = instanceElement.attributeValue("name");
										instanceClass = instanceElement.attributeValue("class");
									}
								}
							}
						}

                        // An existing folder with the same label is left as it is, and its
                        // parameters are not updated from the file.
                        Folder f = currentFolder.findFolder(instanceLabel, false);
                        if (null == f)
                        {

                            String instancesDisabledAttr = instancesElement.attributeValue("disabled");
                            boolean instancesDisabled = (null != instancesDisabledAttr) && (instancesDisabledAttr.equalsIgnoreCase("true"));
                            instancesDisabledAttr = null;

                            TemplatedParameter tp = currentFolder.findTParm(instancesName);
                            if (null != tp)
                            {
                                // The instances element's disabled attribute is compared with the
                                // templated parameter's state, and a difference only marks the
                                // configuration dirty.
                                if (instancesDisabled != tp.getDisabled())
                                {
                                    DataManager.getInstance().setConfigDirtyFlag(true, tp.getRestartServicesList());
                                }
                                // hasRoom decides per class whether another instance may be added;
                                // when it returns false the element is skipped.
                                if (tp.hasRoom(instanceClass))
                                {
                                    Folder newFolder = currentFolder.addInstanceFolder(tp, instanceClass, instanceLabel, instanceLabel);

                                    String instanceDisabledAttr = instanceElement.attributeValue("disabled");
                                    boolean instanceDisabled = (null != instanceDisabledAttr) && (instanceDisabledAttr.equalsIgnoreCase("true"));
                                    instanceDisabledAttr = null;

                                    // A difference between the instance's disabled attribute and
                                    // the new folder's state marks dirty, using the templated
                                    // parameter's restart services.
                                    if (instanceDisabled != newFolder.getDisabled())
                                    {
                                        DataManager.getInstance().setConfigDirtyFlag(true, tp.getRestartServicesList());
                                    }

                                    // Read parameters of new folder
                                    List parameterList = instanceElement.elements(qnPARAMETER);
                                    // Each file parameter is matched by name against every
                                    // parameter of the new folder, so any that share a name all
                                    // receive the value, and names the folder lacks are ignored.
                                    Iterator parameterListIt = parameterList.iterator();
                                    while (parameterListIt.hasNext())
                                    {
                                        Element parameterElement = (Element) parameterListIt.next();
                                        if (null != parameterElement)
                                        {
                                            String parameterName = parameterElement.attributeValue("name");
                                            if (null != parameterName)
                                            {
                                                // Set parameter
                                                Iterator newFolderParamIt = newFolder.getParameters().iterator();
                                                while (newFolderParamIt.hasNext())
                                                {
                                                    Parameter param = (Parameter) newFolderParamIt.next();
                                                    if (null != param && param.getName().equals(parameterName))
                                                    {
                                                        Element valueElement = parameterElement.element(qnVALUE);
                                                        if (null != valueElement)
                                                        {
                                                            param.setValue(valueElement);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    parameterList = null;

                                    // Nested instances are looked up by the plain string instances
                                    // rather than by qnINSTANCES, and each one is read recursively
                                    // into the newly created folder.
                                    List nestedInstancesList = instanceElement.elements("instances");
                                    Iterator nestedInstancesListIt = nestedInstancesList.iterator();
                                    while (nestedInstancesListIt.hasNext())
                                    {
                                        // read the instances tree
                                        Element nestedInstancesElement = (Element) nestedInstancesListIt.next();
                                        if (null != nestedInstancesElement)
                                        {
                                            readInstances(nestedInstancesElement, newFolder);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
