package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

import java.math.BigDecimal;

import org.dom4j.Element;

/**
 * Holds a BigDecimal value. Its limits come from the datatype values passed to the constructor,
 * narrowed by the attributes of the parameter definition read in load().
 */
public class DecimalParameter extends Parameter {

	protected Byte          	m_inTotalLen;	// value specific length attribute
	protected Byte          	m_inMnLen;		// value specific minLength
	protected Byte          	m_inMxLen;		// value specific maxLength
	
	protected BigDecimal      	m_minInclusive;	// minInclusive value
	protected BigDecimal      	m_maxInclusive;	// maxInclusive value
	protected BigDecimal      	m_minExclusive;	// minExclusive value
	protected BigDecimal      	m_maxExclusive;	// maxExclusive value

	private Byte				m_dtMnLen;		// datatype specific minLength
	private Byte          	   	m_dtMxLen;		// datatype specific maxLength

	private BigDecimal      	m_dtMnVal;		// datatype specific minInclusive
	private BigDecimal      	m_dtMxVal;		// datatype specific maxInclusive
	
	//HELPER VARIABLES
	//=====================================================================
	static Class stringClass;
	static Class integerClass;
	static Class bigIntegerClass;
	static Class bigDecimalClass;


	/**
	 * A null datatype limit leaves its field null. The range checks in load() only run when both
	 * the minimum and the maximum of a pair are set.
	 */
	public DecimalParameter( String namespace, String dataType, Byte dtMinLen, Byte dtMxLen, BigDecimal dtMnVal, BigDecimal dtMxVal )
	{
		super(namespace, dataType);
		if ( dtMinLen != null ){
			m_dtMnLen = dtMinLen;
		}
		if ( dtMxLen != null ){
			m_dtMxLen = dtMxLen;
		}
		if ( dtMnVal != null ){
			m_dtMnVal = dtMnVal;
		}
		if ( dtMxVal != null ){
			m_dtMxVal = dtMxVal;
		}
	}

	public boolean load(Folder parentFolder, Element elem)
	{
		boolean bSuccess = super.load(parentFolder, elem);

		if ( !bSuccess ){
			return false;
		}
		
		//Set _total length_ of decimal parameter
		//from parameter definition
		//-----------------------------
		try {
			String sLength = elem.attributeValue("length");
			// A missing attribute gives null, and new Byte(null) throws NumberFormatException, so
			// no total length is set. Text outside -128..127, such as "200", also throws.
			m_inTotalLen = new Byte(sLength);
			if ( m_dtMnLen != null && m_dtMxLen != null ){
				// A length outside the datatype range is replaced by the datatype maximum. With a
				// range of 1..20, a length of 30 becomes 20.
				if (m_inTotalLen.compareTo(m_dtMnLen) < 0 || m_inTotalLen.compareTo(m_dtMxLen) > 0){
					//the input value is out of range, so just assign max value
					m_inTotalLen = m_dtMxLen; 	
				}
			}
		}catch ( NumberFormatException e ){
			if (CnfgLog.isDebugEnabled()){
				CnfgLog.debug(e);
			}
		}

		//Set _min length_ of decimal parameter
		//from parameter definition
		//-----------------------------
		try {
			String sMinLength = elem.attributeValue("minLength");
			m_inMnLen = new Byte(sMinLength);
			if ( m_dtMnLen != null && m_dtMxLen != null ){
				if (m_inMnLen.compareTo(m_dtMnLen) < 0 || m_inMnLen.compareTo(m_dtMxLen) > 0){
					//the input value is out of range, so just assign min value
					m_inMnLen = m_dtMnLen; 	
				}
			}
		}catch ( NumberFormatException e ){
			if (CnfgLog.isDebugEnabled()){
				CnfgLog.debug(e);
			}
			// A missing or unparsable minLength falls back to the datatype minLength, which may
			// itself be null.
			m_inMnLen = m_dtMnLen;
		}
		
		//Set _max length_ of decimal parameter
		//from parameter definition
		//-----------------------------
		try {
			String sMaxLength = elem.attributeValue("maxLength");
			m_inMxLen = new Byte(sMaxLength);
			if ( m_dtMnLen != null && m_dtMxLen != null ){
				if (m_inMxLen.compareTo(m_dtMnLen) < 0 || m_inMxLen.compareTo(m_dtMxLen) > 0){
					//the input value is out of range, so just assign max value
					m_inMxLen = m_dtMxLen; 	
				}
			}
		}catch ( NumberFormatException e ){
			if (CnfgLog.isDebugEnabled()){
				CnfgLog.debug(e);
			}
			m_inMxLen = m_dtMxLen;
		}
		
		//If both m_inMnLen and m_inMxLen are not null
		//and also m_inMnLen is greater than m_inMxLen
		//do not accept any of them
		//----------
		if ( (m_inMnLen != null && m_inMxLen != null) &&
			 ((m_inMnLen.compareTo(m_inMxLen) > 0) && (m_inMnLen.compareTo(m_inMxLen) != 0)) ) {
			m_inMnLen = null; 
			m_inMxLen = null;
		}
		//-----------------------------

		// -----------------------------
		// This section deals with the minInclusive/minExclusive relationship
		// The rules being:
		//	* If minInclusive is not used we will look for minExclusive
		//	* If both minInclusive & minExclusive are defined, use minInclusive
		// -----------------------------
		String sMinIncl = elem.attributeValue("minInclusive", "");
		// The "" default makes an absent attribute an empty string rather than null, so the
		// length() checks below cannot fail on null.
		String sMinExcl = elem.attributeValue("minExclusive", "");

		// minExclusive is never parsed when minInclusive is present. After load() at most one of
		// the two is set.
		if (sMinIncl.length() != 0 ){
			try {
				m_minInclusive = new BigDecimal(sMinIncl);
			}catch ( NumberFormatException e ){
				if (CnfgLog.isDebugEnabled()){
					CnfgLog.debug(e);
				}
				//error on creating BigDecimal from minInclusive in parameter definition
				//must accept data type value
				m_minInclusive = m_dtMnVal;
			}
			if ( m_dtMnVal != null && m_dtMxVal != null ){ 
				// An out-of-range or unparsable value falls back to the datatype minimum. When
				// both datatype limits are set, that fallback is never null here.
				if ( m_minInclusive.compareTo(m_dtMnVal) < 0 || m_minInclusive.compareTo(m_dtMxVal) > 0 ){
					
					//minInclusive is out of range
					//accept the datatype minimum value
                    m_minInclusive = m_dtMnVal; 
				}
			}
		}else{
			if (sMinExcl.length() != 0) {
				try {
					m_minExclusive = new BigDecimal(sMinExcl);
				}catch ( NumberFormatException e ){
					if (CnfgLog.isDebugEnabled()){
						CnfgLog.debug(e);
					}
					//error on creating BigDecimal from minExclusive in parameter definition
					//must accept data type value
					m_minExclusive = m_dtMnVal;
				}
				if ( m_dtMnVal != null && m_dtMxVal != null ){
					if ( m_minExclusive.compareTo(m_dtMnVal) < 0 || m_minExclusive.compareTo(m_dtMxVal) > 0 ){ 
						//minExclusive is out of range
						//accept the datatype minimum value
                        m_minExclusive = m_dtMnVal; 
					}
				}
			}else{
				//neither minInclusive nor minExclusive are specified at parameter definition
				//so accept the datatype value
				m_minInclusive = m_dtMnVal;
			}
		}
		//-----------------------------

		//-----------------------------
		// This section deals with the maxInclusive/maxExclusive relationship
		// The rules being:
		//	* If maxInclusive is not used we will look for maxExclusive
		//	* If both maxInclusive & maxExclusive are defined, we use maxInclusive
		//-----------------------------
		String sMaxIncl = elem.attributeValue("maxInclusive", "");
		String sMaxExcl = elem.attributeValue("maxExclusive", "");
		
		if (sMaxIncl.length() != 0 ){
			try {
				m_maxInclusive = new BigDecimal(sMaxIncl);
			}catch ( NumberFormatException e ){
				if (CnfgLog.isDebugEnabled()){
					CnfgLog.debug(e);
				}
				//error on creating BigDecimal from maxInclusive in parameter definition
				//must accept data type value
				m_maxInclusive = m_dtMxVal;
			}
			//Check if the new value of maxInclusive is out of range.
			if ( m_dtMnVal != null && m_dtMxVal != null ){
				if ( m_maxInclusive.compareTo(m_dtMnVal) < 0 || m_maxInclusive.compareTo(m_dtMxVal) > 0 ){ 
					//maxInclusive is out of range
					//accept the datatype maximum value
                    m_maxInclusive = m_dtMxVal; 
				}
			}
		}else{
			if ( sMaxExcl.length() != 0 ){
				try {
					m_maxExclusive = new BigDecimal(sMaxExcl);
				}catch ( NumberFormatException e ){
					if (CnfgLog.isDebugEnabled()){
						CnfgLog.debug(e);
					}
					//error on creating BigDecimal from maxExclusive in parameter definition
					//must accept data type value
					m_maxExclusive = m_dtMxVal;
				}
				//Check if the new value of maxExclusive is out of range.
				if ( m_dtMnVal != null && m_dtMxVal != null ){
					if ( m_maxExclusive.compareTo(m_dtMnVal) < 0 || m_maxExclusive.compareTo(m_dtMxVal) > 0 ){ 
						//maxExclusive is out of range
						//accept the datatype maximum value
                        m_maxExclusive = m_dtMxVal; 
					}
				}
			}else{
				//neither maxInclusive nor maxExclusive are specified at parameter definition
				//so accept the datatype value
				m_maxInclusive = m_dtMxVal;
			}
		}
		//-----------------------------

		try {
			// The default is validated only after all bounds above are set, so this block must
			// stay last. An invalid default is dropped and load() still succeeds.
			String sDefaultValue = elem.attributeValue("default", "");
			
			if ( sDefaultValue.length() !=0 ){
				m_defaultValue = new BigDecimal(sDefaultValue);
				if ( !validate(m_defaultValue.toString()) ){
					m_defaultValue = null;
				}
			}
		}
		catch ( NumberFormatException e ) {
			if (CnfgLog.isDebugEnabled()){
				CnfgLog.debug(e);
			}
		}		
		// Malformed attributes never fail the load. Only a failure in super.load() returns false.
		return true;
	}
	
	/**
	 * String, Integer and BigInteger are parsed from their trimmed text, and a BigDecimal is used
	 * as is. The class is matched exactly, so subclasses fall into the rejection branch.
	 */
	public boolean setValue(Object value)
	{
	     BigDecimal newValue;
	     clearErrorMsg();

	    // If the value is a String, an Integer or a BigInteger
	    if ( //May come in as an Integer
	    	 (value.getClass() == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) ||
	         (value.getClass() == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) ||
  	         (value.getClass() == (bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass))
  	       ){
	    	// Get the string value & handle exceptions (ex . (value.trim() == " "))
			String sValue = value.toString().trim();
			try {
				newValue = new BigDecimal(sValue);
			}
			catch ( NumberFormatException e ) {
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug("DecimalParameter::setValue - input value is : '"+sValue+"'.  Exception : "+e);
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.dataType"));
				m_sBadValue = sValue;
				return false;
			}
		}else if (value.getClass() == (bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass)){
			//Do not convert value.toString to BigDecimal. 
			newValue = (BigDecimal)value;
		}else{
			addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.dataType"));
			m_sBadValue = value.toString();
			return false;
		}
			
		// m_currentValue is set before super.setValue(), which receives the original object rather
		// than the BigDecimal.
		if (validate(newValue.toString()==null?null:newValue.toString())){
			//m_currvalue must be BigDecimal
			m_currentValue = newValue;
			return super.setValue(value);
		}

	     // Keeps the raw input so the rejected text can be reported.
	     m_sBadValue = value.toString();
	     return false;
	}

	/**
	 * Input that does not parse as a BigDecimal throws NumberFormatException to the caller. Every
	 * failed check adds its own message. super.validate() runs only when all checks here pass.
	 */
	public boolean validate(String value)
	{
		boolean bRetVal = true;

		BigDecimal bdValue = new BigDecimal(value);
		if ( m_inTotalLen != null ){
			//corresponds to decimal parameter having length and not minLength and maxLength
			if (bdValue.toString().length() != m_inTotalLen.intValue() ){
				Object [] args = {m_inTotalLen};
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.totalLength", args));
				bRetVal = false;				
			}
		}else{ //corresponds to decimal parameter having minLength and maxLength
			if ( m_inMnLen != null ){
				if (bdValue.toString().length() < m_inMnLen.intValue() ){
					Object [] args = {m_inMnLen};
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minLength", args));
					bRetVal = false;
				}				
			}
			if ( m_inMxLen != null ){
				if (bdValue.toString().length() > m_inMxLen.intValue() ){
					Object [] args = {m_inMxLen};
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxLength", args));
					bRetVal = false;
				}				
			}
		}

		if ( m_minInclusive != null ) {
			if (bdValue.compareTo(m_minInclusive) < 0) {
				Object [] args = {m_minInclusive};
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minIncl", args));
				bRetVal = false;
			}
		}
		else{
			if ( m_minExclusive != null ) {//greater than
				// A value equal to the exclusive bound is rejected.
				if (bdValue.compareTo(m_minExclusive) < 0 || bdValue.compareTo(m_minExclusive) == 0){
					Object [] args = {m_minExclusive};
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minExcl", args));
					bRetVal = false;
				}
			}
		}

		if ( m_maxInclusive != null ) {
			if (bdValue.compareTo(m_maxInclusive) > 0) {
				Object [] args = {m_maxInclusive};
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxIncl", args));
				bRetVal = false;
			}
		}
		else{
			if ( m_maxExclusive != null ) {
				if (bdValue.compareTo(m_maxExclusive) > 0 || bdValue.compareTo(m_maxExclusive) == 0){
					Object [] args = {m_maxExclusive};
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxExcl", args));
					bRetVal = false;
				}
			}
		}

		if ( bRetVal ) {
			bRetVal = super.validate(value);
		}

		return bRetVal;
	}
	
	//Because minInclusive & minExclusive, maxInclusive & maxExclusive are mutually exclusive
	//The return value is either a BigDecimal or null
	public BigDecimal getMinIncl(){
		return m_minInclusive;
	}

	public BigDecimal getMinExcl(){
		return m_minExclusive;
	}
	
	public BigDecimal getMaxIncl(){
		return m_maxInclusive;
	}
	
	public BigDecimal getMaxExcl(){
		return m_maxExclusive;
	}
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError. Callers cache the result in static
	 * fields on first use.
	 */
	static Class loadClass(String className) {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new java.lang.NoClassDefFoundError(e.getMessage());
	        }
	 }
}
