package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.data.ConfigServersArrayParameter;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Parameter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * The process allows the local server/cluster info from Dispatcher to be returned back
 * to saved to installData.properties file
 * 
 */
public class CnfgInstallDataProcessor {
	private static final String INSTALLDATA_PROPFILE = "../configuration/installData.properties";  

	private static final String ZOOKEEPER_MYID = "../configuration/data/myid";

	/**
	 * Created when the class is first loaded, so installData.properties is read once at that
	 * point; later edits to the file are not seen unless setInstallDataProp replaces the cached
	 * properties.
	 */
	private static final CnfgInstallDataProcessor INSTANCE = new CnfgInstallDataProcessor ();
	
	public static final String LOCAL_CONFIG_SERVER = "localConfigurationServer";
	public static final String LOCAL_ZOOKEEPER = "localZookeeper";
	public static final String LOCAL_ZOOKEEPER_CLIENTPORT = "localZookeeper.clientPort";
	public static final String LOCAL_ZOOKEEPER_SERVERPORTS = "localZookeeper.serverPorts";
	public static final String REMOTE_ZOOKEEPER_SERVER = "zkserver";
	public static final String ZOOKEEPER_SERVERS_COUNT = "zkservers.count";
	private ConfigServersArrayParameter m_configServerParm = null;
	private Properties m_installDataProp = null;
	
	public static CnfgInstallDataProcessor getInstance()
	{
		return INSTANCE;
	}
	
	private CnfgInstallDataProcessor()
	{
		m_installDataProp = loadInstallDataFile();
	}
	
	/**
	 * Test variant: fills the config servers parameter with a fixed
	 * local server setting.
	 * @param configServersP
	 */
	
	public void processConfigServersParamForTest(Parameter configServersP)
	{
		// A null parameter, or one of another type, is ignored. Unlike the normal path, the
		// disabled flag is not checked and any existing values are replaced.
		if (null != configServersP && configServersP instanceof ConfigServersArrayParameter )
		{
		
			ConfigServersArrayParameter arrayParam = (ConfigServersArrayParameter)configServersP;
			m_configServerParm = arrayParam;
			ArrayList<Parameter> alist = new ArrayList<Parameter>();
			//not checking the myid here
			addServerParam(arrayParam,alist, LOCAL_CONFIG_SERVER + ":2888:3888" + ";"+"2181");
			arrayParam.setValue(alist);
		}
	}
	
	public void processConfigServersParam(Parameter configServersP,boolean isSmoketest)
	{
		if (isSmoketest)
		{
			processConfigServersParamForTest(configServersP);
		}
		else
		{
			processConfigServersParam(configServersP);
		}
	}
	
	public void processConfigServersParam(Parameter configServersP)
	{
		// Disabled parameters are left untouched, and m_configServerParm keeps its previous value.
		if (null != configServersP && !configServersP.getDisabled() && configServersP instanceof ConfigServersArrayParameter)
		{
			ConfigServersArrayParameter arrayParam = (ConfigServersArrayParameter)configServersP;
			m_configServerParm = arrayParam;
			
			//prefill the default for local cluster
			Set<Parameter> values = arrayParam.getCurrentValues();
			//load local settings from installData.properties
			String zkClientPort = null;
			String zkServerPorts = null;
			// With no install data at all, neither a default nor a value is set.
			if (m_installDataProp!=null && m_installDataProp.size()>0)
			{
				Set<String> keys = m_installDataProp.stringPropertyNames();
				// Keys match regardless of case. If several case variants exist, the one met last
				// in the unordered key set wins.
				for (String name : keys)
				{
					String value = m_installDataProp.getProperty(name);
					if (name.equalsIgnoreCase(LOCAL_ZOOKEEPER_CLIENTPORT))
					{
						zkClientPort = value;
					}
					else if (name.equalsIgnoreCase(LOCAL_ZOOKEEPER_SERVERPORTS))
					{
						zkServerPorts = value;
					}
				}
				
				// Stays empty unless both port keys exist, which blocks the local fallback below.
				String zklocalSetting = "";
				if (zkClientPort != null && zkServerPorts != null) 
				{
					// With clientPort "2181" and serverPorts "2888:3888" this gives
					// "localConfigurationServer:2888:3888;2181". An empty port is written as "0".
					zklocalSetting = LOCAL_CONFIG_SERVER + ":" + (zkServerPorts.length() > 0 ? zkServerPorts : "0" )
							           + ";"+(zkClientPort.length()>0 ? zkClientPort:"0");
					
					arrayParam.setDefault(zklocalSetting);
				}

				//existing values of this parameter are kept
				if (values == null || values.size() == 0)
				{
					//use the remote server list; otherwise the local setting if the myid file exists
					ArrayList<Parameter> alist = getRemoteServerList(arrayParam);
					// Remote servers take precedence. The local entry is used only when there are
					// no remote servers and the myid file exists.
					if (alist.size() > 0)
					{
						arrayParam.setValue(alist);
					}
					else if (zklocalSetting.length()>0 && myIDFileExist())
					{
						addServerParam(arrayParam, alist, zklocalSetting);
						arrayParam.setValue(alist);
					}
				}
			}
		}
	}
	
	/**
	 * Needs a non-null m_installDataProp. Only "zkserver.*" keys with non-empty values are used,
	 * in key-set order rather than numeric suffix order.
	 */
	private ArrayList<Parameter> getRemoteServerList(ConfigServersArrayParameter arrayParam)
	{
		ArrayList<Parameter> alist = new ArrayList<Parameter>();
		
		//load remote server from installData.properties
		Set<String> keys = m_installDataProp.stringPropertyNames();
		for (String name : keys)
		{
			String value = m_installDataProp.getProperty(name);
			if (name.startsWith(REMOTE_ZOOKEEPER_SERVER + ".") && value != null && value.length()>0)
			{
				addServerParam(arrayParam, alist, value);
			}
		}
		return alist;
		
	}
	/**
	 * Any failure resolving the path counts as "file absent".
	 */
	private boolean myIDFileExist()
	{
		try {
			ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
			File orgfile = new File(CCLCFGAPI.resolveEffectivePath(ZOOKEEPER_MYID));

			if ( ! orgfile.exists() )
				return false;
		} catch (Exception e) {
			CnfgLog.error("Unable to locate the file '" + ZOOKEEPER_MYID + "'. " + e.toString());
			return false;
		}
		return true;
		
	}
	/**
	 * Only appends to alist; the caller must still pass the list to setValue.
	 */
	private void addServerParam (ConfigServersArrayParameter arrayParam,ArrayList<Parameter> alist,String value)
	{
		Parameter param = arrayParam.createParamElement(arrayParam.getElemType());
		param.load ( null, arrayParam.getMetaData() ); 
		param.setValue(value);
		alist.add(param);
	}
	
	/***
	 * Load installData.properties; returns empty properties if the file is missing
	 */
	public Properties loadInstallDataFile()
	{
		// Never returns null. A read error is logged and whatever was loaded so far is returned.
		Properties properties = new Properties();

		ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
		File pFile = new File(CCLCFGAPI.resolveEffectivePath(INSTALLDATA_PROPFILE));

		if ( pFile.exists() ){
			try {
				FileInputStream fileInput = new FileInputStream(pFile);
				properties.load(fileInput);
				fileInput.close();
			} catch (Exception e) {
				CnfgLog.error("Exception when try to load installdata.properties file." + e.toString());
			}
		}

		return properties;
	}
	
	/**
	 * Process the value from post back
	 * if localConfigurationServer,ge it from installData.properties
	 * @throws DataManagerException 
	 */
	public void saveConfigServerInfo() throws DataManagerException    
	{
		if (m_installDataProp == null)
		{
			m_installDataProp = loadInstallDataFile();
		}
		
		// Nothing is written unless a processConfigServersParam call has recorded the parameter.
		if (m_configServerParm!=null)
		{
			// The in-memory update must come first, since it can throw and abort before any file
			// is touched.
			int res = refreshInstallDataProps();
			// The backup renames the existing file away, so until the write below succeeds the
			// previous content exists only in the timestamped copy.
			backUpFile( INSTALLDATA_PROPFILE);			
			updateInstallDataFile(m_installDataProp);
			// 1 means the local ports changed, or local entries were dropped in favour of remote
			// servers. Renaming myid away makes myIDFileExist report false afterwards.
			if (res==1)
			{
				//need to resetup zookeeper server
				backUpFile( ZOOKEEPER_MYID);
			}
		}
	}
	
	protected int refreshInstallDataProps() throws DataManagerException
	{
		// Old remote entries are cleared first so that servers no longer in the list are not
		// written back.
		cleanEntries(REMOTE_ZOOKEEPER_SERVER + ".");
		Set<Parameter> values = m_configServerParm.getCurrentValues();
		int idx = 0;
		
		Iterator<Parameter> iter = values.iterator();
		while (iter.hasNext())
		{
			Parameter p = iter.next();
			if (p!=null)
			{
				String pvalue = (String)p.getValue();
				// Matches both the bare name, meaning "keep the existing setting", and a full
				// "localConfigurationServer:...;..." value.
				if (pvalue!=null && pvalue.startsWith(LOCAL_CONFIG_SERVER))
				{
					//only will pick one in the list, no idea for the rest if (values has more than one)
					int res = handleLocalServer(pvalue);
					// The first local entry ends processing. Entries after it are not recorded,
					// and zkservers.count is not updated here.
					return res;
				}
				else
				{
					// Pre-increment numbers the keys zkserver.1, zkserver.2, and so on, following
					// the iteration order of the values.
					idx++;
					m_installDataProp.put(REMOTE_ZOOKEEPER_SERVER + "." + idx, pvalue);
				}
			}
		}
		
		// With no remote entries the local settings and zkservers.count stay as they were.
		if ( idx > 0 )
		{
			m_installDataProp.put(ZOOKEEPER_SERVERS_COUNT, String.valueOf(idx));
			// The "localZookeeper." prefix covers both the clientPort and serverPorts keys.
			if (cleanEntries(LOCAL_ZOOKEEPER + "."))
			{
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Common handled for the existing one and a new one 
	 * check if it is changed before doing anything, 
	 * when changed the myid file needs to be re-created for effective
	 * @param value
	 * @return 1 if the local settings changed, otherwise 0
	 * @throws DataManagerException 
	 */
	protected int handleLocalServer(String value) throws DataManagerException
	{
		boolean raiseerror = false;
		//existing local setting, check it is configured in installData.properties
		if (value.equals(LOCAL_CONFIG_SERVER))
		{
			if (isLocalServerConfigured())
			{
				return 0;
			}
			raiseerror = true;
		}
		else
		{
			// An unparseable value throws, while a valid but unchanged value returns 0.
			String[] newsettings = parseConfigServerSetting(value);
			
			if (newsettings==null)
			{
				raiseerror = true;
			}
			else
			{
				if (updateLocalServerSettings(newsettings))
				{
					return 1;
				}
			}
			//when settings are not changed, do nothing
		}
		
		if (raiseerror)
		{
			//raise the exception
			String sMessage = new StringBuffer(CnfgResource.getMessage("Message.localConfigServer.failed.notification"))
			.append("\n")
			.append(CnfgResource.getMessage("Message.loadConfig.failed.resolution")).toString();
			throw new DataManagerException(sMessage);
		}
		return 0;
	}
	
	

	
	private boolean isLocalServerConfigured()
	{
		if ( m_installDataProp == null ) return false;
		
		String localclient = m_installDataProp.getProperty(LOCAL_ZOOKEEPER_CLIENTPORT);
		String localserver = m_installDataProp.getProperty(LOCAL_ZOOKEEPER_SERVERPORTS);
		if ( localclient != null && localclient.length()>0 && localserver!=null && localserver.length()>0 )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * parse the configServer setting
	 * value "localConfigurationServer:2888:3888;2181"
	 * i.e. localConfigurationServer:hostPort:hostPort;clientportNum
	 * @param value
	 * @return {clientportNum, "hostPort:hostPort"}, or null if the value is invalid
	 */
	public String[] parseConfigServerSetting(String value)
	{
		if (value == null || value.length()==0 ) return null;
		String clientport = "";
		String serverport = "";
		
		// Trailing empty strings are dropped by split, so "x;" has one part and is rejected.
		String[] parts = value.split(";");
		
		if (parts.length!=2) return null;
		
		String part1 = parts[0];
		String part2 = parts[1];
		//check is part2 having clientport number
		try {
			// Normalises the client port: "02181" becomes "2181". Signed values such as "-1" are
			// also accepted.
			int i = Integer.parseInt(part2);
			clientport = String.valueOf(i);
		} catch (NumberFormatException n) {
			return null;
		}
	
		//check is part1 having server HostNPort
		String[] hostports = part1.split(":");
		// Exactly three colon-separated fields are required. The first is not checked and the host
		// ports are not checked for being numeric.
		if ( hostports.length != 3)
		{
			return null;
		}
		
		// For "localConfigurationServer:2888:3888;2181" this is "2888:3888", giving
		// {"2181","2888:3888"}.
		serverport = hostports[1] + ":"+ hostports[2];
		
		return new String[]{clientport,serverport};
	}

	
	protected boolean updateLocalServerSettings(String[] newsettings)
	{
		String clientport = newsettings[0];
		String serverport = newsettings[1];
		
		String origClientPort = m_installDataProp.getProperty(LOCAL_ZOOKEEPER_CLIENTPORT);
		String origServerPorts = m_installDataProp.getProperty(LOCAL_ZOOKEEPER_SERVERPORTS);

		if (clientport.length()> 0 && serverport.length()>0
				&& (!clientport.equals(origClientPort) || !serverport.equals(origServerPorts)))
		{
			m_installDataProp.put(LOCAL_ZOOKEEPER_CLIENTPORT, clientport);
			m_installDataProp.put(LOCAL_ZOOKEEPER_SERVERPORTS, serverport);
			// A count of "0" marks the local server setup, as opposed to the remote zkserver.N
			// list.
			m_installDataProp.put(ZOOKEEPER_SERVERS_COUNT, "0");
			return true;
		}
		return false;
	}
	/**
	 * Remove the entry should not be present to the next time dispatcher
	 * is called, unless it is present in the parameter list.
	 * @param namePrefix
	 * false : not found, no removal happen
	 */
	protected boolean cleanEntries(String namePrefix)
	{
		boolean bExist = false;
		Enumeration<Object> e = m_installDataProp.keys();
		while (e.hasMoreElements()) {
			// Every key must be a String, or the cast throws.
			String key = (String)e.nextElement();
			if ( key.startsWith(namePrefix) ) 
			{
				m_installDataProp.remove(key);
				bExist = true;
			}
		}
		return bExist;
	}
	
	private boolean backUpFile(String fileName)
	{	
		boolean success = false;
		try {
			ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
			File orgfile = new File(CCLCFGAPI.resolveEffectivePath(fileName));

			if (orgfile.exists()) {
				  // The timestamp is appended as "_yyyyMMdd_kkmmss". kk runs 1-24, so midnight
				  // shows as hour 24. A second backup within the same second makes the rename
				  // fail.
				  String timeStamp = new SimpleDateFormat("yyyyMMdd_kkmmss").format(new Date());
				  try {
					  File bakfile = new File(orgfile.getCanonicalPath()+"_"+ timeStamp );
					  if(!orgfile.renameTo(bakfile)) {
						  CnfgLog.error("Unable to rename file '" + orgfile.getName()+"' to '"+bakfile.getName()+"'.");
						  success = false;
					  }
					  else
					  {
						  success = true;
					  }
				  }
				  catch (IOException e)
				  {
					  CnfgLog.error("Unable to backup file '" + orgfile.getName()+"'. "+ e.getMessage());
					  success = false;
				  }
			}
		} catch (Exception e) {
			CnfgLog.error("Unable to backup file '" + fileName + "'.");
			success = false;
		}
		return success;
	}
	
	/**
	 * Write the given properties to installData.properties.
	 * @param properties the properties to write
	 * @throws DataManagerException if the file cannot be written
	 */
	public void updateInstallDataFile(Properties properties) throws DataManagerException
	{
		try {
			ICCLConfiguration CCLCFGAPI = CCLConfigurationFactory.getInstance();
			File pFile = new File(CCLCFGAPI.resolveEffectivePath(INSTALLDATA_PROPFILE));
			OutputStream out = new FileOutputStream(pFile);
			// Closing out here relies on storeProperties having flushed its writer.
			storeProperties(properties, out, "Generated");
			out.close();
		} catch (Exception e) {
			CnfgLog.error("Exception when try to save installData.properties file. " + e.toString());
			String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
			.append("\n")
			.append(e.getLocalizedMessage())
			.append("\n")
			.append(CnfgResource.getMessage("Message.loadConfig.failed.resolution")).toString();
			throw new DataManagerException(sMessage);
		}
	}
	
	public void storeProperties(Properties props, OutputStream out, String comments) throws IOException {
		// Keys and values are written without Properties.store escaping, in unsorted hashtable
		// order, except that a value's backslashes are doubled, as Properties.load reads them back.
		// They must avoid line breaks and characters outside ISO-8859-1 to read back unchanged.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));

		if (comments != null) {
			bw.write("#");
			bw.write(comments);
			bw.newLine();
		}
		bw.write("#" + new Date().toString());
		bw.newLine();
		Enumeration<Object> e = props.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String val = (String)props.get(key);
			bw.write(key + "=" + val.replace("\\", "\\\\"));
			bw.newLine();
		}
		// The writer is flushed but not closed, so the caller keeps ownership of out.
		bw.flush();
	}
	public void setInstallDataProp(Properties props)
	{
		m_installDataProp = props;
	}
	
	public Properties getInstallDataProp()
	{
		return m_installDataProp ;
	}
	
	public void setCconfigServerParm(ConfigServersArrayParameter p)
	{
		m_configServerParm = p;
	}

}
