/*
 * A non-modal Swing dialog that loads a chosen log file into a read-only text area and shows the
 * analysis of that file from a Summary object in a table placed above the text in a vertical split
 * pane. The file name comes from setFilename or from the Browse chooser, and both paths end in
 * summary(). summary() reloads the text, calls analyzeLog and then refreshes the table. A popup
 * menu on the table adds or removes the clicked row's code in the low-priority list and saves the
 * settings after each change. Four toolbar buttons select matches of the search text in the log.
 * The dialog also implements ActionListener, so an action command becomes the search text and is
 * found from the start.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.ps.visual.Summary;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class ViewSummaryDialog extends JDialog implements ActionListener {

  /**
   * Accepts every directory, so the chooser can move through folders, and only files whose name
   * ends in ".log". The test is case-sensitive, so "server.log" passes and "SERVER.LOG" does not.
   */
  public static class LogFilter extends FileFilter {

    private final ViewSummaryDialog oOwnerDialog;


    public LogFilter (ViewSummaryDialog oOwnerDialog) {
      this.oOwnerDialog = oOwnerDialog;
    }

    public boolean accept (File oFile) {
      if (oFile.isDirectory()) {
        return true;
      }
      String oNameString = oFile.getName();
      boolean bOk = oNameString.endsWith(".log");
      return bOk;
    }

    public String getDescription() {
        return "Log Files (*.log)";
    }

  }


  private JPanel oFilePanel;
  private JTextField oFileTextField;
  private JButton oFileBrowseButton;
  private SummaryItemTable oSummaryItemTable;
  private JTextArea oLogTextArea;
  private JTextField oSearchTextField;
  private JCheckBox oHideLowCheckBox;

  private JFileChooser oLogFileChooser;

  /**
   * Created in initialize before initComponents, because the table is built from this object's
   * summary items.
   */
  private Summary oSummary = null;

  JDialog oChooseLogTypeDialog = null;

  private AppLogConsole oAppLogConsole;

  // Priority stuff
  private String oSelectedErrorCodeString;
  /**
   * Low-priority codes read from the settings instance in initialize. The popup menu edits this
   * vector, and summary() passes it to analyzeLog only while the hide box is checked.
   */
  private Vector oLowPriorityStringVector;

  private JPopupMenu oPriorityPopupMenu;
  private JMenuItem oAddToListMenuItem;
  private JMenuItem oRemoveFromListMenuItem;
  

  /**
   * The dialog is non-modal, so the owner frame stays usable while it is open. oAppLogConsole must
   * be assigned before initialize(), which reads the settings and the configuration through it.
   */
  public ViewSummaryDialog (Frame oFrame, AppLogConsole oAppLogConsole) {
    super(oFrame, "Summary View", false);    // modal = false
    this.oAppLogConsole = oAppLogConsole;
    initialize();
  }

  /**
   * Sets the read-only file field and analyses the file at once. An empty name makes summary() do
   * nothing.
   */
  public void setFilename (String oFilenameString) {
    oFileTextField.setText(oFilenameString);
    summary();
  }

  /**
   * The order matters: the low-priority vector and oSummary must exist before initComponents(),
   * which builds the table from oSummary and hands it the vector.
   */
  private void initialize() {
    //First, set the size.
    Dimension oScreenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    // Leaves 64 pixels of screen in each direction, so a 1920x1080 screen gives a 1856x1016
    // dialog.
    setSize(oScreenDimension.width - 64, oScreenDimension.height - 64);

    // get configuration data
    oLowPriorityStringVector = oAppLogConsole.getXmlAppSettingsInstance().getLowPriorityCodes();
    
    // init summary object
    oSummary = new Summary(oAppLogConsole.getXmlAppConfig().getRegularExpressionsMap());

    // create components
    initComponents();

    // initialize file chooser.
    oLogFileChooser = new JFileChooser("../logs");
    // The chooser opens in ../logs, resolved against the working directory, and offers the .log
    // filter in its filter list.
    oLogFileChooser.addChoosableFileFilter(new LogFilter(this));
  }

  private void initComponents() {
    getContentPane().setLayout(new BorderLayout());

    // **** Log File
    oFilePanel = new JPanel();
    oFilePanel.setLayout(new BorderLayout());
    oFilePanel.setBorder(new TitledBorder("File"));

    oFileTextField = new JTextField();
    // The field is read-only, so a file name can only be set through Browse or setFilename.
    oFileTextField.setEditable(false);
    oFilePanel.add(oFileTextField, "Center");

    oFileBrowseButton = new JButton();
    oFileBrowseButton.setText("Browse...");
    oFileBrowseButton.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/browse16.gif")));
    oFileBrowseButton.setHorizontalAlignment(SwingConstants.LEFT);
    oFileBrowseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chooseLogFile();
      }
    });
    oFilePanel.add(oFileBrowseButton, "East");

    getContentPane().add(oFilePanel, "North");
    

    // split pane
    JSplitPane oSplitPane = new JSplitPane();
    oSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    
    // **** Summary Panel
    JPanel oPanel = new JPanel();
    oPanel.setLayout(new BorderLayout());

    // hide low priority check box
    oHideLowCheckBox = new JCheckBox("Hide low priority codes");
    oHideLowCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        hidePriorityActionPerformed(evt);
      }
    });
    oPanel.add(oHideLowCheckBox, "North");

    // table menu
    oPriorityPopupMenu = new JPopupMenu();
    // add to list
    oAddToListMenuItem = new JMenuItem(ResourceUtil.getI18NString("ViewSummaryDialog.addToList"));
    oAddToListMenuItem.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/addRow16.gif")));
    oAddToListMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent oActionEvent) {
        updatePriorityList(true);
      }
    });
    oPriorityPopupMenu.add(oAddToListMenuItem);
    // remove from list
    oRemoveFromListMenuItem = new JMenuItem(ResourceUtil.getI18NString("ViewSummaryDialog.removeFromList"));
    oRemoveFromListMenuItem.setIcon(new ImageIcon(getClass().getResource("/com/norbevia/logcon/images/deleteRow16.gif")));
    oRemoveFromListMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent oActionEvent) {
        updatePriorityList(false);
      }
    });
    oPriorityPopupMenu.add(oRemoveFromListMenuItem);
    
    // table
    oSummaryItemTable = new SummaryItemTable(oSummary.getSummaryItems(), this);
    oSummaryItemTable.setLowPriority(oLowPriorityStringVector);
    // mouse listener for popup
    oSummaryItemTable.addMouseListener(new MouseAdapter() {
      // Some platforms report isPopupTrigger on release and others earlier, so both click and
      // release are checked.
      public void mouseClicked(MouseEvent oMouseEvent) { if (oMouseEvent.isPopupTrigger()) popupTriggerSummaryTable(oMouseEvent); }
      public void mouseReleased(MouseEvent oMouseEvent) { if (oMouseEvent.isPopupTrigger()) popupTriggerSummaryTable(oMouseEvent); }
    });

    JScrollPane oSummaryScrollPane = new JScrollPane();
    oSummaryScrollPane.setViewportView(oSummaryItemTable);

    oPanel.add(oSummaryScrollPane, "Center");
    // The 300-pixel minimum height keeps the split divider from squeezing the table below that
    // size.
    oPanel.setMinimumSize(new Dimension(26,300));

    oSplitPane.setTopComponent(oPanel);
    

    // **** Log Panel
    oLogTextArea = new JTextArea();
    oLogTextArea.setEditable(false);
    // A monospaced font keeps the columns of log lines aligned.
    oLogTextArea.setFont(new Font("Courier", Font.PLAIN, 12));

    JScrollPane oLogScrollPane = new JScrollPane();
    JPanel oLogPanel = new JPanel();
    JPanel oLogToolBarPanel = new JPanel();
    JToolBar oLogToolBar = new JToolBar();

    oLogToolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    oLogToolBar.setBorder(null);
    oLogToolBar.setFloatable(false);

    oSearchTextField = new javax.swing.JTextField();
    JButton oFindButton = new javax.swing.JButton();
    JButton oFindNextButton = new javax.swing.JButton();
    JButton oFindPreviousButton = new javax.swing.JButton();
    JButton oFindLastButton = new javax.swing.JButton();

    oSearchTextField.setColumns(16);
    oSearchTextField.setMargin(new java.awt.Insets(0, 4, 0, 0));
    oLogToolBar.add(oSearchTextField);

    oFindButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_first16.gif")));
    oFindButton.setHorizontalTextPosition(SwingConstants.LEFT);
    oFindButton.setText("First");
    oFindButton.setHorizontalAlignment(SwingConstants.LEFT);
    oFindButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        findActionPerformed(evt);
      }
    });
    oFindButton.setToolTipText(ResourceUtil.getI18NString("Button.find.tooltip"));
    oLogToolBar.add(oFindButton);

    oFindNextButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_next16.gif")));
    oFindNextButton.setText("Next");
    oFindNextButton.setHorizontalAlignment(SwingConstants.LEFT);
    oFindNextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        findNextActionPerformed(evt);
      }
    });
    oFindNextButton.setToolTipText(ResourceUtil.getI18NString("Button.findnext.tooltip"));
    oLogToolBar.add(oFindNextButton);

    oFindPreviousButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norbevia/logcon/images/restore.gif")));
    oFindPreviousButton.setText("Previous");
    oFindPreviousButton.setHorizontalAlignment(SwingConstants.LEFT);
    oFindPreviousButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        findPreviousActionPerformed(evt);
      }
    });
    oFindPreviousButton.setToolTipText(ResourceUtil.getI18NString("Button.findprevious.tooltip"));
    oLogToolBar.add(oFindPreviousButton);

    oFindLastButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/norbevia/logcon/images/find_last16.gif")));
    oFindLastButton.setToolTipText(ResourceUtil.getI18NString("Button.findlast.tooltip"));
    oFindLastButton.setText("Last");
    oFindLastButton.setHorizontalAlignment(SwingConstants.LEFT);
    oFindLastButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        findLastActionPerformed(evt);
      }
    });
    oLogToolBar.add(oFindLastButton);

    oLogToolBarPanel.add(oLogToolBar);

    oLogScrollPane.setViewportView(oLogTextArea);

    oLogPanel.setLayout(new BorderLayout());
    oLogPanel.add(oLogToolBarPanel, BorderLayout.NORTH);
    oLogPanel.add(oLogScrollPane, BorderLayout.CENTER);
    oSplitPane.setBottomComponent(oLogPanel);
    
    // Log Text Area addition
    getContentPane().add(oSplitPane, "Center");
  }

  /**
   * Selects the row under the pointer and takes column 0 of that row as the error code. Exactly
   * one menu item is enabled: Add when the code is not yet in the low-priority list, Remove when
   * it is. For example, if "E42" is already listed, only Remove is enabled. The chosen code is
   * stored for updatePriorityList.
   */
  final void popupTriggerSummaryTable (MouseEvent oMouseEvent) {
    int iSelectedRow = oSummaryItemTable.rowAtPoint(oMouseEvent.getPoint());
    oSummaryItemTable.setRowSelectionInterval(iSelectedRow, iSelectedRow);
    oSelectedErrorCodeString = (String) oSummaryItemTable.getValueAt(iSelectedRow, 0);
    oAddToListMenuItem.setEnabled(!oLowPriorityStringVector.contains(oSelectedErrorCodeString));
    oRemoveFromListMenuItem.setEnabled(!oAddToListMenuItem.isEnabled());
    oPriorityPopupMenu.show(oSummaryItemTable, oMouseEvent.getX(), oMouseEvent.getY());
  }
  

  /**
   * Returns at once if no row was ever chosen through the popup. Add is only enabled for codes
   * that are absent, so adding does not create duplicates in normal use. Each change is pushed to
   * the table and written out through saveSettingsFile. summary() runs again only for an addition
   * while hiding is on, so the newly listed code drops out of the table at once.
   */
  private void updatePriorityList(boolean bAdd) {
    if (oSelectedErrorCodeString == null) {
      return;
    }
    else if (bAdd) {
      oLowPriorityStringVector.add(oSelectedErrorCodeString);
    }
    else{
      oLowPriorityStringVector.remove(oSelectedErrorCodeString);
    }
    oSummaryItemTable.setLowPriority(oLowPriorityStringVector);
    oAppLogConsole.getXmlAppSettingsInstance().saveSettingsFile();
    if (bAdd && oHideLowCheckBox.isSelected()) 
      summary();
  }

  /**
   * Re-running summary() makes analyzeLog receive the list when the box is checked and null when
   * it is not.
   */
  private void hidePriorityActionPerformed (ActionEvent oActionEvent) {
    summary();
  }

  /**
   * Finds the first case-sensitive match from the start of the text, ignoring the current
   * selection. An empty search field does nothing. Focus goes back to the text area after a
   * search, so the selection can be seen.
   */
  private void findActionPerformed (ActionEvent oActionEvent) {
    String oSearchString = oSearchTextField.getText();
    if (oSearchString == null || oSearchString.length() == 0) {
      return;
    }

    String oTextString = oLogTextArea.getText();
    int iFoundPosition = oTextString.indexOf(oSearchString);
    if (iFoundPosition >= 0) {
      oLogTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());
    } else {
      JOptionPane.showMessageDialog(this, "\"" + oSearchString + "\" not found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);            
    }
    oLogTextArea.requestFocus();
  }

  private void findNextActionPerformed (ActionEvent oActionEvent) {
    String oSearchString = oSearchTextField.getText();
    if (oSearchString == null || oSearchString.length() == 0) {
      return;
    }
    // With no selection this is the caret position.
    int iSelectPosition = oLogTextArea.getSelectionStart();

    String oTextString = oLogTextArea.getText();
    // The search starts one character after the selection start, so the current match is skipped
    // and overlapping matches are still found. For example, searching "aa" in "aaaa" with the
    // match at 0 selected finds 1.
    int iFoundPosition = oTextString.indexOf(oSearchString, iSelectPosition + 1);
    if (iFoundPosition >= 0) {
        oLogTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());
    } else {
      JOptionPane.showMessageDialog(this, "\"" + oSearchString + "\" not found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);            
    }
    oLogTextArea.requestFocus();
  }

  /**
   * Scans forward from the start of the text and keeps the last match that begins before the
   * selection start. For example, with matches at 5, 20 and 40 and the selection at 40, the loop
   * moves from 5 to 20 and stops when it reaches 40. If the first match is at or after the
   * selection, "not found" is shown.
   */
  private void findPreviousActionPerformed (ActionEvent oActionEvent) {
    String oSearchString = oSearchTextField.getText();
    if (oSearchString == null || oSearchString.length() == 0) {
      return;
    }
    int iSelectPosition = oLogTextArea.getSelectionStart();

    String oTextString = oLogTextArea.getText();
    int iFoundPosition = oTextString.indexOf(oSearchString, 0);
    int iLastFoundPosition = 0;
    if (iFoundPosition >= 0 && iFoundPosition < iSelectPosition) {
      // walk forward to the last occurrence before the selection
      do {
        iLastFoundPosition = oTextString.indexOf(oSearchString, iFoundPosition + 1);
        if (iLastFoundPosition >= 0 && iLastFoundPosition < iSelectPosition) {
          iFoundPosition = iLastFoundPosition;
        }
      } while (iLastFoundPosition >= 0 && iLastFoundPosition < iSelectPosition);

      oLogTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());
    } else {
      JOptionPane.showMessageDialog(this, "\"" + oSearchString + "\" not found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);            
    }
    oLogTextArea.requestFocus();
  }

  /**
   * Uses lastIndexOf over the whole text, whatever is currently selected.
   */
  private void findLastActionPerformed (ActionEvent oActionEvent) {
    String oSearchString = oSearchTextField.getText();
    if (oSearchString == null || oSearchString.length() == 0) {
      return;
    }

    String oTextString = oLogTextArea.getText();
    int iFoundPosition = oTextString.lastIndexOf(oSearchString);
    
    if (iFoundPosition >= 0) {
        oLogTextArea.select(iFoundPosition, iFoundPosition + oSearchString.length());
    } else {
      JOptionPane.showMessageDialog(this, "\"" + oSearchString + "\" not found.", getTitle(), JOptionPane.INFORMATION_MESSAGE);            
    }
    oLogTextArea.requestFocus();
  }

  /**
   * Cancelling the chooser leaves the file field and the current view unchanged. Approving stores
   * the absolute path and analyses it.
   */
  private void chooseLogFile () {
    int iReturnValue = oLogFileChooser.showOpenDialog(this);
    if (iReturnValue == JFileChooser.APPROVE_OPTION) {
      String oFilenameString = oLogFileChooser.getSelectedFile().getAbsolutePath();
      oFileTextField.setText(oFilenameString);
      summary();
    }
  }
  
  /**
   * Does nothing until a file name is set. Otherwise it replaces the text area's contents with the
   * file, then runs the analysis under a wait cursor.
   */
  private void summary () {
    if ((oSummary != null) && (oFileTextField.getText().length() != 0)) {
  		BufferedReader oBufferedReader = null;
  		try {
  		  // Load the log file into the log text area
  		  oBufferedReader = new BufferedReader(new java.io.FileReader(oFileTextField.getText()));
  		  // The file is read in chunks of up to 262,144 chars. A 600,000-char file, for instance,
  		  // is appended in at least three pieces, and the loop stops when read returns -1.
  		  char[] caBuff = new char[256*1024];
  		  int iCount = 0;
  		  // Clears the previous log before appending, so switching files does not mix their text.
  		  oLogTextArea.setText("");
  		  while((iCount = oBufferedReader.read(caBuff, 0, caBuff.length)) > 0) {
  		      oLogTextArea.append(new String(caBuff, 0, iCount));
  		  }
  		} catch (Exception oException) {
  		} finally {
  		  if (oBufferedReader != null) {
  		    try { oBufferedReader.close(); } catch (java.io.IOException oIOException) { }
  		  }
  		}
  
  		// The wait cursor covers only the analysis, not the text load above it.
  		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
  		try {
        // The low-priority list is passed only while the hide box is checked; otherwise null is
        // passed.
        oSummary.analyzeLog(oFileTextField.getText(), "IPF",
                            oHideLowCheckBox.isSelected() ? oLowPriorityStringVector : null,
                            false);
        // The table update through its core model is skipped when analyzeLog throws.
        oSummaryItemTable.getCoreModel().setValueAt(null, -1, 0);
  		} catch (Exception oException) {
        // The exception's message is shown in an error dialog. The cursor below is restored in
        // both cases, because the exception is caught.
        JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
  		}
  		
      getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Puts the event's action command into the search field and selects its first match. Null is
   * passed because findActionPerformed does not read its event.
   */
  public void actionPerformed(ActionEvent oActionEvent) {
    // user clicked on an item
    oSearchTextField.setText(oActionEvent.getActionCommand());
    findActionPerformed(null);
  }
}
