/*
 * Line property for an axis; the one-argument constructor fixes the type code to 10, and the other
 * lets a caller choose it.
 */
package com.norbevia.cgs.Properties;

//##########################################################################
public class CGSPropAxisLine extends CGSPropLine {
	public CGSPropAxisLine(int nHandle) {
		super(nHandle, 10);
	}
	public CGSPropAxisLine(int nHandle, int nType) {
		super(nHandle, nType);
	}
}
//##########################################################################
