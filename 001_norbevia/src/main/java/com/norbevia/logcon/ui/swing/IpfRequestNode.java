/*
 * Builds a "Requests" tree node with one IpfNode child for each distinct REQUEST_ID in the ipf
 * table, each child collecting the SEQ values of its rows in order. A map from request to index
 * lets repeated ids reuse their node: rows (1, R1), (2, R1) give one child with 1 and 2.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Ipf;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IpfRequestNode extends DefaultMutableTreeNode
{
	public IpfRequestNode(Ipf oIpf)
	{
		super( "Requests" );
		try
		{
			Vector oResultVector = oIpf.select( "SELECT SEQ,REQUEST_ID FROM ipf" );
			Vector oNodeVector = new Vector();
			HashMap oRequestToIndMap = new HashMap();
			int iRowCount = oResultVector.size();
			// Starts at row 1, so entry 0 of the result never becomes a node.
			for(int iRow=1; iRow<iRowCount; iRow++)
			{
				String oRequestString = (String)((Vector)oResultVector.get(iRow)).get(1);
				Integer oIndInteger = (Integer)oRequestToIndMap.get(oRequestString);
				if( oIndInteger == null )
				{
					IpfNode oNode = new IpfNode( oRequestString );
					add( oNode );
					oNode.addSeq( (String)((Vector)oResultVector.get(iRow)).get(0) );
					oNodeVector.add( oNode );
					oRequestToIndMap.put( oRequestString, new Integer(oNodeVector.size() -1) );
				}
				else
				{
					IpfNode oNode = (IpfNode)oNodeVector.get( oIndInteger.intValue() );
					oNode.addSeq( (String)((Vector)oResultVector.get(iRow)).get(0) );
				}
			}
		}
		catch(Exception oException)
		{
			// A failure keeps the children that were added before it.
			oException.printStackTrace();
		}
	}
}
