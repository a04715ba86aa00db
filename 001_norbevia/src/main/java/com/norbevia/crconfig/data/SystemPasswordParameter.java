/*
 * Stores a password parameter as cleartext or as an encoded encrypted string, converting between
 * them with the data manager's crypto session. write decides on each call whether to encrypt the
 * cleartext, decrypt the stored value, or pass the element to the string parameter's writer.
 * getPart and isEqual reuse write to get the cleartext back. The data manager's decrypt-passwords
 * flag is shared state: getPart sets it before calling write and clears it afterwards, and write
 * decrypts only while it is set.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.crypto.ISystemProtectionSession;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * all system encrypted passwords are handled here.
 */
public class SystemPasswordParameter extends StringParameter
{
	public SystemPasswordParameter(
		String namespace,
		String dataType)
	{
		super(namespace, dataType);
	}

	/**
	 * After a successful encryption only the encrypted value is kept. On a crypto failure the
	 * message is added to errors when a list is given, and the value falls back to being written
	 * unencrypted; with no list, a DataManagerException is thrown.
	 */
	public void	write(
		Element value_elem,
		boolean bEncrypt,
		List errors) throws DataManagerException
	{
		// With neither value held, an empty cleartext is used so the parameter still writes
		// something.
		if(m_currentValue == null && (m_encryptedValue==null))
			m_currentValue = "";
		if(m_currentValue != null)
		{
			if(bEncrypt)
			{
				if(!getDisabled())
				{
					// The crypto factory is loaded before the session is fetched; a null session
					// leaves the value to be written unencrypted.
					DataManager.getInstance().initializeCAMFactoryFromDisk();
					ISystemProtectionSession sps = DataManager.getInstance().getCryptoSystemSession();
					{
						if(sps != null)
						{
							String cr = m_currentValue.toString();
							try
							{
								// The cleartext is encrypted as UTF-8 bytes, then encoded back to
								// text for storage.
								byte []utf8Buffer = cr.getBytes("UTF-8");
								byte []encryptedBuffer = sps.encryptData( utf8Buffer);
								m_encryptedValue = sps.encode(encryptedBuffer);
								//discard the cleartext password
								m_currentValue = null;
							}
							catch(Throwable ex)
							{
								CnfgLog.error(ex);
								Object[] args = {getLabel(), getParent().getLabel()};
								if(errors == null)
								{
									String sMessage = new StringBuffer(
											CnfgResource.getMessage("Message.saveConfig.failed.notification")).
											append("\n").
											append(ex.getLocalizedMessage()).
											append("\n").
											append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution",args)).toString();
									throw new DataManagerException(sMessage);
								}

								//record all the errors
								String sMessage = new StringBuffer(ex.getLocalizedMessage()).
								append("\n").
								append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args)).toString();

								errors.add(sMessage);
								//refuse to encrypt and simply write out the password in plain text
								bEncrypt = false;
							}
						}
						else
								bEncrypt = false;
					}
				}
			}
		}
		else if(null != m_encryptedValue)
		{
			// Only an encrypted value is held here: if decryption is requested it is decrypted
			// into the element, otherwise bEncrypt is forced to true before the parent writer is
			// called.
			if(!bEncrypt)
			{
        /**
         * if the caller is expressly asking just for the cleartext versions, decrypt the stored value
         */
        if (DataManager.getInstance().getDecryptCryptoPasswords())
        {
          //put the cleartext sDecryptedValue into the value_elem
          try
          {
            DataManager.getInstance().initializeCAMFactoryFromDisk();
            ISystemProtectionSession sps = DataManager.getInstance().getCryptoSystemSession();
            byte [] decodedBuffer = sps.decode(m_encryptedValue);
			byte [] sDecryptedValue = sps.decryptData(decodedBuffer);
            String strXML =  new String( sDecryptedValue, "UTF-8" );
		    //returning here means that we don't end up writing back the decrypted value in the file
			  value_elem.setText(strXML);
			  // Returning here skips the parent writer, so the decrypted text reaches only
			  // value_elem.
			  return;
          }
          catch (Throwable ex)
          {
            CnfgLog.error(ex);
            m_sBadValue = new String();
			Object[] args = {getLabel(), getParent().getLabel()};
			//record all the errors
			if(errors != null)
			{
				String sMessage = new StringBuffer(ex.getLocalizedMessage()).
				append("\n").
				append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args)).toString();

				errors.add(sMessage);
				// With an errors list the failure is only recorded and the element is left
				// untouched.
				return;
			}

			  String sMessage = new StringBuffer(
				  CnfgResource.getMessage("Message.saveConfig.failed.notification")).
				  append("\n").
				  append(ex.getLocalizedMessage()).
				  append("\n").
				  append(CnfgResource.getMessage("Message.errorOnSave.badvalue.resolution", args)).toString();
			  throw new DataManagerException(sMessage);
          }
        }
        else
            bEncrypt = true;
			}
		}
		super.write(value_elem, bEncrypt, errors);
	}

	/**
	 * Always true, whatever value is stored.
	 */
	public boolean	isDefault()
	{
		return true;
	}

	public boolean isEncrypted()
	{
		return true;
	}


	/**
	 * Returns the cleartext password by writing it decrypted into a temporary element,
	 * or null if it cannot be decrypted.
	 */
  public String getPart()
  {
    try
	{

      Element temp_elem = DocumentHelper.createElement("TEMP");
      ArrayList errors = new ArrayList();
      // The flag must be set first because write decrypts only while it is on; it is cleared on
      // every path out, so later writes go back to encrypting.
      DataManager.getInstance().setDecryptCryptoPasswords(true);
      write(temp_elem, false, errors); // getting decrypted value, so no encryption
      DataManager.getInstance().setDecryptCryptoPasswords(false);

      // Any recorded decryption error gives null rather than partial text.
      if (errors.size() != 0)
      {
        return null;
      }

      String sValue = temp_elem.getText();
      if (sValue == null)
        return null;

      return sValue;
    }
    catch (DataManagerException e)
	{
      CnfgLog.error(e.getMessage());
      DataManager.getInstance().setDecryptCryptoPasswords(false);
      return null;
    }
    catch (Throwable e)
	{
      CnfgLog.error(e.getMessage());
      DataManager.getInstance().setDecryptCryptoPasswords(false);
      return null;
    }
  }

  @Override
      public boolean isEqual(Object value)
      {
          Object originalValue = null;
          // For an encrypted value the comparison is made against the decrypted cleartext: true
          // only when value is a String equal to it, false when decryption fails.
          if(m_encryptedValue != null)
          {
            originalValue = getPart();

            if(   (originalValue != null) && (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).isInstance(value)  )
            {
                return value.equals(originalValue.toString()) ? true : false;
            }
            else
            {
                return false;
            }
          }
          else
          {
              return super.isEqual(value);
          }
      }

      static Class stringClass;
      /**
       * Wraps ClassNotFoundException in NoClassDefFoundError so callers need not handle a checked
       * exception.
       */
      static Class classForName(String className){
          try
          {
              return Class.forName(className);
          }
          catch(ClassNotFoundException ex)
          {
              throw new NoClassDefFoundError(ex.getMessage());
          }
      }

}
