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

/**
 * The value is held either as a plain credential element in m_currentValue or as encoded
 * ciphertext in m_encryptedValue. setValue clears the other one.
 */
public class CredentialParameter extends Parameter
{
	public CredentialParameter( String namespace, String dataType )
	{
		super( namespace, dataType );
	}
	

	@Override
    public void write( Element value_elem, boolean bEncrypt, List errors ) throws DataManagerException 
    {
		// Only ciphertext is held. When writing with bEncrypt, nothing is added here and
		// super.write runs. When writing without it, the value is decrypted into plain XML.
		if( null == m_currentValue && null != m_encryptedValue ) 
		{		
			if (!bEncrypt)
			{
				DataManager.getInstance().initializeCAMFactoryFromDisk();

				// get the encrypting session
				IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);

				// decrypt only when there is a session and a non-empty value
				if( null != es && m_encryptedValue.length() > 0) {
	
					// need to decrypt the value to write it back out.
					try {
					    // In this mode nothing at all is written, and super.write is skipped too.
					    if (DataManager.getInstance().doNotNeedDecryptCredentials()) {
					    	return;
					    } else {
							byte[] decodedBuffer;
							// The order is encode-reversal, then decryption, then UTF-8 text, then
							// XML parse.
							decodedBuffer = es.decode(m_encryptedValue);
							// use the encrypt session to decrypt the string
							byte[] sDecryptedValue = es.decryptData(decodedBuffer);
							//go from byte[] to String
							String strXML = new String(sDecryptedValue, "UTF-8");
							    
							Document docFragment = DocumentHelper.parseText(strXML);
							// get the element in XML and add it to the value element.
							Element fragElement = docFragment.getRootElement();
							// dom4j rejects adding an element that still has a parent, so the root
							// is detached first.
							fragElement.detach();					
							value_elem.add(fragElement);
							return;
					    }
					}
					catch( Throwable e ) {
						// if the value can't be decrypted on write, there is 
						// likely a bad value in the config XML file.
						CnfgLog.error( e);
						//need to set this flag back in case of error
						m_sBadValue = new String();
						
						Object args[] = { getLabel(),getParent().getLabel()};
						
						// With an errors list, the message is collected and nothing is written.
						// Without one, the save is aborted by the exception.
						if ( errors != null) {
							String sMessage = new StringBuffer (e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
							errors.add(sMessage);
							return;
						} else {
							String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
							throw new DataManagerException( sMessage);
						}
					}
	     
				}
			}
		}
		else // Process as not encrypted
		{
			if( null ==  m_currentValue ) {
				// A parameter with no value at all is written as a credential with an empty
				// username and password.
				m_currentValue = buildCredentials("", "");
			}
			
			if( Element.class.isInstance (m_currentValue ))
			{
			// Only encrypt when requested and the parameter is enabled
			if( bEncrypt && !this.getDisabled() )
			{
				// determine the location of the encryptor
				DataManager.getInstance().initializeCAMFactoryFromDisk();
	
				// get the encrypting session
				IEncryptingSession es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
	
				// if there isn't one, write the credential XML as is.
				if( null == es) { 
					// With no session, the plain credential is written even though encryption was
					// requested.
					Element parameter_elem = ((Element)m_currentValue).createCopy();
					value_elem.add(parameter_elem );					
					return;
				}
	
				// The credential value is an XML structure; encrypt it on the save.
				String cr =  ((Element)m_currentValue).asXML();

				try 
				{   
				    //change to String to UTF-8 byte[] 
				    byte[] utf8Buffer = cr.getBytes("UTF-8");
					byte[] buffer = es.encryptData( utf8Buffer );
					// On success the plain value is dropped and nothing is added here. super.write
					// below continues with the new ciphertext.
					m_encryptedValue = es.encode( buffer );
					m_currentValue = null;
				}
				catch( Throwable e ) {
				
					CnfgLog.error(e);
					Object args[] = { getLabel(),getParent().getLabel()};
	
					if ( errors != null) {
						String sMessage = new StringBuffer (e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
						errors.add(sMessage);
						// m_currentValue is only cleared after encode succeeds, so the plain
						// element is still here to copy.
						Element parameter_elem = ((Element)m_currentValue).createCopy();
						value_elem.add(parameter_elem );
						return;
					} else {
						String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(e.getLocalizedMessage()).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
						throw new DataManagerException( sMessage);
					}
	
				}
			}  else   { // else just write our value out as it is.
	
					// A copy is added so that value_elem never takes ownership of the stored
					// element.
					Element parameter_elem = ((Element)m_currentValue).createCopy();
					value_elem.add(parameter_elem );
					return;
			}
			} else {
	
				// the value is not a credential element, so it can't be written.
				Object args[] = { getLabel(),getParent().getLabel()};
	
				m_sBadValue = new String();
	
				if ( errors != null) {
					errors.add(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args));
				} else {
					String sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification")).append("\n").append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
					throw new DataManagerException( sMessage);
				}			
			}
		}
		
		super.write( value_elem, bEncrypt, errors );
	}

	/**
	 * Credential values are not exposed; always returns null.
	 * 
	 * @return
	 */
	
	@Override
	public Object getValue ()
	{
		return null;
	}

	/**
	 * Set value of this parameter to value xml element value_elem.
	 * @param value
	 */
	
	@Override
	public boolean setValue (Element value_elem )
	{
		// We should have an Element of type "cfg:credential" containing
		// (in most cases) a username and password.

		clearErrorMsg();
		
		// If the encrypted flag is set, then we should have encoded text.
		String sEncrypted = value_elem.attributeValue( "encrypted");
		// Only the exact lowercase "true" counts as encrypted. This branch does not raise the
		// config dirty flag.
		if( sEncrypted != null && sEncrypted.compareTo("true") == 0) {
			m_encryptedValue =  value_elem.getText();
			m_currentValue = null;
		} else {

   			if( !this.getDisabled() )
                DataManager.getInstance().setConfigDirtyFlag(true,getRestartServicesList());
			
			// Not encrypted. Value contains either the credential element
			// or a cfg:credential element with username and password elements.
			Namespace ns = DocumentHelper.createNamespace("", "");
			QName qnCred = DocumentHelper.createQName( "credential", ns );
			// A credential element with no namespace is stored as given. A cfg-namespaced one is
			// rebuilt in that plain form.
			Element cred_elem = value_elem.element( qnCred );
			if( cred_elem != null ) {   
				m_currentValue = cred_elem.createCopy();
				m_encryptedValue = null;
			} 
			else {
				// If we have a username element, we must have a password element.
				qnCred = DocumentHelper.createQName( "credential", DataManager.getInstance().m_nsCfg );
				cred_elem = value_elem.element( qnCred );
				if( cred_elem == null ) return false;

			   	QName qnUsername = DocumentHelper.createQName( "username", DataManager.getInstance().m_nsCfg );
				// Both cfg:username and cfg:password children must be present, because element()
				// returns null for a missing one.
				String username = cred_elem.element( qnUsername ).getText();

			   	QName qnPassword = DocumentHelper.createQName( "password", DataManager.getInstance().m_nsCfg );
				String password = cred_elem.element( qnPassword ).getText();

				m_currentValue = buildCredentials( username, password );
				m_encryptedValue = null;
			}
		}

		return true;
	}
    /**
     * Set value of this parameter to value xml element value_elem.
     * @param value
     */

    @Override
    public boolean setValue (Object value )
    {
        clearErrorMsg();
        // every precondition pass, we can return true;
        if((value.getClass() == ElementObject.class) && (setValue(((ElementObject)value).getElement()))) {
            return super.setValue ( value );
        }
        m_sBadValue = new String();
        // one of preconditions is failed.
        return false;
    }
	
	/**
	 * Builds the no-namespace shape that setValue(Element) recognises first.
	 */
	static public Element buildCredentials(String username, String password)
	{
	   	
		// Build a credential element.
	   	// <credential>
		// 	<username>...</username>
		//  <password>...</password>
	   	// </credential>
		Namespace nsCred = DocumentHelper.createNamespace("","");
	   	QName qnCred = DocumentHelper.createQName( "credential", nsCred );
	   	Element credential_elem = DocumentHelper.createElement( qnCred );

	   	QName qnUsername = DocumentHelper.createQName( "username", nsCred );
	   	Element username_elem = DocumentHelper.createElement( qnUsername );

	   	QName qnPassword = DocumentHelper.createQName( "password", nsCred );
	   	Element password_elem = DocumentHelper.createElement( qnPassword );
	   			
	   	username_elem.addText( username );
	   	credential_elem.add( username_elem );
	   			
	   	password_elem.addText( password );
	   	credential_elem.add(password_elem);

	   	return credential_elem;		
	}
	
	@Override
	public boolean isDefault()
	{
		return true; 
	}
	
	@Override
	public boolean isEncrypted () { return true; }
	   
	/**
	   * Retrieves the username or password part of the value. Errors are logged
	   * and null is returned.
	   * 
    * @param isGettingUserName true for the username, false for the password
    * @return username/password depending the flag passed in
    */
   public String getPart(boolean isGettingUserName)
   {  
         try
         {
            Element temp = DocumentHelper.createElement("TEMP");
            ArrayList errors = new ArrayList();
            // A write without encryption yields the plain credential, decrypting stored ciphertext
            // if needed. When the stored value is null it also stores an empty credential as a
            // side effect.
            write(temp, false, errors);
            if(0 != errors.size())
            {
               // the value could not be written, so there is nothing to read back
               return null;
            }
            Namespace nsCred = DocumentHelper.createNamespace("","");
            QName qnCred = DocumentHelper.createQName( "credential", nsCred );
            QName qnUsername = DocumentHelper.createQName( "username", nsCred );
            QName qnPassword = DocumentHelper.createQName( "password", nsCred );
            
            Element credential_elem = temp.element(qnCred);

            // Nothing is written when decryption is skipped or no session exists, so null is
            // returned.
            if(null == credential_elem)             
            	return null;
            
            if (isGettingUserName) 
            {
		    	Element username_elem = credential_elem.element(qnUsername);
		    	if(null != username_elem)
		    		return username_elem.getText();
		    	else
		    		return null;
            } 
            else 
            {       
            	Element password_elem = credential_elem.element(qnPassword);
            	if(null != password_elem)
            		return password_elem.getText();
            	else 
            		return null;
            }
         }
         catch (DataManagerException e)
         {
            CnfgLog.error(e.getMessage());
            return null;
         }
       }

   ////////////////////////////////////////////////////////////////////
   // The follow two methods extract the user name and password from an
   // element that contains a credential element:
   //        <credential>
   //           <username>...</username>
   //           <password>...</password>
   //        </credential>
   private static String getNewUserName(Element newValue)
   {
	   Element credentialElement = newValue.element("credential");
	   if (null != credentialElement) {
		   Element userNameElement = credentialElement.element("username");
		   if (null != userNameElement)
			   return userNameElement.getText();
	   }
	   return null;
   }
   
   private static String getNewPassword(Element newValue)
   {
	   Element credentialElement = newValue.element("credential");
	   if (null != credentialElement) {
		   Element passwordElement = credentialElement.element("password");
		   if (null != passwordElement)
			   return passwordElement.getText();
	   }
	   return null;
   }

   @Override
   public boolean isEqual(Object value)
   {
		// if the failed anyone of the required conditions, return false. 
	   if (!ElementObject.class.isInstance(value)) return false;

	   ElementObject newValue = (ElementObject)value;
	   
	   // The current user name and password are read from this parameter's value;
	   // the new ones from the credential element of the given value.
	   String oldUserName = null, oldPassword = null, newUserName = null, newPassword = null;
	   
	   oldUserName = getPart(true);
	   oldPassword = getPart(false);
	   
	   // An unreadable current value never compares equal.
	   if((null == oldUserName) || (null == oldPassword)) return false;
	   
	   newUserName = getNewUserName(newValue.getElement());
	   newPassword = getNewPassword(newValue.getElement());
	   
		// If user name or password differs from the current value, false is returned.
		if (oldUserName.equals(newUserName) && oldPassword.equals(newPassword))
			return true;
		
		return false;
	} // end isEqual()

}
