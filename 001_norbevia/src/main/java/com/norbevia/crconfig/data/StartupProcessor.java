/*
 * Loads the startup configuration XML into the DataManager's parameter and folder model, then
 * fills in defaults for a few parameters that the file leaves empty. getStartupParameters first
 * reads the XML declaration to set the DataManager's encoding flag. It then takes an upgraded
 * document from the DataManager or parses the file, and routes each top-level parameter element to
 * a Parameter or, when it is opaque, to readOpaqueFolder. readOpaqueFolder and readInstances
 * recurse through nested parameter and instances elements, creating instance folders from
 * templated parameters. Whenever a disabled attribute in the file differs from the model's state,
 * the DataManager's config dirty flag is raised with that item's restart services.
 */
package com.norbevia.crconfig.data;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgPreferences;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.i18n.ToolkitResources;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/******************************************************************************
 *  This is the helpful deserializer for cogstartup.xml files.
 *  
 *  There are base expectations for the XML...
 *  - correct order
 *  - correct and complete content
 *  - parameter names exactly match those in Skeletons
 ******************************************************************************/
public class StartupProcessor extends Constants
	{	// Private constants
		/**
		 * Every element this class matches by QName lives in this namespace. The root check also
		 * compares namespaces, so a file whose root uses another namespace loads no parameters.
		 */
		protected static final Namespace nsCRN	  = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");
		
		/**
		 * The root element must have this name; its direct parameter children are the top-level
		 * settings.
		 */
		protected static final QName qnPARAMETERS = new QName("parameters", nsCRN); 
		protected static final QName qnPARAMETER = new QName("parameter", nsCRN); 
		/**
		 * Holds a parameter's value; the whole element, not its text, is passed to setValue so
		 * that typed and structured values can be read from it.
		 */
		protected static final QName qnVALUE = new QName("value", nsCRN); 
		
		/**
		 * An instances element groups instance elements under the name of a templated parameter of
		 * the enclosing folder.
		 */
		private static final QName qnINSTANCES = new QName("instances", nsCRN);
		private static final QName qnINSTANCE = new QName("instance", nsCRN);
		
		/**
		 * Compared case-insensitively with the type attribute of a parameter's value element to
		 * pick the array branch.
		 */
		private static final String CFG_ARRAY_NS = "cfg:array";
		private static final String CFG_SORTEDARRAY_NS = "cfg:sortedArray";
			
		/** load the contents of cogstartup.xml into the parameters and documents */
		static public void getStartupParameters() throws StartupFileException, DataManagerException
			{	
		    // Both the DataManager singleton and the configuration API are used throughout, so
		    // they are fetched once up front.
		    DataManager dm = DataManager.getInstance();
		    ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
		    
		    try
			    {	
		    	// The relative path is resolved by the configuration API; if the result does not
		    	// exist, the open below throws FileNotFoundException, which becomes a
		    	// StartupFileException.
		    	String szStartupFile = CCLCFGAPI.resolveEffectivePath("../configuration/cogstartup.xml");
		    	
		    	BufferedInputStream startupFileStream = new BufferedInputStream(new FileInputStream(szStartupFile));

	    	// Only the first line is read to sniff the encoding. ISO-8859-1 maps every byte to a
	    	// character, so the ASCII XML declaration reads correctly whatever the real encoding
	    	// is.
	    	try
					{	BufferedReader xmlDeclReader = new BufferedReader(new InputStreamReader(startupFileStream, "ISO-8859-1"));
						// On an empty file readLine returns null, and the resulting exception
						// lands in the catch below, which treats the file as UTF-8.
						String xmlDecl = xmlDeclReader.readLine().toLowerCase();
						// The pattern is 11 characters long, which is why the value starts at pos
						// + 11. Example: <?xml version="1.0" encoding="UTF-8"?> lowercases to a
						// remainder of utf-8"?>, which matches the UTF-8 test.
						int pos = xmlDecl.indexOf(" encoding=\"");
						
						// Any other declared encoding, such as iso-8859-1, leaves
						// m_useDefaultEncoding as it already was; every other path sets it to
						// false.
						if(0 <= pos)
							{	String encValue = xmlDecl.substring(pos + 11);
								if(null != encValue)
									{	if(encValue.startsWith("utf8\"") || encValue.startsWith("utf-8\""))
											{	if(CnfgLog.isDebugEnabled())
													{	CnfgLog.debug("StartupProcessor::getStartupParameters() - The encoding is UTF-8.");
													}
												
												dm.m_useDefaultEncoding = false;
											}
									}
							}
						else // No encoding attribute
							{	if(CnfgLog.isDebugEnabled())
									{	CnfgLog.debug("StartupProcessor::getStartupParameters() - When there's no encoding attribute, the parser assumes UTF-8.");
									}
								
								dm.m_useDefaultEncoding = false;
							}
					}
				catch(Exception e)
					{	if(CnfgLog.isDebugEnabled())
							{	CnfgLog.debug(new StringBuffer().append("StartupProcessor::getStartupParameters() - An exception occured, ")
																								.append(e.getMessage())
																								.append(", the parser assumes UTF-8.")
																								.toString()
																								);
							}
						
						dm.m_useDefaultEncoding = false;
					}
										
			    // An upgraded document held by the DataManager takes precedence, and the file is
			    // parsed only when there is none. The encoding check above runs in both cases.
			    Document dom = dm.getUpgradedStartupDoc();
			    if(dom == null)
			    {
			    	// A fresh stream is opened because the first one has already been partly
			    	// consumed through the buffered reader.
			    	startupFileStream = new BufferedInputStream(new FileInputStream(szStartupFile));
			        SAXReader reader = new SAXReader();
			        // Do not resolve external entities from the startup file
			        try
			        {
			        	// If the parser rejects either feature, the error is only logged and
			        	// parsing continues.
			        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        }
			        catch(SAXException se)
			        {
			        	CnfgLog.error(se);
			        }
			        // Malformed XML raises DocumentException, which is reported as an invalid
			        // startup format.
			        dom = reader.read(startupFileStream);
			    }
			
		        Element rootElement = dom.getRootElement();
		        if (null != rootElement)
		        {   if (rootElement.getName().equals(qnPARAMETERS.getName()) && rootElement.getNamespace().equals(nsCRN) )
		            {   List parameterList = rootElement.elements(qnPARAMETER);
		                Iterator parameterListIt = parameterList.iterator();
		                while (parameterListIt.hasNext())
		                {   Element parameterElement = (Element) parameterListIt.next();
		                    // Only direct parameter children of the root are read here; nested
		                    // ones are handled through readOpaqueFolder.
		                    if ((null != parameterElement) && parameterElement.getName().equals(qnPARAMETER.getName()) && parameterElement.getNamespace().equals(nsCRN))
		                    {   String parameterName = parameterElement.attributeValue("name");

		                        // A parameter without a name attribute is skipped silently.
		                        if (null != parameterName)
		                        {	String disabledAttr = parameterElement.attributeValue("disabled");
		                        	// Only the exact text true, in any case, counts as disabled; a
		                        	// missing or other value means enabled. The value is compared
		                        	// with the model's state but never written to it.
		                        	boolean disabled = (null != disabledAttr && disabledAttr.equalsIgnoreCase("true"));
		                        	disabledAttr = null;
		                        	
		                        	String parameterOpaque = parameterElement.attributeValue("opaque");
		                        	
		                        	Element elem = parameterElement.element("value");
		                        	String parameterArray = (elem != null) ? elem.attributeValue("type") : null;
		                        	// Three branches are checked in order: an array-typed value
		                        	// wins even when opaque is also true, then an opaque folder,
		                        	// then a plain parameter.
		                        	if(parameterArray != null && (parameterArray.equalsIgnoreCase(CFG_ARRAY_NS) || parameterArray.equalsIgnoreCase(CFG_SORTEDARRAY_NS)))
		                            {	Parameter p = dm.findParm(parameterName);
			                            // Names with no matching parameter in the model are
			                            // ignored, so unknown entries in the file are dropped.
			                            if(null != p)
			                            {	if(disabled != p.getDisabled())				// If not the same, need to dirty config file
			                            		DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());

				                            Element valueElement = parameterElement.element(qnVALUE);
				                            if (null != valueElement)
				                            {	p.setValue(valueElement);
				                            }
			                            }
		                            }
		                            else if (null != parameterOpaque && parameterOpaque.equalsIgnoreCase("true"))
		                            {   Folder f = dm.findComplexFolder(parameterName, true);
		                                if (null != f)
			                            {	if(disabled != f.getDisabled())				// If not the same, need to dirty config file
			                            		dm.setConfigDirtyFlag(true, f.getRestartServicesList());

				                            Element valueElement = parameterElement.element(qnVALUE);
				                            if (null != valueElement)
				                            {	
				                               // The folder's content is read recursively,
				                               // including its nested instances.
				                               readOpaqueFolder(valueElement,f);	
				                            }
			                            }
		                            }
		                            else
		                            {   Parameter p = dm.findParm(parameterName);
		                                // Same handling as the array branch; both call setValue
		                                // with the value element.
		                                if (null != p)
			                            {	if(disabled != p.getDisabled())				// If not the same, need to dirty config file
			                            		DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());

		                                    Element valueElement = parameterElement.element(qnVALUE);
		                                    if (null != valueElement)
		                                    {	p.setValue(valueElement);
		                                    }
			                            }
		                            }
		                        }
		                    }
		                }
		            }
		        }
			    }
		    catch(NoClassDefFoundError e)
		    	{	CnfgLog.error(e);
		    		// NoClassDefFoundError is caught here as well as checked exceptions, so a
		    		// configuration library that cannot load is reported as a
		    		// StartupFileException.
		    		throw new StartupFileException(CnfgResource.getMessage("Message.configurationlib.unabletoload.explanation"));
		    	}
		    catch(FileNotFoundException fnfe)
				{	CnfgLog.error(fnfe);
					throw new StartupFileException(CnfgResource.getMessage("Message.loadConfig.failed.explanation")); 
				}
			catch(DocumentException de)
				{	CnfgLog.error(de);
					throw new StartupFileException( CnfgResource.getMessage("Message.loadConfig.invalidFormatStartup.explanation")); 
				}
			
		    //Register the data manager as listener for value changes and node insert/delete/rename events
		    dm.addCnfgValueChangedListener(dm);
		    // These registrations come after the file has been applied, so the setValue calls made
		    // while loading happen before the DataManager listens.
		    dm.addCnfgNodeInsertedListener(dm);
		    dm.addCnfgNodeDeletedListener(dm);
		    dm.addCnfgNodeRenamedListener(dm);
		    
			//Initialize special cases that are empty in the config file with their default values
			Parameter serverLocale = dm.findParm("serverLocale");
			// Defaults are filled only for an enabled parameter whose value is null or has an
			// empty string form.
			if ( null != serverLocale && serverLocale.getDisabled()==false)
				{	Object value = serverLocale.getValue();
					if (value == null  ||  value.toString().length() == 0 )
						{	try
								{	/* initialize with the system default locale from the i18n framework */
									// The language comes from the gs resource bundle and is
									// normalized by the configuration API. If either step fails,
									// en is used.
									ResourceBundle gs = ResourceBundle.getBundle("gs");
									String locale = gs.getString("language");
									serverLocale.setValue(CCLCFGAPI.normalizeLocale(locale));
								}
							catch(CCLConfigurationException e)
								{	CnfgLog.error(e);
	                                // Fallback used when the configuration API cannot normalize
	                                // the bundle's language.
	                                serverLocale.setValue("en");
								}
							catch(MissingResourceException e)
								{	CnfgLog.error(e);
									//Could not find the locale so we use the default value...
                                    serverLocale.setValue("en");
								}
						}
				}

			Parameter timeZoneID = dm.findParm("serverTimeZoneID");
			if(null != timeZoneID && timeZoneID.getDisabled()==false)
				{	Object value = timeZoneID.getValue();
					// An empty time zone is filled from the JVM's default zone ID, mapped through
					// ToolkitResources to an equivalent ID.
					if(value == null || value.toString().length() == 0)
						{	
							String javaTz = TimeZone.getDefault().getID().toString();
							String equivTz = ToolkitResources.getEquivalentTimeZoneID(javaTz);
							timeZoneID.setValue(equivTz);
						}
				}

			Parameter fontPaths = dm.findParm("fontPaths");
			// The parameter must exist, be enabled and be visible; otherwise font paths are left
			// as they are.
			if ((null != fontPaths) && (false == fontPaths.getDisabled()) && fontPaths.getVisibility())
			{
				// Native call; a null result means no fonts directory was found, and the value is
				// then left unchanged.
				String sFontsDir = SystemFontsDirectoryFinder.getSystemFontsDirectory();
				if(sFontsDir != null)
				{
					/*
					 *  If the Font Paths parameter doesn't contain the system installed fonts directory
					 *  then append it to the list of current font paths
					*/
					StringBuffer sbNewValue = new StringBuffer();
					String sValue = (String)fontPaths.getValue();
					if(sValue != null)
					{
						// The containment test is a plain substring search, so a path that
						// includes the directory anywhere counts as present.
						if(-1 == sValue.indexOf(sFontsDir))
						{
							sbNewValue.append(sValue);
							// Entries are separated by semicolons. Example: a value of /a/fonts
							// and a directory of /sys/fonts give /a/fonts;/sys/fonts, while a
							// value of /a/fonts; only gets the directory appended.
							if(!sValue.endsWith(";"))
								sbNewValue.append(";");
							sbNewValue.append(sFontsDir);
							fontPaths.setValue(sbNewValue.toString());
						}
					}
					else
					{
						// A null value becomes just the fonts directory.
						sbNewValue.append(sFontsDir);
						fontPaths.setValue(sbNewValue.toString());
					}
				}
			}
			/*
			 * Ensure proper base/group names for all service instances.
			*/
			ServiceManager.setName(null);
			}
		/**
		 * Purpose: reading/interpreting opaque folder
		 */
	private static void readOpaqueFolder(Element valueElement, Folder currentFolder)
		{
			{	// Iterate over parameterList and add currentFolder's Parameters
				// Parameters of the opaque folder are read first; its instances elements are read
				// afterwards in the second block.
				List parameterList = valueElement.elements(qnPARAMETER);
				Iterator parameterListIt = parameterList.iterator();
				while (parameterListIt.hasNext())
					{	Element parameterElement = (Element) parameterListIt.next();
						if (null != parameterElement)
							{	String parameterName = parameterElement.attributeValue("name");
								if (null != parameterName)
									{
                                        String disabledAttr = parameterElement.attributeValue("disabled");
										// Parsed the same way as at the top level: only true, in
										// any case, counts as disabled.
										boolean disabled = (null != disabledAttr && disabledAttr.equalsIgnoreCase("true"));
										disabledAttr = null;
                                    	String parameterOpaque = parameterElement.attributeValue("opaque");
                                    	
                                    	Element elem = parameterElement.element("value");
			                        	String parameterType = (elem != null) ? elem.attributeValue("type") : null;
                                    	
			                        	// A nested folder is recognised only when opaque is true
			                        	// and its value carries no type attribute; anything else
			                        	// is treated as a plain parameter of currentFolder.
			                        	if(null != parameterOpaque && parameterOpaque.equalsIgnoreCase("true") && parameterType == null)
			                            {   Folder f = DataManager.getInstance().findComplexFolder(parameterName, true);
		                                if (null != f)
			                            {	if(disabled != f.getDisabled())				// If not the same, need to dirty config file
			                            		DataManager.getInstance().setConfigDirtyFlag(true, f.getRestartServicesList());

				                            Element folderValueElement = parameterElement.element(qnVALUE);
				                            if (null != folderValueElement)
				                            {	
				                               // Recursion depth follows the nesting depth of
				                               // opaque parameters in the file.
				                               readOpaqueFolder(folderValueElement,f);	
				                            }
			                            }
			                            }
                                        else
                                        {   Parameter p = currentFolder.findParm(parameterName);
                                            if (null != p)
                                            {	if(disabled != p.getDisabled())				// If not the same, need to dirty config file
                                            		DataManager.getInstance().setConfigDirtyFlag(true, p.getRestartServicesList());

                                                Element curValueElement = parameterElement.element(qnVALUE);
                                                if (null != curValueElement)
                                                {	p.setValue(curValueElement);
                                                }
                                            }
                                        }
									}
							}
					}
			}

			// Recursively handle remaining nested/instances
			{	List parameterList = null;
				// Each instances element creates instance folders under currentFolder through
				// readInstances.
				List instancesList = valueElement.elements(qnINSTANCES);
				Iterator instancesListIt = instancesList.iterator();
				while (instancesListIt.hasNext())
					{	Element instancesElement = (Element) instancesListIt.next();
						if (null != instancesElement)
							{	readInstances(instancesElement, currentFolder);
							}
					}

				// The default instance for NC is added only when the file gave it no instances
				// element at all.
				if (currentFolder.getName().equals("NC") && instancesList.size() == 0) 
				{
					String javaVersion = (String)CnfgPreferences.getInstance().getProperty("JavaVersion", String.class);				
					// All five conditions must hold: the folder is visible, enabled and opaque, CM
					// is not installed, and no JavaVersion preference is set.
					if (currentFolder.getVisibility() && !DataManager.getInstance().isInstalled("CM") && !currentFolder.getDisabled() && currentFolder.getOpaque() && javaVersion == null) 
					{
						/*
						   Adds a default database instance with preset name and credential
						   to the notification folder
						*/
						String sDataBaseClass = "Microsoft";
						String sFolderName = CnfgResource.getMessage("Label.Folder.Notification.Default.Database");
											
						String sDataBaseValue = "cm";
						String sDataBaseName = "name";
						
						String sCredentialName = "user";
						String sCredentialPass = "sa";
						String sCredentialUser = "sa";
						
						// The first templated parameter of the folder is used, so the folder must
						// have at least one.
						ArrayList lTP = currentFolder.getTParameters();
						TemplatedParameter tp = (TemplatedParameter) lTP.get(0);

						// This branch only logs at debug level; the instance folder below is still
						// added with tp.
						if(tp == null || !tp.getName().equals("database"))
						{
							if (CnfgLog.isDebugEnabled())
							{
								CnfgLog.debug("readOpaqueFolder: Could not set Credential for NC element. tp null or not a database.");
							}
						}

						// The new instance uses the preset class and the localized label as both
						// its label and its name.
						Folder f1 = currentFolder.addInstanceFolder(tp , sDataBaseClass, sFolderName, sFolderName);						
						{
							// The parameters of the new instance are scanned by name: name
							// receives the database value and user receives the preset
							// credentials.
							Iterator newFolderParamIt = f1.getParameters().iterator();
							while (newFolderParamIt.hasNext())
							{	Parameter param = (Parameter) newFolderParamIt.next();
								if (null != param)
								{
									if(param.getName().equals(sDataBaseName))
									{
										param.setValue(sDataBaseValue);
									}
									else if(param.getName().equals(sCredentialName))
									{
										// A null result from the credential builder leaves the
										// user parameter unset and only logs at debug level.
										Element eCredentialValue = CredentialParameter.buildCredentials(sCredentialUser, sCredentialPass); 
										if(eCredentialValue!= null)
										{
											// The credential element is wrapped in a value
											// element, the same shape the file supplies, so
											// setValue receives what it gets during normal
											// loading.
											Namespace ns = DocumentHelper.createNamespace("", "crn");
											QName qnCred = DocumentHelper.createQName("value", ns);
											Element value_elem = DocumentHelper.createElement(qnCred);
											if(value_elem!=null)
											{
												value_elem.add(eCredentialValue);
												param.setValue(value_elem);
											}
											else if (CnfgLog.isDebugEnabled())
											{
												CnfgLog.debug("readOpaqueFolder: Could not set Credential for NC element. value_elem is null.");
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
			}				
		}
	/**
	 * Purpose: reading/interpreting a specific instance */
	private static void readInstances(Element instancesElement, Folder currentFolder)
		{	if ((null != instancesElement) && (null != currentFolder))
				{	String instancesName = instancesElement.attributeValue("name");
					// An instances element without a name cannot be matched to a templated
					// parameter, so it is skipped.
					if (null != instancesName)
						{	List instanceList = instancesElement.elements(qnINSTANCE);
							Iterator instanceListIt = instanceList.iterator();
							while (instanceListIt.hasNext())
								{	Element instanceElement = (Element) instanceListIt.next();
									if (null != instanceElement)
										{
											String instanceLabel = instanceElement.attributeValue("name");
											String instanceClass = instanceElement.attributeValue("class");
											
											//If instance is an instance of type Derby...
											if(instanceClass.compareToIgnoreCase("Derby") == 0)
											{ //If CCD is installed skip the following node, otherwise use the following node instead
												if(DataManager.getInstance().isInstalled("CCD"))														
												{
													if (instanceListIt.hasNext()) { instanceListIt.next(); } //skip the following node
												}														
												else
												{ //Use the following node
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
											
											// An instance whose label already exists as a folder
											// under currentFolder is not recreated, and its
											// parameters and nested instances are not read.
											Folder f = currentFolder.findFolder(instanceLabel, false);
											if (f == null)
											{
																							
											String instancesDisabledAttr = instancesElement.attributeValue("disabled");
											boolean instancesDisabled = (null != instancesDisabledAttr && instancesDisabledAttr.equalsIgnoreCase("true"));
											instancesDisabledAttr = null;
											
											// The templated parameter named by the instances
											// element decides whether new instances are allowed.
											TemplatedParameter tp = currentFolder.findTParm(instancesName);
											if (tp != null)
												{
												// The disabled state is compared on the instances
												// element, not on each instance.
												if(instancesDisabled != tp.getDisabled())					// If not the same, need to dirty config file
					                            	DataManager.getInstance().setConfigDirtyFlag(true, tp.getRestartServicesList());
						                        
												// If the templated parameter has no room for this
												// class, the instance is dropped without error.
												if (tp.hasRoom(instanceClass))
													{	Folder newFolder = currentFolder.addInstanceFolder(tp, instanceClass, instanceLabel, instanceLabel);
														
														String instanceDisabledAttr = instanceElement.attributeValue("disabled");
														boolean instanceDisabled = (null != instanceDisabledAttr && instanceDisabledAttr.equalsIgnoreCase("true"));
														instanceDisabledAttr = null;	

														// A disabled mismatch on the new folder also raises
														// the dirty flag, using the restart services of the
														// templated parameter.
														if(instanceDisabled != newFolder.getDisabled())				// If not the same, need to dirty config file
                                                			DataManager.getInstance().setConfigDirtyFlag(true, tp.getRestartServicesList());
				  	                        
														// Iterate over parameterList and add newFolder's Parameters
														List parameterList = instanceElement.elements(qnPARAMETER);
														Iterator parameterListIt = parameterList.iterator();
														while (parameterListIt.hasNext())
															{	Element parameterElement = (Element) parameterListIt.next();
																if (null != parameterElement)
																	{	String parameterName = parameterElement.attributeValue("name");
																		if (null != parameterName)
																			{	
																				// Each file parameter is matched by name against the
																				// new folder's parameters; names with no match are
																				// ignored.
																				Iterator newFolderParamIt = newFolder.getParameters().iterator();
																				while (newFolderParamIt.hasNext())
																					{	Parameter param = (Parameter) newFolderParamIt.next();
																						if (null != param)
																							{	if(param.getName().equals(parameterName))
																									{	// Value as XML
																										Element valueElement = parameterElement.element(qnVALUE);
																										if (null != valueElement)
																											{	param.setValue(valueElement);
																											}
																									}
																							}
																					}
																			}
																	}
															}
														parameterList = null;
														
														// Recursively handle remaining nested/instances
														{	List nestedInstancesList = instanceElement.elements("instances");
															Iterator nestedInstancesListIt = nestedInstancesList.iterator();
															while (nestedInstancesListIt.hasNext())
																{	Element nestedInstancesElement = (Element) nestedInstancesListIt.next();
																	if (null != nestedInstancesElement)
																		{	readInstances(nestedInstancesElement, newFolder);
																		}
																}
														}
													}
												} // if(tp != null)
										}
									}
                                        
								}
						}
				}

			return;
		}

	static {
		// Runs once when the class is initialized, before any method here, so that the native
		// fonts lookup is bound to its library.
		System.loadLibrary("cogconfig_jni");
	}

	static class SystemFontsDirectoryFinder {
		/**
		 * Implemented in the native library loaded above; getStartupParameters treats a null
		 * result as no fonts directory.
		 */
		public static native String getSystemFontsDirectory();
	}
  }
