/*
 * Builds a "Jobs" tree from the ipf rows whose COMPONENT_ID is JS, with one IpfNode for each
 * distinct STEP_ID that collects its SEQ values. A new step takes its name from the last
 * @name='...' in its message, and is placed under the node of its SUBREQUEST_ID step, or directly
 * under Jobs when that field is empty. A parent must appear in an earlier row, because only steps
 * already in the map can be found.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Ipf;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IpfSdsNode extends DefaultMutableTreeNode
{
	public IpfSdsNode(Ipf oIpf)
	{
		super( "Jobs" );
		try
		{
			Vector oResultVector = oIpf.select( "SELECT SEQ,STEP_ID,SUBREQUEST_ID,MESSAGE FROM ipf WHERE COMPONENT_ID='JS'" );
			Vector oNodeVector = new Vector();
			HashMap oStepToIndMap = new HashMap();
			int iRowCount = oResultVector.size();
			for(int iRow=1; iRow<iRowCount; iRow++)
			{
				String oStepString = (String)((Vector)oResultVector.get(iRow)).get(1);
				String oSubRequestString = (String)((Vector)oResultVector.get(iRow)).get(2);
				Integer oIndInteger = (Integer)oStepToIndMap.get(oStepString);
				if( oIndInteger == null )
				{
					String oMessageString = (String)((Vector)oResultVector.get(iRow)).get(3);
					// Example: in "...@name='Load'", the start moves past the opening quote and
					// the end stops at the closing quote, so the node is named Load; without a
					// closing quote, the step id is used instead.
					int iStartInd = oMessageString.lastIndexOf( "@name='" );
					int iEndInd = -1;
					if(iStartInd >= 0)
					{
						iStartInd += "@name='".length();
						iEndInd = oMessageString.indexOf( "'", iStartInd );
					}
					IpfNode oNode;
					if(iStartInd >= 0 && iEndInd > iStartInd)
						oNode = new IpfNode( oMessageString.substring( iStartInd, iEndInd ) );
					else
						oNode = new IpfNode( oStepString );
					oNode.addSeq( (String)((Vector)oResultVector.get(iRow)).get(0) );
					oNodeVector.add( oNode );
					oStepToIndMap.put( oStepString, new Integer(oNodeVector.size() -1) );
					
					// A step whose subrequest is itself, or names a step not yet seen, is kept in
					// the map for later rows but is attached to no tree node.
					if(oSubRequestString != null && oSubRequestString.length() != 0)
					{
						if( oSubRequestString.equals( oStepString ) == false )
						{
							Integer oParentIndInteger = (Integer)oStepToIndMap.get(oSubRequestString);
							if( oParentIndInteger != null )
							{
								IpfNode oParentNode = (IpfNode)oNodeVector.get( oParentIndInteger.intValue() );
								oParentNode.add( oNode );
							}
						}
					}
					else
						add( oNode );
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
			oException.printStackTrace();
		}
	}
}
