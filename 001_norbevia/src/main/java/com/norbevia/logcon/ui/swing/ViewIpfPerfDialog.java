package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Ipf;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * A dialog for viewing IPF performance log data as call stacks and statistics.
 *
 */
public class ViewIpfPerfDialog extends JDialog implements ActionListener, TreeSelectionListener, ItemListener,
                                                          DragGestureListener, DragSourceListener, DropTargetListener, ClipboardOwner {
    private Ipf              oIpf                = null;
    private long             lFileModifyTime     = 0L ;
    private ViewXmlDialog    oViewXmlDialog      = null;
    private JPanel           oInputPanel         ;
    private JPanel           oFilePanel          ;
    private JPanel           oAppendButtonPanel  ;
    private JTextField       oFileTextField      ;
    private JButton          oFileBrowseButton   ;
    private JButton          oFileAppendButton   ;
    private JPanel           oStackTracePanel;
    JTree                    oStackTree          ;
    private JScrollPane      oStackScrollPane    ;
    private Checkbox         oZeroTimeCheckBox;
    JMenuItem         		oRequestIDFilterItem;
    JMenuItem                oSubRequestIDFilterItem;
    private JTree            oStatisticsTree     ;
    private JScrollPane      oStatisticsScrollPane ;
    private JTextArea        oDetailsTextArea    ;
    JPopupMenu        oDetailsPopupMenu   ;
    private JFileChooser     oLogFileChooser     ;
    private JFileChooser     oAppendLogFileChooser ;
    private DragSource       oDragSource;
    private DropTarget       oDropTarget;
    JPopupMenu        oContextMenu       ;
    private JMenuItem 		 oCopyMenuItem     ;
    /**
    * A private class that filters out everything except
    * ".log" files for use by a JFileChooser.
    */
    private static class LogFilter extends FileFilter {
        private final ViewIpfPerfDialog oDialog;

        private LogFilter(ViewIpfPerfDialog oDialog) {
            this.oDialog = oDialog;
        }

        /**
        * Determines whether the given file should be accepted by the filter.
        */
        public boolean accept(File oFile) {
            // Directories pass so the user can navigate. The ".log" test is case-sensitive, so
            // "a.LOG" is hidden.
            if ( oFile.isDirectory() ) {
                return true;
            }

            String oNameString = oFile.getName();
            boolean bOk = oNameString.endsWith(".log");
            
            return bOk;
        } 


        /**
        * Returns description of this filter. For example: "Log Files (*.log)"
        */
        public String getDescription() {
            return "Log Files (*.log)";
        }
    }

    /**Sort in reference count order(high to low)*/
    private class ReferenceCountComparator implements Comparator {
       
       public int compare(Object oObject1, Object oObject2) {
            int iReferenceCount1 = ((IpfNode)oObject1).getReferenceCount();
            int iReferenceCount2 = ((IpfNode)oObject2).getReferenceCount();
            
            // Compares with == and > instead of subtracting, so large counts cannot overflow the
            // result. Higher counts sort first.
            if ( iReferenceCount1 == iReferenceCount2 ) return 0 ;
            if ( iReferenceCount1 > iReferenceCount2 ) return -1 ;
            return 1 ;
        }
    }

    /**Sort in elapsed time order(high to low)*/
    private class ElapsedTimeComparator implements Comparator {
        public int compare(Object oObject1, Object oObject2) {
            int iElapsedTime1 = ((IpfNode)oObject1).getElapsedTime();
            int iElapsedTime2 = ((IpfNode)oObject2).getElapsedTime();
            
            if ( iElapsedTime1 == iElapsedTime2 ) return 0 ;
            if ( iElapsedTime1 > iElapsedTime2 ) return -1 ;
            return 1 ;
        }
    }

    /**Sort in CPU time order(high to low)*/
    private class CpuTimeComparator implements Comparator {
        public int compare(Object oObject1, Object oObject2) {
            float fCpuTime1 = ((IpfNode)oObject1).getCpuTime();
            float fCpuTime2 = ((IpfNode)oObject2).getCpuTime();
            
            if ( fCpuTime1 == fCpuTime2 ) return 0 ;
            if ( fCpuTime1 > fCpuTime2 ) return -1 ;
            return 1 ;
        }
    }

    /**
    * Creates a new instance of ViewIpfPerfDialog.
    */
    public ViewIpfPerfDialog(Frame oFrame, Ipf oIpf) {
        super(oFrame, "IPF View", false) ;

        this.oIpf = oIpf ;
        
        initialize();
    }


    private void initialize() {
        Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(oScreenDimension.width-64, oScreenDimension.height-64);
    
        // From here on oIpf is never null, since load and select are later called on it without
        // checks.
        if ( oIpf == null ) {
            // data was not passed to the object, so create an internal IPF
            oIpf = new Ipf() ;
        }

        initComponents() ;

        // The chooser starts in "../logs", relative to the working directory.
        oLogFileChooser = new JFileChooser("../logs");
        oLogFileChooser.addChoosableFileFilter(new LogFilter(this));
        
        oAppendLogFileChooser = new JFileChooser("../logs");
        oAppendLogFileChooser.setApproveButtonText("Append");
        oAppendLogFileChooser.addChoosableFileFilter(new LogFilter(this));
        
    }
    

    private void initComponents() {
        getContentPane().setLayout(new BorderLayout()) ;
        
        oInputPanel = new JPanel();
        oInputPanel.setLayout(new BorderLayout());

        oFilePanel = new JPanel();
        oFilePanel.setLayout(new BorderLayout());
        oFilePanel.setBorder(new TitledBorder("File"));
        
        oAppendButtonPanel = new JPanel();
        oAppendButtonPanel.setLayout(new BorderLayout());
        
        // add the file name field
        oFileTextField = new JTextField();
        oFileTextField.setEditable(false);
        oFilePanel.add(oFileTextField, BorderLayout.CENTER);

        // add the file browse button
        oFileBrowseButton = new JButton();
        oFileBrowseButton.setText("Browse...");
        
        oFileBrowseButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/browse16.gif")));

        oFileBrowseButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFileBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                chooseLogFile() ;
            }
        });
        oFilePanel.add(oFileBrowseButton, BorderLayout.EAST);
        
        // add the file append button
        oFileAppendButton = new JButton();
        oFileAppendButton.setText("Append...");
        
        oFileAppendButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/addRow16.gif")));

        oFileAppendButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFileAppendButton.addActionListener(new ActionListener() {
           public void actionPerformed( ActionEvent evt ) {
                appendLogFile() ;
           }
        });
        oFileAppendButton.setEnabled(false);
        oAppendButtonPanel.add(oFileAppendButton, BorderLayout.EAST);
        
        oFilePanel.add(oAppendButtonPanel, BorderLayout.SOUTH);
      
        getContentPane().add(oFilePanel, BorderLayout.NORTH) ;

        // add the main splitter pane
        JSplitPane oStatisticsStackSplitPane = new JSplitPane() ;
        getContentPane().add(oStatisticsStackSplitPane, BorderLayout.CENTER) ;

        // add the records panel
        JPanel oRecordsPanel = new JPanel();
        oRecordsPanel.setLayout(new BorderLayout());
        // These preferred sizes read getWidth() and getHeight(), so initComponents must run after
        // setSize in initialize; before it both are 0. On a 1920-pixel-wide screen the dialog is
        // 1856 wide and this panel asks for 1856/2.3, i.e. 806 pixels.
        oRecordsPanel.setPreferredSize(new Dimension((int)(getWidth()/2.3),26));
        oStatisticsStackSplitPane.setLeftComponent(oRecordsPanel);
    
        // add the Statistics tree component
        oStatisticsScrollPane = new JScrollPane();
        oStatisticsStackSplitPane.setRightComponent(oStatisticsScrollPane) ;
        oStatisticsTree = new JTree(new DefaultMutableTreeNode("Statistics (elapsed time) (cpu time) (reference count)"));
        oStatisticsTree.addTreeSelectionListener(this);
        oStatisticsScrollPane.setViewportView(oStatisticsTree);

        // add the Stack and Details panels
        JSplitPane oStackDetailsSplitPane = new JSplitPane();
        // 0 is JSplitPane.VERTICAL_SPLIT, which puts the stack tree on top and the details below.
        oStackDetailsSplitPane.setOrientation(0) ;
        oRecordsPanel.add(oStackDetailsSplitPane, BorderLayout.CENTER) ;

        // add a panel with the Stack Trace Tree and a Checkbox to filter zero time methods
        oStackTracePanel = new JPanel(new BorderLayout());
        oZeroTimeCheckBox = new Checkbox("Hide Zero Time Methods", false);
        oZeroTimeCheckBox.addItemListener(this);
        oStackTracePanel.add(oZeroTimeCheckBox, BorderLayout.NORTH);
        oStackScrollPane = new JScrollPane();
        oStackScrollPane.setPreferredSize(new Dimension(10, (int)(getHeight()/1.5)));
        oStackTracePanel.add(oStackScrollPane, BorderLayout.CENTER);
        oStackDetailsSplitPane.setTopComponent(oStackTracePanel);
        
        // add the Details pane
        JScrollPane oDetailsScrollPane = new JScrollPane();
        oStackDetailsSplitPane.setBottomComponent(oDetailsScrollPane) ;

        // add the Stack Trace tree component
        oStackTree = new JTree( new DefaultMutableTreeNode("Stack Trace (elapased time) (cpu time)"));
        oStackTree.addTreeSelectionListener(this);
        
        // hide the default icon's for the StackTree
        DefaultTreeCellRenderer oTreeCellRenderer = new DefaultTreeCellRenderer() ;
        oTreeCellRenderer.setLeafIcon(null);
        oTreeCellRenderer.setOpenIcon(null);
        oTreeCellRenderer.setClosedIcon(null);
        oStackTree.setCellRenderer(oTreeCellRenderer);
        
        oStackTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // The filter items are offered only when the stack tree has at least one
                    // process node.
                    if (oStackTree.getModel().getChildCount(oStackTree.getModel().getRoot()) > 0){
                        oRequestIDFilterItem.setVisible(true);
                        oSubRequestIDFilterItem.setVisible(true);
                    } else {
                    	 oRequestIDFilterItem.setVisible(false);
                         oSubRequestIDFilterItem.setVisible(false);
                    }
                    oContextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        oStackScrollPane.setViewportView(oStackTree);

        // add the details text area component
        oDetailsTextArea = new JTextArea() ;
        oDetailsTextArea.setEditable(false) ;
        String[] oaTextStrings = {"Copy", "Save as...", "XML viewer..."} ;
        oDetailsPopupMenu = new JPopupMenu();
        for ( int iInd = 0; iInd < oaTextStrings.length; iInd++ ) {
            JMenuItem oMenuItem = new JMenuItem(oaTextStrings[iInd]);
            oMenuItem.addActionListener(this);
            oDetailsPopupMenu.add(oMenuItem);
        }

        oDetailsTextArea.addMouseListener(new MouseAdapter()
        {
            // Both press and release are checked because platforms differ in which of the two is
            // the popup trigger.
            public void mousePressed(MouseEvent oMouseEvent) {
                if ( oMouseEvent.isPopupTrigger() ) {
                    oDetailsPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }

            public void mouseReleased(MouseEvent oMouseEvent) {
                if ( oMouseEvent.isPopupTrigger() ) {
                    oDetailsPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }
        });
        oDetailsScrollPane.setViewportView(oDetailsTextArea) ;

        // set up drag and drop operations
        oDragSource = DragSource.getDefaultDragSource();
        // Drags start on the statistics tree and drop onto the stack tree, where drop selects the
        // matching calls.
        oDragSource.createDefaultDragGestureRecognizer(oStatisticsTree, DnDConstants.ACTION_COPY, this);
        
        oDropTarget = new DropTarget(oStackTree, DnDConstants.ACTION_COPY, this, true);
        
        //
        // Set up the Stack tree context menu items
        //
        oCopyMenuItem = new JMenuItem("Copy");
        oCopyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
    			copySelectedItems();
            }
       });
        
        oRequestIDFilterItem = new JMenuItem("Filter by primary ID...");
        oRequestIDFilterItem.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // A primary-ID filter rebuilds the statistics from the matching records only.
                HashMap oMethodToIpfNodeHashMap = filterStackTree("REQUEST_ID");
                refreshStatisticsTree(oMethodToIpfNodeHashMap) ;
            }
            
        });
        
        oSubRequestIDFilterItem = new JMenuItem("Filter by secondary ID...");
        oSubRequestIDFilterItem.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                 // The returned map is not passed on, so the statistics tree keeps its previous
                 // contents after a secondary-ID filter.
                 filterStackTree("SUBREQUEST_ID");
             }
                    
        });

        oContextMenu = new JPopupMenu();
        oContextMenu.add(oCopyMenuItem);
        oContextMenu.add(oRequestIDFilterItem);
        oContextMenu.add(oSubRequestIDFilterItem);
        
    }


    public void show() {
        super.show() ;

        // This runs after super.show, so each reopen reloads the file if it changed on disk. On
        // first show the field is empty and setFilename returns at once.
        setFilename(oFileTextField.getText(), true) ;
    }


    /**
    * Event handler for menu items. The actions are performed on the Details text area component.
    */
    public void actionPerformed( ActionEvent oActionEvent ) {
        String oActionString = oActionEvent.getActionCommand() ;    // get the user's action
        String oSelectedTextString = oDetailsTextArea.getSelectedText() ;
        if ( oSelectedTextString == null || oSelectedTextString.length() == 0 ) {
            return ;
        }

        // Commands are matched by prefix against the menu labels built in initComponents ("Copy",
        // "Save as...", "XML viewer..."), and anything else opens the XML viewer. All three do
        // nothing without a text selection. The stack tree's Copy item has its own listener and
        // does not come here.
        if ( oActionString.startsWith("Copy") ) {    // perform a copy operation
            Clipboard oClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            oClipboard.setContents( new StringSelection(oSelectedTextString), null );
        }
        else if ( oActionString.startsWith("Save") ) {    // perform a save operation
            JFileChooser oFileChooser = new JFileChooser();
            int iReturnValue = oFileChooser.showSaveDialog(this);
            if ( iReturnValue == JFileChooser.APPROVE_OPTION) {
                try {
                    File oSelectedFile = oFileChooser.getSelectedFile();
                    String oFilenameString = oSelectedFile.getAbsolutePath();
                    // false means an existing file is overwritten rather than appended to.
                    FileWriter oFileWriter = new FileWriter(oFilenameString, false);
                    oFileWriter.write(oSelectedTextString);
                    oFileWriter.close();
                }
                catch (Exception oException) {
                    JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else { // show the dialog box with the ViewXmlDisplay object
            try {
                // One XML viewer is kept and reused; it is shown before its content is set. Errors
                // from it are ignored.
                if ( oViewXmlDialog == null ){
                    oViewXmlDialog = new ViewXmlDialog(JOptionPane.getFrameForComponent(this));
                }
                oViewXmlDialog.show();
                oViewXmlDialog.setXml(oSelectedTextString);
            }
            catch ( Exception oException ) {}
        }
    }


    /**
    * Sets the filename we should use to populate the Statistics & Stack trees and displays it in the file name text field.
    * Or appends the filename we should use to populate the Statistics & Stack trees and displays it in the file name text field.
    */
    public void setFilename(String oFilenameString, boolean clear) {
        if ( oFilenameString == null || oFilenameString.length() == 0 ) {
            return ;
        }

        // process the file only if it has changed since last time
        long lLastModified = new File(oFilenameString).lastModified() ;
        // The file is reloaded only when the name differs from the field text or the file is newer
        // than the last load. lastModified is 0 for a missing file, so a missing file with the
        // same name is not reloaded. After an append the field holds a comma-separated list, which
        // never equals a single name.
        if ( oFilenameString.equals(oFileTextField.getText()) && lFileModifyTime >= lLastModified ) {
            return ;
        }

        // One timestamp is kept for whichever file was loaded last, appended ones included.
        lFileModifyTime = lLastModified ;

        // load the file into the IPF
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (clear){
        	oFileTextField.setText(oFilenameString);
        } else {
        	oFileTextField.setText(oFileTextField.getText() + ", " + oFilenameString);
        }
        try {
            // clear is passed through unchanged. A positive return is reported as a count of
            // skipped malformed records.
            int iMangledRecords = oIpf.load(oFilenameString,true,clear) ;
            if ( iMangledRecords > 0 ) {
                // display a message box
                JOptionPane.showMessageDialog(this, 
                    "<html>Skipped " +iMangledRecords +" malformed records.<BR>Refer to " +"../logs/logconsole.log" +" for details.<BR></html>", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception oException) {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }

        // start populating the trees
        HashMap oMethodToIpfNodeHashMap = refreshStackTree() ;
        refreshStatisticsTree(oMethodToIpfNodeHashMap) ;
        
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
    * Chooses the file we should use to populate the Statistics & Stack trees and displays it in the file name text field.
    */
    private void chooseLogFile() {
        int iReturnValue = oLogFileChooser.showOpenDialog(this);
        if ( iReturnValue == JFileChooser.APPROVE_OPTION ) {
            setFilename(oLogFileChooser.getSelectedFile().getAbsolutePath(),true);
        }

        // refreshStackTree rebuilds the full tree, so the zero-time filter has to be applied again
        // after every load.
        if ( oZeroTimeCheckBox.getState() ) {
            removeZeroTimeFunctions() ;
        }
        
        // Append is enabled after the first browse, whether or not a file was approved.
        oFileAppendButton.setEnabled(true);

    }
    
    /**
    * Append the file we should use to populate the Statistics & Stack trees and displays it in the file name text field.
    */
    private void appendLogFile() {
        int iReturnValue = oAppendLogFileChooser.showOpenDialog(this);
        if ( iReturnValue == JFileChooser.APPROVE_OPTION ) {
            setFilename(oAppendLogFileChooser.getSelectedFile().getAbsolutePath(),false);
        }

        if ( oZeroTimeCheckBox.getState() ) {
            removeZeroTimeFunctions() ;
        }
        

    }


    /**
    * Performs a complete refresh of the stack trace, updates the IpfNode object references,
    * and returns a hashmap containing all the unique IpfNode objects.
    */
    private HashMap refreshStackTree() {
        HashMap oMethodToIpfNodeHashMap = new HashMap() ;
        HashMap oProcIdToProcessNodeHashMap = new HashMap() ;
        // Row 0 is the root, since the tree shows its root. All its children are removed, so every
        // refresh starts from fresh nodes.
        DefaultMutableTreeNode oStackTopTreeNode = (DefaultMutableTreeNode)oStackTree.getPathForRow(0).getLastPathComponent();
        
        oStackTopTreeNode.removeAllChildren();
        try {
            // get records from the IPF ordered by timestamp and SEQ since there could be nested functions
            String oSqlSelectString = "SELECT SEQ,PROC_ID,THREAD_ID,CLASS_ID,METHOD_ID,ELAPSED_TIME,CPU_TIME,STATUS,EXECUTION_ID from perf ORDER BY LOCALTIMESTAMP,SEQ";
            Vector oRowVector = oIpf.select(oSqlSelectString);
            int iRowCount = oRowVector.size() ;
            HashMap oThreadToThreadNodeHashMap = new HashMap() ;
            Stack oBadSequenceStack = new Stack() ;
            
            // Row 0 of every select result is the column-name row, as filterStackTree and
            // valueChanged read it, so data starts at row 1. The get(n) indexes below follow the
            // SELECT list: 0 SEQ, 1 PROC_ID, 2 THREAD_ID, 3 CLASS_ID, 4 METHOD_ID, 5 ELAPSED_TIME,
            // 6 CPU_TIME, 7 STATUS, 8 EXECUTION_ID. Reordering the SELECT breaks them.
            for ( int iRow = 1; iRow < iRowCount; iRow++ ) {
                // create or update the process node
                Vector oDataVector = (Vector)oRowVector.get(iRow);
                String oProcIdString = (String)oDataVector.get(1);
                String oThreadIdString = (String)oDataVector.get(2);
                String oClassMethodString = ((String)oDataVector.get(3))+"::"+((String)oDataVector.get(4));
                String oStatusString = (String)oDataVector.get(7) ;
                // The key that pairs a start record with its end record is EXECUTION_ID followed
                // directly by class::method, e.g. "42" and "Foo::bar" give "42Foo::bar". A row
                // whose key matches the top of the thread's stack closes that call; any other row
                // opens a new one.
                String oUniqueIdString = ((String)oDataVector.get(8)) + oClassMethodString;
                
                DefaultMutableTreeNode oProcessNode = ( DefaultMutableTreeNode ) oProcIdToProcessNodeHashMap.get(oProcIdString);
                if ( oProcessNode == null ) {
                    // create a new process tree node
                    oProcessNode = new DefaultMutableTreeNode("process "+oProcIdString) ;
                    oStackTopTreeNode.add(oProcessNode) ;
                    oProcIdToProcessNodeHashMap.put(oProcIdString, oProcessNode) ;
                }
                
                // create or update the thread node
                IpfThreadNode oIpfThreadNode = ( IpfThreadNode ) oThreadToThreadNodeHashMap.get(oProcIdString + oThreadIdString);
                if ( oIpfThreadNode == null ) {
                    // create a new IPF thread tree node
                    oIpfThreadNode = new IpfThreadNode("thread "+oThreadIdString);
                    oThreadToThreadNodeHashMap.put(oProcIdString + oThreadIdString, oIpfThreadNode);
                    oProcessNode.add(oIpfThreadNode);
                }
                
                // get the method node
                IpfNode oMethodIpfNode = oIpfThreadNode.peek();
                if ( oMethodIpfNode != null && oUniqueIdString.equals(oMethodIpfNode.getUniqueId()) ) {
                    // pop the method node off the stack
                    oMethodIpfNode = oIpfThreadNode.pop() ;
                }
                else {
                    // create a new IPF method tree node
                    oMethodIpfNode = new IpfNode(oClassMethodString);
                    oMethodIpfNode.setUniqueId(oUniqueIdString) ;
                    
                    // get the distance of the IPF tree node in the stack
                    int iSearch = oIpfThreadNode.search(oMethodIpfNode) ;
                    if ( iSearch > 1 ) {
                        // method is not at the top of the call stack, so fix it now
                        for ( int iInd = 1; iInd < iSearch; iInd++ ) {
                            // temporarily remove the nodes above it from the stack
                            oBadSequenceStack.push( oIpfThreadNode.pop() ) ;
                        }
                        
                        // now pop it off the stack
                        oMethodIpfNode = oIpfThreadNode.pop() ;
                        while ( !oBadSequenceStack.isEmpty() ) {
                            // restore the data to the stack
                            oIpfThreadNode.push(( IpfNode ) oBadSequenceStack.pop(), false) ;
                        }
                    }
                    else {
                        // push the method node on the IPF stack
                        oIpfThreadNode.push(oMethodIpfNode);
                    }
                }
                
                // update the method node to include sequence and timing information
                if ( "FINISH RETURN EXIT".indexOf(oStatusString) >= 0 ) {
                    oMethodIpfNode.addSeq((String)oDataVector.get(0));
                    // A number that fails to parse drops out here without a message. The SEQ is
                    // already added, and if only the CPU value fails the elapsed time is already
                    // set. The label and the statistics entry are not updated.
                    try {
                        String oElapsedTimeString = (String)oDataVector.get(5);
                        int iElapsedTime = new Integer(oElapsedTimeString).intValue();
                        oMethodIpfNode.setElapsedTime(iElapsedTime);
                        
                        String oCpuTimeString = (String)oDataVector.get(6);
                        float fCpuTime = new Float(oCpuTimeString).floatValue();
                        oMethodIpfNode.setCpuTime(fCpuTime);
                        
                        // The label gains " ( elapsed ) ( cpu )", e.g. "Foo::bar ( 120 ) ( 3.5 )".
                        // showNode and drop cut every label at the character before the first "(",
                        // so this " (" layout must stay.
                        oMethodIpfNode.setUserObject(((String)oMethodIpfNode.getUserObject()) + " ( " +oElapsedTimeString +" ) ( " +fCpuTime+" )");
                        
                        // create or update the IpfNode in the HashMap
                        IpfNode oIpfNode = ( IpfNode ) oMethodToIpfNodeHashMap.get(oClassMethodString) ;
                        if ( oIpfNode == null ) {
                            oIpfNode = new IpfNode(oClassMethodString) ;
                            oMethodToIpfNodeHashMap.put(oClassMethodString, oIpfNode) ;
                        }
                        
                        oIpfNode.incrementReferenceCount() ;
                        oIpfNode.addElapsedTime(iElapsedTime);
                        oIpfNode.addCpuTime(fCpuTime);
                    }
                    catch ( Exception oException ) {}
                }
            }
        }
        catch ( Exception oException ) {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        
        // update the IpfThreadNode timings
        updateThreadNodes(oStackTopTreeNode);
        
        // fire a tree-update event
        ((DefaultTreeModel)oStackTree.getModel()).reload();
        
        return oMethodToIpfNodeHashMap ;
    }
    
    /**
     * @param fieldToFilter the field in the perf.log to filter the tree by.  The field
     * is either the REQUEST_ID or SUBREQUEST_ID.  If the value of the field equals the 
     * filter then the stack tree is updated with information about the field supplied.
     */
    private HashMap filterStackTree(String fieldToFilter) {
        String fieldTitle = null;
        if (fieldToFilter.equals("REQUEST_ID")){
            fieldTitle = "Primary ID";
        } else {
            fieldTitle = "Secondary ID";
        }
        String id = (String) JOptionPane.showInputDialog(
                JOptionPane.getFrameForComponent(this),
                "Choose the " + fieldTitle + " to filter",
                "Filter By " + fieldTitle,
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                "");
        
        HashMap oMethodToIpfNodeHashMap = new HashMap() ;
        HashMap oProcIdToProcessNodeHashMap = new HashMap() ;
        DefaultMutableTreeNode oStackTopTreeNode = (DefaultMutableTreeNode)oStackTree.getPathForRow(0).getLastPathComponent();
        
        oStackTopTreeNode.removeAllChildren();
        try {
            // get records from the IPF ordered by timestamp and SEQ since there could be nested functions
            String oSqlSelectString = "SELECT SEQ,PROC_ID,THREAD_ID,CLASS_ID,METHOD_ID,ELAPSED_TIME,CPU_TIME,STATUS,EXECUTION_ID, REQUEST_ID, SUBREQUEST_ID from perf ORDER BY LOCALTIMESTAMP,SEQ";
            Vector oRowVector = oIpf.select(oSqlSelectString);
            int iRowCount = oRowVector.size() ;
            HashMap oThreadToThreadNodeHashMap = new HashMap() ;
            Stack oBadSequenceStack = new Stack() ;
            
            //get position of REQUEST_ID and SUBREQUEST_ID columns
            int requestIDCol = 0;
            int subRequestIDCol = 0;
            int idCol = 0;
            // Column positions come from the header row. A name that is not found leaves its
            // position at 0, the SEQ column.
            Vector oNameVector = (Vector)oRowVector.get(0);
            for (int i= 0; i < oNameVector.size(); i++) {
                if ( ((String)oNameVector.get(i)).equals("REQUEST_ID") ) {
                    requestIDCol = i;
                } else if ( ((String)oNameVector.get(i)).equals("SUBREQUEST_ID") ) {
                    subRequestIDCol = i;
                }
            }
            
            if (fieldToFilter.equals("REQUEST_ID"))
                idCol = requestIDCol; 
            else
                idCol = subRequestIDCol; 
            
            for ( int iRow = 1; iRow < iRowCount; iRow++ ) {
                // create or update the process node
                Vector oDataVector = (Vector)oRowVector.get(iRow);
                String oProcIdString = (String)oDataVector.get(1);
                String oThreadIdString = (String)oDataVector.get(2);
                String oClassMethodString = ((String)oDataVector.get(3))+"::"+((String)oDataVector.get(4));
                String oStatusString = (String)oDataVector.get(7) ;
                String oUniqueIdString = ((String)oDataVector.get(8)) + oClassMethodString;
                
                String valueOfID = (String)oDataVector.get( idCol);
                // The stored value is trimmed but the typed id is not. A cancelled input dialog
                // gives null, which equals no value, so the tree comes back empty.
                boolean process = valueOfID.trim().equals(id);
                if (process){
                    DefaultMutableTreeNode oProcessNode = ( DefaultMutableTreeNode ) oProcIdToProcessNodeHashMap.get(oProcIdString);
                    if ( oProcessNode == null ) {
                        // create a new process tree node
                        oProcessNode = new DefaultMutableTreeNode("process "+oProcIdString) ;
                        oStackTopTreeNode.add(oProcessNode) ;
                        oProcIdToProcessNodeHashMap.put(oProcIdString, oProcessNode) ;
                    }
                    
                    // create or update the thread node
                    IpfThreadNode oIpfThreadNode = ( IpfThreadNode ) oThreadToThreadNodeHashMap.get(oProcIdString + oThreadIdString);
                    if ( oIpfThreadNode == null ) {
                        // create a new IPF thread tree node
                        oIpfThreadNode = new IpfThreadNode("thread "+oThreadIdString);
                        oThreadToThreadNodeHashMap.put(oProcIdString + oThreadIdString, oIpfThreadNode);
                        oProcessNode.add(oIpfThreadNode);
                    }
                    
                    // get the method node
                    IpfNode oMethodIpfNode = oIpfThreadNode.peek();
                    if ( oMethodIpfNode != null && oUniqueIdString.equals(oMethodIpfNode.getUniqueId()) ) {
                        // pop the method node off the stack
                        oMethodIpfNode = oIpfThreadNode.pop() ;
                    }
                    else {
                        // create a new IPF method tree node
                        oMethodIpfNode = new IpfNode(oClassMethodString);
                        oMethodIpfNode.setUniqueId(oUniqueIdString) ;
                        
                        // get the distance of the IPF tree node in the stack
                        int iSearch = oIpfThreadNode.search(oMethodIpfNode) ;
                        if ( iSearch > 1 ) {
                            // method is not at the top of the call stack, so fix it now
                            for ( int iInd = 1; iInd < iSearch; iInd++ ) {
                                // temporarily remove the nodes above it from the stack
                                oBadSequenceStack.push( oIpfThreadNode.pop() ) ;
                            }
                            
                            // now pop it off the stack
                            oMethodIpfNode = oIpfThreadNode.pop() ;
                            while ( !oBadSequenceStack.isEmpty() ) {
                                // restore the data to the stack
                                oIpfThreadNode.push(( IpfNode ) oBadSequenceStack.pop(), false) ;
                            }
                        }
                        else {
                            // push the method node on the IPF stack
                            oIpfThreadNode.push(oMethodIpfNode);
                        }
                    }
                    
                    // update the method node to include sequence and timing information
                    if ( "FINISH RETURN EXIT".indexOf(oStatusString) >= 0 ) {
                        oMethodIpfNode.addSeq((String)oDataVector.get(0));
                        try {
                            String oElapsedTimeString = (String)oDataVector.get(5);
                            int iElapsedTime = new Integer(oElapsedTimeString).intValue();
                            oMethodIpfNode.setElapsedTime(iElapsedTime);
                            
                            String oCpuTimeString = (String)oDataVector.get(6);
                            float fCpuTime = new Float(oCpuTimeString).floatValue();
                            oMethodIpfNode.setCpuTime(fCpuTime);
                            oMethodIpfNode.setUserObject(((String)oMethodIpfNode.getUserObject()) + " ( " +oElapsedTimeString +" ) ( " +fCpuTime+" )");
                            
                            // create or update the IpfNode in the HashMap
                            IpfNode oIpfNode = ( IpfNode ) oMethodToIpfNodeHashMap.get(oClassMethodString) ;
                            if ( oIpfNode == null ) {
                                oIpfNode = new IpfNode(oClassMethodString) ;
                                oMethodToIpfNodeHashMap.put(oClassMethodString, oIpfNode) ;
                            }
                            
                            oIpfNode.incrementReferenceCount() ;
                            oIpfNode.addElapsedTime(iElapsedTime);
                            oIpfNode.addCpuTime(fCpuTime);
                        }
                        catch ( Exception oException ) {}
                    }
                }
            }
        }
        catch ( Exception oException ) {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        
        // update the IpfThreadNode timings
        updateThreadNodes(oStackTopTreeNode);
        
        // fire a tree-update event
        ((DefaultTreeModel)oStackTree.getModel()).reload();
        
        return oMethodToIpfNodeHashMap ;
    }


    /**
    * Refreshes the Statistics tree, using the given map of methods to IpfNode objects.
    */
    private void refreshStatisticsTree(HashMap oMethodToIpfNodeHashMap) {
        DefaultMutableTreeNode oStatisticsTopTreeNode = (DefaultMutableTreeNode)oStatisticsTree.getPathForRow(0).getLastPathComponent() ;
        oStatisticsTopTreeNode.removeAllChildren() ;
        DefaultMutableTreeNode oElapsedTreeNode = new DefaultMutableTreeNode("Elapsed time") ;
        oStatisticsTopTreeNode.add(oElapsedTreeNode) ;
        DefaultMutableTreeNode oCpuTreeNode = new DefaultMutableTreeNode("CPU time") ;
        oStatisticsTopTreeNode.add(oCpuTreeNode) ;
        DefaultMutableTreeNode oReferencesTreeNode = new DefaultMutableTreeNode("Reference count") ;
        oStatisticsTopTreeNode.add(oReferencesTreeNode) ;
   
        // populate the Statistics tree
        ArrayList oArrayList = new ArrayList(oMethodToIpfNodeHashMap.values()) ;     // associate the function elapsed timings
        // The comparators sort high to low, and Collections.sort is stable, so ties keep the order
        // of the previous sort. Equal CPU times stay in elapsed-time order, and equal reference
        // counts stay in CPU order.
        Collections.sort(oArrayList, new ElapsedTimeComparator());  // and sort by elapsed time
        int iSize = oArrayList.size() ;
        for ( int iInd = 0; iInd < iSize; iInd++ ) {
            IpfNode oIpfNode = ( IpfNode ) oArrayList.get(iInd) ;
            // The label is extended once, before the three loops, so all three branches show the
            // same " ( elapsed ) ( cpu ) ( references )" text.
            oIpfNode.setUserObject(((String)oIpfNode.getUserObject()) + " ( " + oIpfNode.getElapsedTime() + " ) ( " +oIpfNode.getCpuTime() + " ) ( " +oIpfNode.getReferenceCount() + " )");
             oElapsedTreeNode.add(new DefaultMutableTreeNode(oIpfNode.getUserObject())) ;
        }
        
        Collections.sort(oArrayList, new CpuTimeComparator());     // sort by cpu time
        for ( int iInd = 0; iInd < iSize; iInd++ ) {
            IpfNode oIpfNode = ( IpfNode ) oArrayList.get(iInd) ;
            oCpuTreeNode.add(new DefaultMutableTreeNode(oIpfNode.getUserObject())) ;
        }
    
        Collections.sort(oArrayList, new ReferenceCountComparator());     // sort by reference count
        for ( int iInd = 0; iInd < iSize; iInd++ ) {
            IpfNode oIpfNode = ( IpfNode ) oArrayList.get(iInd) ;
            // The reference branch takes the IpfNode itself, while the other two get new nodes
            // holding a copy of its label. A tree node has only one parent, so the same IpfNode
            // cannot be added to all three branches.
            oReferencesTreeNode.add(oIpfNode) ;
        }

        // fire a tree-update event
        ((DefaultTreeModel)oStatisticsTree.getModel()).reload();
    }

    private void updateThreadNodes(DefaultMutableTreeNode oStackTopTreeNode ) {
        // update the IpfThreadNode timings
        int iProcessCount = oStackTopTreeNode.getChildCount() ;

        for ( int iProcessInd = 0; iProcessInd < iProcessCount; iProcessInd++ ) {
            DefaultMutableTreeNode oProcessNode = (DefaultMutableTreeNode)oStackTopTreeNode.getChildAt(iProcessInd) ;
            int iThreadCount = oProcessNode.getChildCount() ;
            int iProcessElapsedTime = 0 ;    // remember times for the process node
            float fProcessCpuTime = 0 ;
            for ( int iThreadInd = 0; iThreadInd < iThreadCount; iThreadInd++ ) {
                IpfThreadNode oIpfThreadNode = (IpfThreadNode)oProcessNode.getChildAt(iThreadInd);
                int iMethodCount = oIpfThreadNode.getChildCount();
                int iThreadElapsedTime = 0 ;    // remember times for IpfThreadNode object
                float fThreadCpuTime = 0 ;
                for ( int iMethodInd = 0; iMethodInd < iMethodCount; iMethodInd++ ) {
                    // Only direct children of the thread are summed; deeper nodes do not add to
                    // the total. A thread with top-level calls of 100 and 50 shows " ( 150 ) ( ...
                    // )", and the process shows the sum of its threads.
                    iThreadElapsedTime += ((IpfNode)oIpfThreadNode.getChildAt(iMethodInd)).getElapsedTime() ;
                    fThreadCpuTime += ((IpfNode)oIpfThreadNode.getChildAt(iMethodInd)).getCpuTime() ;
                }
                
                // Totals are appended to the existing label, so thread and process nodes must be
                // fresh from a rebuild. Running this twice on the same nodes would append twice.
                oIpfThreadNode.setUserObject(((String)oIpfThreadNode.getUserObject()) + " ( " +iThreadElapsedTime +" ) ( " +fThreadCpuTime+" )");
                iProcessElapsedTime += iThreadElapsedTime ;
                fProcessCpuTime += fThreadCpuTime ;
            }
            
            oProcessNode.setUserObject(((String)oProcessNode.getUserObject()) + " ( " +iProcessElapsedTime +" ) ( " +fProcessCpuTime+" )");
        }
    }

    /**
    * Called whenever the user selects a tree node in either the Statistics tree or the Call stack tree.
    */
    public void valueChanged( TreeSelectionEvent oTreeSelectionEvent ) {
        // Get value of selected node in tree.
        Object oObject = oStackTree.getLastSelectedPathComponent() ;
        if ( oObject != null && oObject instanceof IpfNode ) {
            // Get all the sequence numbers we have.
            IpfNode oIpfNode = (IpfNode)oObject ;
            Vector oSeqVector = oIpfNode.getSeq() ;
        
            // Get the information for last sequence number we have.
            if ( oSeqVector != null && oSeqVector.size() > 0 ) {
                // The last entry of getSeq() is looked up. In this class addSeq is called only on
                // end records.
                String oSeqString = ( String ) oSeqVector.get(oSeqVector.size() - 1) ;
                oDetailsTextArea.setText("") ;
                try {
                    Vector oRowVector = oIpf.select("SELECT * from perf where SEQ=" + oSeqString);
                    // Exactly one data row below the header is expected; any other count leaves
                    // the details empty.
                    if ( oRowVector.size() == 2 ) {
                        Vector oNameVector = (Vector)oRowVector.get(0);
                        Vector oDataVector = (Vector)oRowVector.get(1);
                        // Column 0 is not listed.
                        for ( int iCol = 1; iCol < oNameVector.size(); iCol++ ) {
                            oDetailsTextArea.append("- " +(String)oNameVector.get(iCol) + ": " +(String)oDataVector.get(iCol) + "\n");
                        }

                        // move the caret to the start to force the scrollpane to display the first line(s)
                        oDetailsTextArea.setCaretPosition(0) ;
                    }
                }
                catch (Exception oException) {
                    oDetailsTextArea.setText(oException.getMessage()) ;
                }
            }
        }
        else {
            oDetailsTextArea.setText("") ;
        }
    }
    
    /** 
     * The user has clicked the checkbox
     * */
    public void itemStateChanged(ItemEvent evt) {
        if ( oZeroTimeCheckBox.getState() ) { 
            // the user has clicked the checkbox for the first time,
            // or clicked in order to check it
            removeZeroTimeFunctions() ;
        } else { //rebuild the complete tree
            // Unchecking rebuilds the stack tree from the IPF, since removed nodes cannot be put
            // back. The statistics tree is left as it is, because the returned map is not used.
            refreshStackTree() ;
        }
    }


    /**
    * Removes zero time functions from the Stack Tree and fires a tree-update event.
    */
    private void removeZeroTimeFunctions() {
        DefaultMutableTreeNode oStackTopTreeNode = (DefaultMutableTreeNode)oStackTree.getPathForRow(0).getLastPathComponent();
        int iProcessCount = oStackTopTreeNode.getChildCount() ;
        
        for ( int iProcessInd = 0; iProcessInd < iProcessCount; iProcessInd++ ) {
            DefaultMutableTreeNode oProcessNode = (DefaultMutableTreeNode)oStackTopTreeNode.getChildAt(iProcessInd) ;
            int iThreadCount = oProcessNode.getChildCount() ;
            for ( int iThreadInd = 0; iThreadInd < iThreadCount; iThreadInd++ ) {
                IpfThreadNode oIpfThreadNode = ( IpfThreadNode ) oProcessNode.getChildAt(iThreadInd) ;
                int iThreadElapsedTime = 0 ;    // remember times for IpfThreadNode object
                float fThreadCpuTime = 0 ;
                
                int iMethodCount = oIpfThreadNode.getChildCount() ;
                for ( int iMethodInd = 0; iMethodInd < iMethodCount; iMethodInd++ ) {
                    iThreadElapsedTime += ((IpfNode)oIpfThreadNode.getChildAt(iMethodInd)).getElapsedTime() ;
                    fThreadCpuTime += ((IpfNode)oIpfThreadNode.getChildAt(iMethodInd)).getCpuTime() ;
                    DefaultMutableTreeNode oRootNode = (DefaultMutableTreeNode)oIpfThreadNode.getChildAt(iMethodInd) ;
                    // depthFirstEnumeration visits children before their parent, so zero-time
                    // calls are removed bottom up. The enumeration is restarted after each removal
                    // because it is no longer valid once the tree changes.
                    Enumeration oNodeEnum = oRootNode.depthFirstEnumeration();
                    while ( oNodeEnum.hasMoreElements() ) {
                        // Every node below a thread node is cast to IpfNode, so the stack tree
                        // must hold only IpfNode objects under threads.
                        IpfNode oNode = ( IpfNode ) oNodeEnum.nextElement() ;
                        if ( oNode.getElapsedTime() == 0 ) {
                            // remove this method from the parent
                            DefaultMutableTreeNode oNodeParent = ( DefaultMutableTreeNode ) oNode.getParent() ;
                            if ( oNodeParent != null ) {
				oNodeParent.remove(oNode);
                                // restart the enumeration since the tree has changed
                                oNodeEnum=oRootNode.depthFirstEnumeration();
                                if(oNodeParent.equals(oIpfThreadNode)) {
                                    // the removed node was a direct child of the thread,
                                    // so step the index back to the next child
                                    iMethodInd--;
                                    // The count drops too, so the loop does not read past the last
                                    // remaining child.
                                    iMethodCount--;
                                }
                            }
                        }
                    }
                }
            }

            // fire a tree-update event
            ((DefaultTreeModel)oStackTree.getModel()).reload();

        }
    }
    
    public void dragGestureRecognized(DragGestureEvent evt) {
        // Single selection makes a drag carry exactly one label.
        oStatisticsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); // single selection mode
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)oStatisticsTree.getLastSelectedPathComponent();
        if (node != null) {
            // get the tree information
            StringSelection oTransferable = new StringSelection(node.getUserObject().toString());
            
            // start drag
            oDragSource.startDrag(evt, DragSource.DefaultCopyDrop, oTransferable, this);
        }
    }


    public void dragEnter(DragSourceDragEvent evt) {
    }


    public void dragOver(DragSourceDragEvent evt) {
    }


    public void dropActionChanged(DragSourceDragEvent evt) {
    }


    public void dragExit(DragSourceEvent evt) {
    }


    public void dragDropEnd(DragSourceDropEvent evt) {
    }


    public void dragEnter(DropTargetDragEvent evt) {
    }


    public void dragOver(DropTargetDragEvent evt) {
    }


    public void dropActionChanged(DropTargetDragEvent evt) {
    }


    public void dragExit(DropTargetEvent evt) {
    }


    public void drop(DropTargetDropEvent evt) {
        // get the dropped data, which must be a string
        Transferable oTransferable = evt.getTransferable() ;
        if ( !oTransferable.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
            evt.rejectDrop() ;
            return ;
        }
        
        try {
            // get the id the user dropped
            String oNodeName = (String)oTransferable.getTransferData(DataFlavor.stringFlavor);
            
            //strip out the customizing that includes time, it is treated as a separate node
            oNodeName = oNodeName.substring(0, oNodeName.indexOf("(")-1);
            
            // select the dropped id in the Stack tree
            showNode(oNodeName);

        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }


    private void showNode(String nodeName) {
        DefaultMutableTreeNode oStackTopTreeNode = (DefaultMutableTreeNode)oStackTree.getPathForRow(0).getLastPathComponent();
        Enumeration oTreeEnum = oStackTopTreeNode.depthFirstEnumeration();
        // Multiple selection lets every call of the dropped method be highlighted at once. Paths
        // are added to the existing selection rather than replacing it.
        oStackTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION); // multiple selection mode
        
        while ( oTreeEnum.hasMoreElements() ) {
            DefaultMutableTreeNode oCurrentNode = ( DefaultMutableTreeNode ) oTreeEnum.nextElement();
            String oCurrentNodeName = oCurrentNode.getUserObject().toString();

            // strip out the customizing that includes timing information, it is treated as a separate node
            if ( oCurrentNodeName.indexOf("(") >= 0 ) {
                oCurrentNodeName = oCurrentNodeName.substring(0, oCurrentNodeName.indexOf("(")-1);
                if ( oCurrentNodeName.equals(nodeName) ) {
                    TreePath oNewPath = new TreePath(oCurrentNode.getPath()) ;
                    oStackTree.scrollPathToVisible(oNewPath) ;  // scroll to the new node
                    oStackTree.getSelectionModel().addSelectionPath(oNewPath) ;
                }
            }
        }
    }
    
	/**
	 * Returns positions in selectedRows ordered by row value, not the rows themselves: {7, 2, 5}
	 * gives {1, 2, 0}. Ties keep input order, since a swap happens only on a strict greater-than.
	 * Empty or single-element input comes back unchanged as 0..n-1.
	 */
	private int[] sortedSelectedRows(int[] selectedRows) {
		int[] newArray = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) 
			newArray[i] = selectedRows[i];
		
		int[] sortedIndexes = new int[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) 
			sortedIndexes[i] = i;
		
		//Bubble sort
		for (int j = newArray.length - 2; j >= 0; j--) {
			for (int i = 0; i <= j; i++) {
				if (newArray[i] > newArray[i + 1]) {
					int temp1 = newArray[i + 1];
					int temp2 = sortedIndexes[i + 1];
					newArray[i + 1] = newArray[i];
					sortedIndexes[i + 1] = sortedIndexes[i];
					newArray[i] = temp1;
					sortedIndexes[i] = temp2;
				}
			}
		}
		
		return sortedIndexes;
	}
    
    private void copySelectedItems() {
    	String toCopy;
        if (!oStackTree.isSelectionEmpty()) {
            toCopy = "";
            TreePath[] oaTreePaths = oStackTree.getSelectionPaths();
            // Rows and paths are read in step, both indexed through the same sorted positions.
            int[] iaSelectionRows = oStackTree.getSelectionRows();
            // This starts from the first unsorted row, which may lie below the smallest one. A
            // negative gap then gives no blank lines.
            int iLastRow = iaSelectionRows[0];
            int[] sortedRowIndexes = sortedSelectedRows(iaSelectionRows);
            for (int i = 0; i < sortedRowIndexes.length; i++) {
                //Search
                int iRow = iaSelectionRows[sortedRowIndexes[i]];
                // One blank line is added per two rows of gap: going from row 3 to row 8 adds
                // (8-3)/2 = 2 blank lines.
                for (int j = 1; j <= (iRow - iLastRow)/2; j++) {
                    toCopy += "\n";
                }
                
                iLastRow = iRow;
                
                //padding
                int ix = oStackTree.getRowBounds(iRow).x / 5;
                for (int k = 1; k <= ix; k++) {
                    toCopy += " ";
                }
                
                //the line
                toCopy += oaTreePaths[sortedRowIndexes[i]].getLastPathComponent() + "\n";
            }
            
    	   	StringSelection stringSelection = new StringSelection(toCopy);
          	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
          	// Passing this as owner is why lostOwnership exists; it does nothing.
          	clipboard.setContents(stringSelection, this);
        }
    }

	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}
}
