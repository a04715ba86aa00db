package com.norbevia.logcon.ui.swing;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that gathers timing totals and the SEQ values of the log rows that belong to it.
 */
public class IpfNode extends DefaultMutableTreeNode
{
	private Vector oSeqVector;
	private int iElapsedTime;
	private float fCpuTime;
	private int iReferenceCount;
	private String oUniqeIdString;
	
	public IpfNode(String oNameString)
	{
		super( oNameString );
		oSeqVector = new Vector();
		iElapsedTime = 0;
		iReferenceCount = 0;
		oUniqeIdString = null;
	}
	
	public void addSeq(String oSeqString)
	{
		oSeqVector.add( oSeqString );
	}

	/**
	 * Returns the live vector, so callers see later additions and can change it.
	 */
	public Vector getSeq()
	{
		return oSeqVector;
	}

	public void setElapsedTime(int iElapsedTime)
	{
		this.iElapsedTime = iElapsedTime;
	}

	public void addElapsedTime(int iElapsedTime)
	{
		this.iElapsedTime += iElapsedTime;
	}

	public int getElapsedTime()
	{
		return iElapsedTime;
	}

	public void setCpuTime(float fCpuTime)
	{
		this.fCpuTime = fCpuTime;
	}
	
	public void addCpuTime(float fCpuTime)
	{
		this.fCpuTime += fCpuTime;
	}
	
	public float getCpuTime()
	{
		return fCpuTime;
	}

	public void incrementReferenceCount()
	{
		iReferenceCount++;
	}

	public int getReferenceCount()
	{
		return iReferenceCount;
	}

	public void setUniqueId(String oUniqeIdString)
	{
		this.oUniqeIdString = oUniqeIdString;
	}

	public String getUniqueId()
	{
		return oUniqeIdString;
	}

	/**
	 * Equality rests on the unique id, and a node always equals itself. A node with a null id equals
	 * no other node, so Stack.search in IpfThreadNode finds such a node only as the same instance.
	 */
	public boolean equals(Object oObject)
	{
		boolean bEquals = oObject == this || ((oObject instanceof IpfNode) && oUniqeIdString != null && oUniqeIdString.equals(((IpfNode)oObject).getUniqueId()));
		return bEquals;
	}
}
