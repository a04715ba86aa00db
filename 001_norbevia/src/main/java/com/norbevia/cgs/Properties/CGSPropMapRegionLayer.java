/*
 * Data layer with fixed id 318; its palettes and setters are inherited from CGSPropMapDataLayer.
 */
package com.norbevia.cgs.Properties;

public class CGSPropMapRegionLayer extends CGSPropMapDataLayer
{
	public CGSPropMapRegionLayer(int nHandle)
	{
		super(nHandle, 318);
	}
	
	public CGSPropMapRegionLayer(int nHandle, int nPropId)
	{
		super(nHandle, nPropId);
	}
}
