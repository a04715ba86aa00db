/*
 * Swing dialog that loads log files into an Ipf record store, runs SQL text typed by the user
 * against it, and shows the rows in a table with a details pane, a trail tree and popup menus.
 * Loading flows from the file choosers through setFilename or browseAllLogFiles into oIpf, then
 * refreshTrailTree and executeQuery. executeQuery rewrites the query so SEQ is the first result
 * column and the table name is ipf or perf, builds a fresh table model, restores saved column
 * widths and hides SEQ from view. Row selection reads that hidden SEQ back to fetch one full
 * record for the details pane, and trail-tree or popup actions hand SEQ lists to the table.
 * bPerformanceView decides which table every load and query uses, iSelectedRow and iSelectedColumn
 * carry a right-clicked cell to the popup action run afterwards, and host id to name mappings from
 * the application settings are written over HOST_ID cells after each query.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Ipf;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The dialog is its own listener in four ways. actionPerformed serves the query column menu and
 * the details text menu, propertyChange records column widths, the list-selection valueChanged
 * fills the details pane, and the tree-selection valueChanged filters the table by trail. The two
 * valueChanged overloads are told apart only by their event parameter type.
 */
public class ViewIpfDialog extends JDialog implements ActionListener, PropertyChangeListener, ListSelectionListener, TreeSelectionListener {

    /**
     * Relative folder, resolved against the working directory, that holds saved queries and
     * results. createDirectory creates it on demand and seeds it with sample queries, and the
     * query and results choosers start there.
     */
    private static final String      DIR                       = "../data/logconsole";

    /**
     * Classpath properties resource of sample queries: createDirectory writes each key as
     * DIR/key.sql, with the property value as the file body.
     */
    private static final String      QUERY_SAMPLES             = "/com/norbevia/logcon/resources/IpfQuerys.properties";

    /**
     * Default queries that executeQuery places in an empty query area: the first for the IPF view,
     * the second for the performance view, whose rows are ordered by SEQ after LOCALTIMESTAMP.
     */
    private static final String      DEFAULT_SELECT            = "select * from IPF order by LOCALTIMESTAMP";
    private static final String      DEFAULT_PERF_SELECT       = "select LOCALTIMESTAMP,PROC_ID,CLASS_ID,METHOD_ID,SEQUENCE_ID,EXECUTION_ID,STATUS,DATA from PERF order by LOCALTIMESTAMP,SEQ";                                                

    /**
     * Column names offered in the query text popup; choosing one inserts it at the caret through
     * the else branch of actionPerformed. A name starting with "Copy", "Save" or "XML" would be
     * routed to the details-menu branch instead, so new entries must avoid those prefixes.
     */
    private static final String[]    oaSqlColumnStrings        = { "HOST_ID",
                                                                   "PROC_ID",
                                                                   "LOCALTIMESTAMP",
                                                                   "TIMEZONE_OFFSET",
                                                                   "SESSION_ID",
                                                                   "REQUEST_ID",
                                                                   "SUBREQUEST_ID",
                                                                   "STEP_ID",
                                                                   "THREAD_ID",
                                                                   "COMPONENT_ID",
                                                                   "BUILD_NUMBER",
                                                                   "LEVEL",
                                                                   "LOGGER_NAME",
                                                                   "OPERATION",
                                                                   "OBJECT_TYPE",
                                                                   "OBJECT_PATH",
                                                                   "STATUS",
                                                                   "MESSAGE",
                                                                   "DATA"                                  };

    /**
     * Preferred width per column name. It is seeded in initialize, updated by propertyChange when
     * the user drags a column edge, and reapplied by executeQuery to every new model, so widths
     * survive each re-query. Columns not in the map keep the table's default width.
     */
    private HashMap                  oColumnWidthHashMap       = null;

    /**
     * True when performance records are shown. It is set on each press of the Browse button (ctrl
     * held means true) and read by every load, refresh, query rewrite and SEQ lookup to pick the
     * perf or ipf table.
     */
    boolean bPerformanceView;
    private Ipf                      oIpf                      = null;
    private long                     lFileModifyTime           = 0L;
    private ViewXmlDialog            oViewXmlDialog            = null;
    private JPanel                   oInputPanel;
    private JPanel                   oFilePanel;
    private JTextField               oFileTextField;
    private JButton                  oFileBrowseButton;
    private JButton                  oFileAppendButton;
    private JPanel                   oQueryPanel;
    private JScrollPane              oQueryScrollPane;
    JTextArea                        oQueryTextArea;
    private JPanel                   oQueryButtonPanel;
    private JButton                  oQueryExecuteButton;
    private JButton                  oQueryLoadButton;
    private JButton                  oQuerySaveButton;
    JPopupMenu oQueryPopupMenu;
    private JTree                    oTrailTree;
    private JScrollPane              oTrailTreeScrollPane;
    private JScrollPane              oTableScrollPane;
    ResultSetTable                 oResultSetTable;
    private ResultSetTableModel      oResultSetTableModel;
    private JTextArea                oDetailsTextArea;
    JPopupMenu oDetailsPopupMenu;
    private JFileChooser             oLogFileChooser;
    private JFileChooser             oQueryFileChooser;
    private JFileChooser             oAppendLogFileChooser;

    private JPopupMenu               oHostMappingMenu;

    private JMenuItem                oAddMappingItem;
    private JMenuItem                oRemoveMappingItem;
    private JMenuItem                oViewMappingItem;
    private JTextField               oHostIpField;
    private JTextField               oHostNameField;

    /**
     * Set by executeQuery from the query text. While it is true, SEQ is not inserted into the
     * query, row selection leaves the details pane alone and the trail tree is disabled.
     */
    private boolean                  bAggregateQuery                 = false;

    /**
     * Host id to display name map. initialize starts it empty, loadHostIdMappings replaces it with
     * the map object returned by the application settings, and the add, edit and remove actions
     * change that object in place before saveHostMappings asks the settings to write their file.
     */
    private HashMap                  oHostMappings                   = null;
    
    private AppLogConsole            oAppLogConsole                  = null;
    /**
     * Row and column of the last right-clicked cell, in view coordinates. rightClickResultTable
     * sets them, and the popup actions (add or remove mapping, set trail) read them later, after
     * the menu closes.
     */
    private int                      iSelectedRow;
    private int                      iSelectedColumn;
    private JPanel                   oBottomButtonsPanel;
    private JButton oRefreshButton;
    private JButton oBrowseAllButton;
    private ImageIcon oRefreshIcon;
    private JPanel oButtonPanel;
    private JPanel oFileTextFieldPanel;
    private JDialog oAddHostMappingDialog;
    private JDialog oViewMappingsDialog;
    private JPopupMenu               oUserTrailMenu;
    private JMenuItem                oSetUserTrailItem;
    private JMenuItem                oClearTrailItem;
    private JMenuItem                oCopyToXMLViewItem;
    /**
     * Raw text of the last right-clicked cell that contained a CDATA marker; copyToXMLView strips
     * the CDATA wrappers from it before showing it.
     */
    private String                   oSelectedXMLData;
    /**
     * Column-header drag state. oDragColumn holds the column name pressed in the header,
     * bMouseOverQueryArea tracks whether the pointer is over the query text, and bReleasingColumn
     * marks the synthetic release sent when the pointer enters the query area, so that this
     * release inserts no text.
     */
    String                   oDragColumn                   = null;
    boolean                  bReleasingColumn              = false;
    boolean                  bMouseOverQueryArea           = false;

    private Thread                   oLogReadingThread;
    private boolean                  bIPFFileLoaded                  = false;
    private JButton                  oSaveQueryResultsButton;
    private JFileChooser oQueryResultsFileChooser;
    private JMenu                    oMenu;
    private JMenuBar                 oMenuBar;
    private JMenuItem                oXMLHighlightingMenuItem;	 
    
    // file filter used for selecting specific types of files in file choosers
    public static class LogFilter extends FileFilter {
        private final ViewIpfDialog owner;

    	public LogFilter(ViewIpfDialog owner) {
			this.owner = owner;
		}

		/**
		 * Directories always pass so the chooser can navigate into them. For files the test is a
		 * case-sensitive suffix check, so "app.log" is shown and "app.LOG" is not.
		 */
		public boolean accept(File oFile) {
            boolean bOk = true;

            if (oFile.isDirectory()) {
                return true;
            }

            String oNameString = oFile.getName();

            // Allow only files with .log extensions
            bOk = oNameString.endsWith(".log");

            return bOk;
        }

        public String getDescription() {
            return "Log Files (*.log)";
        }
    }

    private static class QueryFilter extends FileFilter {
        private final ViewIpfDialog owner;

		private QueryFilter(ViewIpfDialog owner) {
			this.owner = owner;
		}

		/**
		 * Same rule as LogFilter with the ".sql" suffix: directories always pass, and files pass
		 * only when the name ends exactly in ".sql".
		 */
		public boolean accept(File oFile) {
            boolean bOk = true;

            if (oFile.isDirectory()) {
                return true;
            }

            String oNameString = oFile.getName();

            // Allow only files with .sql extensions
            bOk = oNameString.endsWith(".sql");

            return bOk;
        }

        public String getDescription() {
            return "Query Files (*.sql)";
        }
    }

    private static class QueryResultsFilter extends FileFilter {
        private final ViewIpfDialog owner;

		private QueryResultsFilter(ViewIpfDialog owner) {
			this.owner = owner;
		}

		/**
		 * Directories pass. A file passes when its name ends in ".txt" or ".csv", the two formats
		 * saveQueryResultsFile writes (tab and comma delimited).
		 */
		public boolean accept(File oFile) {
            boolean bOk = false;

            if (oFile.isDirectory()) {
                return true;
            }

            String oNameString = oFile.getName();

            // Allow only files with .txt or .csv extensions
            bOk = oNameString.endsWith(".txt") || oNameString.endsWith(".csv");

            return bOk;
        }

        public String getDescription() {
            return "Results Files (*.txt, *.csv)";
        }
    }
    
    // build the viewer
    public ViewIpfDialog(Frame oFrame, Ipf oIpf, AppLogConsole oAppLogConsole) {
        // Non-modal, so the owner frame stays usable while this dialog is open. initialize runs
        // before oAppLogConsole is assigned. Nothing it calls reads that field; loadHostIdMappings
        // does read it, but only runs later, when a file is loaded or a query executed.
        super(oFrame, "IPF View", false);
        this.oIpf = oIpf;
        initialize();
        this.oAppLogConsole = oAppLogConsole;
    }

    // Initialize the gui components
    private void initialize() {
        bPerformanceView = false;

        Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Sizes the dialog 64 pixels smaller than the screen in each direction; on a 1920x1080
        // screen that is 1856x1016. This must come before initComponents, which derives the table
        // pane height from getHeight().
        setSize(oScreenDimension.width - 64, oScreenDimension.height - 64);

        // A null Ipf is replaced with an empty one, so every later oIpf call has a store to work
        // on.
        if (oIpf == null) {
            oIpf = new Ipf();
        }

        initComponents();
        
        // The log choosers start in ../logs and the query and results choosers in
        // ../data/logconsole, all relative to the working directory. Each chooser is kept for the
        // dialog's life, so it reopens in the folder last used.
        oLogFileChooser = new JFileChooser("../logs");
        oLogFileChooser.addChoosableFileFilter(new LogFilter(this));

        oQueryFileChooser = new JFileChooser("../data/logconsole");
        oQueryFileChooser.addChoosableFileFilter(new QueryFilter(this));

    	oQueryResultsFileChooser = new JFileChooser("../data/logconsole");
    	oQueryResultsFileChooser.addChoosableFileFilter(new QueryResultsFilter(this));

        // A separate chooser for appending keeps its own folder and shows "Append" as its approve
        // button, while using the same .log filter.
        oAppendLogFileChooser = new JFileChooser("../logs");
        oAppendLogFileChooser.setApproveButtonText("Append");
        oAppendLogFileChooser.addChoosableFileFilter(new LogFilter(this));

        // Initial widths in pixels for the known IPF columns; MESSAGE and DATA get the widest
        // space.
        oColumnWidthHashMap = new HashMap();
        oColumnWidthHashMap.put("HOST_ID", new Integer(110));
        oColumnWidthHashMap.put("PROC_ID", new Integer(65));
        oColumnWidthHashMap.put("LOCALTIMESTAMP", new Integer(200));
        oColumnWidthHashMap.put("TIMEZONE_OFFSET", new Integer(80));
        oColumnWidthHashMap.put("SESSION_ID", new Integer(160));
        oColumnWidthHashMap.put("REQUEST_ID", new Integer(80));
        oColumnWidthHashMap.put("SUBREQUEST_ID", new Integer(80));
        oColumnWidthHashMap.put("STEP_ID", new Integer(60));
        oColumnWidthHashMap.put("THREAD_ID", new Integer(80));
        oColumnWidthHashMap.put("COMPONENT_ID", new Integer(80));
        oColumnWidthHashMap.put("BUILD_NUMBER", new Integer(80));
        oColumnWidthHashMap.put("LEVEL", new Integer(60));
        oColumnWidthHashMap.put("LOGGER_NAME", new Integer(200));
        oColumnWidthHashMap.put("OPERATION", new Integer(90));
        oColumnWidthHashMap.put("OBJECT_TYPE", new Integer(160));
        oColumnWidthHashMap.put("OBJECT_PATH", new Integer(120));
        oColumnWidthHashMap.put("STATUS", new Integer(80));
        oColumnWidthHashMap.put("MESSAGE", new Integer(600));
        oColumnWidthHashMap.put("DATA", new Integer(600));
        
        oHostMappings = new HashMap();
    }

    // build the gui
    private void initComponents() {
        // Lays out the dialog: a menu bar with the XML highlighting item, a file panel at the top,
        // and a horizontal split. The split's left side is the trail tree; its right side is a
        // query panel above a vertical split of result table and details text. This method also
        // builds the popup menus for the details text, the HOST_ID cells and the other cells.
        getContentPane().setLayout(new BorderLayout());
        oXMLHighlightingMenuItem = new JMenuItem("Highlighting");
        // Highlighting stays disabled until executeQuery returns at least one row, since the
        // search it opens walks table rows.
        oXMLHighlightingMenuItem.setEnabled(false);
        
        oXMLHighlightingMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		findXMLActionPerformed();
        	}
        });
        	 
        // Ctrl+F opens the XML find dialog through findXMLActionPerformed.
        oXMLHighlightingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        oMenu = new JMenu("XML Syntax");
        oMenu.add(oXMLHighlightingMenuItem);
        
        oMenuBar = new JMenuBar();
        oMenuBar.add(oMenu);
        
        setJMenuBar(oMenuBar); 
        // Input panel
        oInputPanel = new JPanel();
        oInputPanel.setLayout(new BorderLayout());
        // One constraints object is reused for both cells of the file panel. Each add takes a copy
        // of the current values, so the fields are simply reset before the second add.
        GridBagConstraints oFilePanelConstraints = new GridBagConstraints();
        oFilePanel = new JPanel();
        oFilePanel.setLayout(new GridBagLayout());
        oFilePanel.setBorder(new TitledBorder("File"));
        oBottomButtonsPanel = new JPanel();
        oBottomButtonsPanel.setLayout(new BorderLayout());


        // inside file panel
        oFileTextFieldPanel = new JPanel(new BorderLayout());
        
        // place holder for the file textfield at top 
        oFileTextField = new JTextField();
        // Read-only: the file list changes only through setFilename, and
        // refreshButtonActionPerformed and show read it back by splitting on ", ".
        oFileTextField.setEditable(false);
        oFileTextFieldPanel.add(oFileTextField, BorderLayout.NORTH);
        
        // add the textfieldpanel to the file panel
        oFilePanelConstraints.gridx = 0;
        oFilePanelConstraints.gridy = 0;
        oFilePanelConstraints.fill = GridBagConstraints.BOTH;
        oFilePanelConstraints.gridwidth = 6;
        oFilePanelConstraints.gridheight = 1;
        // A weight of 100 here against 1 for the button column gives almost all extra width to the
        // file name field.
        oFilePanelConstraints.weightx = 100;
        oFilePanel.add(oFileTextFieldPanel, oFilePanelConstraints);
        
        
        
        // refresh button
        
        // Files panel
        oButtonPanel = new JPanel();
        oButtonPanel.setLayout(new BorderLayout());
        oRefreshIcon = new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/refresh16.gif"));
        oRefreshButton = new JButton(ResourceUtil.getI18NString("Button.refresh"));
        oRefreshButton.setIcon(oRefreshIcon);
        oRefreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg) {
                refreshButtonActionPerformed();
            }
        });
        
        // file browse button
        oFileBrowseButton = new JButton();
        oFileBrowseButton.setText("Browse...");
        oFileBrowseButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/browse16.gif")));
        oFileBrowseButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFileBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oActionEvent) {
                chooseLogFile();
            }
        });
        
        // addbrowse all button 
        oBrowseAllButton = new JButton();
        oBrowseAllButton.setText("Browse All...");
        oBrowseAllButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/browse16.gif")));
        oBrowseAllButton.setHorizontalAlignment(SwingConstants.LEFT);
        oBrowseAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oActionEvent) {
                browseAllLogFiles();
            }
        });
        
        
        
        // catch ctrl click to switch to the performance view
        oFileBrowseButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent oMouseEvent) {
                // mousePressed runs before the button's action, which fires on release, so the
                // view mode is set before chooseLogFile loads. Any press without ctrl switches
                // back to the IPF view.
                bPerformanceView = (oMouseEvent.getModifiers() & InputEvent.CTRL_MASK) != 0;

                if (bPerformanceView) {
                    // Clearing the query lets executeQuery fill in the performance default instead
                    // of keeping an IPF query text.
                    oQueryTextArea.setText("");
                }
            }
        });
        
        oFileAppendButton = new JButton();
        oFileAppendButton.setText("Append...");
        oFileAppendButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/addRow16.gif")));
        oFileAppendButton.setHorizontalAlignment(SwingConstants.LEFT);
        oFileAppendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oActionEvent) {
                appendLogFile();
            }
        });
        // Append starts disabled; chooseLogFile enables it once a loaded file gives at least one
        // row.
        oFileAppendButton.setEnabled(false);
        
        // add the button to the file panel
        oButtonPanel.add(oFileBrowseButton, BorderLayout.NORTH);
        oButtonPanel.add(oFileAppendButton, BorderLayout.SOUTH);
        JPanel oRefreshButtonPanel = new JPanel(new BorderLayout());
        oRefreshButtonPanel.add(oRefreshButton, BorderLayout.EAST);
        
        oBottomButtonsPanel.add(oBrowseAllButton, BorderLayout.EAST);
        oBottomButtonsPanel.add(oRefreshButtonPanel, BorderLayout.CENTER);
        
       
        oFileTextFieldPanel.add(oBottomButtonsPanel, BorderLayout.SOUTH);
        
        oFilePanelConstraints.gridx = 6;
        oFilePanelConstraints.gridy = 0;
        oFilePanelConstraints.gridwidth = 1;
        oFilePanelConstraints.gridheight = 1;
        oFilePanelConstraints.weightx = 1;
        oFilePanel.add(oButtonPanel, oFilePanelConstraints);
        
        getContentPane().add(oFilePanel, BorderLayout.NORTH);

        // - Tree & Table splitpane
        JSplitPane oTreeTableSplitPane = new JSplitPane();
        getContentPane().add(oTreeTableSplitPane, BorderLayout.CENTER);

        // - - Trail tree
        oTrailTreeScrollPane = new JScrollPane();
        // The 150-pixel preferred width gives the tree its starting share of the horizontal split.
        oTrailTreeScrollPane.setPreferredSize(new Dimension(150, 26));
        oTreeTableSplitPane.setLeftComponent(oTrailTreeScrollPane);

        // - - Records panel
        JPanel oRecordsPanel = new JPanel();
        oRecordsPanel.setLayout(new BorderLayout());
        oTreeTableSplitPane.setRightComponent(oRecordsPanel);

        // - - - Trail tree
        oTrailTree = new JTree(new DefaultMutableTreeNode("Trails"));
        oTrailTree.addTreeSelectionListener(this);
        // Discontiguous selection lets several trail nodes be picked at once; the tree-selection
        // valueChanged merges their SEQ lists.
        oTrailTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        oTrailTreeScrollPane.setViewportView(oTrailTree);

        // - - - Query panel
        oQueryPanel = new JPanel();
        oQueryPanel.setLayout(new BorderLayout());
        oQueryPanel.setBorder(new TitledBorder("Query"));
        oRecordsPanel.add(oQueryPanel, BorderLayout.NORTH);

        // - - - - Query text area
        oQueryTextArea = new JTextArea();
        oQueryTextArea.setRows(3);

        oQueryPopupMenu = new JPopupMenu();
        // One menu item per column name, each reporting to this dialog's actionPerformed with the
        // name as its action command.
        for (int iInd = 0; iInd < oaSqlColumnStrings.length; iInd++) {
            JMenuItem oMenuItem = new JMenuItem(oaSqlColumnStrings[iInd]);
            oMenuItem.addActionListener(this);
            oQueryPopupMenu.add(oMenuItem);
        }

        oQueryTextArea.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent oMouseEvent) {
                // The popup trigger is tested on both press and release because platforms raise it
                // on different ones.
                if (oMouseEvent.isPopupTrigger()) {
                    oQueryPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }

            public void mouseReleased(MouseEvent oMouseEvent) {
                if (oMouseEvent.isPopupTrigger()) {
                    oQueryPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }
            
            // drag and drop type of capability - when the mouse is over the oQueryTextArea and a column name is dragged from the header
            // we place it in the query text field at the indicated position.
            public void mouseEntered(MouseEvent oEvt) {
            	bMouseOverQueryArea = true;
            	bReleasingColumn = false;
            	// A header drag is entering the query area, so a synthetic release is dispatched
            	// to the table header to end the header's own column drag. bReleasingColumn is
            	// true during that dispatch, so the header's mouseReleased listener keeps
            	// oDragColumn and inserts nothing. The user's real release, still delivered to the
            	// header where the press began, then inserts the name.
            	if(oDragColumn != null) {
	            	bReleasingColumn = true;
	            	MouseEvent oMouseReleasedEvent = new MouseEvent((Component)oEvt.getSource(), MouseEvent.MOUSE_RELEASED, oEvt.getWhen(), oEvt.getModifiers(), oEvt.getX(), oEvt.getY(), 3, false);
	            	oResultSetTable.getTableHeader().dispatchEvent(oMouseReleasedEvent);          		
            	}  
            	bReleasingColumn = false;
            }
            
            public void mouseExited(MouseEvent oEvt) {
            	// Leaving clears the flag, so a later release in the header discards the dragged
            	// column instead of inserting it.
            	bMouseOverQueryArea = false;
            }
        });

        oQueryScrollPane = new JScrollPane();
        oQueryScrollPane.setViewportView(oQueryTextArea);
        oQueryPanel.add(oQueryScrollPane, BorderLayout.CENTER);

        // - - - - Query buttons panel
        oQueryButtonPanel = new JPanel();
        oQueryButtonPanel.setLayout(new GridBagLayout());
        GridBagConstraints queryButtonPanelConstraints = new GridBagConstraints();

        // - - - - - Execute query button
        oQueryExecuteButton = new JButton();
        oQueryExecuteButton.setText("Execute");
        oQueryExecuteButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/execute16.gif")));
        oQueryExecuteButton.setHorizontalAlignment(SwingConstants.LEFT);
        oQueryExecuteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvt) {
                executeQuery();
            }
        });

        // The four query buttons are stacked in one grid column, gridy 0 to 3, and fill their
        // cells, so they share the width of the widest button.
        queryButtonPanelConstraints.gridx = 0;
        queryButtonPanelConstraints.gridy = 0;
        queryButtonPanelConstraints.gridwidth = 1;
        queryButtonPanelConstraints.gridheight = 1;
        queryButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        queryButtonPanelConstraints.fill = GridBagConstraints.BOTH;
        oQueryButtonPanel.add(oQueryExecuteButton, queryButtonPanelConstraints);

        // - - - - - Load query button
        oQueryLoadButton = new JButton();
        oQueryLoadButton.setText("Load...");
        oQueryLoadButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/open16.gif")));
        oQueryLoadButton.setHorizontalAlignment(SwingConstants.LEFT);
        oQueryLoadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvt) {
                loadQueryFile();
            }
        });

        queryButtonPanelConstraints.gridx = 0;
        queryButtonPanelConstraints.gridy = 1;
        queryButtonPanelConstraints.gridwidth = 1;
        queryButtonPanelConstraints.gridheight = 1;
        queryButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        queryButtonPanelConstraints.fill = GridBagConstraints.BOTH;
        oQueryButtonPanel.add(oQueryLoadButton, queryButtonPanelConstraints);

        // - - - - - Save query button
        oQuerySaveButton = new JButton();
        oQuerySaveButton.setText("Save As...");
        oQuerySaveButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/qsave16.gif")));
        oQuerySaveButton.setHorizontalAlignment(SwingConstants.LEFT);
        oQuerySaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvt) {
                saveQueryFile();
            }
        });

        queryButtonPanelConstraints.gridx = 0;
        queryButtonPanelConstraints.gridy = 2;
        queryButtonPanelConstraints.gridwidth = 1;
        queryButtonPanelConstraints.gridheight = 1;
        queryButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        queryButtonPanelConstraints.fill = GridBagConstraints.BOTH;
        oQueryButtonPanel.add(oQuerySaveButton, queryButtonPanelConstraints);

        // - - - - - Save query results button
        oSaveQueryResultsButton = new JButton();
        // Disabled until executeQuery produces rows; each successful query sets it again from the
        // row count.
        oSaveQueryResultsButton.setEnabled(false);
        oSaveQueryResultsButton.setText("Save Results As...");
        oSaveQueryResultsButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/qsave16.gif")));
        oSaveQueryResultsButton.setHorizontalAlignment(SwingConstants.LEFT);
        oSaveQueryResultsButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent oEvt) {
        		saveQueryResultsFile();
        	}
        });
        queryButtonPanelConstraints.gridx = 0;
        queryButtonPanelConstraints.gridy = 3;
        queryButtonPanelConstraints.gridwidth = 1;
        queryButtonPanelConstraints.gridheight = 1;
        queryButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        queryButtonPanelConstraints.fill = GridBagConstraints.BOTH;
        oQueryButtonPanel.add(oSaveQueryResultsButton, queryButtonPanelConstraints);
        
        oQueryPanel.add(oQueryButtonPanel, BorderLayout.EAST);

        // - - - Table & Details splitpane
        JSplitPane oTableDetailsSplitPane = new JSplitPane();
        oTableDetailsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        oRecordsPanel.add(oTableDetailsSplitPane, BorderLayout.CENTER);

        // - - - - Table panel
        oTableScrollPane = new JScrollPane();
        // The dialog already has the size set in initialize, so the table pane asks for two thirds
        // of its height; for a 1016-pixel dialog that is 1016 / 1.5 = 677 pixels.
        oTableScrollPane.setPreferredSize(new Dimension(10, (int) (getHeight() / 1.5)));
        oTableDetailsSplitPane.setTopComponent(oTableScrollPane);

        // - - - - Details panel
        JScrollPane oDetailsScrollPane = new JScrollPane();
        oTableDetailsSplitPane.setBottomComponent(oDetailsScrollPane);

        // - - - - - Result set table
        oResultSetTable = new ResultSetTable();
        // Selecting a table row calls the list-selection valueChanged, which loads the full record
        // into the details pane.
        oResultSetTable.getSelectionModel().addListSelectionListener(this);

        oResultSetTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent oMouseEvent) {
                // The comparison with BUTTON3_MASK is exact, so only a plain right click matches;
                // a right click with ctrl or shift held opens no menu.
                if (oMouseEvent.getModifiers() == InputEvent.BUTTON3_MASK) {
                    rightClickResultTable(oMouseEvent);
                }
            }
        });

        oTableScrollPane.setViewportView(oResultSetTable);
        
        // - - - - - Details text area
        oDetailsTextArea = new JTextArea();
        oDetailsTextArea.setEditable(false);

        // The labels start with Copy, Save and XML, the prefixes actionPerformed uses to route
        // these items to the selected-text actions.
        String[] oaTextStrings = { "Copy", "Save as...", "XML viewer..." };
        oDetailsPopupMenu = new JPopupMenu();
        for (int iInd = 0; iInd < oaTextStrings.length; iInd++) {
            JMenuItem oMenuItem = new JMenuItem(oaTextStrings[iInd]);
            oMenuItem.addActionListener(this);
            oDetailsPopupMenu.add(oMenuItem);
        }

        oDetailsTextArea.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent oMouseEvent) {
                if (oMouseEvent.isPopupTrigger()) {
                    oDetailsPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }

            public void mouseReleased(MouseEvent oMouseEvent) {
                if (oMouseEvent.isPopupTrigger()) {
                    oDetailsPopupMenu.show(oMouseEvent.getComponent(), oMouseEvent.getX(), oMouseEvent.getY());
                }
            }
        });

        oDetailsScrollPane.setViewportView(oDetailsTextArea);
        
        // Shown by rightClickResultTable for cells in the HOST_ID column; oUserTrailMenu below
        // serves all other columns.
        oHostMappingMenu = new JPopupMenu();
        
        oAddMappingItem = new JMenuItem(ResourceUtil.getI18NString("ViewIpfDialog.addMapping"));
        oAddMappingItem.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/addRow16.gif")));
        oAddMappingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                addHostMapping();
            }
        });
        oHostMappingMenu.add(oAddMappingItem);
        oHostMappingMenu.addSeparator();
        
        oViewMappingItem = new JMenuItem(ResourceUtil.getI18NString("ViewIpfDialog.viewMappings"));
        oViewMappingItem.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/browse16.gif")));
        oViewMappingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                viewHostIdMappingDialog();
            }
        });
        oHostMappingMenu.add(oViewMappingItem);
        oHostMappingMenu.addSeparator();
        
        oRemoveMappingItem = new JMenuItem(ResourceUtil.getI18NString("ViewIpfDialog.removeMapping"));
        oRemoveMappingItem.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/deleteRow16.gif")));
        oRemoveMappingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                removeHostMapping();
            }
        });
        oHostMappingMenu.add(oRemoveMappingItem);

        oUserTrailMenu = new JPopupMenu();
        
        oSetUserTrailItem = new JMenuItem(ResourceUtil.getI18NString("ViewIpfDialog.setTrail"));
        oSetUserTrailItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                setUserTrail();
            }
        });
        oUserTrailMenu.add(oSetUserTrailItem);
        
        oClearTrailItem = new JMenuItem(ResourceUtil.getI18NString("ViewIpfDialog.clearTrail"));
        oClearTrailItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                clearTrail();
            }
        });
        oUserTrailMenu.add(oClearTrailItem);
        
        oCopyToXMLViewItem = new JMenuItem("Copy Data To XML View");
        oCopyToXMLViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                copyToXMLView();
            }
        });
        // Hidden by default; rightClickResultTable shows it only for cells holding CDATA text and
        // stores that text in oSelectedXMLData.
        oCopyToXMLViewItem.setVisible(false);
        oUserTrailMenu.add(oCopyToXMLViewItem);

    }

    /**
     * Reloads each file named in the file field through oIpf.refresh, clearing the table only for
     * the first so the rest are added to it. The current query runs again after every file whose
     * refresh reports changed records, so a field of three changed files re-queries three times.
     */
    private void refreshButtonActionPerformed() {
        boolean recordsModified;
        String[] oaFiles = oFileTextField.getText().split(", ");
        for (int i = 0; i < oaFiles.length; i++) {
            boolean clear = (i == 0);//first time around we want to clear the sql table
            recordsModified = oIpf.refresh(oaFiles[i], bPerformanceView, clear);
            if (recordsModified) {
                executeQuery();
            }
        }
    }

    // show the dialog and reload the current log file
    public void show() {
        // The dialog is made visible first, so the wait cursor that setFilename sets is seen while
        // files reload.
        super.show();
        // Reloads each name in the file field, clearing before the first, every time the dialog
        // is shown. Empty names are skipped.
        String[] oaFiles = oFileTextField.getText().split(", ");
        // For a field holding "a.log, b.log", this calls setFilename("a.log", true), which resets
        // the field to "a.log". It then calls setFilename("b.log", false), which finds b.log not
        // yet listed and appends it, restoring the field.
        boolean bClear = true;
        for (int i = 0; i < oaFiles.length; i++) {
            if (oaFiles[i].length() > 0) {
                setFilename(oaFiles[i], bClear);
                bClear = false;
            }
        }
    }

    // Get notified when a menu item is clicked
    public void actionPerformed(ActionEvent oActionEvent) {
        // Items from the details popup and from the query column popup both arrive here and are
        // told apart by the action command prefix. The details actions work on the selected text
        // only and return at once when nothing is selected.
        String oActionString = oActionEvent.getActionCommand();
        if (oActionString.startsWith("Copy") || oActionString.startsWith("Save")
            || oActionString.startsWith("XML")) {
            String oSelectedTextString = oDetailsTextArea.getSelectedText();
            if (oSelectedTextString == null || oSelectedTextString.length() == 0) {
                return;
            }

            if (oActionString.startsWith("Copy")) {
                Clipboard oClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                oClipboard.setContents(new StringSelection(oSelectedTextString), null);
            } else if (oActionString.startsWith("Save")) { // Save
                // Save writes the selection to the chosen file, overwriting any content, and shows
                // any failure in an error dialog.
                JFileChooser oFileChooser = new JFileChooser();
                int iReturnValue = oFileChooser.showSaveDialog(this);
                if (iReturnValue == JFileChooser.APPROVE_OPTION) {
                    try {
                        File oSelectedFile = oFileChooser.getSelectedFile();
                        String oFilenameString = oSelectedFile.getAbsolutePath();
                        FileWriter oFileWriter = new FileWriter(oFilenameString, false);
                        oFileWriter.write(oSelectedTextString);
                        oFileWriter.close();
                    } catch (Exception oException) {
                        JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else { // XML
                try {
                	// One ViewXmlDialog is created on first use and reused afterwards; it is shown
                	// before its content is set.
                	if (oViewXmlDialog == null) {
                		oViewXmlDialog = new ViewXmlDialog(JOptionPane.getFrameForComponent(this));
                	}
                	oViewXmlDialog.show();
                	oViewXmlDialog.setXml(oSelectedTextString);
                } catch (Exception oException) {
                }
            }
        } else {
            // Focus is requested first so the query area's caret is the insertion point;
            // replaceSelection then puts the column name there, replacing any selected text.
            oQueryTextArea.requestFocus();
            oQueryTextArea.replaceSelection(oActionString);
        }
    }
    
    /**
     * Replaces each CDATA section with its bare content. The match is non-greedy, so two sections
     * in one string are handled separately: "<a><![CDATA[x]]></a>" becomes "<a>x</a>". Without
     * DOTALL, '.' does not cross line breaks, so a section spanning lines stays as it is.
     * quoteReplacement keeps '$' and '\' in the content literal.
     */
    private String removeCDataTags(String xml) {
    	 Pattern p = Pattern.compile("<!\\[CDATA\\[(.+?)\\]\\]>");
    	     Matcher m = p.matcher(xml);   // Get the matcher that helps us to work with a pattern.
    	     StringBuffer sb = new StringBuffer(); 
    	     boolean result = m.find(); 
    	//In the while loop below, I say: Look for the next match in input and put that into SB while you are looking for the next match
    	     while (result) {
    	       //m.appendReplacement(): Populate the innerBuf of SB with everything leading
    	     // up to the match, and then the group's replacement (the string without the cdata tags)
    	      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));  
    	       result = m.find();
    	   }
    	       m.appendTail(sb);
    	       return(sb.toString() ); 

    	
    }
    
    /**
     * Opens a new XML viewer on each call and shows the stored cell text with the CDATA wrappers
     * removed.
     */
    private void copyToXMLView() {
       oViewXmlDialog = new ViewXmlDialog(JOptionPane.getFrameForComponent(this));
       oViewXmlDialog.show();
       oViewXmlDialog.setXml(removeCDataTags(oSelectedXMLData));
    
    }

    // set the filename of the log file
    public void setFilename(String oFilenameString, boolean clear) {
        // Validate input
        if (oFilenameString == null || oFilenameString.length() == 0) {
            return;
        }
        // A name already listed is loaded already; appending it again would double its rows.
        if (!clear && java.util.Arrays.asList(oFileTextField.getText().split(", ")).contains(oFilenameString)) {
            return;
        }

        // Get the File object
        File oFile = new File(oFilenameString);
        // File.lastModified gives 0 when the file does not exist.
        long lLastModified = oFile.lastModified();
        lFileModifyTime = lLastModified;

        // Set the cursor to the wait state
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A clear load makes this file the whole list; an append adds it after ", ", the separator
        // that show and refresh split on.
        if (clear) {
            oFileTextField.setText(oFilenameString);
        } else {
            oFileTextField.setText(oFileTextField.getText() + ", " + oFilenameString);
        }

        // Load the records
        try {

            // load returns how many records it skipped as malformed, and any count above zero is
            // reported as a warning. An exception is shown in a dialog, but the steps below still
            // run, so the tree and table reflect whatever the store holds.
            int iMangledRecords=oIpf.load(oFilenameString, bPerformanceView, clear);
            if (iMangledRecords > 0) {
            	 JOptionPane.showMessageDialog(
         	            this,	            		 
         	            "<html>Skipped "+iMangledRecords+" malformed records."
         	            +"<BR>Refer to "+"../logs/logconsole.log"+" for details."
         	            +"<BR></html>", 
         	            getTitle(),
         	            JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception oException) {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                JOptionPane.ERROR_MESSAGE);
        }

        // Refresh trail tree
        refreshTrailTree();
        
        // The query runs after the trail tree is rebuilt and reapplies column widths and host
        // names to the fresh results.
        executeQuery();
        
        loadHostIdMappings();
        
        // Set the cursor to the default state
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    	bIPFFileLoaded = true;

    }

    /**
     * Clears the table once, then adds each kind of log found under ../logs through the loaders
     * below, each of which swallows its own failures, and ends like setFilename. The file field is
     * not updated, so show and the refresh button reload only the files named there, not these.
     */
    private void browseAllLogFiles() {
    	//we need to clear the sql table first
        oIpf.clearSQLTable(bPerformanceView);
    	
    	// browse local host log files
    	browseLocalHostFiles();
    	
    	// browse pogo or catalina log files
    	browsePogoOrCatalinaLogFiles();
    	
    	// browse cogserver log file
    	browseNorbeviaServerLogFile();
    	
    	// browse tomcat log file
    	browseTomcatLogFile();
    	
    	// browse cbs_nnn log files
    	browseCBSLogFiles();
    	
        // Refresh trail tree
        refreshTrailTree();
         
        executeQuery();
        
        loadHostIdMappings();
                
        // Set the cursor to the default state
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        bIPFFileLoaded = true;
    }
    
    private void browseLocalHostFiles() {
    	// Scans user.dir/../logs. Each file whose name starts with "localhost" is loaded, and a
    	// file that fails to load is skipped without stopping the loop.
    	File logDirectory = new File(System.getProperty("user.dir") + "/../logs");
    	File[] logFiles = logDirectory.listFiles();
    	
    	for (int i=0; i < logFiles.length; i++) {
    			String fileName = logFiles[i].getName();
    		
    		if (fileName.startsWith("localhost")) {
    			// add it to the IPF
    			try {
    				oIpf.loadLocalHostFile("../logs/" + fileName);
    			} catch (Exception e) {
    				// file is not in the correct file format and cannot be read, do nothing
    			}
    		}
    	}	
    }
    
    private void browsePogoOrCatalinaLogFiles() {    	
    	// Same scan as browseLocalHostFiles, loading the files whose names start with either of
    	// the two prefixes tested below.
    	File logDirectory = new File(System.getProperty("user.dir") + "/../logs");
    	File[] logFiles = logDirectory.listFiles();
    	
    	for (int i=0; i < logFiles.length; i++) {
    		String fileName = logFiles[i].getName();
    		
    		if (fileName.startsWith("pogo_") || fileName.startsWith("catalina_")) {
    			// add it to the IPF
    			try {
    				oIpf.loadPogoOrCatalinaLogFile("../logs/" + fileName);
    			} catch (Exception e) {
    				// do nothing;
    			}
    		}
    	}
    }
    
    private void browseNorbeviaServerLogFile() {
    	// Loads one fixed log file under ../logs; a missing or unreadable file is silently
    	// skipped.
    	try {
    		oIpf.loadNorbeviaServerLogFile("../logs/cogserver.log");
    	} catch (Exception e) {
    		// do nothing
    	}
    }
    
    private void browseTomcatLogFile() {
    	// Same as the method above, for a different fixed file name under ../logs.
    	try {
    		oIpf.loadTomcatLogFile("../logs/tomcat.log");
    	} catch (Exception e) {
    		// do nothing
    	}
    }
    
    private void browseCBSLogFiles() {
    	// Same directory scan again, for files whose names start with "cbs_".
    	File logDirectory = new File(System.getProperty("user.dir") + "/../logs");
    	File[] logFiles = logDirectory.listFiles();
    	
    	for (int i=0; i < logFiles.length; i++) {
    		String fileName = logFiles[i].getName();
    		
    		if (fileName.startsWith("cbs_")) {
    			// add it to the IPF
    			try {
    				oIpf.loadCBSLogFile("../logs/" + fileName);
    			} catch (Exception e) {
    				// do nothing
    			}
    		}
    	}
    }
    
    
    /**
     * Loads the chosen file as a fresh list (clear is true). Append is enabled only if the load
     * leaves rows in the table, and this method never disables it again after a later empty load.
     */
    private void chooseLogFile() {
        int iReturnValue = oLogFileChooser.showOpenDialog(this);
        if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            setFilename(oLogFileChooser.getSelectedFile().getAbsolutePath(), true);
            //check if table could be empty..
            if (oResultSetTable!=null && oResultSetTable.getRowCount()>0)
            oFileAppendButton.setEnabled(true);
            
        	bIPFFileLoaded = true;

       }
        requestFocus();
    }

    private void appendLogFile() {
        // Adds the chosen file to the loaded set; setFilename ignores it when the same path is
        // already listed.
        int iReturnValue = oAppendLogFileChooser.showOpenDialog(this);
        if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            setFilename(oAppendLogFileChooser.getSelectedFile().getAbsolutePath(), false);
        }

        requestFocus();
    }

    // load a query from a file
    private void loadQueryFile() {
        // createDirectory runs first so the chooser can open in the seeded query folder.
        createDirectory();
        int iReturnValue = oQueryFileChooser.showOpenDialog(this);
        if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            try {
                String oFilenameString = oQueryFileChooser.getSelectedFile().getAbsolutePath();
                BufferedReader oBufferedReader = new BufferedReader(new FileReader(oFilenameString));
                String oLineString = null;
                oQueryTextArea.setText("");

                // Lines are appended with no separator between them, so the query text ends up on
                // one line; the query then runs at once.
                while ((oLineString = oBufferedReader.readLine()) != null) {
                    oQueryTextArea.append(oLineString);
                }

                oBufferedReader.close();
                executeQuery();
            } catch (Exception oException) {
                JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // save a query to a file
    private void saveQueryFile() {
    	createDirectory();
        int iReturnValue = oQueryFileChooser.showSaveDialog(this);
        if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            try {
                File oSelectedFile = oQueryFileChooser.getSelectedFile();
                String oFilenameString = oSelectedFile.getAbsolutePath();

                // ".sql" is added only when the chosen name has no dot: "mine" becomes "mine.sql",
                // while "mine.txt" is kept.
                if (oSelectedFile.getName().indexOf('.') < 0) {
                    oFilenameString += ".sql";
                }

                FileWriter oFileWriter = new FileWriter(oFilenameString, false);
                oFileWriter.write(oQueryTextArea.getText());
                oFileWriter.close();
            } catch (Exception oException) {
                JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Saves the results of the current query as a tab or comma delimited text file on disk.
     */
    private void saveQueryResultsFile() {
		createDirectory();//need to create default directory so that can be used as a default starting point
		
		int iReturnValue = oQueryResultsFileChooser.showSaveDialog(this);
		if (iReturnValue == JFileChooser.APPROVE_OPTION) {
            try {
                File oSelectedFile = oQueryResultsFileChooser.getSelectedFile();
                String oFilenameString = oSelectedFile.getAbsolutePath();

                // The delimiter follows the extension: ".txt" files get tabs, ".csv" files get
                // commas, and any other name is refused with a message.
                boolean bIsTextFile = oFilenameString.endsWith(".txt");
                boolean bIsCSVFile = oFilenameString.endsWith(".csv");
                
                if (!bIsTextFile && !bIsCSVFile) {
                	JOptionPane.showMessageDialog(this, "Only files of type .txt, .csv, and .rpt are allowed", "Error", JOptionPane.ERROR_MESSAGE);
                } else {
                	if (bIsTextFile && oSelectedFile.getName().indexOf('.') < 0) {
                		oFilenameString += ".txt";
                	} else if (bIsCSVFile && oSelectedFile.getName().indexOf('.') < 0) {
                		oFilenameString += ".csv";
                	}
                	
                	String delimiter;
                	if (bIsTextFile) {
                		delimiter = "\t";
                	} else {
                		delimiter = ",";
                	}
                	saveQueryResultsFile(oFilenameString, delimiter);
                }
            } catch (Exception oException) {
            	JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
		}
	}
    
    /**
     * Writes a header line of the visible column names, then one line per table row, with values
     * joined by the delimiter and each line ending in "\n". Both loops read the view, so columns
     * appear in their on-screen order and the hidden SEQ column is left out. Only IOException is
     * handled here, and the String casts require every cell to be text.
     */
    private void saveQueryResultsFile(String fileNameString, String delimiter) {
		FileWriter oFileWriter;
		
		try {
			oFileWriter = new FileWriter(fileNameString, false);
    		int iColumnCount = oResultSetTable.getColumnCount();
    		for (int i=0; i < iColumnCount; i++) {
    			oFileWriter.write((String) oResultSetTable.getColumnModel().getColumn(i).getHeaderValue());
    			if (i != (iColumnCount - 1)) {
    				oFileWriter.write(delimiter);
    			}
    		}
    		oFileWriter.write("\n");
    		
    		for (int i=0; i < oResultSetTable.getRowCount(); i++) {
    			for (int j=0; j < iColumnCount; j++) {
    				oFileWriter.write((String) oResultSetTable.getValueAt(i, j));
    				if (j != (iColumnCount - 1)) {
        				oFileWriter.write(delimiter);
    				}
    			}
    			oFileWriter.write("\n");
    		}

    		oFileWriter.close();
		
		} catch (IOException oException) {
		   JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);			
		}
	}

	/**
	 * Creates DIR (one level only) and writes the sample queries into it. Properties keys come in
	 * hash order, not file order. If the file for the first enumerated key already exists, copying
	 * stops, so samples are rewritten only while that file is absent. The query chooser is pointed
	 * at DIR only when samples were written, and every failure, including a missing resource, is
	 * ignored.
	 */
	private void createDirectory() {
        // Create the data/logconsole
        File oDirectoryFile = new File(DIR);
        if (!oDirectoryFile.exists()) {
            oDirectoryFile.mkdir();
        }

        // Load the sample queries
        Properties oProperties = new Properties();
        try {
            oProperties.load(getClass().getResourceAsStream(QUERY_SAMPLES));
            Enumeration oKeyEnumeration = oProperties.keys();
            int iIndex = 0;
            while (oKeyEnumeration.hasMoreElements()) {
                // Get the next key
                String oFilenameString = (String) oKeyEnumeration.nextElement();
                String oFullFilenameString = DIR + "/" + oFilenameString + ".sql";

                // Stop if the first sample file already exists
                if (iIndex == 0 && new File(oFullFilenameString).exists()) {
                    break;
                }

                // Copy the data
                FileWriter oFileWriter = new FileWriter(oFullFilenameString, false);
                oFileWriter.write(oProperties.getProperty(oFilenameString));
                oFileWriter.close();

                iIndex++;
            }

            // Set the current default directory
            if (iIndex > 0) {
                oQueryFileChooser.setCurrentDirectory(oDirectoryFile);
            }
        } catch (Exception oException) {
            // Ignore
        }
    }

    // execute the query
    private void executeQuery() {
        // Shows the wait cursor; the normal end of the method restores the default.
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String oQueryString = oQueryTextArea.getText();
        // An empty query area is filled with the default for the current view before running.
        if (oQueryString == null || oQueryString.length() == 0) {
            oQueryTextArea.setText(bPerformanceView
            ? "select LOCALTIMESTAMP,PROC_ID,CLASS_ID,METHOD_ID,SEQUENCE_ID,EXECUTION_ID,STATUS,DATA from PERF order by LOCALTIMESTAMP,SEQ"
            : "select * from IPF order by LOCALTIMESTAMP");
        }
        try {
            String oSqlSelectString = oQueryTextArea.getText();
            

            
            // Aggregate mode is chosen by a text search for COUNT or GROUP BY in all upper or all
            // lower case. For example, "select LEVEL, count(*) from IPF group by LEVEL" is treated
            // as aggregate.
            if(oSqlSelectString.indexOf("COUNT")>=0 || oSqlSelectString.indexOf("count")>=0 ||
               oSqlSelectString.indexOf("GROUP BY")>=0 || oSqlSelectString.indexOf("group by")>=0) {
             
                setIsAggregateQuery(true); 
                // aggregate results have no single records, so clear the details and disable the trail tree
                oDetailsTextArea.setText(""); 
                oTrailTree.disable();
            }
            else  {
                setIsAggregateQuery(false); 
                oTrailTree.enable();
            }
            
            
            // SEQ is prepended to the select list so it becomes result column 0, which the
            // list-selection valueChanged reads to fetch the full record; the offset 7 is the
            // length of "SELECT ". "select LEVEL,MESSAGE from IPF" becomes "select
            // SEQ,LEVEL,MESSAGE from IPF". A list starting with "*" or "SEQ", or an aggregate
            // query, is left alone.
            int iSelectStart = oSqlSelectString.indexOf("SELECT ");
            if (iSelectStart < 0) {
                iSelectStart = oSqlSelectString.indexOf("select ");
            }
            
            if (iSelectStart >= 0 && !oSqlSelectString.substring(iSelectStart + 7).startsWith("*") && !oSqlSelectString.substring(iSelectStart + 7).startsWith("SEQ")
                    && !(isAggregateQuery())) {
                iSelectStart += 7;
                    oSqlSelectString = oSqlSelectString.substring(0,iSelectStart) + "SEQ"+ ","+oSqlSelectString.substring(iSelectStart);
                }
            
            // The word after " FROM " (6 characters) is replaced by ipf or perf, whichever the
            // view uses, so the table name typed by the user does not matter. "select * from IPF
            // order by LEVEL" becomes "select * from ipf order by LEVEL". When no space follows
            // the table name, everything after " from " is replaced by it.
            int iTableStart = oSqlSelectString.indexOf(" FROM ");
            if (iTableStart < 0) {
                iTableStart = oSqlSelectString.indexOf(" from ");
            }

            if (iTableStart >= 0) {
                iTableStart += 6;
                int iTableEnd = oSqlSelectString.indexOf((char) ' ', iTableStart);
                String oTableNameString = bPerformanceView
                    ? "perf"
                    : "ipf";
                if (iTableEnd >= 0) {
                    oSqlSelectString = oSqlSelectString.substring(0, iTableStart)
                        + oTableNameString + oSqlSelectString.substring(iTableEnd);
                } else {
                    oSqlSelectString = oSqlSelectString.substring(0, iTableStart)
                        + oTableNameString;
                }
            }

            // A new model is built for each result, so the widths are copied back from
            // oColumnWidthHashMap further down.
            Vector oRowVector = oIpf.select(oSqlSelectString);
            oResultSetTableModel = new ResultSetTableModel();
            oResultSetTableModel.setResultSet(oRowVector);
            oResultSetTable.setModel(oResultSetTableModel);
            ((DefaultTableCellRenderer) oResultSetTable
                .getDefaultRenderer(oResultSetTable.getClass())).setHorizontalAlignment(
                DefaultTableCellRenderer.LEFT);
            
            // One shared header renderer is set on every column so the headers are left-aligned.
            DefaultTableCellRenderer leftRenderer = new leftRenderer(this);
        	for (int i=0;i<oResultSetTable.getColumnCount();i++)
        		oResultSetTable.getColumnModel().getColumn(i).setHeaderRenderer(leftRenderer);
         
            oResultSetTable.getTableHeader().setReorderingAllowed(true);
            
            JTableHeader header = oResultSetTable.getTableHeader();
            // Header listeners for dragging a column name into the query text: a press records the
            // column under the pointer, and a release while over the query area inserts that name
            // at the caret.
            header.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent oEvt)
                {
                    JTableHeader h = (JTableHeader) oEvt.getSource();
                    JTable table = h.getTable();
                    TableColumnModel colModel = table.getColumnModel();

                    int vColIndex = colModel.getColumnIndexAtX(oEvt.getX());
                    if (vColIndex == -1) {
                        return;
                    }
                    oDragColumn = table.getColumnName( vColIndex );
                }
                
                public void mouseReleased(MouseEvent oEvt){
                	// A release anywhere else cancels the drag-to-query action. The synthetic
                	// release sent from the query area's mouseEntered is skipped through
                	// bReleasingColumn.
                	if (!bMouseOverQueryArea) oDragColumn = null;
                	if (bMouseOverQueryArea && oDragColumn != null && ! bReleasingColumn) {
                		int iCaretPosition = oQueryTextArea.getCaretPosition();
                		
                		// Splits the text at the caret and puts the column name between the
                		// halves. With "select  from ipf", caret 7 and column LEVEL, the text
                		// becomes "select LEVEL from ipf" and the caret moves to 12, just after
                		// the name.
                		oQueryTextArea.setText(
                				oQueryTextArea.getText().substring(0, oQueryTextArea.getCaretPosition()) + 
                				oDragColumn +
                				oQueryTextArea.getText().substring(
                						oQueryTextArea.getCaretPosition(), 
                						oQueryTextArea.getText().length()));
                		oQueryTextArea.setCaretPosition(iCaretPosition + oDragColumn.length());
                		oDragColumn = null;
                	}
                }
             });
            
            header.addMouseMotionListener(new MouseMotionListener() {

				public void mouseDragged(MouseEvent oEvt) {
                	// While the drag is over the query area, the caret follows the pointer so the
                	// drop point is visible. The offset is the pointer's screen x minus the area's
                	// left edge, divided by 7, so 140 pixels in gives caret 14. A position past
                	// the end throws, and the catch puts the caret at the end instead.
                	if (bMouseOverQueryArea) {
                		// make sure focus is on query textarea otherwise will not be able to position.
                		oQueryTextArea.requestFocus();
                		try {
	                		Point relative = oEvt.getPoint();
	                        Component comp = oEvt.getComponent();
	                        Point location = comp.getLocationOnScreen();
	                        // caret position estimated at about 7 pixels per character
	                        oQueryTextArea.setCaretPosition((relative.x + location.x - oQueryTextArea.getLocationOnScreen().x)/7);
                		} catch(Exception e) {oQueryTextArea.setCaretPosition(oQueryTextArea.getText().length());}
                	}					
				}

				public void mouseMoved(MouseEvent oEvt) {
				}          
            });
            
            // Set the column size just as it was before
            int iColumnCount = oResultSetTableModel.getColumnCount();
            // Each column gets its saved width if one exists and registers this dialog as a
            // property listener, so later user resizes are recorded by propertyChange.
            for (int iColumn = 0; iColumn < iColumnCount; iColumn++) {
                TableColumn oTableColumn = oResultSetTable.getColumn(
                    oResultSetTableModel.getColumnName(iColumn));
                Integer oWidthInteger = (Integer) oColumnWidthHashMap.get(oResultSetTableModel
                    .getColumnName(iColumn));
                if (oWidthInteger != null) {
                    oTableColumn.setPreferredWidth(oWidthInteger.intValue());
                }
                oTableColumn.addPropertyChangeListener(this);
            }
            loadHostIdMappings();
        } catch (Exception oException) {
            // An SQL error shows a warning and returns at once, leaving the table, the save button
            // state and the highlighting item as they were.
            if(oException instanceof SQLException){
                JOptionPane.showMessageDialog(this,
                        "Invalid SQL query, original data cannot be refreshed",
                        "Invalid SQL",
                        JOptionPane.WARNING_MESSAGE);                
                return;
            } else {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                JOptionPane.ERROR_MESSAGE);
        }
        }
        
        
        try {
            // SEQ is removed from the view only; the model keeps it as column 0 for the
            // row-selection lookup. If the result has no SEQ column, as after an aggregate query,
            // getColumn throws and the step is skipped.
            TableColumn oTableColumn=oResultSetTable.getColumn("SEQ");
            oResultSetTable.removeColumn(oTableColumn);
        } catch (Exception oException) {
            // ignore
        }
        
        //check if approriate to be able to save the query results 
        oSaveQueryResultsButton.setEnabled(oResultSetTable.getRowCount()>0);
        
        // Set the cursor to be the default
        getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        // Highlighting (the XML find dialog) is available only when there are rows to search.
        if (oResultSetTable.getRowCount() > 0) {
            oXMLHighlightingMenuItem.setEnabled(true);       	
        } else {
            oXMLHighlightingMenuItem.setEnabled(false);       	        	
        }
    }

    // Get notified when a table column width is modified
    public void propertyChange(PropertyChangeEvent oPropertyChangeEvent) {
        // Only width changes of table columns are kept. They are stored under the column
        // identifier, which is the name executeQuery looks up when it reapplies widths.
        Object oSourceObject = oPropertyChangeEvent.getSource();
        if ("width".equals(oPropertyChangeEvent.getPropertyName())
            && oSourceObject instanceof TableColumn) {
            String oColumnNameString = ((TableColumn) oSourceObject).getIdentifier().toString();
            oColumnWidthHashMap.put(oColumnNameString, new Integer(((TableColumn) oSourceObject)
                .getWidth()));
        }
    }

    // table row selected
    public void valueChanged(ListSelectionEvent oListSelectionEvent) {
    	// Nothing happens for aggregate results, while the selection is still adjusting, or when
    	// the selection becomes empty.
    	if (!isAggregateQuery()) {
	        if (oListSelectionEvent.getValueIsAdjusting()) {
	            return;
	        }
	
	        // Get the selected row into a Vector
	        ListSelectionModel oListSelectionModel = (ListSelectionModel) oListSelectionEvent
	            .getSource();
	        if (oListSelectionModel.isSelectionEmpty()) {
	            return;
	        }
	
	        // Model column 0 is the SEQ that executeQuery inserted, even though the view hides it.
	        String oSeqString = (String) oResultSetTable.getModel().getValueAt(
	            oListSelectionModel.getMinSelectionIndex(), 0);
	
	        // Set the details panel
	        oDetailsTextArea.setText("");
	        try {
	            // Fetches the single record with that SEQ. The result vector holds the name row at
	            // index 0 and data rows after it, so a size of 2 means exactly one match.
	            Vector oRowVector = oIpf.select("SELECT * from "
	                + (bPerformanceView
	                ? "perf"
	                : "ipf")
	                + " where "
	                + "SEQ"
	                + "="
	                + oSeqString);
	            if (oRowVector.size() == 2) {
	 	           Vector oNameVector = (Vector) oRowVector.get(0);
	 	           Vector oDataVector = (Vector) oRowVector.get(1);
	 	                    
	               // Column 0 is SEQ and is skipped. Every other field is listed as "- NAME:
	               // value", for example "- LEVEL: INFO", and the caret goes back to 0 so the pane
	               // shows the top.
	               for (int iCol = 1; iCol < oNameVector.size(); iCol ++) {
	                    oDetailsTextArea.append(
	                            "- " + 
	                    		(String) oNameVector.get(iCol) +  
	                            ": " + 
	                            (String) oDataVector.get(iCol) + "\n");
	                }
	                oDetailsTextArea.setCaretPosition(0);
	            }
	        	
	        } catch (Exception oException) {
	            // On failure the pane shows the exception message in place of the record.
	            oDetailsTextArea.setText(oException.getMessage());
	        }
    	}
	}

    /**
     * Rebuilds the trail tree below its root, which is row 0 since root visibility is left on. The
     * old children are dropped, three node kinds built from the current oIpf are added, and the
     * model is reloaded so the tree redraws.
     */
    private void refreshTrailTree() {
        // Create the tree
        DefaultMutableTreeNode oTopDefaultMutableTreeNode = (DefaultMutableTreeNode) oTrailTree
            .getPathForRow(0).getLastPathComponent();
        oTopDefaultMutableTreeNode.removeAllChildren();
        oTopDefaultMutableTreeNode.add(new IpfRequestNode(oIpf));
        oTopDefaultMutableTreeNode.add(new IpfComponentNode(oIpf));
        oTopDefaultMutableTreeNode.add(new IpfSdsNode(oIpf));
        
        ((DefaultTreeModel) oTrailTree.getModel()).reload();
    }

    // Get notified when the trail tree element is selected
    public void valueChanged(TreeSelectionEvent oTreeSelectionEvent) {
        // Get the selected path
        TreePath[] oaPaths = oTrailTree.getSelectionPaths();
        // No selection leaves the table filter as it is.
        if (oaPaths == null) {
            return;
        }

        // Collects SEQ values from every selected trail node into one vector, in selection order
        // and keeping duplicates. The root is a plain DefaultMutableTreeNode, not an IpfNode, so
        // it adds nothing.
        Vector oSelectedSeqVector = new Vector();
        for (int i = 0; i < oaPaths.length; i += 1) {
            Object oObject = oaPaths[i].getLastPathComponent();
            if (oObject != null && oObject instanceof IpfNode) {
                IpfNode oIpfNode = (IpfNode) oObject;
                Iterator ipfIterator = oIpfNode.getSeq().iterator();
                while (ipfIterator.hasNext())
                    oSelectedSeqVector.add(ipfIterator.next());
            }
        }

        // Set the selected sequence to the table
        if (oSelectedSeqVector.size() != 0) {
            // An empty collection, for example when only the root is selected, passes null, the
            // same value clearTrail uses.
            oResultSetTable.setSeq(oSelectedSeqVector);
        } else {
        	oResultSetTable.setSeq(null);
        }
    }

    private void setIsAggregateQuery (boolean bAggregateQuery) {
    	this.bAggregateQuery = bAggregateQuery;
    }
    
    public boolean isAggregateQuery() {
    	return bAggregateQuery;
    }
    
    public void rightClickResultTable (MouseEvent oMouseEvent) {
        
        // The right-clicked cell is remembered for the popup action chosen later. Its row is
        // selected, which also loads that record into the details pane.
        iSelectedColumn = oResultSetTable.columnAtPoint(oMouseEvent.getPoint());
        iSelectedRow = oResultSetTable.rowAtPoint(oMouseEvent.getPoint());
        oResultSetTable.setRowSelectionInterval(iSelectedRow, iSelectedRow);
    	
    	String oColumnNameString = oResultSetTable.getColumnName(iSelectedColumn);
    	
    	// For HOST_ID cells, the shown text may already be a mapped name written by
    	// loadHostIdMappings, so "already mapped" means the text is one of the map's values. Add
    	// is enabled when it is not, Remove when it is, and View whenever any mapping exists.
    	if (oColumnNameString.equals("HOST_ID")) {
            String hostIp = (String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn);
            oAddMappingItem.setEnabled(!oHostMappings.containsValue(hostIp));
            oRemoveMappingItem.setEnabled(oHostMappings.containsValue(hostIp));
            oViewMappingItem.setEnabled(!oHostMappings.isEmpty());
            oHostMappingMenu.show(oResultSetTable, oMouseEvent.getX(), oMouseEvent.getY());
    	} else {
            // Other columns get the trail menu labelled with the clicked column and value, such as
            // "LEVEL=ERROR". The XML copy item appears only when the text contains "<![CDATA"
            // after its first character.
            oSetUserTrailItem.setText(ResourceUtil.getI18NString("ViewIpfDialog.setTrail") + ": " + 
                    oColumnNameString + "=" +
                    (String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn));
            if (((String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn))
                    .indexOf("<![CDATA") > 0) {
                oCopyToXMLViewItem.setVisible(true);   
                oSelectedXMLData = (String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn); 
                    } else {
                        oCopyToXMLViewItem.setVisible(false);   
                    }
            oUserTrailMenu.show(oResultSetTable, oMouseEvent.getX(), oMouseEvent.getY());
    	}
    }
    
    /**
     * Builds a new dialog with one row per mapping, with the host id read-only on the left and the
     * name editable on the right. The button panel is added last, which updateHashMap relies on to
     * tell it apart. Save writes the edits back, saves the settings and re-runs the query so the
     * table shows the new names.
     */
    private void viewHostIdMappingDialog() {

        oViewMappingsDialog = new JDialog(this, ResourceUtil.getI18NString("Ipfviewer.viewmappings"));
        oViewMappingsDialog.getContentPane().setLayout(new BoxLayout(oViewMappingsDialog.getContentPane(), BoxLayout.Y_AXIS));
        Iterator oKeysIterator = oHostMappings.keySet().iterator();
        while(oKeysIterator.hasNext()) {
            String oHostId = (String) oKeysIterator.next();
            
            JPanel oMappingPanel = new JPanel(new FlowLayout());
            JTextField oHostIp = new JTextField();
            oHostIp.setEditable(false);
            oHostIp.setColumns(30);
            JTextField oHostName = new JTextField();
            oHostName.setColumns(30);
            oHostIp.setText(oHostId);
            oHostName.setText((String)oHostMappings.get(oHostId));
            JLabel oMapLabel = new JLabel();
            oMapLabel.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/execute16.gif")));
            
            oMappingPanel.add(oHostIp);
            oMappingPanel.add(oMapLabel);
            oMappingPanel.add(oHostName);
            oViewMappingsDialog.getContentPane().add(oMappingPanel);
            
            
        }
        
        
        JPanel oButtonPanel = new JPanel(new FlowLayout());
        JButton oSaveButton = new JButton(ResourceUtil.getI18NString("Menu.file.save"));
        oSaveButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/save16.gif")));
        oSaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent addAction) {
                updateHashMap((JButton) addAction.getSource());
                saveHostMappings();
                executeQuery();
                loadHostIdMappings();
            }
        });
        oButtonPanel.add(oSaveButton);
        oViewMappingsDialog.getContentPane().add(oButtonPanel);
        
        oViewMappingsDialog.pack();
        oViewMappingsDialog.setLocationRelativeTo(oTableScrollPane);
        oViewMappingsDialog.show();
    }
    
    private void updateHashMap(JButton source) {
        // Climbs from the Save button to the content pane and reads every component except the
        // last, which is the button panel. In each row panel, component 0 is the host id field and
        // component 2 the name field, with the arrow label at 1. put overwrites the name for an
        // existing host id.
        JPanel oButtonPanel = (JPanel) source.getParent();
        JPanel oMainPanel = (JPanel) oButtonPanel.getParent();
        for (int i = 0; i<oMainPanel.getComponentCount()-1; i++) {
            JPanel oMappingPanel = (JPanel) oMainPanel.getComponent(i);
            JTextField oHostIpField = (JTextField) oMappingPanel.getComponent(0);
            JTextField oHostNameField = (JTextField) oMappingPanel.getComponent(2);
            String oHostIp = oHostIpField.getText();
            String oHostName = oHostNameField.getText();
            oHostMappings.put(oHostIp,oHostName);
        }
        oViewMappingsDialog.dispose();
    }
    
    /**
     * Writes mapped names over the HOST_ID cells of the current table, taking the map afresh from
     * the application settings each time. It uses the last column named HOST_ID. Afterwards the
     * cell holds the name, which is why the mapping menus test map values. Any failure is only
     * printed.
     */
    private void loadHostIdMappings() {
        try {
        	int hostIdColumnIndex = 0;
            oHostMappings = oAppLogConsole.getXmlAppSettingsInstance().getHostMappings();
            int oColumnCount = oResultSetTable.getColumnCount();
            for (int iInd = 0; iInd < oColumnCount; iInd++) {
                if (oResultSetTable.getColumnName(iInd).equals("HOST_ID")) {
                    hostIdColumnIndex = iInd;
                }
            }
            	 for (int row = 0; row < oResultSetTable.getRowCount(); row++) {
            		
            		 String hostId = (String)oResultSetTable.getValueAt(row,hostIdColumnIndex);
		                    
		                    if (oHostMappings.containsKey(hostId)){
		                        oResultSetTable.setValueAt(oHostMappings.get(hostId), row, hostIdColumnIndex);
		                    	}
                	
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void addHostMapping() {
	    
        // The clicked cell is the host id to map. If its text is already a mapped name, the user
        // is sent to the view dialog instead.
        String oHostIp = (String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn);
        if(oHostMappings.containsValue(oHostIp)) {
            JOptionPane.showMessageDialog(this, "Mapping already exists, Use View/Edit mappings to make changes", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog's two fields are kept in oHostIpField and oHostNameField so
        // addMappingToHashMap can read them when Add is pressed.
        oAddHostMappingDialog = new JDialog(this, ResourceUtil.getI18NString("Ipfviewer.addmapping"));
        oAddHostMappingDialog.setSize(550,90);
        JPanel oButtonPanel = new JPanel(new FlowLayout());
        JButton oAddButton = new JButton(ResourceUtil.getI18NString("Ipfviewer.addmapping"));
        oAddButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/save16.gif")));
        // Add stores the pair, saves the settings and re-runs the query, which reloads the
        // mappings and shows the new name.
        oAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent addAction) {
                addMappingToHashMap();
                saveHostMappings();
                executeQuery();
            }
        });  
        oButtonPanel.add(oAddButton);
        
        JPanel oHostMappingPanel = new JPanel(new FlowLayout());
        oHostIpField = new JTextField();
        oHostIpField.setEditable(false);
        oHostIpField.setColumns(30);
        oHostIpField.setText(oHostIp);
        oHostNameField = new JTextField();
        oHostNameField.setColumns(30);
        oHostNameField.setEditable(true);
        JLabel mapLabel = new JLabel();
        mapLabel.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/execute16.gif")));
        
        oHostMappingPanel.add(oHostIpField);
        oHostMappingPanel.add(mapLabel);
        oHostMappingPanel.add(oHostNameField);
        oAddHostMappingDialog.getContentPane().setLayout(new BorderLayout());
        oAddHostMappingDialog.getContentPane().add(oHostMappingPanel, BorderLayout.NORTH);
        oAddHostMappingDialog.getContentPane().add(oButtonPanel, BorderLayout.SOUTH);
        
        oAddHostMappingDialog.setLocationRelativeTo(oTableScrollPane);
        oAddHostMappingDialog.show();
    }
    
    private void addMappingToHashMap() {
        // Stores host id to name, accepting any name text including an empty one, and closes the
        // add dialog.
        oHostMappings.put(oHostIpField.getText(), oHostNameField.getText());
        oAddHostMappingDialog.dispose();
    }
    
    /**
     * Asks the application settings to write their file. No map is passed; the map edited here is
     * the object those settings handed out in loadHostIdMappings.
     */
    private void saveHostMappings () {
        oAppLogConsole.getXmlAppSettingsInstance().saveSettingsFile();
    }
    
    private void removeHostMapping() {
        // The + 1 steps over model column 0, the SEQ column hidden from the view, to turn the view
        // column into a model column. The text read is the shown name, and after the user confirms
        // with Yes, every mapping whose name equals it is removed.
        String oHostIp = (String) oResultSetTableModel.getValueAt(iSelectedRow,(iSelectedColumn + 1));
        int iChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove mapping for : " + oHostIp);
        
        if (iChoice == JOptionPane.YES_OPTION) {
            Iterator oKeysIterator = oHostMappings.keySet().iterator();
            while(oKeysIterator.hasNext()) {
                String oKey = (String) oKeysIterator.next();
                String oValue = (String) oHostMappings.get(oKey);
                if (oValue.equals(oHostIp)) {
                    // Iterator.remove deletes during the walk without a
                    // ConcurrentModificationException, so several hosts mapped to the same name
                    // are all removed.
                    oKeysIterator.remove();
                    
                }
            }
            saveHostMappings();
            executeQuery();
        }
        
    }
    
    /**
     * Finds every record whose clicked column equals the clicked value and passes their SEQ list
     * to the table as the trail.
     */
    private void setUserTrail() {

        Vector oSeqStringVector = new Vector();

        try {
            String oValueString = (String) oResultSetTable.getValueAt(iSelectedRow, iSelectedColumn);
            if (oValueString != null) {
                // double the quotes so the value stays a single SQL string literal
                oValueString = oValueString.replace("'", "''");
            }
	            
            // The column name goes into the query as is, and the value as a quoted literal, so a
            // value it's is sent as 'it''s'. Row 0 of the result holds the column names and is
            // skipped; each later row's first field is a SEQ.
            Vector oResultVector = oIpf.select(
	                    "SELECT SEQ FROM " + (bPerformanceView ? "perf" : "ipf") +
	                    " WHERE " + 
	                    oResultSetTable.getColumnName(iSelectedColumn) + 
	                    "='" + 
	                    oValueString +
	                    "'");
	            int iRowCount = oResultVector.size();
	            for (int iRow = 1; iRow < iRowCount; iRow ++)
	                oSeqStringVector.add((String) ((Vector)oResultVector.get(iRow)).get(0));
            
        } catch (Exception oException) {
            oException.printStackTrace();
        }
        // On failure the exception is printed and the empty vector is still passed to the table.
        oResultSetTable.setSeq(oSeqStringVector);
        
    }
    
    private void clearTrail() {
        // null is the same value the tree-selection handler passes when nothing usable is
        // selected.
        oResultSetTable.setSeq(null);
    }
    
    private void findXMLActionPerformed() {
        // The find dialog calls back into findNextXML or findNextXMLRegExp on this dialog.
        findXMLDialog findXML = new findXMLDialog(this, JOptionPane.getFrameForComponent(this), this);
        findXML.show();
    }
    

    /**
     * Header renderer that keeps a header look (a grey background and the look-and-feel header
     * border) while aligning the text left. Alignment, colour and border are set on every call,
     * for each column it renders.
     */
    private static class leftRenderer extends DefaultTableCellRenderer {
    	
    	private final ViewIpfDialog owner;

		public leftRenderer(ViewIpfDialog owner) {
			this.owner = owner;
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
	         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	         setHorizontalAlignment(SwingConstants.LEFT);
	         setBackground(Color.LIGHT_GRAY);
	         setBorder(UIManager.getBorder("TableHeader.cellBorder"));

	         return this;
    	}
    }
    
    public void clearResultTableSelection() {
        oResultSetTable.clearSelection();
    }
    
    /**
     * Scrolls the given cell into view and selects its row, which in turn loads the record into
     * the details pane.
     */
    private void showCell(int row, int column) { 
        // Scroll to the row		
    	Rectangle rect = oResultSetTable.getCellRect(row, column, true);
    	oResultSetTable.scrollRectToVisible(rect);
      
    	oResultSetTable.setRowSelectionInterval(row, row);

    }
    
    /**
     * Searches downward in the last view column from the row after the selection, starting at row
     * 0 when nothing is selected because getSelectedRow gives -1. The first matching row is
     * selected. There is no wrap-around: after the last match, nothing happens.
     */
    public void findNextXML(String xmlPortion, boolean matchCase) {
    	int selectedRow = -1;
    	
    	selectedRow = oResultSetTable.getSelectedRow();
    	    	
    	if (selectedRow < oResultSetTable.getRowCount() - 1) {
    		int dataColumnIndex = oResultSetTable.getColumnCount() - 1;
    		// The plain text is turned into a pattern by escaping \, <, >, [, ] and "; for example
    		// "a[1]" becomes a\[1\]. Other characters, such as '.', keep their regex meaning.
    		xmlPortion = xmlPortion.replaceAll("\\\\", "\\\\\\\\");
    		xmlPortion = xmlPortion.replaceAll("\\<", "\\\\\\<");
    		xmlPortion = xmlPortion.replaceAll("\\>", "\\\\\\>");
    		xmlPortion = xmlPortion.replaceAll("\\[", "\\\\\\[");
    		xmlPortion = xmlPortion.replaceAll("\\]", "\\\\\\]"); 
    		xmlPortion = xmlPortion.replaceAll("\"", "\\\\\"");

    		// (?i) makes the whole pattern case-insensitive when Match Case is off.
    		if (!matchCase) {
    			xmlPortion = "(?i)" + xmlPortion;
    		}
    		
    		Pattern p = Pattern.compile(xmlPortion);
    		
    		for (int i = selectedRow + 1; i < oResultSetTable.getRowCount(); i++) {
    			  String xmlData = (String) oResultSetTable.getValueAt(i,dataColumnIndex);
	              Matcher m = p.matcher(xmlData);
	              if (m.find()) {
	            	  showCell(i, oResultSetTable.getRowCount() - 1);
	            	  return;//for correct repeating find
	              }
    		}
    	}
     }

    /**
     * Same downward search, with a user pattern. The Find button doubles every backslash before
     * calling, and the replaceAll here turns each doubled pair back into one, so the pattern
     * reaches compile as typed: \d stays \d. An invalid pattern makes Pattern.compile throw
     * PatternSyntaxException, which is not caught here.
     */
    public void findNextXMLRegExp(String regExpPattern, boolean matchCase) {
    	int selectedRow = -1;
    	
    	selectedRow = oResultSetTable.getSelectedRow();
    	
    	regExpPattern = regExpPattern.replaceAll("\\\\\\\\", "\\\\");
    	if (!matchCase) {
    		regExpPattern = "(?i)" + regExpPattern;
    	}

    	if (selectedRow < oResultSetTable.getRowCount() - 1) {
    		int dataColumnIndex = oResultSetTable.getColumnCount() - 1;
    		Pattern p = Pattern.compile(regExpPattern);
    		for (int i = selectedRow + 1; i < oResultSetTable.getRowCount(); i++) {
	              String xmlData = (String) oResultSetTable.getValueAt(i,dataColumnIndex);
	              Matcher m = p.matcher(xmlData);
	              if (m.find()) {
	            	  showCell(i, oResultSetTable.getRowCount() - 1); //data column will always be last column
	            	  return;//for correct repeating find
	              }
    		}
    	}
    }

    
    /**
     * Small find dialog with a Text or Regular Expression choice (a ButtonGroup keeps one
     * selected), two input fields, a Match Case box and a Find button that calls back into the
     * owning viewer.
     */
    static class findXMLDialog extends JDialog {
        ViewIpfDialog ipfDialog;
        private JButton oFindButton;
        JTextField oFindXMLTextField;
        JTextField oRegExpTextField;
        JRadioButton oFindXMLRadioButton;
        private JRadioButton oRegExpRadioButton;
        JCheckBox oMatchCaseCheckBox;
        
        private final ViewIpfDialog owner;
        
    	public findXMLDialog(ViewIpfDialog owner, Frame oFrame, ViewIpfDialog ipf) {
    		super(oFrame, "XML Finder", false);
    		this.owner = owner;
    		ipfDialog = ipf;
    		initialize();
    	}
    	
        private void initialize() {
        	        	
            setSize(500,100);
            // setModal(true) overrides the non-modal flag passed to super, so show blocks until
            // the finder is closed.
            setModal(true);
            initComponents();
            setResizable(false);
        }
        
        
        private void initComponents() {
        	getContentPane().setLayout(new BorderLayout());
        	
        	// All controls sit in one GridBagLayout. The gridy values leave gaps, which the blank
        	// label and spacer panel fill to space the rows.
        	JPanel mainPanel = new JPanel(new GridBagLayout());
        	
        	GridBagConstraints constraints = new GridBagConstraints();
        	oFindXMLRadioButton = new JRadioButton("Text");
        	oFindXMLRadioButton.setSelected(true);
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.weightx = 1;
            constraints.weighty = 1;
        	mainPanel.add(oFindXMLRadioButton, constraints);

        	oFindXMLTextField = new JTextField();
        	constraints.gridx = 1;
        	constraints.gridy = 0;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 10;
        	constraints.gridheight = 2;
        	constraints.weightx = 10;
        	constraints.weighty = 1;
        	mainPanel.add(oFindXMLTextField, constraints);

        	// blank
        	constraints.gridx = 0;
        	constraints.gridy = 2;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 1;
        	constraints.gridheight = 2;
        	constraints.weightx = 1;
        	constraints.weighty = 2;
        	mainPanel.add(new JLabel(" "), constraints);
        	
        	oRegExpRadioButton = new JRadioButton("Regular Expression");
        	oRegExpRadioButton.setSelected(false);
        	constraints.gridx = 0;
        	constraints.gridy = 4;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 1;
        	constraints.gridheight = 1;
        	constraints.weightx = 1;
        	constraints.weighty = 1;
        	mainPanel.add(oRegExpRadioButton, constraints);

        	ButtonGroup group = new ButtonGroup();
        	group.add(oFindXMLRadioButton);
        	group.add(oRegExpRadioButton);
        	
        	oRegExpTextField = new JTextField();
        	constraints.gridx = 1;
        	constraints.gridy = 4;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 10;
        	constraints.gridheight = 2;
        	constraints.weightx = 10;
        	constraints.weighty = 1;
        	mainPanel.add(oRegExpTextField, constraints);
        	
        	// blank
        	JPanel spacer = new JPanel();
        	constraints.gridx = 0;
        	constraints.gridy = 6;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 1;
        	constraints.gridheight = 6;
        	constraints.weightx = 1;
        	constraints.weighty = 1;
        	mainPanel.add(spacer, constraints);
        	

        	oMatchCaseCheckBox = new JCheckBox("Match Case");
        	oMatchCaseCheckBox.setSelected(false);
        	constraints.gridx = 0;
        	constraints.gridy = 12;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 1;
        	constraints.gridheight = 1;
        	constraints.weightx = 1;
        	constraints.weighty = 1;
        	mainPanel.add(oMatchCaseCheckBox, constraints);
        	
        	oFindButton = new JButton("Find");
        	oFindButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// Each click searches once from the current selection, so repeated clicks step
    				// through the matches.
    				boolean matchCase = oMatchCaseCheckBox.isSelected();
    								
    				if (oFindXMLRadioButton.isSelected()) {
    					ipfDialog.findNextXML(oFindXMLTextField.getText(), matchCase);
    				} else {
    					// Backslashes are doubled here and halved again in findNextXMLRegExp,
    					// leaving the typed pattern unchanged.
    					ipfDialog.findNextXMLRegExp(oRegExpTextField.getText().replaceAll("\\\\", "\\\\\\\\"), matchCase);
    				}
    			}
        	});
        	constraints.gridx = 0;
        	constraints.gridy = 13;
        	constraints.fill = GridBagConstraints.BOTH;
        	constraints.gridwidth = 1;
        	constraints.gridheight = 1;
        	constraints.weightx = 1;
        	constraints.weighty = 1;
        	mainPanel.add(oFindButton, constraints);
        	
        	getContentPane().add(mainPanel);       	
        }
    }
}
