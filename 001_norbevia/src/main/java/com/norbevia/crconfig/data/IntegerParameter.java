/*
 * An integer parameter checked against digit-count and value bounds. The constructor takes
 * data-type limits on length and value. load reads the element's own length and bound attributes,
 * replaces each unparseable or out-of-limit one with the matching data-type limit, and drops a
 * default value that fails validation. setValue accepts a String, Integer or BigInteger and stores
 * the number only after validate passes. validate collects a message for every broken bound before
 * deferring to the inherited checks.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

import java.math.BigInteger;

import org.dom4j.Element;

public class IntegerParameter extends Parameter
{
    /**
     * Digit-count limits read from the element; in validate, a total length takes the place of the
     * min and max length.
     */
    protected Byte m_inTotalLen;
    protected Byte m_inMnLen;
    protected Byte m_inMxLen;
    /**
     * Value bounds read from the element; on each side, validate uses the inclusive bound if it is
     * set and otherwise the exclusive one.
     */
    protected BigInteger m_minInclusive;
    protected BigInteger m_maxInclusive;
    protected BigInteger m_minExclusive;
    protected BigInteger m_maxExclusive;
	/**
	 * Data-type limits from the constructor; they are null when not given, which turns off the
	 * clamping in load.
	 */
	private Byte m_dtMnLen;
	private Byte m_dtMxLen;
	private BigInteger m_dtMnVal;
	private BigInteger m_dtMxVal;
    
	public IntegerParameter( String namespace, String dataType, Byte dtMinLen, Byte dtMxLen, BigInteger dtMnVal, BigInteger dtMxVal )
	{
		super( namespace, dataType );

		if ( dtMinLen != null )
			m_dtMnLen = dtMinLen;
		if ( dtMxLen != null )
			m_dtMxLen = dtMxLen;
		if ( dtMnVal != null )
			m_dtMnVal = dtMnVal;
		if ( dtMxVal != null )
			m_dtMxVal = dtMxVal;
	}

    public boolean load(Folder parentFolder, Element elem)
    {
        boolean bSuccess = super.load(parentFolder, elem);

        if( !bSuccess )
            return false;

        try
        {
            String sLength = elem.attributeValue("length");
            if (sLength != null)
            {
                // Byte parsing caps these attributes at 127, so a larger or non-numeric value
                // throws and leaves the total length unchanged. A value outside the data-type
                // range becomes the data-type maximum; for example, "40" with limits 1..20 becomes
                // 20.
                m_inTotalLen = new Byte(sLength);
                if ( (m_dtMnLen != null) &&
                     (m_dtMxLen != null) &&
                     ( (m_inTotalLen.compareTo( m_dtMnLen ) < 0) ||
                       (m_inTotalLen.compareTo( m_dtMxLen ) > 0) ) )
				    m_inTotalLen = m_dtMxLen;
            }
        }
        catch (NumberFormatException e)
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug(e);
        }
        
        try
        {
            String sMinLength = elem.attributeValue("minLength");
            if (sMinLength != null)
            {
                // An out-of-range min length falls back to the data-type minimum, and so does an
                // unparseable one in the catch below.
                m_inMnLen = new Byte(sMinLength);
                if ( (m_dtMnLen != null) &&
                     (m_dtMxLen != null) &&
                     ( (m_inMnLen.compareTo( m_dtMnLen ) < 0) ||
                       (m_inMnLen.compareTo( m_dtMxLen ) > 0) ) )
				    m_inMnLen = m_dtMnLen;
            }
        }
        catch (NumberFormatException e)
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug(e);
            m_inMnLen = m_dtMnLen;
        }
        
        try
        {
            String sMaxLength = elem.attributeValue("maxLength");
            if (sMaxLength != null)
            {
                m_inMxLen = new Byte(sMaxLength);
                if ( (m_dtMnLen != null) &&
                     (m_dtMxLen != null) &&
                     ( (m_inMxLen.compareTo( m_dtMnLen ) < 0) ||
                       (m_inMxLen.compareTo( m_dtMxLen ) > 0) ) )
				    m_inMxLen = m_dtMxLen;
            }
        }
        catch (NumberFormatException e)
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug(e);
            m_inMxLen = m_dtMxLen;
        }

        // if minLength > maxLength, ignore them
        if (m_inMnLen != null && m_inMxLen != null) 
        {
            // Both limits are dropped rather than swapped, so minLength 5 with maxLength 3 leaves
            // no length limit at all.
            if ((m_inMnLen.compareTo(m_inMxLen) > 0) && (m_inMnLen.compareTo(m_inMxLen) != 0))
            {
                m_inMnLen = null;
                m_inMxLen = null;
            }
        }

		// If both minInclusive and minExclusive are present, only the inclusive one is read. With
		// neither, the data-type minimum becomes an inclusive bound.
		String sMinIncl = elem.attributeValue("minInclusive", "");
		String sMinExcl = elem.attributeValue("minExclusive", "");

        if (sMinIncl.length() != 0) 
		{
			try {
				m_minInclusive = new BigInteger(sMinIncl);
			}
			catch (NumberFormatException e)
			{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug(e);

				// This can be null when there is no data-type minimum; the clamp below is then
				// skipped, since it needs both data-type values.
				m_minInclusive = m_dtMnVal;
			}

			if ( (m_dtMnVal != null) &&
                 (m_dtMxVal != null) &&
                 ( (m_minInclusive.compareTo( m_dtMnVal ) < 0) ||
                   (m_minInclusive.compareTo( m_dtMxVal ) > 0) ) )
				m_minInclusive = m_dtMnVal;
		}
		else if ( sMinExcl.length() != 0 )
		{
			try {
				m_minExclusive = new BigInteger(sMinExcl);
			}
			catch (NumberFormatException e)
			{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug(e);

				m_minExclusive = m_dtMnVal;
			}

			// An out-of-range exclusive minimum becomes the data-type minimum, which is then
			// itself excluded.
			if ( (m_dtMnVal != null) &&
                 (m_dtMxVal != null) &&
                 ( (m_minExclusive.compareTo( m_dtMnVal ) < 0) ||
                   (m_minExclusive.compareTo( m_dtMxVal ) > 0) ) )
				m_minExclusive = m_dtMnVal;
		}
		else
		{
			m_minInclusive = m_dtMnVal;
		}

		// The maximum follows the same rules as the minimum, with the data-type maximum as its
		// fallback.
		String sMaxIncl = elem.attributeValue("maxInclusive", "");
		String sMaxExcl = elem.attributeValue("maxExclusive", "");

		if ( sMaxIncl.length() != 0 )
		{
			try {
				m_maxInclusive = new BigInteger(sMaxIncl);
			}
			catch (NumberFormatException e)
			{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug(e);

				m_maxInclusive = m_dtMxVal;
			}

			if ( (m_dtMnVal != null) &&
                 (m_dtMxVal != null) &&
                 ( (m_maxInclusive.compareTo( m_dtMnVal ) < 0) ||
                   (m_maxInclusive.compareTo( m_dtMxVal ) > 0) ) )
				m_maxInclusive = m_dtMxVal;
		}
		else if ( sMaxExcl.length() != 0 )
		{
			try {
				m_maxExclusive = new BigInteger(sMaxExcl);
			}
			catch (NumberFormatException e)
			{
				if (CnfgLog.isDebugEnabled())
					CnfgLog.debug(e);

				m_maxExclusive = m_dtMxVal;
			}

			if ( (m_dtMnVal != null) &&
                 (m_dtMxVal != null) &&
                 ( (m_maxExclusive.compareTo( m_dtMnVal ) < 0) ||
                   (m_maxExclusive.compareTo( m_dtMxVal ) > 0) ) )
				m_maxExclusive = m_dtMxVal;
		}
		else
		{
			m_maxInclusive = m_dtMxVal;
		}

        // default value is an integer. 
        try
        {
            String sDefaultValue = elem.attributeValue("default", "");
            if (sDefaultValue.length() != 0)
            {
                // An unparseable default leaves the field unchanged. A parseable one is validated,
                // which can add error messages during load.
                m_defaultValue = new BigInteger(sDefaultValue);
                // If the default value does not pass validation, no default value.
                if ( !(validate( m_defaultValue.toString() )) )
                    m_defaultValue = null;
            }
        }
        catch (NumberFormatException e)
        {
            if (CnfgLog.isDebugEnabled())
                CnfgLog.debug(e);
        }

        // Returns true whenever the inherited load succeeds; bad attributes are replaced, not
        // reported.
        return true;
    }

    /**
     * Requires a non-null value. Types are matched by exact class, so a Long or a BigInteger
     * subclass is rejected as the wrong type. Strings are trimmed, so " 42 " is read as 42.
     */
    public boolean setValue(Object value)
    {
		BigInteger integer = null;

        clearErrorMsg();
        if ( ( value.getClass() == String.class ) ||
             ( value.getClass() == Integer.class ) )
        {
			String sValue = value.toString().trim();
            try
            {
                integer = new BigInteger( sValue );
            }
            catch( NumberFormatException e )
            {
				if (CnfgLog.isDebugEnabled())
	                CnfgLog.debug("IntegerParameter::setValue - input value is : '" + sValue + "'.  Exception : " + e);
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.dataType"));
                m_sBadValue = sValue;
                return false;
            }
        }
        else if ( value.getClass() == BigInteger.class )
        {
            integer = (java.math.BigInteger)value;
        }
        else
        {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.dataType"));
            m_sBadValue = value.toString();
            return false;
        }

        // Validation runs on the canonical text, so "007" is checked as "7". The field gets the
        // BigInteger, while the inherited setValue receives the caller's original object.
        if ( validate(integer.toString()) )
        {
            m_currentValue = integer;
            return super.setValue(value);
        }
        else 
        {
            m_sBadValue = value.toString();
            return false;
		}
    }

    public boolean validate( String value )
    {
        boolean bRetVal = true;

        // Throws NumberFormatException for text that is not an integer, so callers must pass
        // numeric text.
        BigInteger biValue = new BigInteger( value );
        int nIValue = 0;
        
        // total length or min&max length
        if (m_inTotalLen != null)
        {
            // Length is taken from BigInteger.toString, which counts a minus sign and drops
            // leading zeros: -42 has length 3, and 007 has length 1.
            if (biValue.toString().length() != m_inTotalLen.intValue()) 
            {
				Object[] args = { m_inTotalLen };
				addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.totalLength", args));
                bRetVal = false;
            }
        }
        else 
        {
			if ( m_inMnLen != null )
			{
	            if (biValue.toString().length() < m_inMnLen.intValue())
				{
					Object[] args = { m_inMnLen };
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minLength", args));
                	bRetVal = false;
	            }
			}
			if ( m_inMxLen != null )
			{
	            if (biValue.toString().length() > m_inMxLen.intValue())
				{
					Object[] args = { m_inMxLen };
					addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxLength", args));
                	bRetVal = false;
	            }
			}
        }

        // min & max values
        if (m_minInclusive != null)
        {
            nIValue = biValue.compareTo( m_minInclusive );
            if (nIValue < 0)
            {
                Object[] args = { m_minInclusive };
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minIncl", args));
                bRetVal = false;
            }
        }
        else if (m_minExclusive != null)
        {
            nIValue = biValue.compareTo( m_minExclusive );
            // An exclusive bound rejects equality too; with minExclusive 0, the value 0 fails
            // while 1 passes.
            if ( (nIValue < 0) || (nIValue == 0) )
            {
                Object[] args = { m_minExclusive };
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.minExcl", args));
                bRetVal = false;
            }
        }

        if (m_maxInclusive != null)
        {
            nIValue = biValue.compareTo( m_maxInclusive );
            if (nIValue > 0)
            {
                Object[] args = { m_maxInclusive };
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxIncl", args));
                bRetVal = false;
            }
        }
        else if (m_maxExclusive != null)
        {
            nIValue = biValue.compareTo( m_maxExclusive );
            if ( (nIValue > 0) || (nIValue == 0) )
            {
                Object[] args = { m_maxExclusive };
                addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.maxExcl", args));
                bRetVal = false;
            }
        }

        // Every length and bound check runs even after one fails, so several messages can build
        // up; the inherited checks run only when all of them pass.
        if (bRetVal) 
            bRetVal = super.validate(value);

        return bRetVal;
    }
    
    /**
     * After a single load, at most one of the inclusive and exclusive values on each side is
     * non-null.
     */
    public BigInteger getMinIncl()
    {
        return m_minInclusive;
    }
    public BigInteger getMinExcl()
    {
        return m_minExclusive;
    }
    public BigInteger getMaxIncl()
    {
        return m_maxInclusive;
    }
    public BigInteger getMaxExcl()
    {
        return m_maxExclusive;
    }
}
