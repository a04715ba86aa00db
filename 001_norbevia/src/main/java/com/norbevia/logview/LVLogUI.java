/*
 * Reads a text log into records and shows them in a split window. open() groups lines with
 * RECORD_START. addRecord() stores each record's full text in oRecordVector and puts its starting
 * line number and first line in the table. The selection listener copies the chosen record into
 * the text area below. The table rows and the vector must keep the same length and order. Every
 * way of closing goes through shutdown().
 */
package com.norbevia.logview;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The log viewer window: opens a log file and lists its records, one row per record (a record
 * starts at a line beginning with a date or an IPF host:port field; other lines continue it),
 * with the selected record shown whole below. Closing the window runs the shutdown action.
 */
public class LVLogUI extends JFrame
{
    /**
     * A line starts a record if it begins with an optional bracket and a digit group of four, two
     * and two digits joined by dashes. It also starts one if it begins with non-blank characters,
     * a colon, digits and a tab: "node7:9300\tstarted" matches, while "\tat Foo.bar" does not.
     */
    private static final Pattern RECORD_START = Pattern.compile(
        "^(\\[?\\d{4}-\\d{2}-\\d{2}|[^\\t\\s]+:\\d+\\t).*");

    private Action oShutdownAction = null;
    private DefaultTableModel oTableModel;
    private JTable oTable;
    private JTextArea oDetailsTextArea;
    /**
     * Element i holds the full text of table row i, and open() empties both together.
     */
    private Vector oRecordVector = new Vector();

    /**
     * Creates and shows the viewer. When bExitOnClose is set and no shutdown action is given,
     * closing it ends the program.
     */
    public static void normalRun(final boolean bExitOnClose)
    {
        LVLogUI oLVLogUI = new LVLogUI();
        // The field initializer below runs during construction, so this later assignment is the
        // one that holds.
        oLVLogUI.bExitOnClose = bExitOnClose;
        oLVLogUI.show();
    }

    private boolean bExitOnClose = false;

    public LVLogUI()
    {
        super("Log viewer");
        // Without DO_NOTHING_ON_CLOSE, Swing would hide the frame itself; with it, windowClosing
        // alone decides, through shutdown().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent oEvent) {
                shutdown();
            }
        });

        JMenuBar oMenuBar = new JMenuBar();
        JMenu oFileMenu = new JMenu("File");
        JMenuItem oOpenItem = new JMenuItem("Open...");
        oOpenItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvent) {
                JFileChooser oFileChooser = new JFileChooser("../logs");
                if (oFileChooser.showOpenDialog(LVLogUI.this) == JFileChooser.APPROVE_OPTION) {
                    open(oFileChooser.getSelectedFile());
                }
            }
        });
        oFileMenu.add(oOpenItem);
        JMenuItem oExitItem = new JMenuItem("Exit");
        oExitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent oEvent) {
                shutdown();
            }
        });
        oFileMenu.add(oExitItem);
        oMenuBar.add(oFileMenu);
        setJMenuBar(oMenuBar);

        oTableModel = new DefaultTableModel(new Object[] { "Line", "Record" }, 0) {
            public boolean isCellEditable(int iRow, int iColumn) {
                return false;
            }
        };
        oTable = new JTable(oTableModel);
        oTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        oTable.getColumnModel().getColumn(0).setMaxWidth(80);
        // The table has no row sorter, so the selected view row is also the index into
        // oRecordVector. A row of -1, after the rows are cleared, gives an empty text area.
        // oDetailsTextArea is assigned below, before any row can exist to select.
        oTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent oEvent) {
                int iRow = oTable.getSelectedRow();
                oDetailsTextArea.setText(iRow < 0 ? "" : (String) oRecordVector.get(iRow));
                oDetailsTextArea.setCaretPosition(0);
            }
        });
        oDetailsTextArea = new JTextArea();
        oDetailsTextArea.setEditable(false);
        JSplitPane oSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            new JScrollPane(oTable), new JScrollPane(oDetailsTextArea));
        oSplitPane.setResizeWeight(0.75);
        getContentPane().add(oSplitPane, BorderLayout.CENTER);
        setSize(800, 600);
    }

    public void setShutdownAction(Action oShutdownAction)
    {
        this.oShutdownAction = oShutdownAction;
    }

    private void shutdown()
    {
        // The shutdown action takes precedence over bExitOnClose, and with neither set only this
        // window is disposed.
        if (oShutdownAction != null) {
            oShutdownAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "shutdown"));
        } else if (bExitOnClose) {
            System.exit(0);
        } else {
            dispose();
        }
    }

    /**
     * Reads the file and lists its records.
     */
    public void open(File oFile)
    {
        // If reading fails partway, the rows added so far stay, the record being built is not
        // added and the title keeps the old file name.
        oTableModel.setRowCount(0);
        oRecordVector.clear();
        try {
            BufferedReader oReader = new BufferedReader(new FileReader(oFile));
            String oLine;
            int iLine = 0;
            StringBuffer oRecord = null;
            int iRecordLine = 0;
            while ((oLine = oReader.readLine()) != null) {
                iLine++;
                if (oRecord == null || RECORD_START.matcher(oLine).matches()) {
                    if (oRecord != null) {
                        addRecord(iRecordLine, oRecord.toString());
                    }
                    oRecord = new StringBuffer(oLine);
                    iRecordLine = iLine;
                } else {
                    oRecord.append('\n').append(oLine);
                }
            }
            // Adds the last pending record; an empty file leaves the table empty.
            if (oRecord != null) {
                addRecord(iRecordLine, oRecord.toString());
            }
            oReader.close();
            setTitle("Log viewer - " + oFile.getPath());
        } catch (Exception oException) {
            JOptionPane.showMessageDialog(this, oException.getMessage(), getTitle(),
                JOptionPane.ERROR_MESSAGE);
        }
    }

    private void addRecord(int iLine, String oRecordString)
    {
        oRecordVector.add(oRecordString);
        // The cell shows only the first line, with tabs turned into spaces, while the whole record
        // stays in the vector for the text area.
        int iEnd = oRecordString.indexOf('\n');
        oTableModel.addRow(new Object[] { new Integer(iLine),
            (iEnd < 0 ? oRecordString : oRecordString.substring(0, iEnd)).replace('\t', ' ') });
    }
}
