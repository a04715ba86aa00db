package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.util.HashMap;

import org.dom4j.Element;

public class BooleanParameter extends Parameter {
   
   /**
    * Constructor:
    * 
    * @param String  namespace - namespace to be used
    * @param String  dataType  - data type of the Parameter instance
    */
   public BooleanParameter(String namespace, String dataType) {
      super(namespace, dataType);
      // Maps each Boolean key to its localized label, for display of the two allowed values.
      m_values = new HashMap();
      m_values.put(new Boolean(true), CnfgResource.getMessage("Label.BooleanTrue"));
      m_values.put(new Boolean(false), CnfgResource.getMessage("Label.BooleanFalse"));
   }

   /**
    * Load the Parameter
    * 
    * @param elem
    * @return true if Parameter was loaded OK, false otherwise
    */
   public boolean load(Folder parentFolder, Element elem) {
      boolean bSuccess = super.load(parentFolder, elem);

      if (!bSuccess) {
         return false;
      }

      String sDefaultValue = elem.attributeValue("default", "");
      if (validate(sDefaultValue)) {
         // Only a non-empty default that passed validate() reaches here, so a blank optional
         // default leaves m_defaultValue unchanged.
         if (isMandatory() || sDefaultValue.length() != 0) {
            // "true" in any case or "1" gives TRUE; the only other values validate() lets through
            // ("false", "0") give FALSE.
            if (sDefaultValue.compareToIgnoreCase("true") == 0 || sDefaultValue.compareTo("1") == 0) {
               m_defaultValue = Boolean.TRUE;
            } else {
               m_defaultValue = Boolean.FALSE;
            }
         }
      }
      // A default that fails validation is ignored; loading still succeeds.
      return true;
   }


   /**
    * Set the Parameter value.
    * 
    * @param Object value   - value to set
    * @return true if value was set OK, false otherwise
    */
   public boolean setValue(Object value) {
      // Clears messages from earlier calls so only this call's validation errors remain.
      clearErrorMsg();

      // value must be non-null; the text form is what gets validated and stored.
      String sValue = value.toString();

      if (validate(sValue)) {
         // Do this here so that m_currentValue returns what the user entered.
         if (!isMandatory() && sValue.length() == 0) {
            // If we did new Boolean("")
            // and then returned m_currentValue.toString() then we would get "false"
            // but if blank is acceptable then just set it to blank
            m_currentValue = sValue;
         } else {
            m_currentValue = new Boolean(sValue.compareToIgnoreCase("true") == 0 || sValue.compareTo("1") == 0);
         }

         return super.setValue(m_currentValue);
      }

      // Keeps the rejected text so the entered value can still be reached after a failed set.
      m_sBadValue = sValue;

      return false; // we can't set this value!
   }

   public boolean validate(String sValue) {
      // First, check if string is valid (trimmed at the ends)
      boolean bRetVal = super.validate(sValue);
      if (!bRetVal) {
         return bRetVal;
      }

      // if field is optional and blank,then we're okay
      if (!isMandatory() && sValue.length() == 0) {
         return true;
      }

      // Check to see if the value is in the list of appropriate values
      if (sValue.compareToIgnoreCase("true") != 0 && sValue.compareTo("1") != 0 && 
            sValue.compareToIgnoreCase("false") != 0 && sValue.compareTo("0") != 0) {
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.notInList"));
         return false;
      }
      return true;
   }
}
