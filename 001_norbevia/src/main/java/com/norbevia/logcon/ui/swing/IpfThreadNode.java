/*
 * Tree node for one thread that tracks open method calls on a stack. Each method node pushed with
 * tree adding becomes a child of the node on top of the stack, or of the thread node when the
 * stack is empty.
 */
package com.norbevia.logcon.ui.swing;

import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;

public class IpfThreadNode extends DefaultMutableTreeNode
{
	private Stack oMethodStack;
	
	public IpfThreadNode(String oNameString)
	{
		super( oNameString );
		oMethodStack = new Stack();
	}

	public void push(IpfNode oMethodNode)
	{
		push(oMethodNode, true);
	}
	
	public void push(IpfNode oMethodNode, boolean bAddToTree)
	{
		if( bAddToTree == true )
		{
			if( oMethodStack.isEmpty() == true)
				add( oMethodNode );
			else
				((DefaultMutableTreeNode)oMethodStack.peek()).add( oMethodNode );
		}
		oMethodStack.push( oMethodNode );
	}
	
	public IpfNode pop()
	{
		if( oMethodStack.isEmpty() )
			return null;
		IpfNode oMethodNode = (IpfNode)oMethodStack.pop();
		return oMethodNode;
	}
	
	public IpfNode peek()
	{
		if( oMethodStack.isEmpty() )
			return null;
		return (IpfNode)oMethodStack.peek();
	}
	
	/**
	 * Stack.search returns 1 for the top entry and counts down from there, or -1 if absent,
	 * matching by IpfNode.equals on the unique id.
	 */
	public int search(Object oObject)
	{
		return oMethodStack.search( oObject );
	}
}
