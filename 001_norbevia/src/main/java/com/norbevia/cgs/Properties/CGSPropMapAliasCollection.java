/*
 * Wraps a native alias collection: setAliasCount sizes it, and setAlias writes one entry at an
 * index by unpacking the CGSTypeMapAlias into four strings.
 */
package com.norbevia.cgs.Properties;

import com.norbevia.cgs.FrameWork.CGSProp;
import com.norbevia.cgs.FrameWork.CGSTypeMapAlias;

public class CGSPropMapAliasCollection extends CGSProp
{
	public CGSPropMapAliasCollection(int nHandle)
	{
		super(nHandle, 314);
	}

	public CGSPropMapAliasCollection(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
	
	public void setAliasCount(int nCount)
	{
		setAliasCount(getHandle(), nCount);
	}
	public static native void setAliasCount(int nHandle, int nCount);
	
	/**
	 * Sends locale, featureName, refineName and alias in that order; the index is passed through
	 * unchecked, and mapAlias must not be null because its fields are read directly.
	 */
	public void setAlias(int nIndex, CGSTypeMapAlias mapAlias)
	{
		setAlias(getHandle(), nIndex, mapAlias.locale, mapAlias.featureName, mapAlias.refineName, mapAlias.alias);
	}
	public static native void setAlias(int nHandle, int nIndex, String szLocale, String szFeatureName, String szRefineName, String szAlias);
}
