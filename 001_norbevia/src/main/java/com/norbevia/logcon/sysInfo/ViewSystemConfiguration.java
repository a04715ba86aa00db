/*
 * Opens a window with two tabs over the same XML text: a tree built by Xml.parseString and a
 * read-only text view. The tree is fully expanded before it is shown. If parsing throws, the tree
 * tab shows the exception message instead, and the text tab is added either way.
 */
package com.norbevia.logcon.sysInfo;

import com.norbevia.logcon.ps.visual.Xml;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Window showing the system configuration XML as a tree and as text.
 */
public class ViewSystemConfiguration extends JFrame
{
    public ViewSystemConfiguration(String oXmlString)
    {
        super("System configuration");
        JTabbedPane oTabbedPane = new JTabbedPane();
        try {
            DefaultMutableTreeNode oTopNode = new Xml().parseString(oXmlString);
            JTree oTree = new JTree(oTopNode);
            // depthFirstEnumeration yields every node, children before their parents, so expanding
            // each node's path leaves every level of the tree open.
            Enumeration oEnumeration = oTopNode.depthFirstEnumeration();
            while (oEnumeration.hasMoreElements()) {
                oTree.expandPath(new TreePath(((DefaultMutableTreeNode) oEnumeration.nextElement()).getPath()));
            }
            oTabbedPane.addTab("Tree", new JScrollPane(oTree));
        } catch (Exception oException) {
            // String.valueOf turns a null message into the text "null" instead of passing null on.
            oTabbedPane.addTab("Tree", new JScrollPane(new JTextArea(String.valueOf(oException.getMessage()))));
        }
        JTextArea oTextArea = new JTextArea(oXmlString);
        oTextArea.setEditable(false);
        oTabbedPane.addTab("XML", new JScrollPane(oTextArea));
        getContentPane().add(oTabbedPane, BorderLayout.CENTER);
        setSize(700, 600);
    }
}
