/*
 * Builds a "Components" tree node with one IpfNode child for each distinct COMPONENT_ID in the ipf
 * table, and each child collects the SEQ values of its rows. A map from component to index lets
 * repeated ids reuse their node: rows (1, A), (2, B), (3, A) give child A with 1 and 3 and child B
 * with 2.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Ipf;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IpfComponentNode extends DefaultMutableTreeNode
{
	public IpfComponentNode(Ipf oIpf)
	{
		super( "Components" );
		try
		{
			Vector oResultVector = oIpf.select( "SELECT SEQ,COMPONENT_ID FROM ipf" );
			Vector oNodeVector = new Vector();
			HashMap oComponentToIndMap = new HashMap();
			int iRowCount = oResultVector.size();
			// Starts at row 1, so entry 0 of the result never becomes a node.
			for(int iRow=1; iRow<iRowCount; iRow++)
			{
				String oComponentString = (String)((Vector)oResultVector.get(iRow)).get(1);
				Integer oIndInteger = (Integer)oComponentToIndMap.get(oComponentString);
				if( oIndInteger == null )
				{
					IpfNode oNode = new IpfNode( oComponentString );
					add( oNode );
					oNode.addSeq( (String)((Vector)oResultVector.get(iRow)).get(0) );
					oNodeVector.add( oNode );
					oComponentToIndMap.put( oComponentString, new Integer(oNodeVector.size() -1) );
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
