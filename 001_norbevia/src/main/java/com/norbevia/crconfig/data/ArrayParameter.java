/*
 * Holds a multi-valued configuration parameter as a sorted set of child Parameter objects and
 * keeps it in step with a dom4j configuration document. load reads metadata, the default and the
 * maxOccurs limit, and keeps a trimmed copy of the element as a template for building each child.
 * setValue(Element) then fills the set from either crn:parameter or crn:item children, and write
 * emits one crn:item per child. write encrypts or decrypts item text through an IEncryptingSession
 * when the parameter is encrypted. load must run before setItemValue or setToDefault, because both
 * build children from that stored template.
 */
package com.norbevia.crconfig.data;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Multi-valued parameter whose current values are child Parameter objects kept in a TreeSet
 * ordered by MyOrderComparator; summary, error and bad-value queries fall back to those children.
 */
public class ArrayParameter extends Parameter implements Cloneable
{
     public ArrayParameter(String namespace, String dataType) {
         super(namespace, dataType);
         // A TreeSet keeps only one of any elements its comparator reports as equal, so children
         // that compare equal under MyOrderComparator are not both stored.
         m_lCurrentValues = new TreeSet(new MyOrderComparator());
     }

    /**
     * Deep copy: the clone gets its own TreeSet and a clone of each child, so adding to or editing
     * the copy's values does not change this instance.
     */
    public Object clone() 
    { 
         ArrayParameter newAP = (ArrayParameter)super.clone();
         // Without a new set, the clone produced by super.clone would share this instance's set.
         newAP.m_lCurrentValues = new TreeSet(new MyOrderComparator());

        Iterator iter = m_lCurrentValues.iterator();
        while (iter.hasNext()) {
            Parameter p = (Parameter)iter.next();
            Parameter newP = (Parameter)p.clone();
            newAP.m_lCurrentValues.add(newP);
        }
        return newAP; 
    }

    public boolean load(Folder parentFolder, Element elem)
    {
        // If the base class rejects the element, nothing here is set up, including the template
        // and the value set.
        boolean bSuccess = super.load(parentFolder, elem);
        if(!bSuccess)
            return false;

        //save metadata without values
        setMetaData(elem);

        // A default is stored only if a throwaway child built from the same element accepts it, so
        // an invalid default leaves m_defaultValue unchanged while load still returns true.
        String sDefaultValue = elem.attributeValue("default", "");

        if(sDefaultValue.length()!=0)
        {
            //validate default value
            Parameter p = createParamElement(m_elemType);            
            // The throwaway child is loaded with no parent folder, so it is only a validator and
            // is never added to the value set.
            boolean bRetValue = p.load(null, elem);
            if(bRetValue)
            {                   
                bRetValue = p.setValue(sDefaultValue);                
                if(bRetValue)
                    m_defaultValue = sDefaultValue;                   
            }

        }
        // Emptying the set first matters when there is neither a sorted value list nor a default,
        // because setToDefault then adds nothing and would otherwise leave earlier values in
        // place.
        m_lCurrentValues=new TreeSet(new MyOrderComparator());
        setToDefault();        

        // If maxOccurs is missing, negative or not a number, m_bCanAddValues is left as it was.
        String sMaxOccurs = elem.attributeValue("maxOccurs", "");
        if(sMaxOccurs.length()!=0)
        {
            // The comparison is case-sensitive, so only the exact text "unbounded" allows
            // unlimited additions.
            if(sMaxOccurs.compareTo("unbounded")==0)
                m_bCanAddValues = true;
            else
            {
                Integer maxOccurs = null;
                boolean bMaxOccursInvalid = false;
                try
                {
                    maxOccurs = new Integer(sMaxOccurs);
                    if (maxOccurs.intValue() < 0)
                    {
                        bMaxOccursInvalid = true;
                    }
                }
                catch(NumberFormatException e)
                {
                    if (CnfgLog.isDebugEnabled())
                    {
                        CnfgLog.debug(e);
                    }
                    bMaxOccursInvalid = true;
                }
                if (!bMaxOccursInvalid)
                {
                    // Adding is allowed only when the limit exceeds the number of available values
                    // (0 if there are none). For example, maxOccurs="3" with two available values
                    // allows additions, while three available values do not.
                    if (maxOccurs.intValue() > ((getValues() == null) ? 0 : getValues().size()))
                    {
                        m_bCanAddValues = true;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds the template used to create each child item: a clone of the element with the
     * parameter-level attributes removed, so children do not inherit name, label, mandatory,
     * occurrence limits, encryption and similar settings. Cloning leaves the caller's document
     * unchanged.
     */
    private void setMetaData(Element elem)
    {
        m_Elem = (Element)elem.clone();
        Attribute tempAtt = m_Elem.attribute("name");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
         tempAtt = m_Elem.attribute("dependency");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("viewList");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("mandatory");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("encrypted");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("units");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("minOccurs");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("maxOccurs");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("msgBase");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("arrayType");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);

        tempAtt = m_Elem.attribute("label");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);

        tempAtt = m_Elem.attribute("description");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        tempAtt = m_Elem.attribute("help");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
        
        tempAtt = m_Elem.attribute("action");
        if(null != tempAtt)
            m_Elem.remove(tempAtt);
    }

    /**
     * Returns the stored template itself, not a copy, so changes made by the caller affect every
     * child built from it later.
     */
    public Element getMetaData()
    {
        return m_Elem;
    }

    /**
     * Adds one child per crn:parameter element. Unlike setItemValue, it does not clear the set
     * first, so existing children stay. An unnamed or uncreatable entry makes the result false,
     * but the remaining entries are still processed.
     */
    public boolean setParameterValue(Element value_elem)
    {
        boolean bNoErrors = true;
        List parameterList = value_elem.elements(qnPARAMETER);
        Iterator parameterListIt = parameterList.iterator();
        while (parameterListIt.hasNext())
        {
            Element parameterElement =(Element)parameterListIt.next();
            if(null != parameterElement) 
            {
                String parameterName = parameterElement.attributeValue("name");
                if (null == parameterName || parameterName.length() <= 0)
                {
                    bNoErrors = false;
                    continue;  // ERROR: name is required.  Continue to next parameter.
                }
                
                // curValueElement may be 'null' when no value is stored for this parameter.
                Element curValueElement = parameterElement.element(qnVALUE);
                String sParamType = "";
                String sPrefix = "";
                if (curValueElement != null) 
                {
                    // The child's type and prefix come from the value's xsi:type. For example,
                    // "xs:string" gives the prefix "xs", and a type with no colon gives an empty
                    // prefix.
                    sParamType = curValueElement.attributeValue("xsi:type", "");
                    sPrefix = "";
                    if (sParamType.length() > 0)
                    {
                        int idx = sParamType.indexOf(":");
                        if (idx >= 0)
                        {
                            sPrefix=sParamType.substring(0, idx);
                        } 
                    }
                }
                Parameter param = createParamElement(sParamType, sPrefix);
                if (null != param) 
                {
                    // The parameter name also becomes the label, because these entries carry no
                    // separate label.
                    param.setName(parameterName);
                    param.setLabel(parameterName);
                    if (curValueElement != null) {
                        param.setValue(curValueElement);
                    }
                    else {
                        // A parameter with no stored value gets an empty value, and the dirty flag
                        // is raised (unless disabled) so the empty entry is written back on the
                        // next save.
                        param.setValue("");
                        if(!getDisabled()){
                            setDirtyFlag(true);
                        }
                    }
                    m_lCurrentValues.add(param);
                }
                else
                {
                    bNoErrors = false;
                }
            }
        }
        
        return bNoErrors;
    }

    /**
     * Replaces all values with one child per crn:item element, each built from m_elemType and the
     * template from load. Returns false if any item is a duplicate, is not permitted, fails
     * validation, or if a mandatory parameter ends up empty.
     */
    public boolean setItemValue(Element value_elem)
    {
        m_lCurrentValues.clear();

        if (isEncrypted())
        {
            String sEncrypted = value_elem.attributeValue("encrypted");
//  if attr not set, or if set to false assume the data was previously not encrypted and 
// dirty flag will need to be set            
            if ((null == sEncrypted || sEncrypted.equals("false")) && !getDisabled())
            {
                DataManager.getInstance().setConfigDirtyFlag(true, getRestartServicesList());
            }
        }        

        List lItemElements = value_elem.elements(qnITEM);
        boolean noError = true;
        for(int i = 0 ; i < lItemElements.size() ; i++ )
        {
            Element e = (Element) lItemElements.get(i);
            Parameter p = createParamElement(m_elemType);
            p.load(null, m_Elem);
            String sOrder = e.attributeValue("order", ""); 
            if(sOrder.length()!=0)
                p.setOrder(new Integer(sOrder));
            else
                p.setOrder(new Integer("-1"));                

            p.setEncrypted(isEncrypted());
            if (!getDisabled())
            {
                String sValue = e.getText();
                // isUnique checks against the items already added in this loop, so a repeated text
                // such as "a","a" keeps the first and drops the second. The rejection also marks
                // the configuration dirty so the reduced list is saved.
                boolean bRet = isUnique(sValue);
                if(!bRet){
                    DataManager.getInstance().setConfigDirtyFlag(true, getRestartServicesList());
                    noError = false;
                    continue;
                }
            }
            // An item that fails validation is still added. Its bad value is recorded so write
            // refuses to save or reports it.
            boolean bRet = p.setValue(e.getText());
            if(!bRet)
            {
                noError = false;
                m_sBadValue = p.getBadValue();
            }            

            m_lCurrentValues.add(p);
        }

        if(isMandatory()){
            if(m_lCurrentValues.size()==0){
                noError = false;
                // An empty, non-null bad value is enough to mark the parameter as bad, even though
                // there is no specific item text to show.
                m_sBadValue = new String();
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.mandatory.values"));
            }
        }

        return noError;
    }

    public boolean setValue(Element value_elem)
    {
        clearErrorMsg();

        // Element parameters take named crn:parameter children; other arrays take plain crn:item
        // children.
        if (isElementParameter())
        {
            return setParameterValue(value_elem);
        }
        else
        {
            return setItemValue(value_elem);
        }
    }

    public boolean canAddValues(){
        return m_bCanAddValues;
    }

    /**
     * m_values is the set of available values, so this reports whether a fixed choice list exists,
     * not whether any values are currently set.
     */
    public boolean hasValues(){
        if(m_values==null||m_values.isEmpty())
            return false;
        return true;
    }
    public boolean isOrdered(){
        // Only the data type "sortedArray", in any letter case, counts as ordered; write emits
        // order attributes only in that case.
        if(getDataType().compareToIgnoreCase("sortedArray")==0)
            return true;
        return false;
    }
    
    public boolean isElementParameter()
    {
        return m_bIsElementParameter;
    }
    
    /**
     * Accepts only an ArrayList of Parameter objects. It stores those exact objects and renumbers
     * their order as 0..n-1 by list position, so the list order replaces any earlier order.
     */
    public boolean setValue(Object value)
    {
        m_sBadValue = null;
        clearErrorMsg();
        
        // whenever set is called, no changes have occured yet.
        setDirtyFlag(false);
        
        if (ArrayList.class.isInstance(value)){
            ArrayList pList = (ArrayList)value;            

            boolean noError = true;
            // An empty list for a mandatory parameter is reported as an error, but the set is
            // still cleared, so the parameter ends up empty.
            if(isMandatory()){
                if(pList.isEmpty()){
                    noError = false;
                    m_sBadValue = CnfgResource.getMessage("Message.errorOnValidation.mandatory");
                    m_lastErrorMsg = new ArrayList();
                    m_lastErrorMsg.add(m_sBadValue);
                }
            }
            m_lCurrentValues.clear();
            for(int i=0;i<pList.size();i++){
                Parameter p = (Parameter)pList.get(i);
                p.setOrder(new Integer(i));
                m_lCurrentValues.add(p);
            }
            // Fire event that DataInput has changed
            if (m_bFireValueChanged)
            {
                CnfgValueChangedEvent vce = new CnfgValueChangedEvent(this);
                DataManager.getInstance().fireValueChanged(vce);
            }
            return noError;
        }
        // Any other value type is rejected with a data-type error and leaves the current values
        // untouched, but the change event is still fired.
        m_sBadValue = CnfgResource.getMessage("Message.errorOnValidation.dataType");
        m_lastErrorMsg = new ArrayList();
        m_lastErrorMsg.add(m_sBadValue);

        // Fire event that DataInput has changed
        if (m_bFireValueChanged)
        {
            CnfgValueChangedEvent vce = new CnfgValueChangedEvent(this);
            DataManager.getInstance().fireValueChanged(vce);
        }
        return false;
    }
    
    public void setDirtyFlag(boolean bIsDirty)
    {
        m_bDirty = bIsDirty;
    }	
    
    /**
     * Ignores its argument and reports equality from the dirty flag alone.
     */
    public boolean isEqual(Object value)
    {
        return !m_bDirty;
    }

    /**
     * Builds a short display summary instead of the full list. It skips children with empty text,
     * shows the first non-empty one, and adds "..." if any child follows. For example, "", "x",
     * "y" gives "x...". A masked string is returned if an encrypted or credential-type child is
     * reached before that point. If nothing non-empty is found, the edit-button label is returned.
     */
    public Object getValue()
    {
        StringBuffer appendedText = new StringBuffer();
        Iterator iter = m_lCurrentValues.iterator();
        while (iter.hasNext())
        {
            Parameter p = (Parameter)iter.next();
            if (p.isEncrypted() || (p.getClass() == CredentialParameter.class) || (p.getClass() == SystemPasswordParameter.class))
            {
                return "***************";
            }
            
            String currentText;
            if(isElementParameter())
                currentText = p.getName();
            else
                currentText = p.getDisplayValue();
            if (currentText != null && currentText.length() != 0)
            {
                appendedText.append(currentText);
                if (iter.hasNext()) 
                {
                    appendedText.append("...");
                }
                break;
            }
        }
        if (appendedText.length() == 0)
        {
            return CnfgResource.getMessage("Label.editButton");
        }
        else
        {
            return appendedText.toString();
        }
    }
    
    /**
     * Returns the live set, not a copy, so callers that change it change this parameter directly.
     */
    public Set getCurrentValues()
    {
        return m_lCurrentValues;
    }
    
	public ArrayList getErrorMsg()
	{
        // Array-level errors take priority; only when there are none is the first child that has
        // errors reported.
        if(m_lastErrorMsg.size()==0)
        {
            Iterator iter = m_lCurrentValues.iterator();
            while (iter.hasNext()) {
                Parameter p = (Parameter)iter.next();
                if(p.getErrorMsg().size()!=0)
                    return p.getErrorMsg();
            } 
        }
		return m_lastErrorMsg;
	}

	public String getBadValue ()
	{
        // The first child's bad value found is cached in m_sBadValue, so later calls return it
        // even after that child is fixed, until setBadValue or a new setValue clears it.
        if(m_sBadValue!=null)
            return m_sBadValue;
        Iterator iter = m_lCurrentValues.iterator();
        while (iter.hasNext()) {
            Parameter p = (Parameter)iter.next();
            if(p.getBadValue()!=null){
                    m_sBadValue = p.getBadValue();
                    return m_sBadValue;
            }
        } 

        return null;
	}
    
    /**
     * Recomputes the cached bad value from the children. The loop does not stop early, so the last
     * bad child wins, and the result is null when no child is bad.
     */
    public void setBadValue(){
        m_sBadValue = null;
        Iterator iter = m_lCurrentValues.iterator();
        while (iter.hasNext()) {
            Parameter p = (Parameter)iter.next();
            if(p.getBadValue()!=null){
                    m_sBadValue = p.getBadValue();
            }
        } 
    }

    public boolean hasDefault(){
        // A default exists if there is a list of available values or a single default string.
        return !(m_values==null && m_defaultValue==null);
    }

    public boolean isDefault(){
        if(hasDefault()){
            // With a sorted value list, the default is the whole list, and the current values must
            // match it item by item in iteration order and have the same length.
            if(m_sortedValues!=null){
                Iterator iter1 = m_sortedValues.iterator();
                Iterator iter2 = m_lCurrentValues.iterator();
                while(iter1.hasNext() && iter2.hasNext()){
                    Parameter p1 = (Parameter)iter1.next();
                    Parameter p2 = (Parameter)iter2.next();
                    if(!p1.isEqual(p2.getValue()))
                        return false;
                }
                if(iter1.hasNext() || iter2.hasNext()) 
                    return false;

                return true;
            }else{
                // Otherwise exactly one current child must hold the default. For example, default
                // "5" with one child "5" matches, while two children never match. A child whose
                // value is null also counts as default.
                if(m_defaultValue!=null && m_lCurrentValues.size() ==1){
                    Iterator iter = m_lCurrentValues.iterator();
                    if(iter.hasNext()){
                        Parameter p = (Parameter)iter.next();
                        Object currentValue = p.getValue();
                        if(currentValue==null)
                            return true;
                        else
                            return currentValue.toString().equals(m_defaultValue.toString());
                    }
                }
            }
        }
        return false;
    }

    private void setToDefault(Element elem){

        // A sorted value list becomes the current values in full; setValue renumbers them 0..n-1.
        // Otherwise, if a default string exists, a single child holding it is used. With neither,
        // the set is left unchanged.
        if(m_sortedValues!=null){
            ArrayList al = new ArrayList(getAvailableValues());
            setValue(al);
        }else if(m_defaultValue!=null){
            Parameter p = createParamElement(m_elemType);
            p.load(null,elem);
            p.setValue((String)m_defaultValue);
            ArrayList al = new ArrayList();
            al.add(p);
            setValue(al);
        }
    }

    public void setToDefault(){
        setToDefault(m_Elem);
    }
	
	/**
	 * Writes the current values under value_elem. When the parameter is bad and errors is null,
	 * the save is aborted with an exception; when an errors list is given, the message is
	 * collected and the values are still written.
	 */
	public void write(Element value_elem, boolean bEncrypt, List errors) throws DataManagerException
	{
		if (isBadValue())
		{
                Object[] args = { getLabel(), getParent().getLabel() };
                
		if (errors == null)
			{
			StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
									.append( "\n" )
									.append( CnfgResource.getMessage( "Message.errorOnSave.badvalue.resolution", args ) );
			throw new DataManagerException(sMessage.toString());
			}
		else
			{
			String sMessage = CnfgResource.getMessage( "Message.errorOnSave.badvalue.resolution", args );
			errors.add(sMessage);
			}
		}
		
        //Set Opaque attribute for component element
        Element parent = value_elem.getParent();
        // The enclosing component element is marked opaque on every write, whatever kind of array
        // this is.
        parent.addAttribute("opaque","true");
		
        if (isElementParameter())
        {
            Iterator iter = m_lCurrentValues.iterator();
            while (iter.hasNext())
            {
                Parameter param = (Parameter)iter.next();
                // Element parameters serialize each child themselves instead of producing crn:item
                // entries.
                param.serialize(value_elem, bEncrypt, errors, true, false);
            }
        }
        else
        {
            String sValue = null;
            boolean bIsEncrypted = false;  // Whether or not this item is encrytped
            IEncryptingSession es = null;
            //Refresh CAMFactory if encrypted
            if (isEncrypted())
            {
                // The crypto factory is reloaded from disk before the session is requested, so the
                // keys on disk are used. The session may be null, and the branches below handle
                // that.
                DataManager.getInstance().initializeCAMFactoryFromDisk();
                es = DataManager.getInstance().getCryptoEncryptingSession(bEncrypt);
            }
            
            Iterator iter = m_lCurrentValues.iterator();
            while (iter.hasNext())
            {            
                Parameter p = (Parameter)iter.next();
                if (p.getEncryptedValue() != null)
                {
                    // Encrypted data
                    if (bEncrypt)
                    {
                        // Use this if we are in encrypt mode
                        sValue = p.getEncryptedValue();
                        bIsEncrypted = true;
                    }
                    else
                    {
                        // Saving unencrypted: decrypt the value if a session is available
                        if (isEncrypted()){
                            if(es != null){
                                try {
                                    // Decryption reverses the encrypt path: decode the text form
                                    // into bytes, decrypt, then read as UTF-8.
                                    byte[] decodedBuffer = es.decode(p.getEncryptedValue());
                                    byte[] utf8Buffer = es.decryptData(decodedBuffer);
                                    sValue = new String(utf8Buffer, "UTF-8");
                                }
                                catch (Throwable e){
                                    CnfgLog.error(e);
                                    // On a decryption failure the item is written empty and the
                                    // parameter is marked bad, so plaintext is not guessed. The
                                    // error either aborts the save or is collected.
                                    m_sBadValue = new String();
                                    sValue = new String();
				    Object[] args = { getLabel(), getParent().getLabel() };
                                    if(errors==null){
                                        StringBuffer sMessage = new StringBuffer(CnfgResource.getMessage("Message.saveConfig.failed.notification"))
                                                                                .append( "\n" )
                                                                                .append( e.getLocalizedMessage() )
                                                                                .append( "\n" )
                                                                                .append( CnfgResource.getMessage( "Message.errorOnSave.badvalue.resolution", args ));
                                        throw new DataManagerException(sMessage.toString());
                                    }
                                    else{
                                        String sMessage = new StringBuffer()
                                                            .append( e.getLocalizedMessage() )
                                                            .append( "\n" )
                                                            .append( CnfgResource.getMessage( "Message.errorOnSave.badvalue.resolution", args )).toString();
                                        errors.add(sMessage);
                                    }
                                }
                            }else{
                                // No encrypting session available, keep the last known encrypted value
                                sValue = p.getEncryptedValue();
                                bIsEncrypted = true;
                            }
                        }
                    }  
                }
                else
                {
                    // Plain text data
                    Object oValue = p.getValue();
                    // A null value is written as empty text.
                    sValue = (oValue == null) ? "" : oValue.toString();
                    if (bEncrypt && !this.getDisabled())
                    {
                        if (isEncrypted() && es != null) 
                        {
                            try
                            {
                                // Encryption uses UTF-8 bytes, then encryptData, then encode into
                                // text. The result is cached on the child so later encrypted saves
                                // reuse it.
                                byte[] utf8Buffer = sValue.getBytes("UTF-8");
                                byte[] buffer = es.encryptData(utf8Buffer);
                                sValue = es.encode(buffer);
                                // Cache the encrypted password
                                p.setEncryptedValue(sValue);
                                bIsEncrypted = true;
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                CnfgLog.error(e);                                
                                if(errors==null)
                                    throw new DataManagerException( e.getLocalizedMessage() );
                                else
                                    errors.add(e.getLocalizedMessage());
                            }
                            catch (CAMCryptoException e)
                            {
                                CnfgLog.error(e);                                
                                if(errors==null)
                                    throw new DataManagerException( e.getLocalizedMessage() );
                                else
                                {
                                    errors.add(e.getLocalizedMessage());
                                    // only put clean text in the text node
                                    sValue = new String();
                                }
                            }
                        }
                    }
                }
                
                // Now use sValue and bIsEncrypted
                Element text_elem = value_elem.addElement("crn:item");
                if (text_elem == null) {
                    throw new DataManagerException(CnfgResource.getMessage("Message.errorOutOfMemory"));
                }
                text_elem.addAttribute("xsi:type", m_elemType);
                Integer order = p.getOrder();
                // Order is written only for sorted arrays; for other arrays setItemValue reads the
                // missing order back as -1.
                if (isOrdered() && null != order) {
                    text_elem.addAttribute("order", order.toString());
                }
                Element text_value = text_elem.addText(sValue);
                if (text_value == null) {
                    throw new DataManagerException(CnfgResource.getMessage("Message.errorOutOfMemory"));
                }                
            }
            
            // If the data is encrypted, then set the attribute on the component
            if (bIsEncrypted)
            {
                value_elem.addAttribute("encrypted", "true");
            }
        }
	}
	
    /**
     * Decides whether sValue may be added. Null is refused. With no available-value list, any
     * value passes and duplicates are not checked. With a list, the value must be in it, or
     * additions must be allowed, and it must not equal any current child's value. For example,
     * with list {a,b}, no additions and current {a}: "a" is refused, "b" is accepted and "c" is
     * refused.
     */
    public boolean isUnique(String sValue){
        if(sValue == null)
            return false;

        boolean bRetVal = true;
        if(m_values!=null)
        {
            bRetVal = m_values.containsKey(sValue);
            if(!bRetVal){
                if(!canAddValues()){
                    bRetVal = false;
                }else{
                    bRetVal = true;
                }
            }
            if(bRetVal){
                Iterator iter = m_lCurrentValues.iterator();
                while(iter.hasNext()){
                    Parameter p = (Parameter)iter.next();
                    String s = (String)p.getValue();
                    if(s!=null && s.compareTo(sValue)==0){
                        bRetVal = false;
                        break;
                    }
                }
            }
        }
        return bRetVal;
    }
	
    /**
     * Template element built by setMetaData and used to load every child item.
     */
    private Element m_Elem;
    /**
     * Current child values. Package-visible, so same-package code can reach the set directly.
     */
    Set m_lCurrentValues = null;
    boolean m_bDirty = false;
    /**
     * Set only by load from maxOccurs; consulted by isUnique for values outside the available
     * list.
     */
    boolean m_bCanAddValues = false;
    /**
     * Namespace for the crn:parameter, crn:value and crn:item elements read when loading values.
     */
    private static final Namespace nsCRN = new Namespace ("crn","http://developer.norbevia.com/schemas/crconfig/1/");
    private static final QName qnPARAMETER = new QName( "parameter", nsCRN );
    private static final QName qnVALUE = new QName( "value", nsCRN );
    private static final QName qnITEM = new QName( "item", nsCRN );
}
