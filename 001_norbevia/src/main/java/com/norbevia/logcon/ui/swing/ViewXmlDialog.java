package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Dialog used to view XML files.
 */
public class ViewXmlDialog extends JDialog implements ClipboardOwner{
    /**
     * File filter.
     */
    private static class XmlFilter extends FileFilter {
        /** Parent. */
        private final ViewXmlDialog oDialog;
        /**
         * Constructor.
         *
         * @param oDialog1 The parent
         */
        private XmlFilter(final ViewXmlDialog oDialog1) {
            super();
            oDialog = oDialog1;
        }
        /*
         * (non-Javadoc)
         * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        public boolean accept(final File oFile) {
            // Directories are always accepted so the user can still move into folders while this
            // filter is active.
            if (oFile.isDirectory()) {
                return true;
            }
            String oNameString = oFile.getName();
            // The match is case-sensitive, so a file named "LOG.XML" is hidden by this filter.
            boolean bOk = oNameString.endsWith(".xml"); 

            return bOk;
        }
        /*
         * (non-Javadoc)
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        public String getDescription() {
            return "XML Files (*.xml)";  
        }
    }
    
    /**
     * Renderer that does not show the "leaf" icon for leaves
     * that are just there to format the text.
     */
    private static class LeafRenderer extends DefaultTreeCellRenderer {
        /** Parent. */
        private final ViewXmlDialog oDialog;
        
        /**
         * Constructor.
         *
         * @param oDialog1 The parent
         */
        public LeafRenderer(final ViewXmlDialog oDialog1) {
            super();
            oDialog = oDialog1;
        }
        /*
         * (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        public Component getTreeCellRendererComponent(
                final JTree oJTree, 
                final Object oObject, 
                final boolean bSelected,
                final boolean bExpanded, 
                final boolean bLeaf, 
                final int iRow, 
                final boolean bHasFocus) {
            super.getTreeCellRendererComponent(oJTree, oObject, bSelected,
                    bExpanded, bLeaf, iRow, bHasFocus);
          
            // One renderer component is reused for every row. The super call sets the icon again
            // on each call, so clearing it here affects only the leaves whose user object is a
            // StringBuffer.
            setBackgroundSelectionColor(Color.cyan);
            if (bLeaf && oObject instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode oDefaultMutableTreeNode =
                    (DefaultMutableTreeNode) oObject;
                Object oUserObject = oDefaultMutableTreeNode.getUserObject();
                if (oUserObject instanceof StringBuffer) {
                    setIcon(null);
                }    
            }
            return this;
        }
    }
    
    /** Xml tree. */
    private JTree oXmlTree;
    /** Xml file chooser. */
    private JFileChooser oXmlFileChooser;
    /** Xml Parser. */
    private Xml oXml = null;
    /** File panel. */
    private JPanel oFilePanel;
    /** Text field for the file name. */
    private JTextField oFileTextField;
    /** Button to open file. */
    private JButton oFileBrowseButton;
    /** Tree scroll pane. */
    private JScrollPane oTreeScrollPane;
    
    private LeafRenderer oLeafRenderer;
    JPopupMenu oContextMenu; 
    private JMenuItem oCopyMenuItem; 
    
    /**
     * ViewXmlDialog constructor.
     * @param oFrame Window frame
     */
    public ViewXmlDialog(final Frame oFrame) {
        // Non-modal, so the owner frame stays usable while the view is open.
        super(oFrame, "XML View", false); 
        
        initialize();
    }
    
    /**
     * Sets the specified file and parses it.
     * 
     * @param   oFilenameString         The file name
     */
    public void setFilename(final String  oFilenameString) {
        oFileTextField.setText(oFilenameString);
        parseXml();
    }
    
    /**
     * Sets the specified XML string and parses it.
     * 
     * @param   oXmlString      The XML string
     */
    public void setXml(final String  oXmlString) {
        // The field is cleared because parseXml(null) reads the file name from it, and the tree
        // shown now does not come from a file.
        oFileTextField.setText("");
        parseXml(oXmlString);  
    }
    
    /**
     * Initialize
     *
     */
    private void initialize() {
        Dimension oScreenDimension =
            Toolkit.getDefaultToolkit().getScreenSize();
        
        // Leaves a 64-pixel margin on each axis, so a 1920 by 1080 screen gives a 1856 by 1016
        // dialog.
        setSize(oScreenDimension.width - 64, oScreenDimension.height - 64);
        
        initComponents();
        
        // Relative path, resolved against the working directory of the process.
        oXmlFileChooser = new JFileChooser("../logs");
        oXmlFileChooser.addChoosableFileFilter(
                new XmlFilter(this));
        
        oXml = new Xml();
   }

    /**
     * Initializes the components.
     *
     */
    private void initComponents() {        
        getContentPane().setLayout(new BorderLayout());

        oFilePanel = new JPanel();
        oFilePanel.setLayout(new BorderLayout());
        oFilePanel.setBorder(new TitledBorder("File"));
        
        oFileTextField = new JTextField();
        oFileTextField.setEditable(false);
        oFilePanel.add(oFileTextField, BorderLayout.CENTER);
        
        oFileBrowseButton = new JButton();
        oFileBrowseButton.setText("Browse...");
        
        oFileBrowseButton.setIcon(new ImageIcon(getClass().
                getResource("/com/norbevia/logcon/images/browse16.gif")));
        
        oFileBrowseButton.setHorizontalAlignment(SwingConstants.LEFT);
        
        oFileBrowseButton.addActionListener(
                new ActionListener() {
                    /**
                     * Invoked when an action occurs.
                     * @param   evt Event
                     */
                    public void actionPerformed(final ActionEvent evt) {
                        chooseXmlFile();  
                    }
                });
        
        oFilePanel.add(oFileBrowseButton, BorderLayout.EAST);
            
        getContentPane().add(oFilePanel, BorderLayout.NORTH);
        
        oTreeScrollPane = new JScrollPane();
        getContentPane().add(oTreeScrollPane, BorderLayout.CENTER);
        
        URL oResourceURL = null;
        oResourceURL = getClass().getResource(
                "/com/norbevia/logcon/images/expand.gif"); 
        // UIManager defaults are global, so these icons apply to every JTree created afterwards in
        // the application, including each tree built by parseXml.
        UIManager.put("Tree.expandedIcon", new ImageIcon(oResourceURL));
        oResourceURL = getClass().getResource(
                "/com/norbevia/logcon/images/collapse.gif"); 
        UIManager.put("Tree.collapsedIcon", new ImageIcon(oResourceURL));
        
        oLeafRenderer = new LeafRenderer(this);
        // Branch nodes get no folder icon; only the expand and collapse handles mark them.
        oLeafRenderer.setOpenIcon(null);
        oLeafRenderer.setClosedIcon(null);
        
        oCopyMenuItem = new JMenuItem("Copy");
        oCopyMenuItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             * @param   evt Event
             */
            public void actionPerformed(final ActionEvent evt) { 
                copySelectedItems();     
            }
        });
        oContextMenu = new JPopupMenu();
        oContextMenu.add(oCopyMenuItem); 
    }

    /**
     * Selects the XML file.
     */
    private void chooseXmlFile() {        
        int iReturnValue = oXmlFileChooser.showOpenDialog(this);        

        if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            String oFilenameString =
                oXmlFileChooser
                    .getSelectedFile()
                    .getAbsolutePath();
        
            // The path must be in the text field before parsing, because parseXml() reads it from
            // there.
            oFileTextField.setText(oFilenameString);
            parseXml();
        }         
    }

    /*
     * Parse the file named in the text field
     */
    private void parseXml() {
        parseXml(null);
    }
    
    /**
     * Parses the given XML string, or the file named in the text field
     * when the string is null.
     *
     * @param   oXmlString      The XML string
     */
    public void parseXml(final String oXmlString) {     
        getContentPane().setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
        
        // Cleared first so that a failed parse leaves an empty viewport and no context menu, not
        // the previous tree.
        oXmlTree = null;
        try {
            DefaultMutableTreeNode oTopNode = null;
            
            if (oXmlString == null) {
                oTopNode = oXml.parseFile(oFileTextField.getText());
            } else {
                oTopNode = oXml.parseString(oXmlString);
            }

            oXmlTree = new JTree(oTopNode);
            
            oXmlTree.setCellRenderer(oLeafRenderer);
            
            // A depth-first walk reaches every node, so expanding each node's path leaves the
            // whole tree open. Paths that end at leaves change nothing.
            Enumeration oEnumeration = oTopNode.depthFirstEnumeration();
            while (oEnumeration.hasMoreElements()) {
                TreePath oTreePath = new TreePath(
                        ((DefaultMutableTreeNode) oEnumeration.nextElement())
                        .getPath());
                oXmlTree.expandPath(oTreePath);
            }
            // Row 0 is the root.
            oXmlTree.expandRow(0);

        } catch (Exception oException) {
            // Any failure, whether reading or parsing, is reported with the exception message, and
            // the tree stays null.
            JOptionPane.showMessageDialog(this,
                oException.getMessage(),
                getTitle(),
                JOptionPane.ERROR_MESSAGE);          
        }        
   
        oTreeScrollPane.setViewportView(oXmlTree);
         
        if (oXmlTree != null) {
            // A new tree is built for each parse, so each tree gets exactly one listener. The menu
            // opens only when the release event is the popup trigger.
            oXmlTree.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        oContextMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }
         
        getContentPane().setCursor(Cursor.getPredefinedCursor(
                Cursor.DEFAULT_CURSOR));
    }
    
    
    /*
     * Returns the indexes into selectedRows ordered by ascending row value.
     */
    private int[] sortedSelectedRows(int[] selectedRows){
        // Works on a copy so the caller's row array keeps its order, because the paths array is
        // matched to it by index.
        int[] newArray = new int[selectedRows.length];
        for (int i=0; i < selectedRows.length; i++){
            newArray[i] = selectedRows[i];
        }
        int[] sortedIndexes = new int[selectedRows.length];
        for (int i=0; i < selectedRows.length; i++){
            sortedIndexes[i] = i;
        }
        // Bubble sort that swaps the indexes along with the values. The strict comparison keeps
        // equal rows in their original order. Rows {7, 2, 5} give indexes {1, 2, 0}, and an empty
        // input gives an empty result.
        for (int j=newArray.length-2; j>=0; j--){
            for (int i=0; i <= j; i++){
                if ( newArray[i] > newArray[i+1] ){
                    int temp1 = newArray[i+1]; 
                    int temp2 = sortedIndexes[i+1];
                    newArray[i+1] = newArray[i];
                    sortedIndexes[i+1] = sortedIndexes[i];
                    newArray[i] = temp1;
                    sortedIndexes[i] = temp2;
                }
            }
        }
        return sortedIndexes;
    }

	private String removeHTMLTags(String s) {
		String toReturn = s;
		// The pattern is non-greedy, so each "<...>" run is removed separately: "<b>a</b>" becomes
		// "a". Any node text between '<' and '>' is removed too. "<>" stays because the pattern
		// needs at least one character, and a tag split across lines is not matched.
		toReturn = toReturn.replaceAll("<.+?>", "");
		return toReturn;
	}
    
    /**
     * This method copies all of the currently selected items in the tree to 
     * the system's clipboard. 
     * 
     * It only copies the text not the images.
     */
	private void copySelectedItems(){
		// This is reached from the context menu, which is attached only to a non-null tree.
		if (!oXmlTree.isSelectionEmpty()){

			String toCopy = "";
			
			TreePath[] oaTreePaths;
			int[] iaSelectionRows;
			
			// populate above arrays with the correct values 

			oaTreePaths = oXmlTree.getSelectionPaths();
			// The loop below takes element i of the rows to belong to element i of the paths.
			iaSelectionRows = oXmlTree.getSelectionRows();

			// store the first row, so we can get the blank lines between this
			// row and the last row

			int iLastRow = iaSelectionRows[0];

			// iLastRow starts at the first row as returned, which need not be the smallest. A
			// negative gap adds no blank lines.
			int[] sortedRowIndexes = sortedSelectedRows(iaSelectionRows);
			int iRow;

			// the following code tries to keep the appearance of the nodes 
			// in tact by adding line breaks for the gap between selected rows

			for (int i = 0; i < sortedRowIndexes.length; i++){
				iRow = iaSelectionRows[sortedRowIndexes[i]];

				// Integer division gives one blank line per two rows of gap: rows 3 then 9 add 3
				// newlines, while adjacent rows add none.
				for (int j = 1; j <= (iRow - iLastRow) / 2; j++){
					toCopy += "\n";
				}
				iLastRow = iRow;

				// approximate the indentation from the row's x offset
				int ix = oXmlTree.getRowBounds(iRow).x / 5;

				// add the spaces to the string to keep all the text aligned 
				// properly 
				for (int j = 1; j <= ix; j++){
					// A row drawn at x = 40 gets 40 / 5 = 8 leading spaces.
					toCopy += " ";
				}

				// just add the string to the selected node, ignore the image 
				// remove and HTML tags
				toCopy += removeHTMLTags(oaTreePaths[sortedRowIndexes[i]]
						    .getLastPathComponent().toString()) + "\n";
			}

			StringSelection stringSelection;
			Clipboard clipboard;      

			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			stringSelection = new StringSelection(toCopy); 
			// Passing this as owner makes lostOwnership the callback when other contents replace
			// this string.
			clipboard.setContents(stringSelection,this);   
		}
	} 
    
    /**
     * Only the string is held for the clipboard, so losing ownership needs no action.
     */
    public void lostOwnership(Clipboard aClipboard, Transferable aContents){}

}
