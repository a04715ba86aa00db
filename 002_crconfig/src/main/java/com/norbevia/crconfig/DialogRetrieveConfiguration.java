package com.norbevia.crconfig;

import com.ibm.bi.configutil.ConfigUtilRESTClient;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

/**
* This class is responsible for the Dialog which shows Retrieve
* configuration of CrConfig tool like  namespaceid , url, username, password etc..
* It belongs to com.norbevia.crconfig package 
*/
public class DialogRetrieveConfiguration extends DialogGetCredential {

	
	private static final long serialVersionUID = 1L;

	/**
	 * private Properties object of the Dialog for holding config information 
	 */
	private Properties 	m_configProps;

	/**
	 * string variable holding namespace id
	 */
	private String 		m_namespaceID;

	/**
	 * string variable holding url information
	 */
	private String 		m_url;

	/**
	 * CnfgField component of this Dialog for holding namespaceID
	 */
	private CnfgField 	m_fieldNamespaceID;

	/**
	 * CnfgField component of this Dialog for holding url information
	 */
	private CnfgField 	m_fieldURL;
	
	/**
	 * An overloaded Constructor:Construct a new DialogRetrieveConfiguration 
	 * @param owner and all other params like title, username, password, namespaceID and url
	 */
	public DialogRetrieveConfiguration(Dialog owner, 
			String dialogTitle, String username, String password,
			String namespaceID, String url) {		

		super(owner, true, dialogTitle);	

		// Null arguments become empty strings, so the text fields built in addAdditionalFields
		// always get non-null text.
		m_namespaceID 	= namespaceID != null ? namespaceID : "";

		m_url 			= url 			!= null ? url 		: "";

		// The namespace ID and URL are assigned before this call, because addAdditionalFields
		// copies them into its fields.
		commonInit(owner, false, false,
				"Label.DialogEditCredential.username",
				"Label.DialogEditCredential.password", //$NON-NLS-1$
				"Label.DialogEditCredential.confirm",  //
				username, password);		

	}	

	/**
	 * DialogRetrieveConfiguration default stub constructor.
	*/
	public DialogRetrieveConfiguration(){
		// In this stub constructor the namespace, URL and config properties stay null.
		super("", "", false);
	}

	/** 
	 * Adds the namespace ID and URL fields with their labels.
	 * @return the next free grid row
	*/
	protected int addAdditionalFields(GridBagConstraints c, int startIdx,Insets labelInsets, Insets fieldInsets,GridBagLayout gridbag ){

		// Each label/field pair takes two rows, with the label on curIdx and the field on curIdx +
		// 1. For example, startIdx 3 puts the namespace pair on rows 3 and 4, the URL pair on rows
		// 5 and 6, and returns 7.
		int curIdx = startIdx;

		// The field is created before its label because the label is built with a reference to it.
		m_fieldNamespaceID = new CnfgField(1, 1, 300,m_namespaceID, false);

		m_fieldNamespaceID.addActionListener(this);

		// Add name label and field
		c.gridx = 1;
		c.gridy = curIdx + 1;
		c.gridwidth = 8;
		c.insets = fieldInsets;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_fieldNamespaceID, c);
		m_panel.add(m_fieldNamespaceID);
		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		String		labelText;

		labelText = CnfgResource.getMessage("Label.DialogRetrieveConfiguration.namespace");
		
		CnfgLabel labelNS = new CnfgLabel(300,labelText, CnfgResource.getLastAccelerator(), 
				CnfgResource.getLastAcceleratorIndex(), m_fieldNamespaceID);
		
		c.gridx = 1;
		c.gridy = curIdx;
		c.gridwidth = 8;
		c.insets = labelInsets;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(labelNS, c);
		m_panel.add(labelNS);

		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		curIdx += 2;

		m_fieldURL = new CnfgField(1, 1, 300,m_url, false);

		m_fieldURL.addActionListener(this);

		// Add name label and field
		c.gridx = 1;
		c.gridy = curIdx + 1;
		c.gridwidth = 8;
		c.insets = fieldInsets;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_fieldURL, c);
		m_panel.add(m_fieldURL);
		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		labelText = CnfgResource.getMessage("Label.DialogRetrieveConfiguration.url");
		
		CnfgLabel labelURL = new CnfgLabel(300,labelText, CnfgResource.getLastAccelerator(), 
				CnfgResource.getLastAcceleratorIndex(), m_fieldURL);
		
		c.gridx = 1;
		c.gridy = curIdx;
		c.gridwidth = 8;
		c.insets = labelInsets;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(labelURL, c);
		m_panel.add(labelURL);

		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		curIdx += 2;
		
		
		return curIdx;


	}

	/**
	 * Performing action on the basis of retrieved username and password. 
	 *@return true if properties are set successfully else returns false.
	 */

	protected boolean performActions(){	
		
		// The entered text is kept even when retrieval fails, so getNamespaceID and getURL return
		// the last input.
		m_namespaceID = new String(m_fieldNamespaceID.getText()); 	

		m_url = new String(m_fieldURL.getText());		

		// Only query the configuration service when a URL was entered
		if ( m_url != null && m_url.length() > 0 ){	

			ConfigUtilRESTClient utilRESTClient = new ConfigUtilRESTClient(m_url,null);

			// An invalid client, or a query that returns null, also ends in the error dialog. In
			// that case m_configProps keeps its earlier value.
			if( utilRESTClient.isRESTClientValid() )
			{

				// m_username and m_password are the credential fields inherited from
				// DialogGetCredential.
				Properties returnProp = utilRESTClient.queryFlipperConfigInfoAsProp(m_username, m_password, m_namespaceID);

				if( returnProp != null){

					m_configProps = returnProp;
					// True is returned only when the service returned a non-null Properties
					// object.
					return true;	

				}
			}

		}
		Object[] messages = {CnfgResource.getMessage("Message.DialogRetrieveConfiguration.errorOnRetrieve.notification"), //$NON-NLS-1$
				CnfgResource.getMessage("Message.DialogRetrieveConfiguration.errorOnRetrieve.resolution")}; //$NON-NLS-1$


	DialogMessage.showDialog(messages,DialogMessage.DEFAULT_CAPTION,DialogMessage.ICON_ERROR, DialogMessage.OPTS_NOARGS, 0);	          

	return false;	         

	}
	
	/**
	 * getter function for retrieving private properties object
	 * @return m_configProps
	 */
	
	public Properties getConfigProps(){

		// This is null until a call to performActions succeeds.
		return m_configProps;

	}

	/**
	 * getter function for retrieving private namespace ID
	 * @return m_namespaceID
	 */
	public String getNamespaceID(){
		return m_namespaceID;
	}

	/**
	 * getter function for retrieving private url
	 * @return m_url
	 */

	public String getURL(){

		return m_url;

	}
}
