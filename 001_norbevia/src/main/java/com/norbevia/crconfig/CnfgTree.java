package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgDataEvent;
import com.norbevia.crconfig.data.CnfgDataListener;
import com.norbevia.crconfig.data.CnfgNodeDeletedEvent;
import com.norbevia.crconfig.data.CnfgNodeDeletedListener;
import com.norbevia.crconfig.data.CnfgNodeInsertedEvent;
import com.norbevia.crconfig.data.CnfgNodeInsertedListener;
import com.norbevia.crconfig.data.CnfgNodeRenamedEvent;
import com.norbevia.crconfig.data.CnfgNodeRenamedListener;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;

import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Define class cnfgTree
 *
 */
public class CnfgTree extends JTree implements CnfgDataListener,
        CnfgNodeInsertedListener, CnfgNodeDeletedListener,
        CnfgNodeRenamedListener, TreeSelectionListener, TreeWillExpandListener {

    /**
     * Parent frame; must be assigned before setCnfgTreeHeight() runs, because the row height is
     * measured with the frame's graphics.
     */
    private CRConfigFrame m_frame; // parent frame
	private Folder m_rootFolder;
    private DefaultTreeModel m_treeModel;
    private DefaultMutableTreeNode m_treeRoot;
    protected static Folder m_hoverFolder;

    /**
     * Members used by the jtree renderer class to modify the appearance of the cnfgTree
     */
    protected TreePath m_selectedTreePath;
    protected DefaultMutableTreeNode m_selectedNode;


    /**
     * If depth < 0 then expand all node, otherwise expand a few levels
     * @param depth
     */
    public void expandJTree(int depth) {
        // A negative depth keeps going down (-1, -2, ...) and never reaches 0, so every level is
        // expanded.
        expandJTreeNode(m_treeModel.getRoot(), 0, depth);
    }

    /** Return root node.
     @return Folder */
    Folder getRootFolder() {
        return m_rootFolder;
    }

    /**
     * Expands node at row and, while depth allows, each child in turn; returns the last row
     * visited so the caller can continue scanning from there. Depth 0 expands only this node.
     */
    public int expandJTreeNode(Object node, int row, int depth) {
        if(node == null || m_treeModel.isLeaf(node)) {
            return row;
        }
        // Expand first so the children's rows exist before they are walked.
        expandRow(row);

        if(depth == 0) {
            return row;
        }
        int i = 0;
        // Stops when the next row would be past the last visible row, even if children remain.
        while(row + 1 < getRowCount() && i < m_treeModel.getChildCount(node)) {
            row++;
            Object node2 = m_treeModel.getChild(node, i);
            if(node2 == null) {
                return row;
            }
            // advance to the row showing this child
            TreePath treepath;
            // Expanding an earlier child inserts its descendants' rows, so the row for this child
            // is found by scanning forward, not by counting.
            while((treepath = getPathForRow(row)) != null && treepath.getLastPathComponent() != node2) {
                row++;
            }
            if(treepath == null) {
                return row;
            }
            row = expandJTreeNode(node2, row, depth - 1);
            i++;
        }
        return row;
    }

    /**
     * Appends one tree node per sub-folder, in getFolders() order. A disabled or invisible folder
     * is skipped with its whole subtree.
     */
    public void buildTree(DefaultMutableTreeNode parentNode, Folder currentFolder) {
        for(int i = 0; i < currentFolder.getFolders().size(); i++) {
            // return DefaultMutableTreeNode rooted at userNode
            Folder f = (Folder)currentFolder.getFolders().get(i);
            if (f.getDisabled() || !(f.getVisibility())) {
                continue;
            }

            DefaultMutableTreeNode n = new DefaultMutableTreeNode(f);

            // Inserting through the model notifies the view; adding to the node directly would
            // not.
            m_treeModel.insertNodeInto(n, parentNode, parentNode.getChildCount());
            if (0 < f.countFolders(true)) {
                buildTree(n, f);
            }
        }
    } // buildTree

    public void fireRootChange() {
        m_treeModel.nodeChanged(m_treeRoot);
   }

	/**
	 *  Process cnfgDataEvent
	 */
	public void dataLoaded(CnfgDataEvent e) {
        Folder rootFolder = (Folder)e.getSource();
		m_rootFolder = rootFolder;

        // Clean up existing tree
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)m_treeModel.getRoot();

        // set root
        rootNode.setUserObject(rootFolder);

        // The root node is reused so it stays the model root. Old children are dropped and the
        // model reloaded before rebuilding, or the new folders would be added after the old ones.
        if (rootNode.getChildCount() > 0) /* Yes, existing tree */ {
            rootNode.removeAllChildren();
            m_treeModel.reload();
        }
        buildTree(m_treeRoot, rootFolder);
        expandJTree(-1);  // expand all the nodes in the jtree.
        // Row 0 is the root; selecting it fires valueChanged, which passes the root folder to
        // DataManager.
        setSelectionRow(0);   // set selected row to the rootnode.
	}

    /**
     *	Add a non-root folder to tree and select it.
     */
    public void nodeInserted(CnfgNodeInsertedEvent e) {
        Folder changedFolder = (Folder)e.getSource();
        // The event argument is the parent tree node; the new folder becomes its last child.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getArg();

        DefaultMutableTreeNode n = new DefaultMutableTreeNode(changedFolder);
        m_treeModel.insertNodeInto(n, node, node.getChildCount());

        // node changed, now hand changes to children
        if (0 < changedFolder.countFolders(true)) {
            buildTree(n, changedFolder);
        }

        // Selecting the new node fires valueChanged, making it the current selection.
        setSelectionPath(new TreePath(n.getPath()));
    }

    /**
     * Remove a non-root folder from tree
     */
    public void nodeDeleted(CnfgNodeDeletedEvent e) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.getArg();
        if (treeNode == null) {
            return;
        }
        // Selection moves to the parent before the node is removed, so it never points at a
        // detached node.
        TreeNode parentNode = treeNode.getParent();

        // If this is not the root node then set selection to be the parent.
        if (parentNode != null) {
            setSelectionPath(new TreePath(((DefaultMutableTreeNode)parentNode).getPath()));
        } else {
            setSelectionPath(new TreePath(m_treeRoot));
        }

        m_treeModel.removeNodeFromParent(treeNode);
    }

    /**
     * Set new node values to the new value.
     */
    public void nodeRenamed(CnfgNodeRenamedEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getArg();
        m_treeModel.nodeChanged(node);
    }

    /**
     * Collapse a node in the tree.
     *
     * @param event
     * @exception ExpandVetoException if caller tries to collapse the root node
     */
    public void treeWillCollapse(TreeExpansionEvent event)
        throws ExpandVetoException {
        TreePath tp = event.getPath();

        DefaultMutableTreeNode nodeToCollapse = (DefaultMutableTreeNode) tp.getLastPathComponent();

        // Vetoing keeps the root always expanded.
        if (nodeToCollapse.isRoot()) // if we are trying to collapse a top most node Ignore the caller and return
        {
            throw new ExpandVetoException(event);    // no collapsing root
        }
    }

    /**
     * Event not used in this class Place holder
     */
    public void treeWillExpand(TreeExpansionEvent event) {
    	return;    	
    }

    /**
     * Create the tree itself in the left pane
     *
     */
    public CnfgTree(final CRConfigFrame frame) {
        m_frame = frame;

        // Temporary root label; dataLoaded replaces this user object with the loaded root folder.
        final Folder tempRoot = new Folder(CnfgResource.getMessage("Label.cnfgTreeRoot"));
        m_treeRoot = new DefaultMutableTreeNode(tempRoot);
        m_treeModel = new DefaultTreeModel(m_treeRoot);
        // Single selection, so valueChanged only needs the lead path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setModel(m_treeModel);
        setCnfgTreeHeight();
        expandRow(0);
        addTreeSelectionListener(this);
        addTreeWillExpandListener(this);
        // override default cnfgTree cell renderer implemented in JTree
        setCellRenderer(new RenderTreeNode());

        putClientProperty("JTree.lineStyle", "Angled"); // show the cnfgTree structure with lines

        // For popup menu (displayed to the right if right-click a node)
        if (m_frame.treePopupMenu != null) {
            TreePopupListener tempListener = new TreePopupListener(m_frame.treePopupMenu, m_frame);
            this.addMouseListener(tempListener);
            this.addMouseMotionListener(tempListener);
        }

        // F2 starts renaming the selected node
        addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		if(e.getKeyCode() == KeyEvent.VK_F2) {
        			// F2 does nothing while the rename action is disabled.
        			if(!frame.isActionRenameEnabled()) {
        				return;
        			}
        			
        			frame.action_Rename();
        		}
        	}
        });
    }

    /**
     * Adjust row height of cnfgTree
     */
    public void setCnfgTreeHeight() {
        // the height of the row is the max of the text height and the icons used
        FontMetrics fm = m_frame.getGraphics().getFontMetrics(CRConfigFrame.getAdminFont());
        Rectangle2D recBounds = fm.getMaxCharBounds(m_frame.getGraphics());
        int textHeight = (int) recBounds.getHeight();
        if (textHeight < CRConfigFrame.getAdminFont().getSize()) {
            textHeight = CRConfigFrame.getAdminFont().getSize();
        }

        int iconHeight;
        Icon treeIcon = CnfgImageLoader.loadIcon("icon_computer.gif"); // reuse treeIcon
        iconHeight = treeIcon.getIconHeight();
        treeIcon = CnfgImageLoader.loadIcon("icon_group.gif");
        if (iconHeight < treeIcon.getIconHeight()) {
            iconHeight = treeIcon.getIconHeight();
        }
        treeIcon = CnfgImageLoader.loadIcon("icon_component.gif");
        if (iconHeight < treeIcon.getIconHeight()) {
            iconHeight = treeIcon.getIconHeight();
        }
        treeIcon = CnfgImageLoader.loadIcon("icon_resource.gif");
        if (iconHeight < treeIcon.getIconHeight()) {
            iconHeight = treeIcon.getIconHeight();
        }
        if (textHeight >= iconHeight) {
            setRowHeight(textHeight + 1);  // 1 for gap between rows
        } else {
            setRowHeight(iconHeight + 1);
        }
    }

    /**
     * Process node selection event
     */
    public void valueChanged(TreeSelectionEvent event) {
        m_selectedTreePath = event.getNewLeadSelectionPath();
        // Null when the selection is cleared; the last selected folder stays current in
        // DataManager.
        if (m_selectedTreePath == null) {
            return;  // Happens if we collapse a parent node
        }
        DefaultMutableTreeNode m_selectedNode = (DefaultMutableTreeNode) m_selectedTreePath.getLastPathComponent();
        // Every node built by this class holds a Folder as its user object.
        Folder f = (Folder) m_selectedNode.getUserObject();
        DataManager.getInstance().setCurrentSelection(f);
    }
}
