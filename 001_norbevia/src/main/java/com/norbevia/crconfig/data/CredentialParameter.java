/*
 * Keeps a credential, a username and password pair, for one configuration parameter. The value is
 * held either as a plain dom4j element in m_currentValue or as an encoded, encrypted string in
 * m_encryptedValue, and each setter clears the other field. setValue accepts either form from a
 * value element. write emits the plain element, encrypts it, or decrypts the stored string, using
 * the encrypting session from DataManager. getPart runs write without encryption into a scratch
 * element to read back one part, and isEqual compares both parts against a new value.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ElementObject;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class CredentialParameter extends Parameter
{
public CredentialParameter(String namespace, String dataType)
{
	super(namespace, dataType);
}

/**
 * write()
 * 
 * Parameters:
 * 	value_elem
 * 		the element to write the value of the parameter to,
 * 		in the format <p n="name"><v> value </></>
 * 
 * Function:
 * 	to fill the value_elem with the credentials as well as the p
 * 		element's attributes.
 * 
 * Throws:
 * 	DataManagerException
 *
 */
	public void write(Element value_elem, boolean bEncrypt, List errors) throws DataManagerException
	{
		// The decrypt branch runs only when there is no plain value but an encrypted one exists.
		// With bEncrypt true, the stored string is left as it is and control falls through to
		// super.write; every other state takes the else branch.
		if((m_currentValue == null) && (null != m_encryptedValue))
		{
			//try to decrypt credential argument
			if (!bEncrypt)
			{
				// The crypto factory is initialized from disk before a session is requested; a
				// null session or an empty encrypted string also falls through to super.write.
				DataManager.getInstance().initializeCAMFactoryFromDisk();
				IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);

				if(null != es)
				{
					if(m_encryptedValue.length() > 0)
					{
						try
						{
							// Decoding comes before decryption, reversing the encrypt-then-encode
							// order used below, and the resulting UTF-8 text must parse as one XML
							// element.
							byte[] decodedBuffer = es.decode(m_encryptedValue);
							
							byte[] decryptedBuffer = es.decryptData(decodedBuffer);

							/* back to string */
							String strXML = new String(decryptedBuffer,"UTF-8");
							
							Document docFragment = DocumentHelper.parseText(strXML);
							Element fragElement = docFragment.getRootElement();

							/* remove from original basket */
							fragElement.detach();

							// The decrypted credential is added and the method returns without
							// calling super.write, so m_encryptedValue stays as it was.
							value_elem.add(fragElement);
							return;
						}
						catch(Throwable e)
						{
							/* Since we cannot decrypt the stored value, report it
							 * and leave the value empty */
							CnfgLog.error(e);
							/*
							 * When there is an exception, set the bad value flag
							 * on this data object
							 */
							m_sBadValue = new String();
							
							// m_sBadValue is set to an empty string as a flag. With an errors
							// list, the message is collected and the method returns; otherwise the
							// same text, prefixed with the save-failure notice, is thrown.
							Object[] args = new Object[2];
							args[0] = getLabel();
							args[1] = getParent().getLabel();
							
							if(errors != null)
							{
								//format
								String sMessage = new StringBuffer(e.getLocalizedMessage())
														.append("\n")
														.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args))
														.toString();
								
								errors.add(sMessage);
								return;
							}
							else
							{
							
								String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
														.append("\n")
														.append(e.getLocalizedMessage())
														.append("\n")
														.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args))
														.toString();
							
								throw new DataManagerException(sMessage);
							}
						}
					}
				}
			}
		}
		else
		{
			// build pseudo credential in case we don't have one
			if(m_currentValue == null)
			{
				// A missing value becomes a credential with an empty username and password, so the
				// copy and encrypt steps always have an element to work on.
				m_currentValue = buildCredentials("", "");
			}

			if(Element.class.isInstance(m_currentValue))
			{
				// A disabled parameter is always written as a plain copy, even when bEncrypt is
				// true.
				if(!bEncrypt || getDisabled())
				{
					value_elem.add(((Element)m_currentValue).createCopy());
					return;
				}
				else
				{
					DataManager.getInstance().initializeCAMFactoryFromDisk();
					IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);

					if(null != es)
					{
						// get buffer
						String cr = ((Element)m_currentValue).asXML();
						try
						{
							// The UTF-8 encoding here matches the UTF-8 decoding in the decrypt
							// branch above.
							byte[] utf8Buffer = cr.getBytes("UTF-8");  
							//actual encryption
							byte[] buffer = es.encryptData(utf8Buffer);
							//base 64 encoding
							m_encryptedValue = es.encode(buffer);
							// Clearing the plain value leaves only m_encryptedValue, and execution
							// then falls through to super.write after the if chain.
							m_currentValue = null;
						}
						catch(Throwable e)
						{
							CnfgLog.error(e);

							Object[] args = new Object[2];
							args[0] = getLabel();
							args[1] = getParent().getLabel();
							
							if(errors != null)
							{
								//format
								String sMessage = new StringBuffer(e.getLocalizedMessage())
														.append("\n")
														.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args))
														.toString();
														
								// m_currentValue is cleared only after a successful encode, so it
								// still holds the element when the plain copy below is written.
								errors.add(sMessage);
										
								//write plain text if cannot encrypt
								value_elem.add(((Element)m_currentValue).createCopy());
								return;
							}
							else
							{
								String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
										.append("\n")
										.append(e.getLocalizedMessage())
										.append("\n")
										.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args))
										.toString();
										
								throw new DataManagerException(sMessage);
							}
						}
					}
					else
					{
						//write plain text if session is not available
						value_elem.add(((Element)m_currentValue).createCopy());
						return;
					}
				}
			}
			else
			{
				/*
				 * The value is not a credential element, set the bad value flag
				 * on this data object
				 */
				Object[] args = new Object[2];
				// Reached when m_currentValue holds some object that is not an Element. The error
				// is either thrown or recorded, and when it is recorded execution still continues
				// to super.write.
				args[0] = getLabel();
				args[1] = getParent().getLabel();
				m_sBadValue = new String();

				if(errors == null)
				{
					String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
											.append("\n")
											.append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args))
											.toString();
					
					throw new DataManagerException(sMessage);
				}
				else
					errors.add(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args));
			}
		}

		super.write(value_elem,bEncrypt,errors);
	}


	/**
	 * getValue()
	 * 
	 * Returns:
	 * 	always null
	 *
	 */
	public Object getValue()
	{
		// The credential is never exposed through getValue; getPart reads one part instead.
		return null;
	}


	/**
	 * setValue()
	 * 
	 * Parameters:
	 * 	value_elem
	 * 		the type of value_elem is <p n="name"><v> value </></>,
	 * 		either holding an encrypted value or a credential element.
	 * 
	 * Function:
	 * 	stores the encrypted value, or a copy of the credentials
	 * 	in m_currentValue
	 * 
	 * Returns:
	 * 	false if no credential element is found
	 *
	 */
	public boolean setValue(Element value_elem)
	{
		clearErrorMsg();

		String sEncrypted = value_elem.attributeValue("encrypted");
		// Only the exact text true marks the value as encrypted, and the element text is then kept
		// without being decrypted.
		if(sEncrypted != null && sEncrypted.compareTo("true") == 0)
		{
			m_encryptedValue = value_elem.getText();
			m_currentValue = null;
		}
		else
		{
			/* set the DataManager config dirty flag if not disabled */
			if(getDisabled() == false)
			{
				// Only a plain value raises the dirty flag, so loading an encrypted value leaves
				// the configuration clean.
				DataManager.getInstance().setConfigDirtyFlag(true, getRestartServicesList());
			}

			Namespace ns = DocumentHelper.createNamespace("", "");
			QName qnCred = DocumentHelper.createQName("credential", ns);
			// A credential without a namespace is copied as it is. Otherwise one in the m_nsCfg
			// namespace is rebuilt without a namespace through buildCredentials, so m_currentValue
			// always uses no namespace.
			Element cred_elem = value_elem.element(qnCred);

			if(cred_elem != null)
			{
				m_currentValue = cred_elem.createCopy();
				m_encryptedValue = null;
			}
			else
			{
				qnCred = DocumentHelper.createQName("credential", DataManager.getInstance().m_nsCfg);
				cred_elem = value_elem.element(qnCred);
				// Returns false, leaving both stored fields untouched, when neither form of
				// credential is present.
				if(cred_elem == null)
					return false;

				QName qnUsername = DocumentHelper.createQName("username", DataManager.getInstance().m_nsCfg);
				String username = cred_elem.element(qnUsername).getText();
				QName qnPassword = DocumentHelper.createQName("password", DataManager.getInstance().m_nsCfg);
				String password = cred_elem.element(qnPassword).getText();

				m_currentValue = buildCredentials(username, password);
				m_encryptedValue = null;
			}
		}

		return true;
	}

	/**
	 * setValue()
	 * 
	 * Parameters:
	 * 	value
	 * 		a ElementObject object that wraps a Element object.
	 * 		any other type is treated as an error.
	 * 
	 * Function:
	 * 	loads the wrapped element, then calls super.setValue(value)
	 * 
	 * Throws:
	 * 	nothing
	 *
	 */
	public boolean setValue(Object value)
	{
		clearErrorMsg();

		// The class must be exactly ElementObject, so a subclass fails. super.setValue runs only
		// if the element form is accepted; any failure sets the bad value flag and returns false.
		if(value.getClass() == ElementObject.class)
		{
			//call setValue of this class
			if(setValue(((ElementObject)value).getElement()))
				//call setValue of super
				return super.setValue(value);
		}

		// set the bad value on setValue()
		m_sBadValue = new String();
		return false;
	}

	public static Element buildCredentials(String username, String password)
	{
		// Builds a credential element without a namespace, holding a username child and then a
		// password child, which is the shape that getPart and the first lookup in setValue expect.
		Namespace nsCred = DocumentHelper.createNamespace("", "");
		QName qnCred = DocumentHelper.createQName("credential", nsCred);
		Element credential_elem = DocumentHelper.createElement(qnCred);

		QName qnUsername = DocumentHelper.createQName("username", nsCred);
		Element username_elem = DocumentHelper.createElement(qnUsername);
		QName qnPassword = DocumentHelper.createQName("password", nsCred);
		Element password_elem = DocumentHelper.createElement(qnPassword);

		username_elem.addText(username);
		credential_elem.add(username_elem);
		password_elem.addText(password);
		credential_elem.add(password_elem);

		return credential_elem;
	}

	public boolean isDefault()
	{
		// Both this method and isEncrypted return true whatever value is held.
		return true;
	}

	public boolean isEncrypted()
	{
		return true;
	}

	public String getPart(boolean getUsername)
	{
		try
		{
			// Writing without encryption makes write decrypt a stored encrypted value first; any
			// collected error yields null instead of a part.
			Element temp_elem = DocumentHelper.createElement("TEMP");
			ArrayList errors = new ArrayList();
			write(temp_elem, false, errors);
			if(errors.size() != 0)
				return null;

			Namespace nsCred = DocumentHelper.createNamespace("", "");
			QName qnCred = DocumentHelper.createQName("credential", nsCred);
			QName qnUsername = DocumentHelper.createQName("username", nsCred);
			QName qnPassword = DocumentHelper.createQName("password", nsCred);

			// Returns null when write produced no credential without a namespace, or when the
			// requested child is missing.
			Element credential_elem = temp_elem.element(qnCred);
			if(credential_elem == null)
				return null;

			if(getUsername)
			{
				Element username_elem = credential_elem.element(qnUsername);
				if(username_elem != null)
					return username_elem.getText();
			}
			else
			{
				Element password_elem = credential_elem.element(qnPassword);
				if(password_elem != null)
					return password_elem.getText();
			}
		}
		catch(DataManagerException e)
		{
			// A thrown DataManagerException is logged and also yields null.
			CnfgLog.error(e.getMessage());
		}

		return null;
	}

	//return the username from new value of the parameter
	private static String getNewUserName(Element newValue)
	{
		// A missing credential or username child yields null, which isEqual treats as unequal.
		Element credentialElement = newValue.element("credential");
		if(credentialElement != null)
		{
			Element userNameElement = credentialElement.element("username");
			if(userNameElement != null)
			{
				return userNameElement.getText();
			}
		}
		return null;
	}
 
	//return the password from new value of the parameter
	private static String getNewPassword(Element newValue)
	{
		Element credentialElement = newValue.element("credential");
		if(credentialElement != null)
		{
			Element passwordElement = credentialElement.element("password");
			if(passwordElement != null)
			{
				return passwordElement.getText();
			}
		}
		return null;
	}

	public boolean isEqual(Object value)
	{
		// Both stored parts are read through getPart, which decrypts when needed. A null part, or
		// a value that is not an ElementObject, gives false; e.g. stored admin with password x
		// against new admin with y also gives false.
		if (ElementObject.class.isInstance(value))
		{
			ElementObject newValue = (ElementObject)value;
			String oldUserName = this.getPart(true);
			String oldPassword = this.getPart(false);
			// Two credentials are equal when both username and password are the same
			if( (oldUserName != null) && (oldPassword != null) )
			{
				String newUserName = getNewUserName(newValue.getElement());
				String newPassword = getNewPassword(newValue.getElement());
				// A null new part never equals a non-null old one, so a new value without a
				// credential always compares unequal.
				if(oldUserName.equals(newUserName) && oldPassword.equals(newPassword))
				{
					return true;
				}
			}
		}
		return false;
	}

}
