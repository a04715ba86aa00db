/*
 * Data layer with fixed id 317; its palettes and setters are inherited from CGSPropMapDataLayer.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMapPointLayer extends CGSPropMapDataLayer
{
	public CGSPropMapPointLayer(int nHandle)
	{
		super(nHandle, 317);
	}
	
	public CGSPropMapPointLayer(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
}
