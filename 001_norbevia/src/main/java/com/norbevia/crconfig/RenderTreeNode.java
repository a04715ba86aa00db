package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Description: This class is responsible for the tree node displays.
 */
public class RenderTreeNode extends JLabel implements TreeCellRenderer {
    /**
     * Shared by all renderers. A hovered row uses a fixed light background and black text.
     */
    private static Color m_hoverBG = new Color(204, 204, 227);
    private static Color m_hoverFG = new Color(0, 0, 0);

    private static Color m_selectedBG = new Color(0, 0, 0);
    private static Color m_selectedFG = new Color(255, 255, 255);

    /**
     * Maps a folder's icon name to its loaded icon. The map is shared by every renderer.
     */
    protected static HashMap m_treeNodeIcons = new HashMap();

    /**
     * Constructor for the RenderTreeNode object
     */
    public RenderTreeNode()
    {
        // add the various image types and locations
        if (m_treeNodeIcons.size() == 0) {
            // The map is filled by the first constructor call only, while it is still empty.
            m_treeNodeIcons.put("root", CnfgImageLoader.loadIcon("icon_computer.gif"));
            m_treeNodeIcons.put("root_start", CnfgImageLoader.loadIcon("icon_computer_start.gif"));
            m_treeNodeIcons.put("root_stop", CnfgImageLoader.loadIcon("icon_computer_stop.gif"));
            m_treeNodeIcons.put("root_mixed", CnfgImageLoader.loadIcon("icon_computer_mixed.gif"));

            m_treeNodeIcons.put("group", CnfgImageLoader.loadIcon("icon_group.gif"));
            m_treeNodeIcons.put("component", CnfgImageLoader.loadIcon("icon_component.gif"));

            m_treeNodeIcons.put("resource", CnfgImageLoader.loadIcon("icon_resource.gif"));
            m_treeNodeIcons.put("resource_start", CnfgImageLoader.loadIcon("icon_resource_start.gif"));
            m_treeNodeIcons.put("resource_stop", CnfgImageLoader.loadIcon("icon_resource_stop.gif"));
            m_treeNodeIcons.put("resource_mixed", CnfgImageLoader.loadIcon("icon_resource_mixed.gif"));
        }
    }


    /**
     * Sets label, colors and icon for the folder of the given tree node.
     *
     * @param cTree     JTree
     * @param cValue    Object
     * @param bSelected boolean
     * @param bExpanded boolean
     * @param bLeaf     boolean
     * @param iRow     int
     * @param bHasFocus boolean
     * @return Component
     */
    public Component getTreeCellRendererComponent(JTree cTree, Object cValue, boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow,
                                                  boolean bHasFocus)
    {
        // Every node must be a DefaultMutableTreeNode whose user object is a Folder.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) cValue;
        Folder folder = (Folder) node.getUserObject();

        setText(folder.getLabel());

        // Hover takes precedence over selection. A hovered, selected row is drawn black on white
        // whether or not the tree has focus.
        if (CnfgTree.m_hoverFolder != null && CnfgTree.m_hoverFolder == folder) {
            if (bSelected) {
                setBackground(m_selectedBG);
                setForeground(m_selectedFG);
            } else {
                setBackground(m_hoverBG);
                setForeground(m_hoverFG);
            }
        } else if (bSelected) {
            if (bHasFocus) {
                setBackground(SystemColor.textHighlight);
                setForeground(SystemColor.textHighlightText);
            } else {
                // A selected row in an unfocused tree uses the control colors.
                setBackground(SystemColor.control);
                setForeground(SystemColor.controlText);
            }
        } else {
            if( CnfgUtils.isWindowsPlatform() ){
                setBackground(SystemColor.window);
                setForeground(SystemColor.windowText);
            }else{
                // Other platforms use fixed colors
                setBackground(Color.white);
                setForeground(Color.black);
            }
        }

        // folder.getIcon() must return one of the names loaded in the constructor.
        Icon tIcon = (Icon) m_treeNodeIcons.get(folder.getIcon());

        if (tIcon != null) {
            setIcon(tIcon);
        }

        return this;
    }

    /**
     * Paint method for tree node.
     *
     * @param g Graphics
     */
    public void paint(Graphics g)
    {
        // paint (recolor) background except for the area where the icon is drawn
        Icon   currentI = getIcon();
        // JLabel does not paint its background by default, so it is filled here before the label
        // paints.
        Color  bColor   = getBackground();

        g.setColor(bColor);

        // An icon must have been set before painting. The icon plus 2 pixels is left unfilled.
        // Example: with a 16-pixel icon, filling starts at x = 18.
        int     iOffset     = currentI.getIconWidth() + 2;
        g.fillRect(iOffset, 0, getWidth() - iOffset, getHeight());

        super.paint(g);
    }

}
