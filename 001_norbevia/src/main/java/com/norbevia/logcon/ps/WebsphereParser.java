package com.norbevia.logcon.ps;

import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Walks profiles/<profile>/config/cells/<cell>/nodes/<node> under the install root and collects
 * every log file it finds.
 */
public class WebsphereParser {

	//Attributes of the WebsphereParser Class
	private Document oDocument;
	/**
	 * These fields carry state between the loops and the helpers. processElements and
	 * getLoggingEnabled read oCurrentServer and oServerXMLFileLocation as set by the loop.
	 */
	private String  oWasInstallRoot,
					oUserInstallRoot,
					oLogRoot,
					oCurrentNode,
					oCurrentServer,
					oCurrentCell,
					oServerLogRoot,
					oServerXMLFileLocation;
	private Vector oServers;
	private LogComponent oLogComponent;

	/**
	 * Setup the logComponent Representing all the different log files that are
	 * going to be parsed.
	 */
	public WebsphereParser() {
		oWasInstallRoot = "";
		oLogComponent = new LogComponent("Websphere Logs");
		oLogComponent.setEditable(true);
		oLogComponent.setDescription("Websphere instance must be restarted for any changes to take effect.");

		oServers = new Vector();
	}

	/**
	 * Checks to see is a 'AppServer' folder is found at the 'oWasInstallRoot' location
	 * returns true if found
	 * @return boolean
	 */
	public boolean isWebsphereInstalled() {

		try {
			File websphereRoot = new File(oWasInstallRoot);
			if (websphereRoot.exists()) {
				if (websphereRoot.getName().indexOf("AppServer") >= 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Loads the different LogFiles from the Global, and Server wise. and the other logs found directly under logs folder
	 * @return LogComponent
	 */
	public LogComponent load() {
		// Server logs must load first, because oLogRoot is only set while variables.xml is read
		// there. The ffdc path is built from it.
		if (isWebsphereInstalled()) {
			loadServerLogFiles();
			loadGlobalLogFiles();
		}
		return oLogComponent;
	}

	/**
	 * This method loads the files found in the logs/ffdc folder
	 */
	private void loadGlobalLogFiles() {
		File oLogRoot = new File(this.oLogRoot+"/ffdc");

		if(oLogRoot.exists()) {
			String[] oLogFileList = oLogRoot.list();

			for(int i = 0; i<oLogFileList.length; i++) {
				if(oLogFileList[i].endsWith(".log")) {
					LogElement oLogElement = new LogElement();

					oLogElement.setName(oLogFileList[i]);
					oLogElement.setLogFilename(oLogRoot.getAbsolutePath() + "/" + oLogFileList[i]);
					oLogElement.setEditable(false);
					oLogComponent.addElement(oLogElement);
					oLogElement.setPsObject(new WebsphereElementPS());
				}
			}
		}
	}

	/**
	 * This method first checks for the variables.xml files at servers/<servername>/ folder.
	 * 		if they are not found then it looks for the log files at LOG_ROOT/<servername>/ folder
	 * else it gets the SERVER_LOG_ROOT from the variables.xml files found at servers/<servername>/ folder
	 */
	private void loadServerLogFiles() {
		// Any missing folder or file throws, and this single catch ends the whole walk. Entries
		// added before that point remain.
		try {
			// Reads serverindex.xml to get the server names from it.

			File oProfilesFolder = new File(oWasInstallRoot+"/profiles");

			String [] profiles = oProfilesFolder.list();
			for(int m = 0; m< profiles.length; m++) {
				File oCellsFolder = new File(oWasInstallRoot+"/profiles/"+profiles[m]+"/config/cells");
				if(oCellsFolder.exists()) {
					String[] getCells = oCellsFolder.list();
					for(int i = 0; i < getCells.length; i++) {
						oCurrentCell = getCells[i];

						File oNodesFolder = new File(oCellsFolder+"/"+oCurrentCell+"/nodes");
						String[] nodesList = oNodesFolder.list();

						for(int j=0; j<nodesList.length; j++) {
							oCurrentNode = nodesList[j];

							File oServersFolder = new File(oCellsFolder+"/"+oCurrentCell+"/nodes/"+nodesList[j]+"/servers");

							InputStream oInputStream = new FileInputStream(new File(oCellsFolder+"/"+oCurrentCell+"/nodes/"+nodesList[j]+"/serverindex.xml"));
							oDocument = XmlUtil.getDocument(oInputStream);
							// A fresh server list is built for each node.
							oServers = new Vector();
							NodeList oNodeList = oDocument.getElementsByTagName("serverEntries");
							for(int k = 0; k<oNodeList.getLength(); k++) {
								Node serverName = oNodeList.item(k).getAttributes().getNamedItem("serverName");
								oServers.add(serverName.getNodeValue());
							}
							// Reads the node's variables.xml to get the install, user install and log roots
							oInputStream = new FileInputStream(new File(oCellsFolder+"/"+oCurrentCell+"/nodes/"+nodesList[j]+"/variables.xml"));
							oDocument = XmlUtil.getDocument(oInputStream);
							oNodeList = oDocument.getElementsByTagName("entries");

							for(int k = 0; k<oNodeList.getLength(); k++) {
								NamedNodeMap oMap = oNodeList.item(k).getAttributes();
								Node oSymbolicName = oMap.getNamedItem("symbolicName");

								// Overwrites oWasInstallRoot, which later profile iterations use
								// to build their cells path.
								if(oSymbolicName.getNodeValue().equals("WAS_INSTALL_ROOT")) {
									oSymbolicName = oMap.getNamedItem("value");
									oWasInstallRoot = oSymbolicName.getNodeValue();

								}
								else if(oSymbolicName.getNodeValue().equals("USER_INSTALL_ROOT")) {
									oSymbolicName = oMap.getNamedItem("value");
									oUserInstallRoot = oSymbolicName.getNodeValue();

									// The whole value is replaced by the install root when it
									// starts with the placeholder. This relies on WAS_INSTALL_ROOT
									// appearing earlier in the same file.
									if(oUserInstallRoot.indexOf("${WAS_INSTALL_ROOT}") == 0) {
										oUserInstallRoot = oWasInstallRoot;
									}
								}
								else if(oSymbolicName.getNodeValue().equals("LOG_ROOT")) {
									oSymbolicName = oMap.getNamedItem("value");
									oLogRoot = oSymbolicName.getNodeValue();
									// Only a leading placeholder is expanded. For example,
									// "${USER_INSTALL_ROOT}/logs" with user root "/opt/was"
									// becomes "/opt/was/logs".
									if(oLogRoot.indexOf("${USER_INSTALL_ROOT}") == 0) {
										oLogRoot = oLogRoot.substring(oLogRoot.indexOf("}")+1, oLogRoot.length());
										oLogRoot = oUserInstallRoot+oLogRoot;
									}
								}
							}

							//Reads variables.xml file for each server to get the SERVER_LOG_ROOT value.
							for(int k=0; k < oServers.size(); k++) {
								oCurrentServer = (String)oServers.get(k);
								oServerXMLFileLocation = oServersFolder.getAbsolutePath()+"/"+oCurrentServer+"/server.xml";
								File variablesFile = new File(oCellsFolder.getAbsolutePath()+"/"+oCurrentCell+"/nodes/"+oCurrentNode+"/servers/"+oServers.get(k)+"/variables.xml");
								if(variablesFile.exists()) {
									oServerLogRoot = oLogRoot+"/"+oCurrentServer;
									oInputStream = new FileInputStream(variablesFile);
									oDocument = XmlUtil.getDocument(oInputStream);

									oNodeList = oDocument.getElementsByTagName("entries");
									for(int l = 0; l < oNodeList.getLength(); l++) {
										NamedNodeMap map = oNodeList.item(l).getAttributes();
										Node symbolicName = map.getNamedItem("symbolicName");
										if(symbolicName.getNodeValue().equals("SERVER_LOG_ROOT")) {
											symbolicName = map.getNamedItem("value");
											oServerLogRoot = symbolicName.getNodeValue();

											// "${LOG_ROOT}/server1" becomes oLogRoot + "/server1".
											if(oServerLogRoot.indexOf("${LOG_ROOT}") == 0) {
												oServerLogRoot = oServerLogRoot.substring(oServerLogRoot.indexOf("}")+1, oServerLogRoot.length());
												oServerLogRoot = oLogRoot + oServerLogRoot;
											}
										}
									}

								}
								else {
									// Without a server variables.xml, logs are expected under
									// LOG_ROOT/<server>.
									oServerLogRoot = oLogRoot+"/"+oCurrentServer;
								}

								// If variables.xml has no SERVER_LOG_ROOT entry, LOG_ROOT/<server>
								// is used.
								processElements(new File(oServerLogRoot), profiles[m]);
							}
						}
					}
				}

				// Adds the files directly under LOG_ROOT. At this point oServerXMLFileLocation
				// points at the last server processed.
				addServerLogs(new File(oLogRoot), profiles[m]);
			}
		} catch (Exception oException) {
			oException.printStackTrace();
		}

	}

	/**
	 * @param oLogsFolder
	 */
	public void processElements(File oLogsFolder, String profileName) {

		// Every file is added regardless of extension, and only trace.log entries stay editable.
		if(oLogsFolder.exists()) {

			String[] logFileList = oLogsFolder.list();

			for(int i = 0; i < logFileList.length; i++) {
				LogElement oLogElement = new LogElement();

				// Example name: "AppSrv01 - server1 - trace.log".
				oLogElement.setName(profileName+" - "+oCurrentServer+" - "+logFileList[i]);
				oLogElement.setEnabled(getLoggingEnabled(logFileList[i]));
				oLogElement.setLogFilename(oLogsFolder.getAbsolutePath()+"/"+logFileList[i]);
				if(!logFileList[i].endsWith("trace.log"))
					oLogElement.setEditable(false);
				oLogElement.setConfigFilename(oServerXMLFileLocation);
				oLogComponent.addElement(oLogElement);
				oLogElement.setPsObject(new WebsphereElementPS());
			}
		}
	}

	/**
	* @param oLogsFolder
	*/
	public void addServerLogs(File oLogsFolder, String profileName) {
		// Only .log files are added, and only activity.log entries stay editable.
		if(oLogsFolder.exists()) {
			String[] logFileList = oLogsFolder.list();

			for(int i = 0; i<logFileList.length; i++) {

				if(logFileList[i].endsWith(".log")) {
					LogElement oLogElement = new LogElement();
					oLogElement.setName(profileName+" - "+logFileList[i]);
					oLogElement.setEnabled(getLoggingEnabled(logFileList[i]));
					oLogElement.setLogFilename(oLogsFolder.getAbsolutePath()+"/"+logFileList[i]);
					oLogElement.setConfigFilename(oServerXMLFileLocation);
					if(!logFileList[i].endsWith("activity.log"))
						oLogElement.setEditable(false);
					oLogComponent.addElement(oLogElement);
					oLogElement.setPsObject(new WebsphereElementPS());
				}
			}
		}
	}

	/**
	 * Reads the server.xml file found at the location specified by oServerXMLFileLocation
	 * and returns whether the first attribute of the log element's parent is 'true'
	 * @param fileName
	 * @return boolean
	 */

	public boolean getLoggingEnabled(String fileName) {
		// server.xml is parsed for every file before the name check. A missing server.xml
		// therefore yields false even for files that would return true.
		try {
			File serverXMLFile = new File(oServerXMLFileLocation);
			InputStream serverXMLInputStream = new FileInputStream(serverXMLFile);
			oDocument = XmlUtil.getDocument(serverXMLInputStream);

			if (!(fileName.endsWith("trace.log") || fileName.endsWith("activity.log")))
				return true;

			String logElementName;
			if (fileName.endsWith("trace.log")) {
				logElementName = "traceLog";
			} else {
				logElementName = "serviceLog";
			}

			NodeList logNodeList = oDocument.getElementsByTagName(logElementName);
			// Reads the first attribute of the parent of the first traceLog or serviceLog element.
			// Attribute position matters, not its name.
			String oEnableValue = logNodeList.item(0).getParentNode().getAttributes().item(0).getNodeValue();
			return (oEnableValue.equalsIgnoreCase("TRUE"));
		} catch (Exception oException) {
			// Any failure, including a missing element, prints this message and reports logging
			// as disabled.
			System.out.println("Fatal Error: server.xml file not found at: " + oServerXMLFileLocation);
			oException.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the Webphere Installation Root Location.
	 * @return String
	 */
	public String getOWasInstallRoot() {
		return oWasInstallRoot;
	}

	/**
	 * Sets the Webphere Installation Root Location.
	 * @param oInstallRoot
	 */
	public void setOWasInstallRoot(String oInstallRoot) {
		this.oWasInstallRoot = oInstallRoot;
	}
}
