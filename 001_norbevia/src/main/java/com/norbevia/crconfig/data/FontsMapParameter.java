/*
 * Models a parameter that holds no value of its own: reading it gives a localized label, it has no
 * default, resetting leaves it unchanged, and both write and serialize add nothing to the XML, so
 * saving this parameter adds no output.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;

import java.util.List;

import org.dom4j.Element;

//*******************************************************************************
/**
 *  This class is the data model class for the Map Fonts parameter.
 */
//*******************************************************************************
public class FontsMapParameter extends Parameter
{

	//---------------------------------------------------------------------------
    public FontsMapParameter( String namespace, String dataType )
	{
		// Namespace and data type are passed straight to Parameter, with no extra state here.
		super( namespace, dataType );
	}

	//---------------------------------------------------------------------------
	/*
	 * @see Parameter.getValue()
	 */
	public Object getValue()
	{
		// Every call returns the resource message for this key instead of a stored value, so
		// callers of getValue never see parameter data.
		return CnfgResource.getMessage( "Label.editButton" );
	}

	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.hasDefault()
	 */
	public boolean hasDefault()
	{
		// Kept false to match setToDefault, which does nothing, so there is no default to restore.
		return false;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.isDefault()
	 */
	public boolean isDefault()
	{
		// Always false, so this parameter is never reported as being at its default.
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
		// do nothing, no value to write
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @see Parameter.serialize()
	 */
	public void serialize( Element element, boolean bEncrypt, List errors, boolean bIncludeDocs, boolean excludeDisabled ) 
		throws DataManagerException									   
	{
		// no-op
	}
}
