package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.util.List;

import org.dom4j.Element;

//*******************************************************************************
/**
 *  This class is the data model class for the Embed Fonts parameter.
 */
//*******************************************************************************
public class FontsEmbedParameter extends Parameter
{

	//---------------------------------------------------------------------------
    public FontsEmbedParameter( String namespace, String dataType )
	{
		super( namespace, dataType );
	}

	//---------------------------------------------------------------------------
	/*
	 * @see Parameter.getValue()
	 */
	public Object getValue()
	{
		// Returns a localized button label for display; the stored value is read through
		// getParmValue().
		return CnfgResource.getMessage( "Label.editButton" );
	}

	//---------------------------------------------------------------------------
	/*
	 * @see Parameter.getParmValue()
	 */
	public Object getParmValue()
	{
		return super.getValue();
	}
	
	//---------------------------------------------------------------------------
	/**
     * Sets the String value of the parameter
     * If the setting is successful returns 'true'
     * Otherwise returns 'false'
     */
    public boolean setValue( Object sValue )
    {
        // Non-String values fail the cast with a ClassCastException. A value that fails validation
        // leaves the current value unchanged.
        boolean retValue	=	super.validate( (String)sValue );
        
        if( retValue == false )
        {
            return false;
        }
        
        m_currentValue	=	sValue;
        
        // call super.setValue() so we can store the new value in the data model
        return super.setValue(m_currentValue);
    }

	//---------------------------------------------------------------------------
    /**
     * Sets the element of the parameter
     * If the setting is successful returns 'true'
     * Otherwise returns 'false'
     */
	public boolean setValue( Element value_elem )
	{
		// The previous error message is cleared first, so only the outcome of this load is
		// reported.
		clearErrorMsg();
		// acquire the String value from the element and call the other setValue( string ) method
		return setValue( value_elem.getText() );
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.hasDefault()
	 */
	public boolean hasDefault()
	{
		return false;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.isDefault()
	 */
	public boolean isDefault()
	{
		// Because there is no default, this parameter is never reported as default and
		// setToDefault() leaves it alone.
		return false;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.setToDefault()
	 */
	public void setToDefault()
	{
		// do nothing
	}

	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.write()
	 */
	public void write( Element value_elem, boolean bEncrypt, List errors )
		throws DataManagerException
	{	
		String sValue	=	null;
		
		// The stored value is written, never the display label; a null value becomes empty text.
		Object oValue = getParmValue();
		if( oValue == null )
		{
			sValue	=	""; //$NON-NLS-1$
		}
		else
		{
			sValue = oValue.toString();
		}
		// add the string value as a text node in the value element
		value_elem.addText( sValue );
	}
}
