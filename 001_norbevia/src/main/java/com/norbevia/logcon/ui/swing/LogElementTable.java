package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.ComponentSelectedEvent;
import com.norbevia.logcon.sl.ComponentSelectedListener;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
   This class represents the table that contains the list of log
   elements. It listens for component selected events and updates the
   level editor accordingly. When an element is selected, it passes the
   selected element to the log console.
*/
public class LogElementTable extends SortTable implements ComponentSelectedListener {

    private LogElementTableModel oLogElementTableModel = null;
    private AppLogConsole oAppLogConsole = null;

    // maintain a hash map of component/editor for speed
    private HashMap oComponentEditorMap = null;

    // cached class lookups
    static Class booleanClass;
    static Class dateClass;

    /**
       Create a LogElementTable.

       @param oAppLogConsole The log console the table will live in
    */
    public LogElementTable(AppLogConsole oAppLogConsole) {
	this.oAppLogConsole = oAppLogConsole;
	initialize();
    }

    /**
     * Both this table and its model listen for component selection. The table swaps the level
     * editor and the model swaps the rows, so both registrations are needed.
     */
    private void initialize() {

	oComponentEditorMap = new HashMap();

	oLogElementTableModel = new LogElementTableModel(this);
	setModel(oLogElementTableModel);
	oAppLogConsole.addComponentSelectedListener(this);
	oAppLogConsole.addComponentSelectedListener(oLogElementTableModel);

	// sort by element by default
	sortByColumn(1, false);

	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// setup date renderer
	setDefaultRenderer(dateClass==null ?
		dateClass = classForName("java.util.Date")
		: dateClass, 
		new LogElementTable.DateCellRenderer(this));

	// Java evaluates the arguments before the call, so getDefaultRenderer still returns the
	// Boolean renderer that was in place before this call. The new EnableCellRenderer wraps that
	// earlier renderer instead of wrapping itself.
	setDefaultRenderer(booleanClass==null ?
		booleanClass = classForName("java.lang.Boolean")
		: booleanClass, 
        	new LogElementTable.EnableCellRenderer(this, 
		getDefaultRenderer(booleanClass==null ?
		booleanClass = classForName("java.lang.Boolean")
		: booleanClass)));
    }

    /**
       Override Component.setBounds() to grab the new bounds and use them
       to set the column widths from the percentages given by the
       LogElementTableModel.

       @param iX The x part of the bounds
       @param iY The y part of the bounds
       @param iWidth The width part of the bounds
       @param iHeight The height part of the bounds
    */
    public void setBounds(int iX, int iY, int iWidth, int iHeight) {

	super.setBounds(iX, iY, iWidth, iHeight);

	// Guards calls made before initialize has created the model, while the field is still null.
	if (oLogElementTableModel != null) {

	    int iColumn;

	    for (iColumn=0;iColumn<oLogElementTableModel.getColumnCount();iColumn++) {

		double dPercentWidth = 
		    oLogElementTableModel.getColumnWidthInPercent(iColumn);

		// Example: a width of 800 and a share of 30 percent give 240 pixels. The int cast
		// truncates any fraction, so the columns can total slightly less than the width.
		double dPixelWidth = iWidth * dPercentWidth / 100;

		// Columns are looked up by their header name, so names from the model must match the
		// column identifiers. JTable.getColumn throws IllegalArgumentException when no column
		// matches.
		getColumn(oLogElementTableModel.getColumnName(iColumn)).
		    setPreferredWidth((int)dPixelWidth);
	    }
	}	
    }

    /**
       Update the column editor when the selected component changes.
    */
    public void componentSelected(ComponentSelectedEvent oComponentSelectedEvent) {

	LogComponent oLogComponent = oComponentSelectedEvent.getSelectedComponent();

	// A null selection leaves the current editor on the level column unchanged.
	if (oLogComponent==null) {
	    return;
	}

	TableCellEditor oTableCellEditor = 
	    (TableCellEditor)oComponentEditorMap.get(oLogComponent);

	// A component without levels is stored as null, which reads back the same as a miss. Such
	// components are re-checked on every selection.
	if (oTableCellEditor==null) {

	    if (oLogComponent.getLevels()!=null 
		&& oLogComponent.getLevels().size() > 0) {

		JComboBox oLevelsComboBox = new JComboBox(oLogComponent.getLevels());
		oLevelsComboBox.setEditable(false);
		oLevelsComboBox.setMaximumRowCount(oLogComponent.getLevels().size());
		oTableCellEditor = new DefaultCellEditor(oLevelsComboBox);
	    } else {
		oTableCellEditor = null;
	    }

	    oComponentEditorMap.put(oLogComponent, oTableCellEditor);
	}
	// Column 2 is the level column. A null editor makes JTable fall back to the default editor for
	// the column class.
	getColumnModel().getColumn(2).setCellEditor(oTableCellEditor);
    }

    /**
       Overrides SortTable's valueChanged(). Calls SortTable's valueChanged()
       then passes the selected element to the log console when the row
       selection changes.

       @param oListSelectionEvent The selection event object
    */
    public void valueChanged(ListSelectionEvent oListSelectionEvent) {

	super.valueChanged(oListSelectionEvent);

	// Intermediate events during a drag are skipped, so the console hears once per settled
	// selection.
	if (oListSelectionEvent == null || oListSelectionEvent.getValueIsAdjusting())
	    return;

	TableModel oTableModel = getModel();

	if (oTableModel instanceof SortTableModel) {
	    oTableModel = ((SortTableModel)oTableModel).getModel();
	}

	if (oTableModel instanceof LogElementTableModel == false)
	    return;

	LogElementTableModel oLogElementTableModel = 
	    (LogElementTableModel)oTableModel;

	int[] iaSelectedRows = getSelectedRows();
	if (iaSelectedRows != null && iaSelectedRows.length > 0) {
	    
	    // Single selection mode means the first selected row is the only one.
	    LogElement oLogElement = oLogElementTableModel.getElement(iaSelectedRows[0]);
	    oAppLogConsole.elementSelected(oLogElement);
	    
	}
    }

    /**
     * The class names passed in are core classes, so a lookup failure is rethrown as an Error
     * rather than a checked exception.
     */
    static Class classForName(String sClassName) {

	try {
	    return Class.forName(sClassName);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    private static class EnableCellRenderer extends DefaultTableCellRenderer {
        private TableCellRenderer oDefaultTableCellRenderer;
	private final LogElementTable oLogElementTable;

        public EnableCellRenderer(LogElementTable oLogElementTable, TableCellRenderer oDefaultTableCellRenderer) {
	    this.oLogElementTable = oLogElementTable;
            this.oDefaultTableCellRenderer = oDefaultTableCellRenderer;
	}                         

        public Component getTableCellRendererComponent(JTable oTable,
						       Object oValue,
						       boolean bIsSelected,
						       boolean bCellHasFocus,
						       int iRow,
						       int iColumn) {

            Component oComponent =
                oDefaultTableCellRenderer.getTableCellRendererComponent(oTable, 
							       oValue, 
							       bIsSelected, 
							       bCellHasFocus, 
							       iRow, 
							       iColumn);

            // Only Boolean cells get the extra check. Every other cell is enabled exactly when it
            // is editable.
            if (oTable.getValueAt(iRow, iColumn).getClass() ==
		(booleanClass==null ? 
		booleanClass = classForName("java.lang.Boolean") 
		: booleanClass)) {

		// The filename and element columns are the model's columns 3 and 1, wherever they
		// are shown and whatever their localized header names.
		int fileNameColumn = 
		  oTable.convertColumnIndexToView(3);
		int elementColumn = 
		  oTable.convertColumnIndexToView(1);
		// indexOf > 0 ignores a match at position 0. The cell is disabled only when the filename
		// contains "WebSphere" after its first character and the element names neither trace.log
		// nor activity.log.
		if (oTable.getValueAt(iRow, fileNameColumn).
		    toString().indexOf("WebSphere") > 0 
		 && oTable.getValueAt(iRow, elementColumn).
		    toString().indexOf("trace.log") < 0 
		 && oTable.getValueAt(iRow, elementColumn).
		    toString().indexOf("activity.log") < 0) {
			oComponent.setEnabled(false);
		} else {
                	oComponent.setEnabled(oTable.isCellEditable(iRow, iColumn));
		}
	    } else {
                oComponent.setEnabled(oTable.isCellEditable(iRow, iColumn));
	    }

            return oComponent;
        }
    }

    private static class DateCellRenderer extends DefaultTableCellRenderer {
	private final LogElementTable oLogElementTable;

	private SimpleDateFormat oSimpleDateFormat;

	public DateCellRenderer(LogElementTable oLogElementTable) {
	    super();

	    this.oLogElementTable = oLogElementTable;

	    oSimpleDateFormat = null;
	    // The pattern gives a two-digit year, a short month name, the day without padding and
	    // 24-hour time.
	    oSimpleDateFormat = new SimpleDateFormat("yy MMM d HH:mm");

	}

	public Component getTableCellRendererComponent(JTable oTable,
						       Object oValue,
						       boolean bIsSelected,
						       boolean bCellHasFocus,
						       int iRow,
						       int iColumn) {

	    JLabel oLabel = (JLabel)
		super.getTableCellRendererComponent(oTable, 
						    oValue, 
						    bIsSelected, 
						    bCellHasFocus, 
						    iRow, 
						    iColumn);
	    // A null value renders as an empty cell rather than the text "null".
	    oLabel.setText(((oValue!=null) ? 
			    oSimpleDateFormat.format(oValue) : ""));

	    return oLabel;
	}
    }
}
